/*
 * Edits ten on/off flags of the SettingBean passed in the arguments, one per tappable area, each
 * area's background showing its flag by colour. onCreateView copies the bean's flags into value1
 * to value10, paints the areas and picks nLastValue. Each tap goes through setButton, which
 * toggles that area's flag and then turns others off by the selection rules. Apply compares the
 * ten flags with the bean and, only when any differ, writes them back and hands the bean to
 * MainActivity.mMainActivity.SettingDialogCallBack; Cancel dismisses without touching the bean.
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
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;

import kr.co.brinoto.apps.smartrogic.MainActivity;
import kr.co.brinoto.apps.smartrogic.R;
import kr.co.brinoto.apps.smartrogic.bean.SettingBean;

/**
 * BluetoothRC12Dialog less L2 and R2: ten on/off flags of a SettingBean, areas 1 to 8 being
 * control1 to control8 and 9 and 10 L1 and R1, under the same selection rules (the comments there
 * tell them). Changes stay in the valueN fields until Apply copies them back; L2 and R2 are left.
 */
public class BluetoothRC10Dialog extends DialogFragment{
    /**
     * Set in onCreateView and cleared in onDestroyView, so it is null while no view of this dialog
     * exists.
     */
    public static BluetoothRC10Dialog bluetoothRC10;

    TextView dialogTitle;

    int position;
    Button btnApply;
    Button btnCancel;
    Button btnDefault;
    SettingBean settingBean;
    /**
     * Numbered 1 to 10 by their order in rAreas, not by this declaration order.
     */
    RelativeLayout leftTopArea, rightEArea, leftLeftArea, leftRightArea, leftBottomArea, rightVArea, rightOArea, rightXArea, l1Area, r1Area;

    /**
     * Hex strings parsed by Color.parseColor on every repaint; clickColor marks a selected area.
     */
    String clickColor = "#555555";
    String nonClickColor = "#a9a9a9";

    /**
     * value1 to value10 follow the area numbers; value9 and value10 are the L1 and R1 flags.
     */
    boolean value1 = false;
    boolean value2 = false;
    boolean value3 = false;
    boolean value4 = false;
    boolean value5 = false;
    boolean value6 = false;
    boolean value7 = false;
    boolean value8 = false;
    boolean value9 = false;
    boolean value10 = false;

    /**
     * Number of the area from 5 to 10 treated as last chosen; 0 means none. It never holds 1 to 4.
     */
    int nLastValue = 0;
    /**
     * Index i holds area i + 1, so setButton reaches an area's view with number - 1.
     */
    ArrayList<RelativeLayout> rAreas = new ArrayList<>();

    /**
     * The bean travels in the arguments as a Serializable under the key that onCreateView reads
     * back.
     */
    public static BluetoothRC10Dialog newInstance(SettingBean settingBean){
        BluetoothRC10Dialog f = new BluetoothRC10Dialog();
        Bundle args = new Bundle();
        args.putSerializable("Setting", settingBean);
        f.setArguments(args);
        return f;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with attachToRoot false; the DialogFragment puts the returned view into its
        // dialog.
        final View rootView = inflater.inflate(
                R.layout.dialog_bluetooth_rc10, container, false);
        // requestFeature must run before the window gets content, which the DialogFragment sets
        // after onCreateView returns; it hides the dialog's own title bar.
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        // Transparent window background, so only the inflated layout is drawn.
        getDialog().getWindow()
                .setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        // The static reference is set each time a view is made.
        bluetoothRC10 = this;

        // The flags below are read from this bean, and Apply writes into this same object.
        settingBean = (SettingBean)getArguments().getSerializable("Setting");

        dialogTitle = (TextView)rootView.findViewById(R.id.alert_title);
        // Working copies; the bean stays unchanged until Apply.
        value1 = settingBean.isControl1();
        value2 = settingBean.isControl2();
        value3 = settingBean.isControl3();
        value4 = settingBean.isControl4();
        value5 = settingBean.isControl5();
        value6 = settingBean.isControl6();
        value7 = settingBean.isControl7();
        value8 = settingBean.isControl8();
        value9 = settingBean.isControlL1();
        value10 = settingBean.isControlR1();

        l1Area = (RelativeLayout)rootView.findViewById(R.id.l1);
        leftTopArea = (RelativeLayout)rootView.findViewById(R.id.lt);
        leftLeftArea = (RelativeLayout)rootView.findViewById(R.id.ll);
        leftRightArea = (RelativeLayout)rootView.findViewById(R.id.lr);
        leftBottomArea = (RelativeLayout)rootView.findViewById(R.id.lb);
        r1Area = (RelativeLayout)rootView.findViewById(R.id.r1);
        rightVArea = (RelativeLayout)rootView.findViewById(R.id.rv);
        rightEArea = (RelativeLayout)rootView.findViewById(R.id.re);
        rightOArea = (RelativeLayout)rootView.findViewById(R.id.ro);
        rightXArea = (RelativeLayout)rootView.findViewById(R.id.rx);

        // This order fixes the area numbers used by setButton and nLastValue: 1 leftTop, 2
        // leftBottom, 3 leftLeft, 4 leftRight, 5 rightV, 6 rightX, 7 rightE, 8 rightO, 9 L1, 10
        // R1, matching value1 to value10.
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

        btnCancel = (Button)rootView.findViewById(R.id.btn_cancel);
        btnDefault = (Button)rootView.findViewById(R.id.btn_default);
        btnApply = (Button)rootView.findViewById(R.id.btn_apply);

        for(int i = 0; i < rAreas.size(); i++){
            // Final copy for the listener to capture; the area number is the index plus one.
            final int buttonNumber = i + 1;
            rAreas.get(i).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // rAreas.get(buttonNumber - 1) is the clicked view itself.
                    setButton(buttonNumber, rAreas.get(buttonNumber - 1));
                }
            });

            // Picks the working flag of this area to set nLastValue and the first colour.
            boolean value = false;
            switch(buttonNumber){
                case 1:
                    value = value1;
                    break;
                case 2:
                    value = value2;
                    break;
                case 3:
                    value = value3;
                    break;
                case 4:
                    value = value4;
                    break;
                case 5:
                    value = value5;
                    break;
                case 6:
                    value = value6;
                    break;
                case 7:
                    value = value7;
                    break;
                case 8:
                    value = value8;
                    break;
                case 9:
                    value = value9;
                    break;
                case 10:
                    value = value10;
                    break;
            }

            // The loop runs upward, so when several of areas 5 to 10 are on the highest wins: 6
            // and 9 on gives nLastValue 9. None on leaves 0.
            if(buttonNumber > 4 && value)
                nLastValue = buttonNumber;

            if(value){
                rAreas.get(i).setBackgroundColor(Color.parseColor(clickColor));
            }else{
                rAreas.get(i).setBackgroundColor(Color.parseColor(nonClickColor));
            }
        }

        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        // Clears all ten working flags and colours; the bean is untouched until Apply, and
        // nLastValue is left as it was.
        btnDefault.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                leftTopArea.setBackgroundColor(Color.parseColor(nonClickColor));
                leftBottomArea.setBackgroundColor(Color.parseColor(nonClickColor));
                leftLeftArea.setBackgroundColor(Color.parseColor(nonClickColor));
                leftRightArea.setBackgroundColor(Color.parseColor(nonClickColor));
                rightVArea.setBackgroundColor(Color.parseColor(nonClickColor));
                rightXArea.setBackgroundColor(Color.parseColor(nonClickColor));
                rightEArea.setBackgroundColor(Color.parseColor(nonClickColor));
                rightOArea.setBackgroundColor(Color.parseColor(nonClickColor));
                l1Area.setBackgroundColor(Color.parseColor(nonClickColor));
                r1Area.setBackgroundColor(Color.parseColor(nonClickColor));

                value1 = false;
                value2 = false;
                value3 = false;
                value4 = false;
                value5 = false;
                value6 = false;
                value7 = false;
                value8 = false;
                value9 = false;
                value10 = false;
            }
        });

        btnApply.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // When no flag differs from the bean, both the write-back and the callback are
                // skipped; the dialog is dismissed either way.
                if ( !(settingBean.isControl1()==value1
                        && settingBean.isControl2()==value2
                        && settingBean.isControl3()==value3
                        && settingBean.isControl4()==value4
                        && settingBean.isControl5()==value5
                        && settingBean.isControl6()==value6
                        && settingBean.isControl7()==value7
                        && settingBean.isControl8()==value8
                        && settingBean.isControlL1()==value9
                        && settingBean.isControlR1()==value10)) {
                    settingBean.setControl1(value1);
                    settingBean.setControl2(value2);
                    settingBean.setControl3(value3);
                    settingBean.setControl4(value4);
                    settingBean.setControl5(value5);
                    settingBean.setControl6(value6);
                    settingBean.setControl7(value7);
                    settingBean.setControl8(value8);
                    settingBean.setControlL1(value9);
                    settingBean.setControlR1(value10);
                    // Hands over the same bean object, now updated, together with position.
                    MainActivity.mMainActivity.SettingDialogCallBack(position, settingBean);
                }
                dismiss();
            }
        });

        return rootView;
    }

    @Override
    public void onDestroyView() {
        // Clears the static only while it still points to this dialog, so a newer dialog that has
        // set it is not lost.
        if (bluetoothRC10 == this) {
            bluetoothRC10 = null;
        }
        super.onDestroyView();
    }

    // Areas 1-4 can be combined; of areas 5-10 only one stays selected, tracked by nLastValue.
    public void setButton(int buttonNumber, RelativeLayout layout){
        // value ends as the tapped area's new flag and decides that area's colour at the end. A
        // number outside 1 to 10 toggles nothing and leaves value false.
        boolean value = false;
        switch(buttonNumber){
            case 1:
                value1 = !value1;
                value = value1;
                break;
            case 2:
                value2 = !value2;
                value = value2;
                break;
            case 3:
                value3 = !value3;
                value = value3;
                break;
            case 4:
                value4 = !value4;
                value = value4;
                break;
            case 5:
                value5 = !value5;
                value = value5;
                break;
            case 6:
                value6 = !value6;
                value = value6;
                break;
            case 7:
                value7 = !value7;
                value = value7;
                break;
            case 8:
                value8 = !value8;
                value = value8;
                break;
            case 9:
                value9 = !value9;
                value = value9;
                break;
            case 10:
                value10 = !value10;
                value = value10;
                break;
        }
        // Always taken for areas 1 to 4, since nLastValue is 0 or 5 to 10. The tapped area keeps
        // its new flag, the other three of areas 1 to 4 are turned off and repainted, and of areas
        // 5 to 10 only the nLastValue area may stay on, and only if it already was. Example: 5 and
        // 7 on, nLastValue 7, tap 2: area 2 on, 1, 3 and 4 off, 5 off, 7 stays on.
        if(nLastValue != buttonNumber && buttonNumber < 5){
            // Read before the flags are cleared below, so the last chosen area can be turned back
            // on.
            boolean lastOn = (nLastValue == 5 && value5) || (nLastValue == 6 && value6)
                    || (nLastValue == 7 && value7) || (nLastValue == 8 && value8)
                    || (nLastValue == 9 && value9) || (nLastValue == 10 && value10);
            value5 = false;
            value6 = false;
            value7 = false;
            value8 = false;
            value9 = false;
            value10 = false;
            // The empty branch: when the last chosen area was off, all of areas 5 to 10 stay off.
            if(!lastOn){
            }else if(nLastValue == 5){
                value5 = true;
            }else if(nLastValue == 6){
                value6 = true;
            }else if(nLastValue == 7){
                value7 = true;
            }else if(nLastValue == 8){
                value8 = true;
            }else if(nLastValue == 9){
                value9 = true;
            }else if(nLastValue == 10){
                value10 = true;
            }

            // i runs from 1 to 10, area i being rAreas index i - 1. Areas of 5 to 10 other than
            // nLastValue's are already off here and only get repainted; areas 1 to 4 other than
            // the tapped one are turned off. The nLastValue area is not repainted, its colour
            // still matching its flag.
            for(int i = 1; i < rAreas.size() + 1; i++){
                if(i > 4){
                    if(nLastValue != i){
                        switch(i){
                            case 5:
                                value5 = false;
                                break;
                            case 6:
                                value6 = false;
                                break;
                            case 7:
                                value7 = false;
                                break;
                            case 8:
                                value8 = false;
                                break;
                            case 9:
                                value9 = false;
                                break;
                            case 10:
                                value10 = false;
                                break;
                        }
                        rAreas.get(i - 1).setBackgroundColor(Color.parseColor(nonClickColor));
                    }
                }else{
                    if(buttonNumber != i){
                        switch(i){
                            case 1:
                                value1 = false;
                                break;
                            case 2:
                                value2 = false;
                                break;
                            case 3:
                                value3 = false;
                                break;
                            case 4:
                                value4 = false;
                                break;
                        }
                        rAreas.get(i - 1).setBackgroundColor(Color.parseColor(nonClickColor));
                    }
                }
            }
        }else if(nLastValue != buttonNumber){
            // Reached for an area 5 to 10 that is not nLastValue. check is true when any of areas
            // 1 to 4 is on; then every other area of 5 to 10 is turned off, otherwise the
            // nLastValue area is spared, so with none of 1 to 4 on two of areas 5 to 10 can be on
            // at once. Example: none of 1 to 4 on, 5 on, nLastValue 5, tap 7: 7 on, 5 stays on, 6,
            // 8, 9 and 10 off, nLastValue becomes 7.
            boolean check = false;
            if(value1 || value2 || value3 || value4){
                check = true;
            }

            for(int i = 1; i < rAreas.size() + 1; i++){
                if(i >= 5 && i != buttonNumber){
                    // With check false this reduces to i != nLastValue.
                    if(check || (!check && i != nLastValue)){
                        switch(i){
                            case 5:
                                value5 = false;
                                break;
                            case 6:
                                value6 = false;
                                break;
                            case 7:
                                value7 = false;
                                break;
                            case 8:
                                value8 = false;
                                break;
                            case 9:
                                value9 = false;
                                break;
                            case 10:
                                value10 = false;
                                break;
                        }
                        rAreas.get(i - 1).setBackgroundColor(Color.parseColor(nonClickColor));
                    }
                }
            }

            // Set even when the tap turned the area off, so nLastValue can name an area that is
            // off.
            nLastValue = buttonNumber;
        }else{
            // The area named by nLastValue was tapped again; buttonNumber is then 5 to 10, so this
            // test always holds. nLastValue moves to the lowest-numbered of areas 5 to 10 still
            // on, and keeps the tapped area's number when none is. Example: 5 and 7 on, nLastValue
            // 7, tap 7: 7 off, nLastValue becomes 5.
            if(buttonNumber > 4){
                for(int i = 5; i < rAreas.size() + 1; i++){
                    // This local value2 hides the field value2 inside the loop; the field is not
                    // changed here.
                    boolean value2 = false;
                    switch(i){
                        case 5:
                            value2 = value5;
                            break;
                        case 6:
                            value2 = value6;
                            break;
                        case 7:
                            value2 = value7;
                            break;
                        case 8:
                            value2 = value8;
                            break;
                        case 9:
                            value2 = value9;
                            break;
                        case 10:
                            value2 = value10;
                            break;
                    }

                    if(value2){
                        nLastValue = i;
                        break;
                    }
                }
            }
        }

        // Only the tapped area is repainted here; the loops above repainted the areas they turned
        // off.
        if(value){
            layout.setBackgroundColor(Color.parseColor(clickColor));
        }else{
            layout.setBackgroundColor(Color.parseColor(nonClickColor));
        }
    }
}
