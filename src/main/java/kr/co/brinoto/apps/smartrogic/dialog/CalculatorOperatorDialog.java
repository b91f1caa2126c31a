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
 * Lets the user pick one of the four arithmetic operators, + - x / as index 0 to 3. The chosen
 * index is passed to CalculatorDialog.calculatorDialog on Apply.
 */
public class CalculatorOperatorDialog extends DialogFragment {

    CheckBox checkBox1, checkBox2, checkBox3, checkBox4;

    Button btnCancel, btnDefault, btnApply;

    /**
     * Index 0 to 3 of the selected operator, matching checkBox1 to checkBox4.
     */
    int oper = 0;

    static CalculatorOperatorDialog newInstance(int oper) {
        CalculatorOperatorDialog f = new CalculatorOperatorDialog();
        Bundle bundle = new Bundle();
        bundle.putInt("oper", oper);
        f.setArguments(bundle);
        return f;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_calculator_operator, container, false);
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        oper = getArguments().getInt("oper");

        checkBox1 = (CheckBox) view.findViewById(R.id.check1);
        checkBox2 = (CheckBox) view.findViewById(R.id.check2);
        checkBox3 = (CheckBox) view.findViewById(R.id.check3);
        checkBox4 = (CheckBox) view.findViewById(R.id.check4);

        // A value outside 0 to 3 leaves every box unchecked, and oper keeps that value until a box
        // or Default is clicked.
        if (oper == 0) {
            checkBox1.setChecked(true);
        } else if (oper == 1) {
            checkBox2.setChecked(true);
        } else if (oper == 2) {
            checkBox3.setChecked(true);
        } else if (oper == 3) {
            checkBox4.setChecked(true);
        }

        // The four boxes act as one radio group. Each click forces its own box on, so clicking the
        // checked box again does not leave none selected.
        checkBox1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                checkBox1.setChecked(true);
                checkBox2.setChecked(false);
                checkBox3.setChecked(false);
                checkBox4.setChecked(false);
                oper = 0;
            }
        });
        checkBox2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                checkBox1.setChecked(false);
                checkBox2.setChecked(true);
                checkBox3.setChecked(false);
                checkBox4.setChecked(false);
                oper = 1;
            }
        });
        checkBox3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                checkBox1.setChecked(false);
                checkBox2.setChecked(false);
                checkBox3.setChecked(true);
                checkBox4.setChecked(false);
                oper = 2;
            }
        });
        checkBox4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                checkBox1.setChecked(false);
                checkBox2.setChecked(false);
                checkBox3.setChecked(false);
                checkBox4.setChecked(true);
                oper = 3;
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

        // Resets the selection to index 0 (+). Nothing is sent until Apply.
        btnDefault.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                checkBox1.setChecked(true);
                checkBox2.setChecked(false);
                checkBox3.setChecked(false);
                checkBox4.setChecked(false);
                oper = 0;
            }
        });

        btnApply.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Requires CalculatorDialog.calculatorDialog to be set. Cancel closes without
                // calling it, so the previous operator stays.
                CalculatorDialog.calculatorDialog.setOperator(oper);
                dismiss();
            }
        });

        return view;
    }
}
