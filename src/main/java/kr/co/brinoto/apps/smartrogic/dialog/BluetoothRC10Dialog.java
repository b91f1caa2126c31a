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
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;

import kr.co.brinoto.apps.smartrogic.MainActivity;
import kr.co.brinoto.apps.smartrogic.R;
import kr.co.brinoto.apps.smartrogic.bean.SettingBean;

/**
 * Editor for the ten on/off flags of a 10-key remote chip: control1 to control8, L1 and R1 (this
 * remote has no L2 or R2). It follows BluetoothRC12Dialog's selection rules; changes stay in
 * values until Apply copies them back.
 */
public class BluetoothRC10Dialog extends DialogFragment {
    public static BluetoothRC10Dialog bluetoothRC10;

    TextView dialogTitle;

    int type, position;
    Button btnApply;
    Button btnCancel;
    Button btnDefault;
    SettingBean settingBean;
    RelativeLayout leftTopArea, leftBottomArea, leftLeftArea, leftRightArea,
            rightVArea, rightXArea, rightEArea, rightOArea, l1Area, r1Area;

    /**
     * Hex strings parsed by Color.parseColor on every repaint; clickColor marks a selected area.
     */
    String clickColor = "#555555";
    String nonClickColor = "#a9a9a9";

    /**
     * values[i] is the flag of area i + 1: 1 to 8 are control1 to control8, 9 is L1, 10 is R1.
     */
    boolean[] values = new boolean[10];

    /**
     * Number of the area from 5 to 10 treated as last chosen; 0 means none. It never holds 1 to 4.
     */
    int nLastValue = 0;
    ArrayList<RelativeLayout> rAreas = new ArrayList<>();

    public static BluetoothRC10Dialog newInstance(SettingBean settingBean) {
        BluetoothRC10Dialog f = new BluetoothRC10Dialog();
        Bundle args = new Bundle();
        args.putSerializable("Setting", settingBean);
        f.setArguments(args);
        return f;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View rootView = inflater.inflate(R.layout.dialog_bluetooth_rc10, container, false);
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        bluetoothRC10 = this;

        settingBean = (SettingBean) getArguments().getSerializable("Setting");

        dialogTitle = (TextView) rootView.findViewById(R.id.alert_title);
        values[0] = settingBean.isControl1();
        values[1] = settingBean.isControl2();
        values[2] = settingBean.isControl3();
        values[3] = settingBean.isControl4();
        values[4] = settingBean.isControl5();
        values[5] = settingBean.isControl6();
        values[6] = settingBean.isControl7();
        values[7] = settingBean.isControl8();
        values[8] = settingBean.isControlL1();
        values[9] = settingBean.isControlR1();

        l1Area = (RelativeLayout) rootView.findViewById(R.id.l1);
        leftTopArea = (RelativeLayout) rootView.findViewById(R.id.lt);
        leftLeftArea = (RelativeLayout) rootView.findViewById(R.id.ll);
        leftRightArea = (RelativeLayout) rootView.findViewById(R.id.lr);
        leftBottomArea = (RelativeLayout) rootView.findViewById(R.id.lb);
        r1Area = (RelativeLayout) rootView.findViewById(R.id.r1);
        rightVArea = (RelativeLayout) rootView.findViewById(R.id.rv);
        rightEArea = (RelativeLayout) rootView.findViewById(R.id.re);
        rightOArea = (RelativeLayout) rootView.findViewById(R.id.ro);
        rightXArea = (RelativeLayout) rootView.findViewById(R.id.rx);

        // The add order fixes the numbering: list index i holds area i + 1, the same order as in
        // BluetoothRC12Dialog, so areas 9 and 10 are L1 and R1.
        rAreas.add(leftTopArea);
        rAreas.add(leftBottomArea);
        rAreas.add(leftLeftArea);
        rAreas.add(leftRightArea);
        rAreas.add(rightVArea);
        rAreas.add(rightXArea);
        rAreas.add(rightEArea);
        rAreas.add(rightOArea);
        rAreas.add(l1Area);
        rAreas.add(r1Area);

        btnCancel = (Button) rootView.findViewById(R.id.btn_cancel);
        btnDefault = (Button) rootView.findViewById(R.id.btn_default);
        btnApply = (Button) rootView.findViewById(R.id.btn_apply);

        for (int i = 0; i < rAreas.size(); i++) {
            final int buttonNumber = i + 1;
            rAreas.get(i).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    setButton(buttonNumber, rAreas.get(buttonNumber - 1));
                }
            });

            // nLastValue starts at the highest-numbered selected area from 5 to 10, or 0.
            if (buttonNumber > 4 && values[i])
                nLastValue = buttonNumber;

            paint(i);
        }

        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closes without writing anything back.
                dismiss();
            }
        });

        // Clears the flags and colours only; settingBean is untouched until Apply. nLastValue is
        // cleared too, so no area comes back on with the next direction press.
        btnDefault.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                for (int i = 0; i < values.length; i++) {
                    values[i] = false;
                    paint(i);
                }
                nLastValue = 0;
            }
        });

        btnApply.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Writes back and notifies MainActivity only when at least one flag differs from
                // settingBean; otherwise Apply just closes the dialog. L2 and R2 are left as they
                // are.
                if (!(settingBean.isControl1() == values[0]
                        && settingBean.isControl2() == values[1]
                        && settingBean.isControl3() == values[2]
                        && settingBean.isControl4() == values[3]
                        && settingBean.isControl5() == values[4]
                        && settingBean.isControl6() == values[5]
                        && settingBean.isControl7() == values[6]
                        && settingBean.isControl8() == values[7]
                        && settingBean.isControlL1() == values[8]
                        && settingBean.isControlR1() == values[9])) {
                    settingBean.setControl1(values[0]);
                    settingBean.setControl2(values[1]);
                    settingBean.setControl3(values[2]);
                    settingBean.setControl4(values[3]);
                    settingBean.setControl5(values[4]);
                    settingBean.setControl6(values[5]);
                    settingBean.setControl7(values[6]);
                    settingBean.setControl8(values[7]);
                    settingBean.setControlL1(values[8]);
                    settingBean.setControlR1(values[9]);
                    MainActivity.mMainActivity.SettingDialogCallBack(position, settingBean);
                }
                dismiss();
            }
        });

        return rootView;
    }

    /**
     * BluetoothRC12Dialog's rules on ten areas. A direction (1 to 4) press keeps only the pressed
     * direction and the area numbered nLastValue, which is set on. A press on another area from
     * 5 to 10 clears every other area from 5 to 10 when a direction is on; with no direction on,
     * the previous nLastValue area stays as well. Pressing the nLastValue area again moves
     * nLastValue to the lowest area from 5 to 10 still on.
     */
    public void setButton(int buttonNumber, RelativeLayout layout) {
        values[buttonNumber - 1] = !values[buttonNumber - 1];
        boolean value = values[buttonNumber - 1];

        if (nLastValue != buttonNumber && buttonNumber < 5) {
            for (int i = 1; i < rAreas.size() + 1; i++) {
                if (i > 4) {
                    values[i - 1] = (nLastValue == i);
                    paint(i - 1);
                } else if (buttonNumber != i) {
                    values[i - 1] = false;
                    paint(i - 1);
                }
            }
        } else if (nLastValue != buttonNumber) {
            boolean check = values[0] || values[1] || values[2] || values[3];

            for (int i = 5; i < rAreas.size() + 1; i++) {
                if (i != buttonNumber && (check || i != nLastValue)) {
                    values[i - 1] = false;
                    paint(i - 1);
                }
            }

            nLastValue = buttonNumber;
        } else {
            if (buttonNumber > 4) {
                for (int i = 5; i < rAreas.size() + 1; i++) {
                    if (values[i - 1]) {
                        nLastValue = i;
                        break;
                    }
                }
            }
        }

        if (value) {
            layout.setBackgroundColor(Color.parseColor(clickColor));
        } else {
            layout.setBackgroundColor(Color.parseColor(nonClickColor));
        }
    }

    /**
     * Colours the area at list index i after its flag.
     */
    void paint(int i) {
        if (values[i]) {
            rAreas.get(i).setBackgroundColor(Color.parseColor(clickColor));
        } else {
            rAreas.get(i).setBackgroundColor(Color.parseColor(nonClickColor));
        }
    }
}
