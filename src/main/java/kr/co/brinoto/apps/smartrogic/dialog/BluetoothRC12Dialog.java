/*
 * Shows a dialog of twelve tappable areas, each backed by one boolean flag that starts from a
 * SettingBean and is drawn dark when set and light gray when clear. Every tap goes through
 * setButton, which toggles that area's flag and then applies selection rules between areas 1 to 4
 * and areas 5 to 12. It uses nLastValue to remember which of areas 5 to 12 was last chosen. Flags
 * change only inside the dialog until Apply writes them into the bean and calls MainActivity's
 * callback, and it does so only when a flag differs from the bean. Cancel drops the changes, and
 * Default clears every flag without saving.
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

public class BluetoothRC12Dialog extends DialogFragment{
    /**
     * Points at the dialog whose view currently exists. It is set in onCreateView and cleared in
     * onDestroyView only while it still refers to that same instance.
     */
    public   static BluetoothRC12Dialog             	bluetoothRC12;

    TextView                                            dialogTitle;

	int													type, position;
    Button												btnApply;
    Button                                              btnCancel;
    Button                                              btnDefault;
    SettingBean 										settingBean;
    RelativeLayout 										leftTopArea,rightEArea, leftLeftArea, leftRightArea, leftBottomArea,	 rightVArea,	rightOArea,rightXArea, 	l2Area,			r2Area, 	l1Area,			r1Area;

    /**
     * Background colors, parsed on every repaint: the darker one marks a set flag and the lighter
     * one a clear flag.
     */
    String                                              clickColor = "#555555";
    String                                              nonClickColor = "#a9a9a9";

    /**
     * Pending flags for button numbers 1 to 12 in rAreas order. Flags 1 to 8 mirror the bean's
     * control 1 to 8 flags, and 9 to 12 mirror its L1, R1, L2 and R2 flags; they reach the bean
     * only through Apply.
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
    boolean value11 = false;
    boolean value12 = false;


    /**
     * Number of the area from 5 to 12 that was last chosen, or 0 until one is. It never holds 1 to
     * 4, and its flag may be clear, for example after Default, which does not reset it.
     */
    int nLastValue = 0;
    /**
     * Index i holds the area for button number i + 1, so this order must match the numbering used
     * by the value fields, the switch statements and the bean mapping.
     */
    ArrayList<RelativeLayout> rAreas = new ArrayList<>();

    /**
     * Passes the bean through the fragment arguments under the key Setting, which onCreateView
     * reads back; fragment arguments are kept when the system recreates the fragment.
     */
    public static BluetoothRC12Dialog newInstance(SettingBean settingBean){
        BluetoothRC12Dialog f = new BluetoothRC12Dialog();
        Bundle args = new Bundle();
        args.putSerializable("Setting", settingBean);
        f.setArguments(args);
        return f;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View rootView = inflater.inflate(
                R.layout.dialog_bluetooth_rc12, container, false);
        // Must run before the dialog's content view is set, which DialogFragment does after
        // onCreateView returns.
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        // A transparent window background means only the inflated layout is drawn.
        getDialog().getWindow()
                .setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        bluetoothRC12                   = this;

        // Expects the dialog to have been built with newInstance; without the Setting argument,
        // the flag reads below would throw.
        settingBean                    = (SettingBean)getArguments().getSerializable("Setting");

        dialogTitle                     = (TextView)rootView.findViewById(R.id.alert_title);
        value1                          = settingBean.isControl1();
        value2                          = settingBean.isControl2();
        value3                          = settingBean.isControl3();
        value4                          = settingBean.isControl4();
        value5                          = settingBean.isControl5();
        value6                          = settingBean.isControl6();
        value7                          = settingBean.isControl7();
        value8                          = settingBean.isControl8();
        value9                          = settingBean.isControlL1();
        value10                          = settingBean.isControlR1();
        value11                          = settingBean.isControlL2();
        value12                          = settingBean.isControlR2();


        l1Area                          = (RelativeLayout)rootView.findViewById(R.id.l1);
        l2Area                          = (RelativeLayout)rootView.findViewById(R.id.l2);
        leftTopArea                     = (RelativeLayout)rootView.findViewById(R.id.lt);
        leftLeftArea                    = (RelativeLayout)rootView.findViewById(R.id.ll);
        leftRightArea                   = (RelativeLayout)rootView.findViewById(R.id.lr);
        leftBottomArea                  = (RelativeLayout)rootView.findViewById(R.id.lb);
        r1Area                          = (RelativeLayout)rootView.findViewById(R.id.r1);
        r2Area                          = (RelativeLayout)rootView.findViewById(R.id.r2);
        rightVArea                      = (RelativeLayout)rootView.findViewById(R.id.rv);
        rightEArea                      = (RelativeLayout)rootView.findViewById(R.id.re);
        rightOArea                      = (RelativeLayout)rootView.findViewById(R.id.ro);
        rightXArea                      = (RelativeLayout)rootView.findViewById(R.id.rx);

        // Insertion order defines button numbers 1 to 12. For example, l1Area is added ninth, so
        // it is button 9 and maps to value9 and the bean's L1 flag.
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
        rAreas.add(l2Area);
        rAreas.add(r2Area);

        btnCancel = (Button)rootView.findViewById(R.id.btn_cancel);
        btnDefault = (Button)rootView.findViewById(R.id.btn_default);
        btnApply = (Button)rootView.findViewById(R.id.btn_apply);

        for(int i = 0; i < rAreas.size(); i++){
            // Copied into a final local so that each listener captures its own number.
            final int buttonNumber = i + 1;
            rAreas.get(i).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The index buttonNumber - 1 gets back the same view this listener is attached
                    // to.
                    setButton(buttonNumber, rAreas.get(buttonNumber - 1));
                }
            });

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
                case 11:
                    value = value11;
                    break;
                case 12:
                    value = value12;
                    break;
            }

            // After the loop, nLastValue holds the highest set number from 5 to 12. For example,
            // with 6 and 11 set it ends as 11; if none is set it stays 0.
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
                // Closes without touching the bean, so any pending flag changes are dropped.
                dismiss();
            }
        });


        // Clears only the pending flags and colors. The bean keeps its values unless Apply
        // follows, and nLastValue is left as it was.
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
                l2Area.setBackgroundColor(Color.parseColor(nonClickColor));
                r2Area.setBackgroundColor(Color.parseColor(nonClickColor));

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
                value11 = false;
                value12 = false;
            }
        });

        btnApply.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Writes and notifies only when at least one flag differs from the bean, so Apply
                // with no change just closes the dialog.
                if ( !(settingBean.isControl1()==value1
                        && settingBean.isControl2()==value2
                        && settingBean.isControl3()==value3
                        && settingBean.isControl4()==value4
                        && settingBean.isControl5()==value5
                        && settingBean.isControl6()==value6
                        && settingBean.isControl7()==value7
                        && settingBean.isControl8()==value8
                        && settingBean.isControlL1()==value9
                        && settingBean.isControlR1()==value10
                        && settingBean.isControlL2()==value11
                        && settingBean.isControlR2()==value12)) {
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
                    settingBean.setControlL2(value11);
                    settingBean.setControlR2(value12);
                    // The bean is updated in place before it is handed to the activity together
                    // with the position field.
                    MainActivity.mMainActivity.SettingDialogCallBack(position, settingBean);
                }
                dismiss();
            }
        });


        return rootView;
    }

    @Override
    public void onDestroyView() {
        // The static reference is cleared only if it still points here, so a newer dialog that
        // already replaced it keeps its own reference.
        if (bluetoothRC12 == this) {
            bluetoothRC12 = null;
        }
        super.onDestroyView();
    }

    // Areas 1-4 can be combined; of areas 5-12 only one stays selected, tracked by nLastValue.
    public void setButton(int buttonNumber, RelativeLayout layout){
        // Holds the pressed area's flag after the toggle; it decides the pressed area's color at
        // the end.
        boolean value = false;
        // Toggles the pressed area's flag. A number outside 1 to 12 matches no case, so every flag
        // stays as it was and value stays false.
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
            case 11:
                value11 = !value11;
                value = value11;
                break;
            case 12:
                value12 = !value12;
                value = value12;
                break;
        }
        // Only a press on areas 1 to 4 lands here, because nLastValue never holds 1 to 4. It keeps
        // just the pressed direction and the area numbered nLastValue, and clears every other
        // direction and every other area from 5 to 12. The area numbered nLastValue keeps the flag
        // it had, and its color is not repainted here.
        if(nLastValue != buttonNumber && buttonNumber < 5){
            // True when the area numbered nLastValue is currently set. With nLastValue 0 it is
            // false, so every area from 5 to 12 ends clear.
            boolean lastOn = (nLastValue == 5 && value5) || (nLastValue == 6 && value6)
                    || (nLastValue == 7 && value7) || (nLastValue == 8 && value8)
                    || (nLastValue == 9 && value9) || (nLastValue == 10 && value10)
                    || (nLastValue == 11 && value11) || (nLastValue == 12 && value12);
            value5 = false;
            value6 = false;
            value7 = false;
            value8 = false;
            value9 = false;
            value10 = false;
            value11 = false;
            value12 = false;
            // When the remembered area was clear, nothing is restored and areas 5 to 12 all stay
            // clear.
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
            }else if(nLastValue == 11){
                value11 = true;
            }else if(nLastValue == 12){
                value12 = true;
            }

            // Example: with 2 set, nLastValue 7 and value7 set, pressing 3 sets value3 and clears
            // value2. It then repaints areas 1, 2 and 4, and every area from 5 to 12 except 7,
            // light gray; area 3 is painted at the end.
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
                            case 11:
                                value11 = false;
                                break;
                            case 12:
                                value12 = false;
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
            // True when any of areas 1 to 4 is set.
            boolean check = false;
            if(value1 || value2 || value3 || value4){
                check = true;
            }

            for(int i = 1; i < rAreas.size() + 1; i++){
                if(i >= 5 && i != buttonNumber){
                    // Same as check || i != nLastValue. With an area from 1 to 4 set, every other
                    // area from 5 to 12 is cleared. With none set, the remembered area keeps its
                    // flag and color. For example, with 7 remembered and set and nothing from 1 to
                    // 4 set, pressing 10 leaves both 7 and 10 set.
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
                            case 11:
                                value11 = false;
                                break;
                            case 12:
                                value12 = false;
                                break;
                        }
                        rAreas.get(i - 1).setBackgroundColor(Color.parseColor(nonClickColor));
                    }
                }
            }

            // Records the pressed area even when the press turned its flag off.
            nLastValue = buttonNumber;
        }else{
            // Reached when the pressed area is the remembered one; because nLastValue never holds
            // 1 to 4, this test holds for any click. The loop re-points nLastValue at the lowest
            // set area from 5 to 12. If none is set, it keeps the pressed number although that
            // flag is now clear. For example, with 9 remembered and 6 and 9 set, pressing 9 clears
            // it and the scan picks 6.
            if(buttonNumber > 4){
                for(int i = 5; i < rAreas.size() + 1; i++){
                    // This local shadows the field value2, so the loop leaves the flag for area 2
                    // untouched.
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
                        case 11:
                            value2 = value11;
                            break;
                        case 12:
                            value2 = value12;
                            break;
                    }

                    if(value2){
                        nLastValue = i;
                        break;
                    }
                }
            }
        }

        // Only the pressed area is repainted from its own flag here. Areas the branches above did
        // not clear keep whatever color they already had, including the remembered area in the
        // first branch.
        if(value){
            layout.setBackgroundColor(Color.parseColor(clickColor));
        }else{
            layout.setBackgroundColor(Color.parseColor(nonClickColor));
        }
    }
}
