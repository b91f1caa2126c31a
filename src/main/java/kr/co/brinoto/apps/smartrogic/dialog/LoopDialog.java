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

/**
 * Dialog for the repeat count of a Loop chip (SettingBean nLoop). The count is sent to the robot
 * as one byte, so the picker runs from 0 to 255. text1 mirrors the picker.
 */
public class LoopDialog extends DialogFragment {

    /**
     * Range of the repeat count: the values one byte can hold.
     */
    static final int MIN_LOOP = 0;
    static final int MAX_LOOP = 255;

    Button btnCancel;
    Button btnDefault;
    Button btnApply;
    SettingBean settingBean;
    TextView text1;
    NumberPicker picker1;
    int position;

    public static LoopDialog newInstance(SettingBean settingBean) {
        LoopDialog fragment = new LoopDialog();
        Bundle bundle = new Bundle();
        bundle.putSerializable("Setting", settingBean);
        fragment.setArguments(bundle);

        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.dialog_loop, container, false);

        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        settingBean = (SettingBean)getArguments().getSerializable("Setting");
        text1 = (TextView)v.findViewById(R.id.text1);
        picker1 = (NumberPicker)v.findViewById(R.id.num1);
        picker1.setMinValue(MIN_LOOP); picker1.setMaxValue(MAX_LOOP);
        // The count is clamped by hand, because a picker whose wheel wraps would move an
        // out-of-range value around to the other end instead of clamping it.
        int nLoop = settingBean.getnLoop();
        if(nLoop < MIN_LOOP) nLoop = MIN_LOOP;
        if(nLoop > MAX_LOOP) nLoop = MAX_LOOP;
        picker1.setValue(nLoop);
        text1.setText(String.valueOf(nLoop));
        picker1.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override   public void onValueChange(NumberPicker picker, int oldVal, int newVal){
                text1.setText(String.valueOf(newVal));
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
                // Picker setValue does not fire the listener, so the text is set here as well.
                picker1.setValue(MIN_LOOP); text1.setText(String.valueOf(MIN_LOOP));
            }
        });
        btnApply.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing focus commits any value typed into the picker's edit field, which fires
                // its listener and updates the text before it is read.
                picker1.clearFocus();
                int nLoop = Integer.parseInt(text1.getText().toString());
                if(settingBean.getnLoop() != nLoop)
                {
                    settingBean.setnLoop(nLoop);
                    MainActivity.mMainActivity.SettingDialogCallBack(position, settingBean);
                }
                dismiss();
            }
        });
        return v;
    }
}
