/*
 * Lets the user pick one of five port numbers, 1 to 5, for a SettingBean passed in through the
 * arguments, using five check boxes that act as a single choice. The box matching the bean's
 * current port is checked at start. Each box's click handler, and the default button, set exactly
 * one box checked. Apply writes the chosen number into the bean and hands it to the main
 * activity's SettingDialogCallBack, unless the choice equals the port the bean already had, in
 * which case the dialog just closes.
 */
package kr.co.brinoto.apps.smartrogic.dialog;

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

import kr.co.brinoto.apps.smartrogic.MainActivity;
import kr.co.brinoto.apps.smartrogic.R;
import kr.co.brinoto.apps.smartrogic.bean.SettingBean;

public class VoiceDialog extends DialogFragment {

    Button btnCancel, btnDefault, btnApply;
    CheckBox checkBox1, checkBox2, checkBox3, checkBox4, checkBox5;

    /**
     * Read from the arguments under the key "Setting"; newInstance is where that key is filled.
     */
    SettingBean settingBean;

    int type = 0;
    /**
     * Nothing here assigns position, so the callback always receives 0.
     */
    int position = 0;

    public static VoiceDialog newInstance(SettingBean bean) {
        VoiceDialog f = new VoiceDialog();
        Bundle args = new Bundle();
        args.putSerializable("Setting",bean);
        f.setArguments(args);
        return f;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout to use as dialog or embedded fragment
        View rootView = inflater.inflate(R.layout.dialog_voice, container, false);
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        settingBean = (SettingBean) getArguments().getSerializable("Setting");

        checkBox1 = (CheckBox) rootView.findViewById(R.id.check1);
        checkBox2 = (CheckBox) rootView.findViewById(R.id.check2);
        checkBox3 = (CheckBox) rootView.findViewById(R.id.check3);
        checkBox4 = (CheckBox) rootView.findViewById(R.id.check4);
        checkBox5 = (CheckBox) rootView.findViewById(R.id.check5);

        // A port outside 1 to 5 leaves every box unchecked.
        if(settingBean.getnPort() == 1){
            checkBox1.setChecked(true);
        }else if(settingBean.getnPort() == 2){
            checkBox2.setChecked(true);
        }else if(settingBean.getnPort() == 3){
            checkBox3.setChecked(true);
        }else if(settingBean.getnPort() == 4){
            checkBox4.setChecked(true);
        }else if(settingBean.getnPort() == 5){
            checkBox5.setChecked(true);
        }

        // A click has already toggled the box, so forcing it back to checked keeps a tapped box
        // selected instead of letting it clear, and unchecks the other four.
        checkBox1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                checkBox1.setChecked(true);
                checkBox2.setChecked(false);
                checkBox3.setChecked(false);
                checkBox4.setChecked(false);
                checkBox5.setChecked(false);
            }
        });

        checkBox2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                checkBox1.setChecked(false);
                checkBox2.setChecked(true);
                checkBox3.setChecked(false);
                checkBox4.setChecked(false);
                checkBox5.setChecked(false);
            }
        });

        checkBox3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                checkBox1.setChecked(false);
                checkBox2.setChecked(false);
                checkBox3.setChecked(true);
                checkBox4.setChecked(false);
                checkBox5.setChecked(false);
            }
        });

        checkBox4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                checkBox1.setChecked(false);
                checkBox2.setChecked(false);
                checkBox3.setChecked(false);
                checkBox4.setChecked(true);
                checkBox5.setChecked(false);
            }
        });

        checkBox5.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                checkBox1.setChecked(false);
                checkBox2.setChecked(false);
                checkBox3.setChecked(false);
                checkBox4.setChecked(false);
                checkBox5.setChecked(true);
            }
        });

        btnCancel = (Button) rootView.findViewById(R.id.btn_cancel);
        btnDefault = (Button) rootView.findViewById(R.id.btn_default);
        btnApply = (Button) rootView.findViewById(R.id.btn_apply);

        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        // Only moves the on-screen choice back to port 1; nothing is stored until Apply.
        btnDefault.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                checkBox1.setChecked(true);
                checkBox2.setChecked(false);
                checkBox3.setChecked(false);
                checkBox4.setChecked(false);
                checkBox5.setChecked(false);
            }
        });

        btnApply.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Returns without calling back when the chosen box is the port the bean already
                // holds.
                if((checkBox1.isChecked() && settingBean.getnPort() == 1) ||
                        (checkBox2.isChecked() && settingBean.getnPort() == 2) ||
                        (checkBox3.isChecked() && settingBean.getnPort() == 3) ||
                        (checkBox4.isChecked() && settingBean.getnPort() == 4) ||
                        (checkBox5.isChecked() && settingBean.getnPort() == 5)){
                    dismiss();
                    return;
                }

                // With no box checked, which can happen only if the starting port was outside 1 to
                // 5 and no box was tapped, no setter runs and the bean goes to the callback
                // unchanged.
                if(checkBox1.isChecked()){
                    settingBean.setnPort(1);
                }else if(checkBox2.isChecked()){
                    settingBean.setnPort(2);
                }else if(checkBox3.isChecked()){
                    settingBean.setnPort(3);
                }else if(checkBox4.isChecked()){
                    settingBean.setnPort(4);
                }else if(checkBox5.isChecked()){
                    settingBean.setnPort(5);
                }

                // The callback runs before dismiss, so it sees the updated bean while this dialog
                // is still attached.
                MainActivity.mMainActivity.SettingDialogCallBack(position, settingBean);
                dismiss();

            }
        });

        return rootView;
    }

}
