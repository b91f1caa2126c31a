/*
 * Edits two numeric strings of a SettingBean, read through getStrSecond1 and getStrSecond2, using
 * two NumberPickers. Each picker's listener copies its value into text1 or text2. Those texts, not
 * the pickers, are what Apply compares with the bean and writes back before calling MainActivity's
 * callback. The first picker runs from 0 to 25 and sets the second's range when it changes: 1 to 9
 * at 0, fixed at 0 and disabled at 25, and 0 to 9 otherwise.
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

public class RandDialog extends DialogFragment {


    TextView text1, text2;
    Button btnApply, btnDefault, btnCancel;
    NumberPicker picker1, picker2;

    int type, position;

    SettingBean settingBean;

    /**
     * The bean travels in the arguments under "Setting", and onCreateView requires it there.
     */
    public static RandDialog newInstance(SettingBean bean) {
        RandDialog dialogBuyCurrency = new RandDialog();
        Bundle args = new Bundle();
        args.putSerializable("Setting",bean);
        dialogBuyCurrency.setArguments(args);
        return dialogBuyCurrency;
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup cntr, Bundle b) {
        View dialogView = inflater.inflate(R.layout.dialog_rand, cntr, false);
        // 타이틀없애기 !주의 setContentView 전에 호출해야됨
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        // 배경을 투명으로
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        settingBean = (SettingBean)getArguments().getSerializable("Setting");

        text1 = (TextView) dialogView.findViewById(R.id.text1);
        text2 = (TextView) dialogView.findViewById(R.id.text3);
        picker1 = (NumberPicker) dialogView.findViewById(R.id.num1);
        picker2 = (NumberPicker) dialogView.findViewById(R.id.num2);


        // picker1 keeps the NumberPicker default minimum of 0, so its range is 0..25; picker2
        // starts at 1..9.
        picker1.setMaxValue(25);
        picker2.setMaxValue(9);
        picker2.setMinValue(1);

        text1.setText(settingBean.getStrSecond1());
        text2.setText(settingBean.getStrSecond2());
        // Both bean strings must parse as integers, or parseInt throws here.
        picker1.setValue(Integer.parseInt(settingBean.getStrSecond1()));

        // The minimum is lowered before setValue because NumberPicker clamps to its range. With a
        // first value of 2, a stored second value of 0 is kept; with a first value of 0, it would
        // show as 1.
        if(picker1.getValue() > 0)
            picker2.setMinValue(0);

        picker2.setValue(Integer.parseInt(settingBean.getStrSecond2()));
        // At 25 the second picker is locked, matching what the listener does when 25 is picked.
        if(picker1.getValue() == 25)
            picker2.setEnabled(false);

        picker1.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {

            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {

                // At 0 the second picker can't be 0, and setMinValue clamps its value up to 1. If
                // text2 says "0", it is raised to "1" so it matches the picker.
                if(newVal == 0){
                    picker2.setMinValue(1);
                    picker2.setMaxValue(9);
                    picker2.setEnabled(true);
                    if(text2.getText().toString().equals("0")){
                        text2.setText("1");
                    }
                }else if(newVal == 25){
                    picker2.setMinValue(0);
                    picker2.setMaxValue(9);
                    picker2.setValue(0);
                    picker2.setEnabled(false);
                    text2.setText("0");
                }else{
                    picker2.setMinValue(0);
                    picker2.setMaxValue(9);
                    picker2.setEnabled(true);
                }

                text1.setText(String.valueOf(newVal));
            }
        });

        picker2.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {

            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                text2.setText(String.valueOf(newVal));
            }
        });

        btnCancel = (Button) dialogView.findViewById(R.id.btn_cancel);
        btnDefault = (Button) dialogView.findViewById(R.id.btn_default);
        btnApply = (Button) dialogView.findViewById(R.id.btn_apply);

        // Set Cancel Click Event
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                RandDialog.this.dismiss();
            }
        }); // end cancel btn

        // Set Default Click Event
        btnDefault.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The texts are set directly because setValue fires no listener. The screen resets
                // to a first value of 0 and a second of 1 with range 1..9; the bean changes only
                // on a later Apply.
                text1.setText("0");
                text2.setText("1");
                picker1.setValue(0);
                picker2.setValue(1);
                picker2.setMinValue(1);
                picker2.setMaxValue(9);
                picker2.setEnabled(true);
            }
        }); // end default btn

        // Set apply Click Event
        btnApply.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Clearing focus commits any number still being typed into a picker, so its
                // listener updates text1 or text2 before they are read.
                picker1.clearFocus();
                picker2.clearFocus();
                // This is a plain string comparison. With a bean of "3" and "0", picking 3 and 0
                // again skips the callback. Changing either value rewrites both fields and
                // notifies MainActivity.
                if(!text1.getText().toString().equals(settingBean.getStrSecond1()) || !text2.getText().toString().equals(settingBean.getStrSecond2())){
                    settingBean.setStrSecond1(text1.getText().toString());
                    settingBean.setStrSecond2(text2.getText().toString());
                    MainActivity.mMainActivity.SettingDialogCallBack(position, settingBean);
                }

                RandDialog.this.dismiss();
            }
        }); // end apply btn
        return dialogView;
    }

}
