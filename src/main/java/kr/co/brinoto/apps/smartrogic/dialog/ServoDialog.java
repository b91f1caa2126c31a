/*
 * Shows a dialog for five servo motors, each with an enable checkbox, a 0–214 slider with a value
 * label, and plus/minus buttons, seeded from a SettingBean passed through newInstance. A realtime
 * toggle, when on, makes each slider change build a three-byte packet in valueCheck, convert the
 * label value with calculateServoValue, and pass it to MainActivity.servoMode. Turning realtime
 * off, cancelling, resetting, applying or dismissing calls stop(), which sends a fixed stop
 * sequence only while realtime is on. Apply writes changed checkbox and slider values back into
 * the bean and hands it to MainActivity.SettingDialogCallBack. The static servoDialog field points
 * at the instance whose view currently exists.
 */
package kr.co.brinoto.apps.smartrogic.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import kr.co.brinoto.apps.smartrogic.MainActivity;
import kr.co.brinoto.apps.smartrogic.R;
import kr.co.brinoto.apps.smartrogic.bean.SettingBean;
import kr.co.brinoto.apps.smartrogic.firmdownloader.UsbConstants;

/**
 * Must be created through newInstance, since onCreateView reads the "Setting" argument and
 * getArguments() is null for an instance built with the bare constructor.
 */
public class ServoDialog extends DialogFragment {

    /**
     * Each view group is indexed 1 to 5 by motor, and the same index ties a label, slider,
     * checkbox and two buttons together; valueCheck and Apply read the label text, not the slider.
     */
    private TextView seekTv1, seekTv2, seekTv3, seekTv4, seekTv5;
    private SeekBar seekBar1, seekBar2, seekBar3, seekBar4, seekBar5;
    private CheckBox checkBox1, checkBox2, checkBox3, checkBox4, checkBox5;
    private Button increaseButton1, increaseButton2, increaseButton3, increaseButton4, increaseButton5;
    private Button decreaseButton1, decreaseButton2, decreaseButton3, decreaseButton4, decreaseButton5;
    /**
     * angleOn and angleOff act as a two-way switch for realtime mode; onOffImgChange colors them
     * and textOn/textOff to show which side is active.
     */
    private RelativeLayout angleOn, angleOff;
    private TextView textOn, textOff;

    /**
     * Reused three-byte packet buffer, allocated in onCreateView and refilled by each valueCheck
     * call before servoMode receives it.
     */
    private byte[] mServoData;

    /**
     * When true, slider changes are sent immediately and stop() emits the stop sequence; only the
     * angleOn handler sets it, while angleOff, Default and a lost connection in valueCheck clear
     * it.
     */
    private boolean mIsRealtime = false;
    /**
     * stop() sends START_COMMAND once and then COMMAND_CODE_STOP twice, in that order.
     */
    private static final byte[] START_COMMAND = {(byte) 0x8C, (byte) 0xA4, 0x73};
    private static final byte[] COMMAND_CODE_STOP = {(byte) 0xDA, (byte) 0xB8, (byte) 0x83};

    /**
     * ARGB colors used by onOffImgChange to paint the active side blue with white text and the
     * inactive side white with gray text.
     */
    public static final int mBlueColor = 0xFF569BDA;
    public static final int mWhiteColor = 0xFFFFFFFF;
    public static final int mGrayColor = 0xFF828282;
    /**
     * Set in onCreateView; calculateServoValue needs it to open the servo-type preferences, so
     * that method can only run after the view is created.
     */
    private Context mContext;
    private SettingBean settingBean;

    /**
     * A single toast is reused by swapping its text, so repeated taps or slider moves while
     * disconnected update one toast instead of queuing several.
     */
    private Toast mToast;

    /**
     * Maps a slider position 0–214 to a servo output clamped to 0–220, rereading the servo type
     * and zero adjustment from preferences on every call, so changes made in ServoTypeDialog apply
     * to the next slider move.
     */
    private int calculateServoValue(int position) {
        SharedPreferences preferences = mContext.getSharedPreferences(ServoTypeDialog.PREFERENCES_KEY_SERVO_DETAILED_SETTINGS, Context.MODE_PRIVATE);
        String servotype = preferences.getString(ServoTypeDialog.PREFERENCES_VALUE_SERVO_TYPE, ServoTypeDialog.SERVO_TYPE_DIGITAL_RS);
        // Only a stored value equal to SERVO_TYPE_DIGITAL selects the 102/92 constants; any other
        // value uses 108/95.
        boolean isDigital = servotype.equals(ServoTypeDialog.SERVO_TYPE_DIGITAL);
        float center = isDigital ? 102F : 108F;
        float range = isDigital ? 92F : 95F;
        // factor scales the offset from center; with the digital constants it is 92/102 ≈ 0.902,
        // and margin is three times that, ≈ 2.706.
        float factor = range / center;
        float margin = factor * 3;
        float offset = position - center;
        float cPosition = offset * factor;
        float position2 = 0;
        int adjustment = preferences.getInt(ServoTypeDialog.PREFERENCES_VALUE_SERVO_ZEROADJUSTMENT, 0);
        // Positions more than range away from center get the excess scaled once more and added in
        // the same direction, stretching the ends. Example, digital, position 0: offset -102,
        // cPosition = -92, excess 10 × 0.902 = 9.02, giving -101.02.
        if (Math.abs(offset) > range) {
            position2 = (Math.abs(offset) - range) * factor;
            if (cPosition <= 0) {
                cPosition -= position2;
            } else {
                cPosition += position2;
            }
        }
        // Shifts the result back around center plus margin, and each unit of zero adjustment moves
        // the output by factor. Continuing the example with adjustment 0: -101.02 + 104.706 =
        // 3.686, returned as 3.
        cPosition += center + margin + (adjustment * factor);
        // Digital servos get an extra linear term from 0 at position 0 up to 8 at 214; position
        // 214 reaches about 231.8 here and is then clamped to 220.
        if (isDigital) {
            cPosition += position / 214F * 8F;
        }
        // Clamps first, then truncates toward zero; with the other constants, center position 108
        // gives 108 + 2.639 = 110.64, returned as 110.
        return (int) Math.max(0, Math.min(220, cPosition));
    }

    /**
     * Parses the label text; text that is not an integer yields 0 rather than an exception, and
     * that 0 is then sent as the servo value.
     */
    private int calculateServoValue(String position) {
        try {
            return calculateServoValue(Integer.parseInt(position));
        } catch (NumberFormatException nfe) {
            return 0;
        }
    }

    /**
     * Points at the instance whose view is alive: set in onCreateView and cleared in
     * onDestroyView, so it is null between dialogs.
     */
    public static ServoDialog servoDialog;

    /**
     * Stores the bean under the "Setting" key that onCreateView reads back; the Apply handler
     * later mutates the bean obtained there.
     */
    public static ServoDialog newInstance(SettingBean settingBean) {
        ServoDialog servoDialog = new ServoDialog();
        Bundle args = new Bundle();
        args.putSerializable("Setting", settingBean);
        servoDialog.setArguments(args);
        return servoDialog;
    }

    public ServoDialog() {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.dialog_servo, container, false);
        // The title feature has to be requested before the dialog's content is shown, which is why
        // it happens here; the transparent window background leaves only the inflated layout's
        // drawing visible.
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // Published here so other code can reach the live dialog through the static field.
        servoDialog = this;
        mContext = getContext();

        // Throws if the fragment has no arguments, so the dialog has to be created via
        // newInstance.
        settingBean = (SettingBean) getArguments().getSerializable("Setting");

        seekTv1 = (TextView) v.findViewById(R.id.motor1tv);
        seekTv2 = (TextView) v.findViewById(R.id.motor2tv);
        seekTv3 = (TextView) v.findViewById(R.id.motor3tv);
        seekTv4 = (TextView) v.findViewById(R.id.motor4tv);
        seekTv5 = (TextView) v.findViewById(R.id.motor5tv);
        seekBar1 = (SeekBar) v.findViewById(R.id.motor1_seekbar);
        seekBar2 = (SeekBar) v.findViewById(R.id.motor2_seekbar);
        seekBar3 = (SeekBar) v.findViewById(R.id.motor3_seekbar);
        seekBar4 = (SeekBar) v.findViewById(R.id.motor4_seekbar);
        seekBar5 = (SeekBar) v.findViewById(R.id.motor5_seekbar);
        // Sliders range 0–214, the same bound the plus buttons check and the span
        // calculateServoValue divides by.
        seekBar1.setMax(214);
        seekBar2.setMax(214);
        seekBar3.setMax(214);
        seekBar4.setMax(214);
        seekBar5.setMax(214);
        // Everything starts disabled; each motor's controls are then enabled only if the bean
        // marks that motor on.
        seekBar1.setEnabled(false);
        seekBar2.setEnabled(false);
        seekBar3.setEnabled(false);
        seekBar4.setEnabled(false);
        seekBar5.setEnabled(false);
        checkBox1 = (CheckBox) v.findViewById(R.id.check1);
        checkBox2 = (CheckBox) v.findViewById(R.id.check2);
        checkBox3 = (CheckBox) v.findViewById(R.id.check3);
        checkBox4 = (CheckBox) v.findViewById(R.id.check4);
        checkBox5 = (CheckBox) v.findViewById(R.id.check5);
        increaseButton1 = (Button) v.findViewById(R.id.btn_increase1);
        increaseButton2 = (Button) v.findViewById(R.id.btn_increase2);
        increaseButton3 = (Button) v.findViewById(R.id.btn_increase3);
        increaseButton4 = (Button) v.findViewById(R.id.btn_increase4);
        increaseButton5 = (Button) v.findViewById(R.id.btn_increase5);
        decreaseButton1 = (Button) v.findViewById(R.id.btn_decrease1);
        decreaseButton2 = (Button) v.findViewById(R.id.btn_decrease2);
        decreaseButton3 = (Button) v.findViewById(R.id.btn_decrease3);
        decreaseButton4 = (Button) v.findViewById(R.id.btn_decrease4);
        decreaseButton5 = (Button) v.findViewById(R.id.btn_decrease5);
        angleOn = (RelativeLayout) v.findViewById(R.id.angle_on);
        angleOff = (RelativeLayout) v.findViewById(R.id.angle_off);
        textOn = (TextView) v.findViewById(R.id.text_on);
        textOff = (TextView) v.findViewById(R.id.text_off);
        mServoData = new byte[3];

        increaseButton1.setEnabled(false);
        increaseButton2.setEnabled(false);
        increaseButton3.setEnabled(false);
        increaseButton4.setEnabled(false);
        increaseButton5.setEnabled(false);
        decreaseButton1.setEnabled(false);
        decreaseButton2.setEnabled(false);
        decreaseButton3.setEnabled(false);
        decreaseButton4.setEnabled(false);
        decreaseButton5.setEnabled(false);


        // These setProgress calls run before any slider listener is attached, so seeding the saved
        // values sends no packets; the label is therefore set directly as well.
        checkBox1.setChecked(settingBean.isMotor1());
        seekBar1.setEnabled(settingBean.isMotor1());
        seekBar1.setProgress(settingBean.getnSpeedDegree1());
        seekTv1.setText(String.valueOf(settingBean.getnSpeedDegree1()));
        increaseButton1.setEnabled(settingBean.isMotor1());
        decreaseButton1.setEnabled(settingBean.isMotor1());

        checkBox2.setChecked(settingBean.isMotor2());
        seekBar2.setEnabled(settingBean.isMotor2());
        seekBar2.setProgress(settingBean.getnSpeedDegree2());
        seekTv2.setText(String.valueOf(settingBean.getnSpeedDegree2()));
        increaseButton2.setEnabled(settingBean.isMotor2());
        decreaseButton2.setEnabled(settingBean.isMotor2());

        checkBox3.setChecked(settingBean.isMotor3());
        seekBar3.setEnabled(settingBean.isMotor3());
        seekBar3.setProgress(settingBean.getnSpeedDegree3());
        seekTv3.setText(String.valueOf(settingBean.getnSpeedDegree3()));
        increaseButton3.setEnabled(settingBean.isMotor3());
        decreaseButton3.setEnabled(settingBean.isMotor3());

        checkBox4.setChecked(settingBean.isMotor4());
        seekBar4.setEnabled(settingBean.isMotor4());
        seekBar4.setProgress(settingBean.getnSpeedDegree4());
        seekTv4.setText(String.valueOf(settingBean.getnSpeedDegree4()));
        increaseButton4.setEnabled(settingBean.isMotor4());
        decreaseButton4.setEnabled(settingBean.isMotor4());

        checkBox5.setChecked(settingBean.isMotor5());
        seekBar5.setEnabled(settingBean.isMotor5());
        seekBar5.setProgress(settingBean.getnSpeedDegree5());
        seekTv5.setText(String.valueOf(settingBean.getnSpeedDegree5()));
        increaseButton5.setEnabled(settingBean.isMotor5());
        decreaseButton5.setEnabled(settingBean.isMotor5());

        // Turning realtime on requires either the activity's connecting flag or an open USB port.
        // Otherwise a toast names the problem for the stored connection type, and with an empty or
        // unknown type the tap is ignored silently.
        angleOn.setOnClickListener(view -> {
            if (!mIsRealtime) {
                if (!MainActivity.mMainActivity.mConnecting && UsbConstants.sPort == null) {
                    String connectType = MainActivity.mMainActivity.getSharedPreferences("PREF_CONNECT_SELECT", Context.MODE_PRIVATE).getString("PREF_CONNECT_SELECT", "");
                    if (connectType.equals("Bluetooth")) {
                        if (mToast != null)
                            mToast.setText(getResources().getString(R.string.msg_not_connected));
                        else
                            mToast = Toast.makeText(MainActivity.mMainActivity.getApplicationContext(), getResources().getString(R.string.msg_not_connected), Toast.LENGTH_SHORT);
                    } else if (connectType.equals("USB")) {
                        if (mToast != null)
                            mToast.setText(getResources().getString(R.string.msg_usb_port_connect_dont));
                        else
                            mToast = Toast.makeText(MainActivity.mMainActivity.getApplicationContext(), getResources().getString(R.string.msg_usb_port_connect_dont), Toast.LENGTH_SHORT);
                    } else
                        return;
                    mToast.show();
                } else {
                    stop();
                    // Turning realtime on sends nothing for the current slider positions; packets
                    // go out only on the next progress change.
                    mIsRealtime = true;
                    onOffImgChange(true);
                }
            }
        });

        angleOff.setOnClickListener(view -> {
            // stop() runs while mIsRealtime is still true; clearing the flag first would make
            // stop() send nothing.
            if (mIsRealtime) {
                stop();
                mIsRealtime = false;
                onOffImgChange(false);
            }
        });

        LinearLayout servoLayout = (LinearLayout) v.findViewById(R.id.layout_servo_type);

        // Removes any ServoTypeDialog already shown under the tag before showing a new one, and
        // the back stack entry lets Back close it; the type it stores is read by
        // calculateServoValue on the next slider move.
        servoLayout.setOnClickListener(view -> {
            // getFragmentManager() returns null once the fragment is detached, so the tap is
            // ignored then.
            if (getFragmentManager() == null)
                return;
            FragmentTransaction transaction = getFragmentManager().beginTransaction();
            Fragment prev = getFragmentManager().findFragmentByTag("ServoTypeDialog");
            if (prev != null) {
                transaction.remove(prev);
            }
            transaction.addToBackStack(null);
            ServoTypeDialog.newInstance("servoType").show(transaction, "ServoTypeDialog");
        });


        // Checkbox changes only enable or disable the motor's slider and buttons; they send
        // nothing and keep the slider value.
        checkBox1.setOnCheckedChangeListener((compoundButton, b) -> {
            seekBar1.setEnabled(b);
            increaseButton1.setEnabled(b);
            decreaseButton1.setEnabled(b);
        });

        checkBox2.setOnCheckedChangeListener((compoundButton, b) -> {
            seekBar2.setEnabled(b);
            increaseButton2.setEnabled(b);
            decreaseButton2.setEnabled(b);
        });

        checkBox3.setOnCheckedChangeListener((compoundButton, b) -> {
            seekBar3.setEnabled(b);
            increaseButton3.setEnabled(b);
            decreaseButton3.setEnabled(b);
        });

        checkBox4.setOnCheckedChangeListener((compoundButton, b) -> {
            seekBar4.setEnabled(b);
            increaseButton4.setEnabled(b);
            decreaseButton4.setEnabled(b);
        });

        checkBox5.setOnCheckedChangeListener((compoundButton, b) -> {
            seekBar5.setEnabled(b);
            increaseButton5.setEnabled(b);
            decreaseButton5.setEnabled(b);
        });


        // Fires for touch and for programmatic setProgress alike, so the plus/minus buttons and
        // the Default reset all pass through here.
        seekBar1.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
                // The label must be updated before valueCheck, which reads the value from this
                // text rather than from the slider.
                seekTv1.setText(String.valueOf(i));
                if (mIsRealtime) {
                    valueCheck(1);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                // do nothing
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // do nothing
            }
        });

        seekBar2.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
                seekTv2.setText(String.valueOf(i));
                if (mIsRealtime) {
                    valueCheck(2);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                // do nothing
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // do nothing
            }
        });
        seekBar3.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
                seekTv3.setText(String.valueOf(i));
                if (mIsRealtime) {
                    valueCheck(3);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                // do nothing
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // do nothing
            }
        });
        seekBar4.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
                seekTv4.setText(String.valueOf(i));
                if (mIsRealtime) {
                    valueCheck(4);
                }

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                // do nothing
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // do nothing
            }
        });
        seekBar5.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
                seekTv5.setText(String.valueOf(i));
                if (mIsRealtime) {
                    valueCheck(5);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                // do nothing
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // do nothing
            }
        });

        // Steps one unit up, stopping at the 214 maximum; the resulting setProgress goes through
        // the slider listener and so sends a packet in realtime mode.
        increaseButton1.setOnClickListener(view -> {
            int progress = seekBar1.getProgress();
            if (progress < 214) {
                seekBar1.setProgress(progress + 1);
            }
        });

        increaseButton2.setOnClickListener(view -> {
            int progress = seekBar2.getProgress();
            if (progress < 214) {
                seekBar2.setProgress(progress + 1);
            }
        });

        increaseButton3.setOnClickListener(view -> {
            int progress = seekBar3.getProgress();
            if (progress < 214) {
                seekBar3.setProgress(progress + 1);
            }
        });

        increaseButton5.setOnClickListener(view -> {
            int progress = seekBar5.getProgress();
            if (progress < 214) {
                seekBar5.setProgress(progress + 1);
            }
        });

        increaseButton4.setOnClickListener(view -> {
            int progress = seekBar4.getProgress();
            if (progress < 214) {
                seekBar4.setProgress(progress + 1);
            }
        });

        // Steps one unit down, never below 0, with the same listener path as the plus button.
        decreaseButton1.setOnClickListener(view -> {
            int progress = seekBar1.getProgress();
            if (progress > 0) {
                seekBar1.setProgress(progress - 1);
            }
        });

        decreaseButton2.setOnClickListener(view -> {
            int progress = seekBar2.getProgress();
            if (progress > 0) {
                seekBar2.setProgress(progress - 1);
            }
        });

        decreaseButton3.setOnClickListener(view -> {
            int progress = seekBar3.getProgress();
            if (progress > 0) {
                seekBar3.setProgress(progress - 1);
            }
        });

        decreaseButton4.setOnClickListener(view -> {
            int progress = seekBar4.getProgress();
            if (progress > 0) {
                seekBar4.setProgress(progress - 1);
            }
        });

        decreaseButton5.setOnClickListener(view -> {
            int progress = seekBar5.getProgress();
            if (progress > 0) {
                seekBar5.setProgress(progress - 1);
            }
        });

        Button cancelButton = (Button) v.findViewById(R.id.btn_cancel);
        // Sends the stop sequence if realtime is on and closes without touching the bean.
        cancelButton.setOnClickListener(view -> {
            stop();
            dismiss();
        });

        Button defaultButton = (Button) v.findViewById(R.id.btn_default);
        defaultButton.setOnClickListener(view -> {
            // The stop sequence is sent and realtime goes off first, so the five setProgress(0)
            // calls below send no packets; unchecking then disables the controls through the
            // checkbox listeners.
            stop();
            mIsRealtime = false;
            onOffImgChange(false);
            seekBar1.setProgress(0);
            seekBar2.setProgress(0);
            seekBar3.setProgress(0);
            seekBar4.setProgress(0);
            seekBar5.setProgress(0);
            checkBox1.setChecked(false);
            checkBox2.setChecked(false);
            checkBox3.setChecked(false);
            checkBox4.setChecked(false);
            checkBox5.setChecked(false);
        });

        Button applyButton = (Button) v.findViewById(R.id.btn_apply);
        applyButton.setOnClickListener(view -> {
            // Compares each motor's checkbox and label value with the bean; only when at least one
            // differs are all ten values written back and the activity's callback invoked with 0
            // and the updated bean.
            if ((settingBean.isMotor1() != checkBox1.isChecked()) || (settingBean.getnSpeedDegree1() != Integer.parseInt(seekTv1.getText().toString())) ||
                    (settingBean.isMotor2() != checkBox2.isChecked()) || (settingBean.getnSpeedDegree2() != Integer.parseInt(seekTv2.getText().toString())) ||
                    (settingBean.isMotor3() != checkBox3.isChecked()) || (settingBean.getnSpeedDegree3() != Integer.parseInt(seekTv3.getText().toString())) ||
                    (settingBean.isMotor4() != checkBox4.isChecked()) || (settingBean.getnSpeedDegree4() != Integer.parseInt(seekTv4.getText().toString())) ||
                    (settingBean.isMotor5() != checkBox5.isChecked()) || (settingBean.getnSpeedDegree5() != Integer.parseInt(seekTv5.getText().toString()))) {

                settingBean.setMotor1(checkBox1.isChecked());
                settingBean.setnSpeedDegree1(Integer.parseInt(seekTv1.getText().toString()));
                settingBean.setMotor2(checkBox2.isChecked());
                settingBean.setnSpeedDegree2(Integer.parseInt(seekTv2.getText().toString()));
                settingBean.setMotor3(checkBox3.isChecked());
                settingBean.setnSpeedDegree3(Integer.parseInt(seekTv3.getText().toString()));
                settingBean.setMotor4(checkBox4.isChecked());
                settingBean.setnSpeedDegree4(Integer.parseInt(seekTv4.getText().toString()));
                settingBean.setMotor5(checkBox5.isChecked());
                settingBean.setnSpeedDegree5(Integer.parseInt(seekTv5.getText().toString()));
                MainActivity.mMainActivity.SettingDialogCallBack(0, settingBean);
            }
            // The dialog closes on Apply whether or not anything changed, and stop() still sends
            // the stop sequence if realtime was on.
            dismiss();
            stop();
        });

        return v;
    }

    @Override
    public void onDestroyView() {
        // Clears the static reference only if it still points here, so tearing down an older
        // instance cannot null out a newer one.
        if (servoDialog == this) {
            servoDialog = null;
        }
        super.onDestroyView();
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // Covers dismissals that bypass the buttons, such as Back, so a realtime session still
        // ends with the stop sequence.
        super.onDismiss(dialog);
        stop();
    }

    /**
     * Does nothing unless realtime is on, and never clears mIsRealtime itself; callers that end
     * realtime reset the flag after calling it.
     */
    private void stop() {
        if (mIsRealtime) {
            MainActivity.mMainActivity.servoMode(START_COMMAND);
            MainActivity.mMainActivity.servoMode(COMMAND_CODE_STOP);
            MainActivity.mMainActivity.servoMode(COMMAND_CODE_STOP);
        }
    }

    private void valueCheck(int port) {
        // Same connection test as the realtime toggle; losing the connection turns realtime off
        // and shows the not-connected toast without sending anything.
        if (!MainActivity.mMainActivity.mConnecting && UsbConstants.sPort == null) {
            mIsRealtime = false;
            onOffImgChange(false);
            if (mToast == null) {
                mToast = Toast.makeText(MainActivity.mMainActivity.getApplicationContext(), getResources().getString(R.string.msg_not_connected), Toast.LENGTH_SHORT);
            } else {
                mToast.setText(getResources().getString(R.string.msg_not_connected));
            }
            mToast.show();
            return;
        }
        // Packet layout: first byte 97, second a single bit selecting the motor (1, 2, 4, 8, 16
        // for motors 1 to 5), third the converted value. Example: motor 3, label 107, digital
        // type, adjustment 0 gives 4.51 + 104.706 + 4 = 113.2, so the packet is {97, 4, 113}.
        mServoData[0] = 97;
        if (port == 1) {
            mServoData[1] = 1;
            // Values 128–220 become negative Java bytes after the cast but keep the same low eight
            // bits.
            mServoData[2] = (byte) calculateServoValue(seekTv1.getText().toString());
        } else if (port == 2) {
            mServoData[1] = 2;
            mServoData[2] = (byte) calculateServoValue(seekTv2.getText().toString());
        } else if (port == 3) {
            mServoData[1] = 4;
            mServoData[2] = (byte) calculateServoValue(seekTv3.getText().toString());
        } else if (port == 4) {
            mServoData[1] = 8;
            mServoData[2] = (byte) calculateServoValue(seekTv4.getText().toString());
        } else if (port == 5) {
            mServoData[1] = 16;
            mServoData[2] = (byte) calculateServoValue(seekTv5.getText().toString());
        }
        // A port outside 1–5 leaves the second and third bytes from the previous call; the slider
        // listeners only pass 1 to 5.
        MainActivity.mMainActivity.servoMode(mServoData);
    }

    /**
     * Only recolors the toggle; it does not change mIsRealtime, so callers update the flag
     * alongside it.
     */
    public void onOffImgChange(boolean isOn) {
        if (isOn) {
            angleOn.setBackgroundColor(mBlueColor);
            angleOff.setBackgroundColor(mWhiteColor);
            textOn.setTextColor(mWhiteColor);
            textOff.setTextColor(mGrayColor);
        } else {
            angleOn.setBackgroundColor(mWhiteColor);
            angleOff.setBackgroundColor(mBlueColor);
            textOn.setTextColor(mGrayColor);
            textOff.setTextColor(mWhiteColor);
        }
    }

}
