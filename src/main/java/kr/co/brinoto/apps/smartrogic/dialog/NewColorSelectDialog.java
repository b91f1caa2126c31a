/*
 * Offers a single choice among four colours through checkboxes and hands the chosen index to
 * NewColorSensorDialog on Apply. newInstance stores a flag and the starting index in the
 * arguments. onCreateView checks the matching box, and each box's listener clears the others and
 * records nColor. Apply forwards nColor only when the flag is "color", then closes.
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

import kr.co.brinoto.apps.smartrogic.R;

/**
 * Four checkboxes act as a single choice of colour index: 0 Red, 1 Green, 2 Blue, 3 Yellow, as
 * NewColorSensorDialog shows them.
 */
public class NewColorSelectDialog extends DialogFragment {
    Button btnCancel, btnDefault, btnApply;

    /**
     * Name of the chosen colour, which the checkbox listeners update together with nColor.
     */
    String operator = "";
    int nColor = 0;

    CheckBox checkBox1, checkBox2, checkBox3, checkBox4;

    int position;

    /**
     * Only the value "color" makes Apply forward the choice; null or any other value just closes
     * the dialog.
     */
    String flag;

    int type;

    /**
     * onCreateView reads both arguments back, so building the dialog any other way leaves
     * getArguments() null and that read throws.
     */
    static NewColorSelectDialog newInstance(String flag,int nColor) {
        NewColorSelectDialog colorSelectDialog = new NewColorSelectDialog();
        Bundle args = new Bundle();
        args.putString("flag",flag);
        args.putInt("nColor", nColor);
        colorSelectDialog.setArguments(args);
        return colorSelectDialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_newcolor_select, container, false);

        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        flag = getArguments().getString("flag");

        nColor = getArguments().getInt("nColor");

        operator = "Red";

        checkBox1 = (CheckBox) view.findViewById(R.id.check1);
        checkBox2 = (CheckBox) view.findViewById(R.id.check2);
        checkBox3 = (CheckBox) view.findViewById(R.id.check3);
        checkBox4 = (CheckBox) view.findViewById(R.id.check4);

        //current color value
        if (nColor == 0) {
            checkBox1.setChecked(true);
        } else if (nColor == 1) {
            checkBox2.setChecked(true);
        } else if (nColor == 2) {
            checkBox3.setChecked(true);
        } else if (nColor == 3) {
            checkBox4.setChecked(true);
        }

        checkBox1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A CheckBox toggles itself before onClick runs, so setting this box to true again
                // stops a tap on an already-checked box from unchecking it; clearing the other
                // three makes the group act like radio buttons.
                checkBox1.setChecked(true);
                checkBox2.setChecked(false);
                checkBox3.setChecked(false);
                checkBox4.setChecked(false);
                operator = "Red";
                nColor = 0;
            }
        });
        checkBox2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                checkBox1.setChecked(false);
                checkBox2.setChecked(true);
                checkBox3.setChecked(false);
                checkBox4.setChecked(false);
                operator = "Green";
                nColor = 1;
            }
        });
        checkBox3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                checkBox1.setChecked(false);
                checkBox2.setChecked(false);
                checkBox3.setChecked(true);
                checkBox4.setChecked(false);
                operator = "Blue";
                nColor = 2;
            }
        });
        checkBox4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                checkBox1.setChecked(false);
                checkBox2.setChecked(false);
                checkBox3.setChecked(false);
                checkBox4.setChecked(true);
                operator = "Yellow";
                nColor = 3;
            }
        });

        btnCancel = (Button) view.findViewById(R.id.btn_cancel);
        btnDefault = (Button) view.findViewById(R.id.btn_default);
        btnApply = (Button) view.findViewById(R.id.btn_apply);

        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        btnDefault.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Selects index 0 in the views and in nColor only; nothing is sent until Apply.
                checkBox1.setChecked(true);
                checkBox2.setChecked(false);
                checkBox3.setChecked(false);
                checkBox4.setChecked(false);
                nColor = 0;
            }
        });

        btnApply.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The null check keeps a missing flag from throwing;
                // NewColorSensorDialog.newColorSensorDialog must be non-null here or setColor
                // throws.
                if (flag != null && flag.equals("color") ) {
                    NewColorSensorDialog.newColorSensorDialog.setColor(nColor);
                }

                // Runs after the check, so Apply closes the dialog even when nothing is forwarded.
                dismiss();
            }
        });

        return view;
    }

}
