/*
 * Shows a dialog with five checkboxes that mirror the port1 to port5 flags of a SettingBean passed
 * in through the fragment arguments, under the title "Port Off Configure". Cancel closes the
 * dialog without touching the bean. Default unchecks every box in the view only. Apply copies all
 * five boxes into the bean and calls MainActivity.SettingDialogCallBack, but only if at least one
 * box differs from the bean's stored flag.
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
import android.widget.TextView;

import kr.co.brinoto.apps.smartrogic.MainActivity;
import kr.co.brinoto.apps.smartrogic.R;
import kr.co.brinoto.apps.smartrogic.bean.SettingBean;

public class OffDialog extends DialogFragment {
    /**
     * The bean travels in the arguments under "Setting", so onCreateView can read it back when the
     * dialog's view is built.
     */
    public static OffDialog newInstance(SettingBean mSettingBean) {
        OffDialog f = new OffDialog();
        Bundle bundle = new Bundle();
        bundle.putSerializable("Setting", mSettingBean);
        f.setArguments(bundle);
        return f;
    }
    int position;
    int type;
    TextView dialogTitle;
    CheckBox checkBox1;
    CheckBox checkBox2;
    CheckBox checkBox3;
    CheckBox checkBox4;
    CheckBox checkBox5;

    Button btnCancel;
    Button btnDefault;
    Button btnApply;
    SettingBean settingBean;
    @Override
    public View onCreateView(LayoutInflater mInflater, ViewGroup container, Bundle savedInstanceState) {
        // Uses the dialog_voice layout, whose check1 to check5 boxes are mapped one to one onto
        // port1 to port5 below.
        View mView = mInflater.inflate(R.layout.dialog_voice, container, false);
        this.getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        this.getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        settingBean = (SettingBean) getArguments().getSerializable("Setting");
        dialogTitle = (TextView) mView.findViewById(R.id.alert_title);
        dialogTitle.setText("Port Off Configure");
        checkBox1 = (CheckBox) mView.findViewById(R.id.check1);
        checkBox2 = (CheckBox) mView.findViewById(R.id.check2);
        checkBox3 = (CheckBox) mView.findViewById(R.id.check3);
        checkBox4 = (CheckBox) mView.findViewById(R.id.check4);
        checkBox5 = (CheckBox) mView.findViewById(R.id.check5);
        // The boxes start from the bean's stored flags, so the Apply comparison measures only what
        // the user changed.
        checkBox1.setChecked(settingBean.isPort1());
        checkBox2.setChecked(settingBean.isPort2());
        checkBox3.setChecked(settingBean.isPort3());
        checkBox4.setChecked(settingBean.isPort4());
        checkBox5.setChecked(settingBean.isPort5());
        btnCancel = (Button) mView.findViewById(R.id.btn_cancel);
        btnDefault = (Button) mView.findViewById(R.id.btn_default);
        btnApply = (Button) mView.findViewById(R.id.btn_apply);
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });
        // Clears the boxes only. The bean keeps its flags unless Apply is pressed afterwards.
        btnDefault.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                checkBox1.setChecked(false);
                checkBox2.setChecked(false);
                checkBox3.setChecked(false);
                checkBox4.setChecked(false);
                checkBox5.setChecked(false);
            }
        });
        btnApply.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Change test: if any box differs from its flag, all five are written. For
                // example, with port2 stored as true and box 2 now unchecked, the test is true, so
                // setPort2(false) runs along with the other four setters, which write back their
                // unchanged values.
                if((checkBox1.isChecked()!=settingBean.isPort1())||
                        (checkBox2.isChecked()!=settingBean.isPort2())||
                        (checkBox3.isChecked()!=settingBean.isPort3())||
                        (checkBox4.isChecked()!=settingBean.isPort4())||
                        (checkBox5.isChecked()!=settingBean.isPort5())) {
                    settingBean.setPort1(checkBox1.isChecked());
                    settingBean.setPort2(checkBox2.isChecked());
                    settingBean.setPort3(checkBox3.isChecked());
                    settingBean.setPort4(checkBox4.isChecked());
                    settingBean.setPort5(checkBox5.isChecked());
                    // The callback sees the bean after all five setters have run.
                    MainActivity.mMainActivity.SettingDialogCallBack(position, settingBean);
                }
                // Runs whether or not a change was found, so Apply always closes the dialog.
                dismiss();
            }
        });
        return mView;
    }
}
