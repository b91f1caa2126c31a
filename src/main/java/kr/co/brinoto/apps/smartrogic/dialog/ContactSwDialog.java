/*
 * Shows an editable copy of a contact switch's setting: the port (1 to 7) and an on/off state
 * drawn as a two-part switch. onCreateView reads the SettingBean from the arguments, colors the
 * switch from isOnOff, and wires taps: the switch flips isOn, and the port area opens a port
 * picker whose choice comes back through setPort. Apply works out the port from the label text.
 * Only when port or state differs from the bean does it write both into the bean and pass it to
 * MainActivity.mMainActivity.SettingDialogCallBack; Cancel and Default leave the bean as it is.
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

public class ContactSwDialog extends DialogFragment {

    TextView dialogTitle;

    TextView nameTv;
    TextView bTt1;
    TextView fTt1;

    Button btnCancel;
    Button btnDefault;
    Button btnApply;

    RelativeLayout portArea;
    RelativeLayout switchArea1;
    RelativeLayout fArea1;
    RelativeLayout bArea1;

    /**
     * Set when the view is created and cleared in onDestroyView. While the dialog is showing, code
     * outside can call setPort through it; otherwise it is null.
     */
    public static ContactSwDialog contactSwDialog;

    String whiteColor = "#FFFFFF";
    String blueColor = "#569BDA";
    String grayColor = "#828282";

    /**
     * Working on/off state. It starts from the bean and is the value Apply compares and stores.
     */
    boolean isOn = true;

    int type;

    int position;

    /**
     * Port currently shown, handed to the port picker when it opens.
     */
    int nPort = 1;

    SettingBean settingBean;

    /**
     * Stores the setting under "Setting" for onCreateView to read back. A fragment made any other
     * way has null arguments there.
     */
    public static ContactSwDialog newInstance(SettingBean settingBean) {
        ContactSwDialog fragment = new ContactSwDialog();
        Bundle args = new Bundle();
        args.putSerializable("Setting", settingBean);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.dialog_contact, container, false);
        // requestFeature must come before the dialog's content is set, so it stays in
        // onCreateView.
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));

        settingBean = (SettingBean) getArguments().getSerializable("Setting");

        nPort = settingBean.getnPort();

        contactSwDialog = this;
        dialogTitle = (TextView) v.findViewById(R.id.alert_title);

        switchArea1 = (RelativeLayout)v.findViewById(R.id.motor1_switch);
        fArea1 = (RelativeLayout)v.findViewById(R.id.f_img1);
        bArea1 = (RelativeLayout)v.findViewById(R.id.b_img1);
        fTt1 = (TextView)v.findViewById(R.id.f_text1);
        bTt1 = (TextView)v.findViewById(R.id.b_text1);


        portArea = (RelativeLayout)v.findViewById(R.id.name_area);
        nameTv = (TextView)v.findViewById(R.id.name_value);

        btnCancel = (Button) v.findViewById(R.id.btn_cancel);
        btnDefault = (Button) v.findViewById(R.id.btn_default);
        btnApply = (Button) v.findViewById(R.id.btn_apply);


        nameTv.setText("port"+settingBean.getnPort());

        // On is drawn with the f half blue with white text and the b half white with gray text;
        // off is the mirror image. The switch and Default handlers repeat these exact color pairs,
        // so a change to the look must be made everywhere they are set.
        if(settingBean.isOnOff()){
            fArea1.setBackgroundColor(Color.parseColor(blueColor));
            bArea1.setBackgroundColor(Color.parseColor(whiteColor));

            fTt1.setTextColor(Color.parseColor(whiteColor));
            bTt1.setTextColor(Color.parseColor(grayColor));

            isOn = true;
        }
        else{
            fArea1.setBackgroundColor(Color.parseColor(whiteColor));
            bArea1.setBackgroundColor(Color.parseColor(blueColor));

            fTt1.setTextColor(Color.parseColor(grayColor));
            bTt1.setTextColor(Color.parseColor(whiteColor));

            isOn = false;
        }

        // Each tap flips the state and swaps both halves' colors, so the colors always mirror
        // isOn.
        switchArea1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(isOn) {
                    fArea1.setBackgroundColor(Color.parseColor(whiteColor));
                    bArea1.setBackgroundColor(Color.parseColor(blueColor));

                    fTt1.setTextColor(Color.parseColor(grayColor));
                    bTt1.setTextColor(Color.parseColor(whiteColor));

                    isOn = false;
                }
                else{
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
                // Create and show the dialog.
                FragmentTransaction ft = getFragmentManager().beginTransaction();
                // Any picker left under this tag is removed in the same transaction before a new
                // one is added. addToBackStack lets Back close it and return here.
                Fragment prev = getFragmentManager().findFragmentByTag("VariableNameDialog");
                if (prev != null) {
                    ft.remove(prev);
                }
                ft.addToBackStack(null);
                // Create and show the dialog.
                IfPortCheckDialog dialog = IfPortCheckDialog.newInstance("contact", nPort);
                dialog.show(ft, "VariableNameDialog");
            }
        });

        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        // Resets the views and fields to port 1 and on; nothing reaches the bean until Apply.
        btnDefault.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                nameTv.setText("port1");
                fArea1.setBackgroundColor(Color.parseColor(blueColor));
                bArea1.setBackgroundColor(Color.parseColor(whiteColor));

                fTt1.setTextColor(Color.parseColor(whiteColor));
                bTt1.setTextColor(Color.parseColor(grayColor));

                isOn = true;
                nPort = 1;
            }
        });

        btnApply.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Reads the port back out of the label text; a label other than port1 to port7
                // leaves tmpPort at 1. Example: label "port4" gives 4.
                int tmpPort = 1;
                if(nameTv.getText().toString().equals("port1")) {
                    tmpPort = 1;
                }
                else if(nameTv.getText().toString().equals("port2")) {
                    tmpPort = 2;
                }
                else if(nameTv.getText().toString().equals("port3")) {
                    tmpPort = 3;
                }
                else if(nameTv.getText().toString().equals("port4")) {
                    tmpPort = 4;
                }
                else if(nameTv.getText().toString().equals("port5")) {
                    tmpPort = 5;
                }
                else if(nameTv.getText().toString().equals("port6")) {
                    tmpPort = 6;
                }
                else if(nameTv.getText().toString().equals("port7")) {
                    tmpPort = 7;
                }

                // Nothing changed: just close
                if(settingBean.getnPort() == tmpPort && settingBean.isOnOff() == isOn){

                }
                else{
                    //Callback 메소드를 호출 한다.
                    if(nameTv.getText().toString().equals("port1")) {
                        settingBean.setnPort(1);
                    }
                    else if(nameTv.getText().toString().equals("port2")) {
                        settingBean.setnPort(2);
                    }
                    else if(nameTv.getText().toString().equals("port3")) {
                        settingBean.setnPort(3);
                    }
                    else if(nameTv.getText().toString().equals("port4")) {
                        settingBean.setnPort(4);
                    }
                    else if(nameTv.getText().toString().equals("port5")) {
                        settingBean.setnPort(5);
                    }
                    else if(nameTv.getText().toString().equals("port6")) {
                        settingBean.setnPort(6);
                    }
                    else if(nameTv.getText().toString().equals("port7")) {
                        settingBean.setnPort(7);
                    }
                    settingBean.setOnOff(isOn);
                    MainActivity.mMainActivity.SettingDialogCallBack(position, settingBean);
                }

                dismiss();
            }
        });

        return v;
    }

    @Override
    public void onDestroyView() {
        // Clears the static only while it still points here, so a newer instance is not dropped
        // when an older one is destroyed.
        if (contactSwDialog == this) {
            contactSwDialog = null;
        }
        super.onDestroyView();
    }

    /**
     * Updates the label that Apply reads and the nPort used when the picker reopens. It needs the
     * views bound in onCreateView, so calling it earlier throws.
     */
    public void setPort(int nPort){
        nameTv.setText("port"+nPort);
        this.nPort = nPort;
    }

}
