/*
 * Lets the user edit two numeric values of a SettingBean with a pair of NumberPickers and hands
 * them back to MainActivity. The bean travels in the fragment arguments from newInstance to
 * onCreateView, which seeds both pickers from its strings. text1 and text2 mirror the pickers, and
 * Apply compares and saves those texts, so every path that moves a picker also updates its text.
 * The first picker limits the second: at 0 the second runs 1 to 9, at 25 it is held at 0, and
 * otherwise it runs 0 to 9.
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
import android.widget.NumberPicker;
import android.widget.TextView;

import kr.co.brinoto.apps.smartrogic.MainActivity;
import kr.co.brinoto.apps.smartrogic.R;
import kr.co.brinoto.apps.smartrogic.bean.SettingBean;

public class DelayDialog extends DialogFragment {

    Button btnCancel;
    Button btnDefault;
    Button btnApply;
    SettingBean settingBean;
    TextView text1; TextView text2;
    NumberPicker picker1; NumberPicker picker2;
    int position; int type;

    public static DelayDialog newInstance(SettingBean settingBean) {
        DelayDialog fragment = new DelayDialog();
        Bundle bundle = new Bundle();
        bundle.putSerializable("Setting", settingBean);
        fragment.setArguments(bundle);

        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.dialog_delay, container, false);

        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // Reads back the bean that newInstance stored, so the "Setting" key must match in both
        // places.
        settingBean = (SettingBean)getArguments().getSerializable("Setting");
        text1 = (TextView)v.findViewById(R.id.text1); text2 = (TextView)v.findViewById(R.id.text3);
        picker1 = (NumberPicker)v.findViewById(R.id.num1); picker2 = (NumberPicker)v.findViewById(R.id.num2);
        // The first picker spans 0 to 25, keeping NumberPicker's default minimum of 0. The second
        // starts at 1 to 9, so the initial pair cannot be 0 and 0.
        picker1.setMaxValue(25); picker2.setMaxValue(9); picker2.setMinValue(1);
        text1.setText(settingBean.getStrSecond1()); text2.setText(settingBean.getStrSecond2());
        // Both bean strings must parse as integers, or Integer.parseInt throws
        // NumberFormatException and the view is never returned.
        picker1.setValue(Integer.parseInt(settingBean.getStrSecond1()));
        // The minimum is lowered only once picker1 holds its value. A stored second value of 0
        // then stands when the first is non-zero, and stays at least 1 when the first is 0.
        if(picker1.getValue() > 0) picker2.setMinValue(0);
        picker2.setValue(Integer.parseInt(settingBean.getStrSecond2()));
        if(picker1.getValue() == 25) picker2.setEnabled(false);
        picker1.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override   public void onValueChange(NumberPicker picker, int oldVal, int newVal){
                // Example: moving from 25 to 0 raises picker2's minimum to 1, and text2, which
                // held "0", becomes "1". The saved pair is then 0 and 1, never 0 and 0.
                if(newVal == 0)
                {
                    picker2.setMinValue(1); picker2.setMaxValue(9); picker2.setEnabled(true);
                    if(text2.getText().toString().equals("0"))
                     {
                         text2.setText("1");
                     }
                }
                else if(newVal == 25)
                {
                    // At the top value the second picker is forced to 0 and disabled, so 25 pairs
                    // only with 0. text2 is set directly because NumberPicker.setValue does not
                    // fire the change listener.
                    picker2.setMinValue(0); picker2.setMaxValue(9); picker2.setValue(0); picker2.setEnabled(false);
                    text2.setText("0");
                }
                else
                {
                    picker2.setMinValue(0); picker2.setMaxValue(9); picker2.setEnabled(true);
                }
                text1.setText(String.valueOf(newVal));
            }
        });
        picker2.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override   public void onValueChange(NumberPicker picker, int oldVal, int newVal){
                text2.setText(String.valueOf(newVal));
            }
        });
        btnCancel = (Button)v.findViewById(R.id.btn_cancel);
        btnDefault = (Button)v.findViewById(R.id.btn_default);
        btnApply = (Button)v.findViewById(R.id.btn_apply);
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        btnDefault.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Defaults are 0 and 1. The texts are set by hand because setValue skips the
                // listeners, and picker2 is re-enabled in case picker1 was at 25.
                text1.setText("0"); text2.setText("1");
                picker1.setValue(0); picker2.setValue(1); picker2.setMinValue(1); picker2.setMaxValue(9); picker2.setEnabled(true);
            }
        });
        btnApply.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing focus commits a value still being typed into a picker, so its listener
                // updates the text before the text is read.
                picker1.clearFocus(); picker2.clearFocus();
                // Only a change in either string writes to the bean and calls MainActivity; an
                // unchanged Apply just closes the dialog.
                if(!settingBean.getStrSecond1().equals(text1.getText().toString()) || !settingBean.getStrSecond2().equals(text2.getText().toString()))
                {
                    settingBean.setStrSecond1(text1.getText().toString());
                    settingBean.setStrSecond2(text2.getText().toString());
                    MainActivity.mMainActivity.SettingDialogCallBack(position, settingBean);
                }
                dismiss();
            }
        });
        return v;
    }
}
