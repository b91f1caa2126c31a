/*
 * Lets the user choose a port and an on/off state for a magnetic setting, and writes them into the
 * setting only on Apply. newInstance stores the SettingBean in the arguments. onCreateView reads
 * it into the port label, nPort and isOn, then wires the buttons. Tapping the port row opens
 * IfPortCheckDialog with nPort. The public static magneticDialog and setPort let another class put
 * a port into the label while the view exists. Apply compares the label and isOn with the bean,
 * and only when they differ does it update the bean and pass it to
 * MainActivity.mMainActivity.SettingDialogCallBack.
 */
package kr.co.brinoto.apps.smartrogic.dialog;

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
import android.widget.RelativeLayout;
import android.widget.TextView;

import kr.co.brinoto.apps.smartrogic.MainActivity;
import kr.co.brinoto.apps.smartrogic.R;
import kr.co.brinoto.apps.smartrogic.bean.SettingBean;

public class MagneticDialog extends DialogFragment {

    /**
     * Parsed with Color.parseColor at each use: the selected segment is blue with white text, and
     * the other segment is white with gray text.
     */
    String whiteColor = "#FFFFFF";
    String blueColor = "#569BDA";
    String grayColor = "#828282";

    TextView nameTv;
    SettingBean settingBean;

    /**
     * Mirrors which toggle segment is blue; Apply reads this flag rather than the views, so every
     * colour change below also sets it.
     */
    boolean isOn = true;

    int type;

    /**
     * Passed to SettingDialogCallBack alongside the bean on Apply.
     */
    int position;

    Button btnCancel, btnDefault, btnApply;

    /**
     * Static handle to the dialog whose view was built last; onCreateView sets it and
     * onDestroyView clears it, so it is null before any view exists and after that view is
     * destroyed.
     */
    public static MagneticDialog magneticDialog;

    RelativeLayout portArea;

    RelativeLayout switchArea1;

    RelativeLayout fArea1, bArea1;

    TextView fTt1, bTt1;

    TextView dialogTitle;

    /**
     * Starts at the bean's port and is what the port picker receives, while Apply reads the port
     * from nameTv's text instead.
     */
    int nPort = 1;

    /**
     * The bean is stored under the "Setting" key, and onCreateView casts it back from there, so
     * the dialog must be built here or getArguments() is null and that read throws.
     */
    public static MagneticDialog newInstance(SettingBean settingBean) {
        MagneticDialog magneticDialog = new MagneticDialog();
        Bundle args = new Bundle();
        args.putSerializable("Setting", settingBean);
        magneticDialog.setArguments(args);
        return magneticDialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_contact, container, false);

        // The no-title feature must be requested before the dialog's content is set, which has not
        // happened yet at this point; the transparent background leaves only the inflated layout
        // visible.
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        settingBean = (SettingBean) getArguments().getSerializable("Setting");
        nPort = settingBean.getnPort();

        magneticDialog = this;

        dialogTitle = (TextView) view.findViewById(R.id.alert_title);
        dialogTitle.setText("Magnetic Configure");

        switchArea1 = (RelativeLayout) view.findViewById(R.id.motor1_switch);

        fArea1 = (RelativeLayout) view.findViewById(R.id.f_img1);
        bArea1 = (RelativeLayout) view.findViewById(R.id.b_img1);

        fTt1 = (TextView) view.findViewById(R.id.f_text1);
        bTt1 = (TextView) view.findViewById(R.id.b_text1);

        portArea = (RelativeLayout) view.findViewById(R.id.name_area);
        nameTv = (TextView) view.findViewById(R.id.name_value);

        btnCancel = (Button) view.findViewById(R.id.btn_cancel);
        btnDefault = (Button) view.findViewById(R.id.btn_default);
        btnApply = (Button) view.findViewById(R.id.btn_apply);

        // This label text is the port value Apply actually uses, in the form "port" plus a number,
        // e.g. "port3".
        nameTv.setText("port" + settingBean.getnPort());

        // The two-segment toggle starts out matching the bean. Clicking switchArea1 flips the
        // colours and isOn together, so they always stay in step.
        if (settingBean.isOnOff()) {
            fArea1.setBackgroundColor(Color.parseColor(blueColor));
            bArea1.setBackgroundColor(Color.parseColor(whiteColor));

            fTt1.setTextColor(Color.parseColor(whiteColor));
            bTt1.setTextColor(Color.parseColor(grayColor));
            isOn = true;
        } else {
            fArea1.setBackgroundColor(Color.parseColor(whiteColor));
            bArea1.setBackgroundColor(Color.parseColor(blueColor));

            fTt1.setTextColor(Color.parseColor(grayColor));
            bTt1.setTextColor(Color.parseColor(whiteColor));
            isOn = false;
        }

        switchArea1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isOn) {
                    fArea1.setBackgroundColor(Color.parseColor(whiteColor));
                    bArea1.setBackgroundColor(Color.parseColor(blueColor));

                    fTt1.setTextColor(Color.parseColor(grayColor));
                    bTt1.setTextColor(Color.parseColor(whiteColor));

                    isOn = false;
                } else {
                    fArea1.setBackgroundColor(Color.parseColor(blueColor));
                    bArea1.setBackgroundColor(Color.parseColor(whiteColor));

                    fTt1.setTextColor(Color.parseColor(whiteColor));
                    bTt1.setTextColor(Color.parseColor(grayColor));

                    isOn = true;
                }
            }
        });

        portArea.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Any fragment already shown under the "VariableNameDialog" tag is removed in the
                // same transaction, so repeated taps leave a single picker.
                FragmentTransaction ft = getFragmentManager().beginTransaction();

                Fragment prev = getFragmentManager().findFragmentByTag("VariableNameDialog");

                if (prev != null) {
                    ft.remove(prev);
                }
                ft.addToBackStack(null);

                // Sends the current nPort, which after a Default press is 1 even when the bean
                // holds another port.
                IfPortCheckDialog ifPortCheckDialog = IfPortCheckDialog.newInstance("magnetic",nPort);
                ifPortCheckDialog.show(ft, "VariableNameDialog");
            }
        });

        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        btnDefault.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Resets only this dialog's views and fields to port1 and on; the bean stays as it
                // was, so Cancel after Default discards the reset.
                nameTv.setText("port1");
                fArea1.setBackgroundColor(Color.parseColor(blueColor));
                bArea1.setBackgroundColor(Color.parseColor(whiteColor));

                fTt1.setTextColor(Color.parseColor(whiteColor));
                bTt1.setTextColor(Color.parseColor(grayColor));

                isOn = true;
                nPort = 1;
            }
        });

        // Each early branch matches when the label names the bean's own port and isOn equals the
        // bean's state, and then nothing is sent. Example: the bean is port 3 and on, and the
        // label reads "port5": no branch matches, so the else sets port 5, copies isOn and calls
        // back. With "port3" and the toggle still on, Apply only closes.
        btnApply.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // setting이 변경
                if (nameTv.getText().toString().equals("port1") && settingBean.getnPort() == 1 && settingBean.isOnOff() == isOn) {
                    // 아무것도 안함.
                }else if (nameTv.getText().toString().equals("port2") && settingBean.getnPort() == 2 && settingBean.isOnOff() == isOn) {

                }else if (nameTv.getText().toString().equals("port3") && settingBean.getnPort() == 3 && settingBean.isOnOff() == isOn) {

                }else if (nameTv.getText().toString().equals("port4") && settingBean.getnPort() == 4 && settingBean.isOnOff() == isOn) {

                }else if (nameTv.getText().toString().equals("port5") && settingBean.getnPort() == 5 && settingBean.isOnOff() == isOn) {

                }else if (nameTv.getText().toString().equals("port6") && settingBean.getnPort() == 6 && settingBean.isOnOff() == isOn) {

                }else if (nameTv.getText().toString().equals("port7") && settingBean.getnPort() == 7 && settingBean.isOnOff() == isOn) {

                } else {
                    // Only the labels "port1" to "port7" change the port; any other text keeps the
                    // bean's port, but the on/off state is still copied and sent.
                    if (nameTv.getText().toString().equals("port1")) {
                        settingBean.setnPort(1);
                    } else if (nameTv.getText().toString().equals("port2")) {
                        settingBean.setnPort(2);
                    } else if (nameTv.getText().toString().equals("port3")) {
                        settingBean.setnPort(3);
                    } else if (nameTv.getText().toString().equals("port4")) {
                        settingBean.setnPort(4);
                    } else if (nameTv.getText().toString().equals("port5")) {
                        settingBean.setnPort(5);
                    } else if (nameTv.getText().toString().equals("port6")) {
                        settingBean.setnPort(6);
                    } else if (nameTv.getText().toString().equals("port7")) {
                        settingBean.setnPort(7);
                    }
                    settingBean.setOnOff(isOn);
                    MainActivity.mMainActivity.SettingDialogCallBack(position, settingBean);
                }

                // Reached on both paths, so Apply always closes the dialog.
                dismiss();
            }
        });

        return view;
    }

    @Override
    public void onDestroyView() {
        // The check keeps a dialog that is being torn down from clearing the handle once a newer
        // instance has taken it over.
        if (magneticDialog == this) {
            magneticDialog = null;
        }
        super.onDestroyView();
    }

    /**
     * Needs the view to be built, because nameTv is null before onCreateView; it keeps the label
     * and nPort in step.
     */
    public void setPort(int nPort) {
        // 넘어온 nPort값으로 변경
        nameTv.setText("port"+nPort);
        this.nPort = nPort;
    }
}
