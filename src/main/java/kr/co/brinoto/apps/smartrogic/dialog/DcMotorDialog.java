/*
 * Shows a dialog for editing four DC motor settings and passes the edited SettingBean back to
 * MainActivity; each motor has an on/off check box, a speed from 0 to 15 and a forward or backward
 * direction. newInstance stores the bean in the fragment arguments. onCreateView reads the bean
 * back, binds every control, copies the bean's values into them and then attaches the listeners.
 * While the dialog is open, the working state lives in the check boxes, the seek bars with their
 * mirroring text views and the direction strings moto1Str to moto4Str. The bean's setters run only
 * from Apply, and only when some control differs from it; each check box gates its motor's seek
 * bar, step buttons and direction switch.
 */
package kr.co.brinoto.apps.smartrogic.dialog;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import kr.co.brinoto.apps.smartrogic.MainActivity;
import kr.co.brinoto.apps.smartrogic.R;
import kr.co.brinoto.apps.smartrogic.bean.SettingBean;

/**
 * Full-screen-less dialog fragment whose four motor rows are handled by four copies of the same
 * code, so a change to one row's behaviour must be repeated for the other three.
 */
public class DcMotorDialog extends DialogFragment {

    /**
     * position is the value handed to MainActivity.SettingDialogCallBack when Apply commits
     * changes.
     */
    int position, type;
    Context context;

    /**
     * Hex colour strings parsed with Color.parseColor; the selected direction gets a blue
     * background with white text, the other a white background with gray text.
     */
    String whiteColor = "#FFFFFF";
    String blueColor = "#569BDA";
    String grayColor = "#828282";

    /**
     * Current direction of each motor, "F" or "B", set from the bean in onCreateView and flipped
     * by the switch areas; Apply compares it against isForwardN() and writes it back.
     */
    String moto1Str = "";
    String moto2Str = "";
    String moto3Str = "";
    String moto4Str = "";

    /**
     * Bean read from the arguments in onCreateView, compared against the controls and updated in
     * place by Apply before it is passed to the callback.
     */
    SettingBean settingBean;

    /**
     * Text views showing each seek bar's progress as a number; Apply parses their text, not the
     * seek bar, to get the speed to store.
     */
    TextView seekTv1, seekTv2, seekTv3, seekTv4;

    SeekBar seekBar1, seekBar2, seekBar3, seekBar4;

    /**
     * Check boxes that turn each motor on or off and, through their listeners, enable or disable
     * that motor's other controls.
     */
    CheckBox checkBox1, checkBox2, checkBox3, checkBox4;

    /**
     * Clickable containers that toggle a motor's direction; the f and b areas and texts below are
     * the two halves that get recoloured.
     */
    LinearLayout switchArea1, switchArea2, switchArea3, switchArea4;

    RelativeLayout fArea1, fArea2, fArea3, fArea4;
    RelativeLayout bArea1, bArea2, bArea3, bArea4;

    TextView fTt1, fTt2, fTt3, fTt4;
    TextView bTt1, bTt2, bTt3, bTt4;

    /**
     * Step buttons that move the matching seek bar by one within 0 to 15.
     */
    Button increasebtn1, increasebtn2, increasebtn3, increasebtn4;
    Button decreasebtn1, decreasebtn2, decreasebtn3, decreasebtn4;

    Button btnCancel;
    Button btnDefault;
    Button btnApply;

    View.OnClickListener cancelClickListner, applyClickListner;

    /**
     * The bean goes into the arguments Bundle under "Setting" so the fragment framework can
     * restore it when it recreates the dialog; onCreateView must read it with the same key.
     */
    public static DcMotorDialog newInstance(SettingBean settingBean){

        DcMotorDialog FPFDialog = new DcMotorDialog();

        Bundle args = new Bundle();
        args.putSerializable("Setting", settingBean);
        FPFDialog.setArguments(args);

        return FPFDialog;

    }

    /**
     * Builds and fills the whole UI and registers every listener; the bean values are pushed into
     * the controls before the listeners are attached, so the seek bar change listeners do not fire
     * for the initial values.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.dialog_dcmotor, container, false);

        // The title feature is requested here, before the inflated view is attached to the dialog
        // window, as Window.requestFeature requires; the transparent background lets the layout's
        // own shape show.
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        // Cast back to SettingBean; this assumes newInstance was used, since without the "Setting"
        // argument the bean would be null and the reads below would fail.
        settingBean = (SettingBean) getArguments().getSerializable("Setting");

        seekTv1 = view.findViewById(R.id.motor1tv);
        seekTv2 = view.findViewById(R.id.motor2tv);
        seekTv3 = view.findViewById(R.id.motor3tv);
        seekTv4 = view.findViewById(R.id.motor4tv);

        seekBar1 = view.findViewById(R.id.motor1_seekbar);
        seekBar2 = view.findViewById(R.id.motor2_seekbar);
        seekBar3 = view.findViewById(R.id.motor3_seekbar);
        seekBar4 = view.findViewById(R.id.motor4_seekbar);

        // Sets the speed range to 0..15 on every bar, matching the limits checked in the step
        // buttons and the value used by Default.
        seekBar1.setMax(15);
        seekBar2.setMax(15);
        seekBar3.setMax(15);
        seekBar4.setMax(15);

        // Controls start disabled; each row then enables its own controls below according to the
        // bean's motor flag.
        seekBar1.setEnabled(false);
        seekBar2.setEnabled(false);
        seekBar3.setEnabled(false);
        seekBar4.setEnabled(false);

        checkBox1 = view.findViewById(R.id.check1);
        checkBox2 = view.findViewById(R.id.check2);
        checkBox3 = view.findViewById(R.id.check3);
        checkBox4 = view.findViewById(R.id.check4);

        switchArea1 = view.findViewById(R.id.motor1_switch);
        switchArea2 = view.findViewById(R.id.motor2_switch);
        switchArea3 = view.findViewById(R.id.motor3_switch);
        switchArea4 = view.findViewById(R.id.motor4_switch);

        fArea1 = view.findViewById(R.id.f_img1);
        fArea2 = view.findViewById(R.id.f_img2);
        fArea3 = view.findViewById(R.id.f_img3);
        fArea4 = view.findViewById(R.id.f_img4);

        bArea1 = view.findViewById(R.id.b_img1);
        bArea2 = view.findViewById(R.id.b_img2);
        bArea3 = view.findViewById(R.id.b_img3);
        bArea4 = view.findViewById(R.id.b_img4);

        fTt1 = view.findViewById(R.id.f_text1);
        fTt2 = view.findViewById(R.id.f_text2);
        fTt3 = view.findViewById(R.id.f_text3);
        fTt4 = view.findViewById(R.id.f_text4);

        bTt1 = view.findViewById(R.id.b_text1);
        bTt2 = view.findViewById(R.id.b_text2);
        bTt3 = view.findViewById(R.id.b_text3);
        bTt4 = view.findViewById(R.id.b_text4);

        increasebtn1 = view.findViewById(R.id.btn_increase1);
        increasebtn2 = view.findViewById(R.id.btn_increase2);
        increasebtn3 = view.findViewById(R.id.btn_increase3);
        increasebtn4 = view.findViewById(R.id.btn_increase4);

        decreasebtn1 = view.findViewById(R.id.btn_decrease1);
        decreasebtn2 = view.findViewById(R.id.btn_decrease2);
        decreasebtn3 = view.findViewById(R.id.btn_decrease3);
        decreasebtn4 = view.findViewById(R.id.btn_decrease4);

        increasebtn1.setEnabled(false);
        increasebtn2.setEnabled(false);
        increasebtn3.setEnabled(false);
        increasebtn4.setEnabled(false);

        decreasebtn1.setEnabled(false);
        decreasebtn2.setEnabled(false);
        decreasebtn3.setEnabled(false);
        decreasebtn4.setEnabled(false);

        switchArea1.setEnabled(false);
        switchArea2.setEnabled(false);
        switchArea3.setEnabled(false);
        switchArea4.setEnabled(false);

        // Row 1 setup: the check box, seek bar and step buttons all follow isMotor1(), so a motor
        // that is off shows its speed and direction but cannot be edited.
        checkBox1.setChecked(settingBean.isMotor1());
        seekBar1.setEnabled(settingBean.isMotor1());
        seekBar1.setProgress(settingBean.getnSpeedDegree1());
        // The text is set directly because the seek bar listener that normally keeps it in sync is
        // attached later.
        seekTv1.setText(settingBean.getnSpeedDegree1()+"");
        increasebtn1.setEnabled(settingBean.isMotor1());
        decreasebtn1.setEnabled(settingBean.isMotor1());
        // Uses the check box state just set from the bean, so it agrees with the other enabled
        // flags on this row.
        switchArea1.setEnabled(checkBox1.isChecked());
        // Paints the selected direction and records it in moto1Str; a false isForward1() selects
        // "B", true selects "F".
        if (!settingBean.isForward1()) {
            fArea1.setBackgroundColor(Color.parseColor(whiteColor));
            bArea1.setBackgroundColor(Color.parseColor(blueColor));
            fTt1.setTextColor(Color.parseColor(grayColor));
            bTt1.setTextColor(Color.parseColor(whiteColor));
            moto1Str = "B";
        } else {
            fArea1.setBackgroundColor(Color.parseColor(blueColor));
            bArea1.setBackgroundColor(Color.parseColor(whiteColor));
            fTt1.setTextColor(Color.parseColor(whiteColor));
            bTt1.setTextColor(Color.parseColor(grayColor));
            moto1Str = "F";
        }
        // Row 2 repeats row 1 with the motor 2 bean fields.
        checkBox2.setChecked(settingBean.isMotor2());
        seekBar2.setEnabled(settingBean.isMotor2());
        seekBar2.setProgress(settingBean.getnSpeedDegree2());
        seekTv2.setText(settingBean.getnSpeedDegree2()+"");
        increasebtn2.setEnabled(settingBean.isMotor2());
        decreasebtn2.setEnabled(settingBean.isMotor2());
        switchArea2.setEnabled(checkBox2.isChecked());
        if (!settingBean.isForward2()) {
            fArea2.setBackgroundColor(Color.parseColor(whiteColor));
            bArea2.setBackgroundColor(Color.parseColor(blueColor));
            fTt2.setTextColor(Color.parseColor(grayColor));
            bTt2.setTextColor(Color.parseColor(whiteColor));
            moto2Str = "B";
        } else {
            fArea2.setBackgroundColor(Color.parseColor(blueColor));
            bArea2.setBackgroundColor(Color.parseColor(whiteColor));
            fTt2.setTextColor(Color.parseColor(whiteColor));
            bTt2.setTextColor(Color.parseColor(grayColor));
            moto2Str = "F";
        }
        // Row 3 repeats row 1 with the motor 3 bean fields.
        checkBox3.setChecked(settingBean.isMotor3());
        seekBar3.setEnabled(settingBean.isMotor3());
        seekBar3.setProgress(settingBean.getnSpeedDegree3());
        seekTv3.setText(settingBean.getnSpeedDegree3()+"");
        increasebtn3.setEnabled(settingBean.isMotor3());
        decreasebtn3.setEnabled(settingBean.isMotor3());
        switchArea3.setEnabled(checkBox3.isChecked());
        if (!settingBean.isForward3()) {
            fArea3.setBackgroundColor(Color.parseColor(whiteColor));
            bArea3.setBackgroundColor(Color.parseColor(blueColor));
            fTt3.setTextColor(Color.parseColor(grayColor));
            bTt3.setTextColor(Color.parseColor(whiteColor));
            moto3Str = "B";
        } else {
            fArea3.setBackgroundColor(Color.parseColor(blueColor));
            bArea3.setBackgroundColor(Color.parseColor(whiteColor));
            fTt3.setTextColor(Color.parseColor(whiteColor));
            bTt3.setTextColor(Color.parseColor(grayColor));
            moto3Str = "F";
        }
        // Row 4 repeats row 1 with the motor 4 bean fields.
        checkBox4.setChecked(settingBean.isMotor4());
        seekBar4.setEnabled(settingBean.isMotor4());
        seekBar4.setProgress(settingBean.getnSpeedDegree4());
        seekTv4.setText(settingBean.getnSpeedDegree4()+"");
        increasebtn4.setEnabled(settingBean.isMotor4());
        decreasebtn4.setEnabled(settingBean.isMotor4());
        switchArea4.setEnabled(checkBox4.isChecked());
        if (!settingBean.isForward4()) {
            fArea4.setBackgroundColor(Color.parseColor(whiteColor));
            bArea4.setBackgroundColor(Color.parseColor(blueColor));
            fTt4.setTextColor(Color.parseColor(grayColor));
            bTt4.setTextColor(Color.parseColor(whiteColor));
            moto4Str = "B";
        } else {
            fArea4.setBackgroundColor(Color.parseColor(blueColor));
            bArea4.setBackgroundColor(Color.parseColor(whiteColor));
            fTt4.setTextColor(Color.parseColor(whiteColor));
            bTt4.setTextColor(Color.parseColor(grayColor));
            moto4Str = "F";
        }

        // A disabled view does not run its click listener, so the direction can only be flipped by
        // the user while the motor's check box is ticked.
        switchArea1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Toggles by the recorded string: "F" becomes "B"; any other value, including the
                // initial empty string, becomes "F" and paints the forward side.
                if (moto1Str != null && moto1Str.equals("F")) {
                    fArea1.setBackgroundColor(Color.parseColor(whiteColor));
                    bArea1.setBackgroundColor(Color.parseColor(blueColor));
                    fTt1.setTextColor(Color.parseColor(grayColor));
                    bTt1.setTextColor(Color.parseColor(whiteColor));
                    moto1Str = "B";

                }
                else {
                    fArea1.setBackgroundColor(Color.parseColor(blueColor));
                    bArea1.setBackgroundColor(Color.parseColor(whiteColor));
                    fTt1.setTextColor(Color.parseColor(whiteColor));
                    bTt1.setTextColor(Color.parseColor(grayColor));
                    moto1Str = "F";
                }
            }
        });

        // Same toggle for motor 2.
        switchArea2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (moto2Str != null && moto2Str.equals("F")) {
                    fArea2.setBackgroundColor(Color.parseColor(whiteColor));
                    bArea2.setBackgroundColor(Color.parseColor(blueColor));
                    fTt2.setTextColor(Color.parseColor(grayColor));
                    bTt2.setTextColor(Color.parseColor(whiteColor));
                    moto2Str = "B";
                }
                else {
                    fArea2.setBackgroundColor(Color.parseColor(blueColor));
                    bArea2.setBackgroundColor(Color.parseColor(whiteColor));
                    fTt2.setTextColor(Color.parseColor(whiteColor));
                    bTt2.setTextColor(Color.parseColor(grayColor));
                    moto2Str = "F";
                }
            }
        });

        // Same toggle for motor 3.
        switchArea3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (moto3Str != null && moto3Str.equals("F")) {
                    fArea3.setBackgroundColor(Color.parseColor(whiteColor));
                    bArea3.setBackgroundColor(Color.parseColor(blueColor));
                    fTt3.setTextColor(Color.parseColor(grayColor));
                    bTt3.setTextColor(Color.parseColor(whiteColor));
                    moto3Str = "B";
                }
                else {
                    fArea3.setBackgroundColor(Color.parseColor(blueColor));
                    bArea3.setBackgroundColor(Color.parseColor(whiteColor));
                    fTt3.setTextColor(Color.parseColor(whiteColor));
                    bTt3.setTextColor(Color.parseColor(grayColor));
                    moto3Str = "F";
                }
            }
        });

        // Same toggle for motor 4.
        switchArea4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (moto4Str != null && moto4Str.equals("F")) {
                    fArea4.setBackgroundColor(Color.parseColor(whiteColor));
                    bArea4.setBackgroundColor(Color.parseColor(blueColor));
                    fTt4.setTextColor(Color.parseColor(grayColor));
                    bTt4.setTextColor(Color.parseColor(whiteColor));
                    moto4Str = "B";
                }
                else {
                    fArea4.setBackgroundColor(Color.parseColor(blueColor));
                    bArea4.setBackgroundColor(Color.parseColor(whiteColor));
                    fTt4.setTextColor(Color.parseColor(whiteColor));
                    bTt4.setTextColor(Color.parseColor(grayColor));
                    moto4Str = "F";
                }
            }
        });

        // Fires only when the checked state actually changes, whether by tap or by the Default
        // button, and enables or disables the whole row to match.
        checkBox1.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                seekBar1.setEnabled(isChecked);
                increasebtn1.setEnabled(isChecked);
                decreasebtn1.setEnabled(isChecked);
                switchArea1.setEnabled(isChecked);
            }
        });

        // Same gating for motor 2.
        checkBox2.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                seekBar2.setEnabled(isChecked);
                increasebtn2.setEnabled(isChecked);
                decreasebtn2.setEnabled(isChecked);
                switchArea2.setEnabled(isChecked);
            }
        });

        // Same gating for motor 3.
        checkBox3.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                seekBar3.setEnabled(isChecked);
                increasebtn3.setEnabled(isChecked);
                decreasebtn3.setEnabled(isChecked);
                switchArea3.setEnabled(isChecked);
            }
        });

        // Same gating for motor 4.
        checkBox4.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                seekBar4.setEnabled(isChecked);
                increasebtn4.setEnabled(isChecked);
                decreasebtn4.setEnabled(isChecked);
                switchArea4.setEnabled(isChecked);
            }
        });

        // Keeps the text view equal to the progress whether it changes by drag, step button or
        // Default; Apply depends on this because it reads the speed from the text.
        seekBar1.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // For example, progress 7 becomes the text "7", which Apply later parses back to
                // 7.
                seekTv1.setText(progress+"");
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        // Same mirroring for motor 2.
        seekBar2.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                seekTv2.setText(progress+"");
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        // Same mirroring for motor 3.
        seekBar3.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                seekTv3.setText(progress+"");
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        // Same mirroring for motor 4.
        seekBar4.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                seekTv4.setText(progress+"");
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });






        // Raises speed by one step; setProgress triggers onProgressChanged, which updates seekTv1.
        increasebtn1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int temp = seekBar1.getProgress();
                // Upper bound matches setMax(15): at 14 one click gives 15, at 15 the click does
                // nothing.
                if (temp < 15) {
                    temp++;
                    seekBar1.setProgress(temp);
                }
            }
        });

        // Same step up for motor 2.
        increasebtn2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int temp = seekBar2.getProgress();
                if (temp < 15) {
                    temp++;
                    seekBar2.setProgress(temp);
                }
            }
        });

        // Same step up for motor 3.
        increasebtn3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int temp = seekBar3.getProgress();
                if (temp < 15) {
                    temp++;
                    seekBar3.setProgress(temp);
                }
            }
        });

        // Same step up for motor 4.
        increasebtn4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int temp = seekBar4.getProgress();
                if (temp < 15) {
                    temp++;
                    seekBar4.setProgress(temp);
                }
            }
        });

        // Lowers speed by one step, updating the text through the seek bar listener.
        decreasebtn1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int temp = seekBar1.getProgress();
                // Lower bound 0: at 1 one click gives 0, at 0 the click does nothing.
                if (temp > 0) {
                    temp--;
                    seekBar1.setProgress(temp);
                }
            }
        });

        // Same step down for motor 2.
        decreasebtn2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int temp = seekBar2.getProgress();
                if (temp > 0) {
                    temp--;
                    seekBar2.setProgress(temp);
                }
            }
        });

        // Same step down for motor 3.
        decreasebtn3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int temp = seekBar3.getProgress();
                if (temp > 0) {
                    temp--;
                    seekBar3.setProgress(temp);
                }
            }
        });

        // Same step down for motor 4.
        decreasebtn4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int temp = seekBar4.getProgress();
                if (temp > 0) {
                    temp--;
                    seekBar4.setProgress(temp);
                }
            }
        });









        btnCancel = view.findViewById(R.id.btn_cancel);
        btnDefault = view.findViewById(R.id.btn_default);
        btnApply = view.findViewById(R.id.btn_apply);
        // Closes without touching the bean or calling back, so edits made in the dialog are
        // dropped.
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        // Resets only the controls to speed 15, all motors off and forward direction; nothing is
        // saved until Apply is pressed.
        btnDefault.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Runs while the bars may still be enabled; the seek bar listeners update every
                // text view to "15".
                seekBar1.setProgress(15);
                seekBar2.setProgress(15);
                seekBar3.setProgress(15);
                seekBar4.setProgress(15);

                seekBar1.setEnabled(false);
                seekBar2.setEnabled(false);
                seekBar3.setEnabled(false);
                seekBar4.setEnabled(false);

                // Unchecking fires the check box listeners for rows that were on, which also
                // disable their step buttons and switch areas.
                checkBox1.setChecked(false);
                checkBox2.setChecked(false);
                checkBox3.setChecked(false);
                checkBox4.setChecked(false);

                // Forces forward for each motor by painting the F side and setting the string
                // directly, without going through the toggle listeners.
                fArea1.setBackgroundColor(Color.parseColor(blueColor));
                bArea1.setBackgroundColor(Color.parseColor(whiteColor));
                fTt1.setTextColor(Color.parseColor(whiteColor));
                bTt1.setTextColor(Color.parseColor(grayColor));
                moto1Str = "F";

                fArea2.setBackgroundColor(Color.parseColor(blueColor));
                bArea2.setBackgroundColor(Color.parseColor(whiteColor));
                fTt2.setTextColor(Color.parseColor(whiteColor));
                bTt2.setTextColor(Color.parseColor(grayColor));
                moto2Str = "F";

                fArea3.setBackgroundColor(Color.parseColor(blueColor));
                bArea3.setBackgroundColor(Color.parseColor(whiteColor));
                fTt3.setTextColor(Color.parseColor(whiteColor));
                bTt3.setTextColor(Color.parseColor(grayColor));
                moto3Str = "F";

                fArea4.setBackgroundColor(Color.parseColor(blueColor));
                bArea4.setBackgroundColor(Color.parseColor(whiteColor));
                fTt4.setTextColor(Color.parseColor(whiteColor));
                bTt4.setTextColor(Color.parseColor(grayColor));
                moto4Str = "F";

            }
        });
        // Commits the dialog: if any motor's on flag, speed or direction differs from the bean,
        // all twelve values are written back and MainActivity is notified; in both cases the
        // dialog closes.
        btnApply.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each speed is parsed from its text view, which always holds an integer written
                // by this class; directions compare isForwardN() with whether the string equals
                // "F", so "B" reads as backward.
                if (settingBean.isMotor1() != checkBox1.isChecked() ||
                        settingBean.getnSpeedDegree1() != Integer.parseInt(seekTv1.getText().toString()) ||
                        (settingBean.isForward1() != moto1Str.equals("F")) ||
                        settingBean.isMotor2() != checkBox2.isChecked() ||
                        settingBean.getnSpeedDegree2() != Integer.parseInt(seekTv2.getText().toString()) ||
                        (settingBean.isForward2() != moto2Str.equals("F")) ||
                        settingBean.isMotor3() != checkBox3.isChecked() ||
                        settingBean.getnSpeedDegree3() != Integer.parseInt(seekTv3.getText().toString()) ||
                        (settingBean.isForward3() != moto3Str.equals("F")) ||
                        settingBean.isMotor4() != checkBox4.isChecked() ||
                        settingBean.getnSpeedDegree4() != Integer.parseInt(seekTv4.getText().toString()) ||
                        (settingBean.isForward4() != moto4Str.equals("F"))) {

                    // All four motors are written, not only the one that changed, so the bean ends
                    // up fully matching the controls.
                    settingBean.setMotor1(checkBox1.isChecked());
                    settingBean.setnSpeedDegree1(Integer.parseInt(seekTv1.getText().toString()));
                    settingBean.setForward1((moto1Str.equals("F")));

                    settingBean.setMotor2(checkBox2.isChecked());
                    settingBean.setnSpeedDegree2(Integer.parseInt(seekTv2.getText().toString()));
                    settingBean.setForward2((moto2Str.equals("F")));

                    settingBean.setMotor3(checkBox3.isChecked());
                    settingBean.setnSpeedDegree3(Integer.parseInt(seekTv3.getText().toString()));
                    settingBean.setForward3((moto3Str.equals("F")));

                    settingBean.setMotor4(checkBox4.isChecked());
                    settingBean.setnSpeedDegree4(Integer.parseInt(seekTv4.getText().toString()));
                    settingBean.setForward4((moto4Str.equals("F")));

                    // Calls through the static MainActivity.mMainActivity reference, so that
                    // activity instance must exist when Apply is pressed.
                    MainActivity.mMainActivity.SettingDialogCallBack(position, settingBean);
                }
                // Dismisses after the callback so the activity receives the bean before the dialog
                // goes away.
                dismiss();
            }
        });

        // Returned view becomes the dialog content; all listeners above hold references to these
        // controls for the life of the view.
        return view;
    }
}
