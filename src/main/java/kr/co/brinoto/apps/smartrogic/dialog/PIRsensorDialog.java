/*
 * Shows a configuration dialog for a PIR sensor setting: the SettingBean passed through
 * newInstance supplies the starting port and on/off state, which are painted into a port label and
 * a two-sided switch. Tapping the switch flips isOn, tapping the port area opens IfPortCheckDialog
 * with the current nPort, and Default resets the screen to port 1 and on. On Apply the port is
 * read back from the label text and written into the bean with isOn, and the bean goes to
 * MainActivity's callback when anything differs. The static piRsensorDialog field and the public
 * setPort let other code change the shown port while the dialog is open.
 */
package kr.co.brinoto.apps.smartrogic.dialog;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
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

public class PIRsensorDialog extends DialogFragment {
    /**
     * Each onCreateView overwrites this, so it refers to the instance whose view was created
     * last, until that view is destroyed.
     */
    public static PIRsensorDialog piRsensorDialog;

    String whiteColor = "#FFFFFF";
    String blueColor = "#569BDA";
    String grayColor = "#828282";
    /**
     * Mirrors the switch: true while fArea1 is blue and bArea1 white. It is set from the bean in
     * onCreateView, flipped by the switch, forced true by Default, and written to the bean only on
     * Apply.
     */
    boolean isOn = true;

    int position;
    /**
     * Port last chosen in this dialog and the value the port picker receives. Apply reads the port
     * from nameTv's text instead, so setPort and Default update both to keep them in step.
     */
    int nPort = 1;

    TextView dialogTitle, nameTv, fTt1, bTt1;
    RelativeLayout fArea1, bArea1, portArea, switchArea1;
    SettingBean settingBean;

    Button btnApply, btnDefault, btnCancel;

    int type;

    /**
     * Stores the bean under the "Setting" key, where onCreateView reads it. An instance made any
     * other way has no arguments, and onCreateView fails on getArguments().
     */
    public static PIRsensorDialog newInstance(SettingBean settingBean) {
        PIRsensorDialog dialogBuyCurrency = new PIRsensorDialog();

        Bundle args = new Bundle();
        args.putSerializable("Setting",settingBean);

        dialogBuyCurrency.setArguments(args);
        return dialogBuyCurrency;
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup cntr, Bundle b) {
        View dialogView = inflater.inflate(R.layout.dialog_contact, cntr, false);
        // 타이틀없애기 !주의 setContentView 전에 호출해야됨
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        // 배경을 투명으로
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        settingBean = (SettingBean) getArguments().getSerializable("Setting");
        nPort = settingBean.getnPort();

        piRsensorDialog = this;

        dialogTitle = (TextView)dialogView.findViewById(R.id.alert_title);
        dialogTitle.setText("PIR sensor Configure");

        switchArea1 = (RelativeLayout) dialogView.findViewById(R.id.motor1_switch);
        fArea1 = (RelativeLayout) dialogView.findViewById(R.id.f_img1);
        bArea1 = (RelativeLayout) dialogView.findViewById(R.id.b_img1);
        fTt1 = (TextView) dialogView.findViewById(R.id.f_text1);
        bTt1 = (TextView) dialogView.findViewById(R.id.b_text1);
        portArea = (RelativeLayout) dialogView.findViewById(R.id.name_area);
        nameTv = (TextView) dialogView.findViewById(R.id.name_value);

        btnCancel = (Button) dialogView.findViewById(R.id.btn_cancel);
        btnDefault = (Button) dialogView.findViewById(R.id.btn_default);
        btnApply = (Button) dialogView.findViewById(R.id.btn_apply);

        // The label format "port" plus a number is what Apply parses back; for example, port 3
        // shows "port3".
        nameTv.setText("port" + settingBean.getnPort());

        // The highlighted side shows the state: blue fArea1 with white text means on, and blue
        // bArea1 means off.
        if(settingBean.isOnOff()){
            fArea1.setBackgroundColor(Color.parseColor(blueColor));
            bArea1.setBackgroundColor(Color.parseColor(whiteColor));
            fTt1.setTextColor(Color.parseColor(whiteColor));
            bTt1.setTextColor(Color.parseColor(grayColor));
            isOn = true;
        }else{
            fArea1.setBackgroundColor(Color.parseColor(whiteColor));
            bArea1.setBackgroundColor(Color.parseColor(blueColor));
            fTt1.setTextColor(Color.parseColor(grayColor));
            bTt1.setTextColor(Color.parseColor(whiteColor));
            isOn = false;
        }

        // Each tap swaps the two colour sets and flips isOn; the bean is left untouched until
        // Apply.
        switchArea1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(isOn){
                    fArea1.setBackgroundColor(Color.parseColor(whiteColor));
                    bArea1.setBackgroundColor(Color.parseColor(blueColor));
                    fTt1.setTextColor(Color.parseColor(grayColor));
                    bTt1.setTextColor(Color.parseColor(whiteColor));
                    isOn = false;
                }else{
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
            public void onClick(View view) {
                //  DialogFragment.show() will take care of adding the fragment
                //  in a transaction.  We also want to remove any currently showing
                //  dialog, so make our own transaction and take care of that here.
                FragmentManager fm = getFragmentManager();
                // The previous picker, if any, is removed in the same transaction that show()
                // commits, and addToBackStack makes popping the back stack reverse both steps.
                FragmentTransaction ft = fm.beginTransaction();
                Fragment prev = getFragmentManager().findFragmentByTag("VariableNameDialog");
                if (prev != null) {
                    ft.remove(prev);
                }
                ft.addToBackStack(null);

                // Create and show the dialog.
                DialogFragment df = IfPortCheckDialog.newInstance("pir",nPort);
                df.show(ft, "VariableNameDialog");
            }
        });

        // Set Cancel Click Event
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                PIRsensorDialog.this.dismiss();
            }
        }); // end cancel btn

        // Set Default Click Event
        btnDefault.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only the screen and fields are reset; the bean keeps its values unless Apply is
                // pressed afterwards.
                nameTv.setText("port1");
                fArea1.setBackgroundColor(Color.parseColor(blueColor));
                bArea1.setBackgroundColor(Color.parseColor(whiteColor));
                fTt1.setTextColor(Color.parseColor(whiteColor));
                bTt1.setTextColor(Color.parseColor(grayColor));
                isOn = true;
                nPort = 1;
            }
        }); // end default btn

        // Set apply Click Event
        btnApply.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Each clause is false only when the label names that port, the bean already has
                // that port, and on/off is unchanged. So this is true whenever anything differs.
                // For example, a bean on port 3 and on, with label "port3" and isOn true,
                // skips the callback. A label outside port1..port7 passes the check, but only
                // on/off is updated.
                if((!nameTv.getText().toString().equals("port1") || settingBean.getnPort() != 1 || settingBean.isOnOff() != isOn)
                        && (!nameTv.getText().toString().equals("port2") || settingBean.getnPort() != 2 || settingBean.isOnOff() != isOn)
                        && (!nameTv.getText().toString().equals("port3") || settingBean.getnPort() != 3 || settingBean.isOnOff() != isOn)
                        && (!nameTv.getText().toString().equals("port4") || settingBean.getnPort() != 4 || settingBean.isOnOff() != isOn)
                        && (!nameTv.getText().toString().equals("port5") || settingBean.getnPort() != 5 || settingBean.isOnOff() != isOn)
                        && (!nameTv.getText().toString().equals("port6") || settingBean.getnPort() != 6 || settingBean.isOnOff() != isOn)
                        && (!nameTv.getText().toString().equals("port7") || settingBean.getnPort() != 7 || settingBean.isOnOff() != isOn)) {
                    // is changed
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
                    // The bean now holds the dialog's values and is handed over with position;
                    // this call is the only way a change leaves the dialog.
                    MainActivity.mMainActivity.SettingDialogCallBack(position, settingBean);
                }

                // Apply closes the dialog whether or not anything changed.
                PIRsensorDialog.this.dismiss();
            }
        }); // end apply btn

        return dialogView;
    }

    @Override
    public void onDestroyView() {
        // The identity check keeps a newer dialog's reference when an older instance's view is
        // destroyed after it.
        if (piRsensorDialog == this) {
            piRsensorDialog = null;
        }
        super.onDestroyView();
    }
    /**
     * Expects onCreateView to have run, because nameTv is bound there. setPort(4) shows "port4"
     * and sets nPort to 4, so a following Apply stores port 4.
     */
    public void setPort(int nPort){
        nameTv.setText("port" + nPort);
        this.nPort = nPort;
    }
}
