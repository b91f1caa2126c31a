/*
 * Lets the user pick one of seven options, held as an index from 0 to 6, in a dialog with no title
 * and a transparent background, and passes the chosen index to WhileDialog. The caller builds the
 * dialog through newInstance, which stores the starting index in the fragment arguments.
 * onCreateView reads that index back, checks the matching box and wires the listeners. The seven
 * check boxes act as one exclusive group that writes to the shared oper field. Only the apply
 * button hands oper to WhileDialog.whileDialog.setOperator before closing; cancel closes without
 * reporting anything.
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

public class WhileOperatorDialog extends DialogFragment {
    String operator = "";
    int position;
    int type;
    /**
     * Index of the selected option, from 0 to 6; check box n maps to index n-1, and this is the
     * value that apply reports.
     */
    int oper = 0;

    Button btnCancel, btnDefault, btnApply;
    CheckBox checkBox1, checkBox2, checkBox3, checkBox4, checkBox5, checkBox6, checkBox7;

    /**
     * Puts the starting index into the arguments bundle rather than a constructor parameter,
     * because arguments are restored when the fragment is recreated.
     */
    static WhileOperatorDialog newInstance(int oper) {
        WhileOperatorDialog dialog = new WhileOperatorDialog();
        Bundle args = new Bundle();
        args.putInt("oper", oper);
        dialog.setArguments(args);
        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.dialog_while_operator, container, false);
        // requestFeature only works before the window's content is set, and the dialog gets its
        // content after onCreateView returns, so the title bar is removed here.
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        // A transparent window background lets only the inflated layout's own background show,
        // without the default dialog frame.
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        // Needs the arguments set by newInstance; the index read here decides which box starts
        // checked.
        oper = getArguments().getInt("oper");
        operator = getActivity().getResources().getString(R.string.oper_1);

        checkBox1 = (CheckBox) view.findViewById(R.id.check1);
        checkBox2 = (CheckBox) view.findViewById(R.id.check2);
        checkBox3 = (CheckBox) view.findViewById(R.id.check3);
        checkBox4 = (CheckBox) view.findViewById(R.id.check4);
        checkBox5 = (CheckBox) view.findViewById(R.id.check5);
        checkBox6 = (CheckBox) view.findViewById(R.id.check6);
        checkBox7 = (CheckBox) view.findViewById(R.id.check7);

        // Checks the box for the incoming index. A value outside 0 to 6 matches no case, so every
        // box stays unchecked and oper keeps that value until the user taps a box or Default.
        switch(oper) {
            case 0:
                checkBox1.setChecked(true);
                break;
            case 1:
                checkBox2.setChecked(true);
                break;
            case 2:
                checkBox3.setChecked(true);
                break;
            case 3:
                checkBox4.setChecked(true);
                break;
            case 4:
                checkBox5.setChecked(true);
                break;
            case 5:
                checkBox6.setChecked(true);
                break;
            case 6:
                checkBox7.setChecked(true);
                break;
        }

        // Each box handler below checks its own box, clears the other six and sets the matching
        // index and resource string, so the boxes behave as a single-choice group. The handler
        // re-checks its own box because a CheckBox toggles before its click listener runs; without
        // it, tapping the box that is already checked would leave no box checked. For example,
        // tapping the third box sets oper to 2 and loads oper_3.
        checkBox1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                checkBox1.setChecked(true);
                checkBox2.setChecked(false);
                checkBox3.setChecked(false);
                checkBox4.setChecked(false);
                checkBox5.setChecked(false);
                checkBox6.setChecked(false);
                checkBox7.setChecked(false);
                operator = getActivity().getResources().getString(R.string.oper_1);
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
                checkBox5.setChecked(false);
                checkBox6.setChecked(false);
                checkBox7.setChecked(false);
                operator = getActivity().getResources().getString(R.string.oper_2);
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
                checkBox5.setChecked(false);
                checkBox6.setChecked(false);
                checkBox7.setChecked(false);
                operator = getActivity().getResources().getString(R.string.oper_3);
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
                checkBox5.setChecked(false);
                checkBox6.setChecked(false);
                checkBox7.setChecked(false);
                operator = getActivity().getResources().getString(R.string.oper_4);
                oper = 3;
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
                checkBox6.setChecked(false);
                checkBox7.setChecked(false);
                operator = getActivity().getResources().getString(R.string.oper_5);
                oper = 4;
            }
        });

        checkBox6.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                checkBox1.setChecked(false);
                checkBox2.setChecked(false);
                checkBox3.setChecked(false);
                checkBox4.setChecked(false);
                checkBox5.setChecked(false);
                checkBox6.setChecked(true);
                checkBox7.setChecked(false);
                operator = getActivity().getResources().getString(R.string.oper_6);
                oper = 5;
            }
        });

        checkBox7.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                checkBox1.setChecked(false);
                checkBox2.setChecked(false);
                checkBox3.setChecked(false);
                checkBox4.setChecked(false);
                checkBox5.setChecked(false);
                checkBox6.setChecked(false);
                checkBox7.setChecked(true);
                operator = getActivity().getResources().getString(R.string.oper_7);
                oper = 6;
            }
        });

        btnCancel = (Button) view.findViewById(R.id.btn_cancel);
        btnDefault = (Button) view.findViewById(R.id.btn_default);
        btnApply = (Button) view.findViewById(R.id.btn_apply);

        // Closes without calling setOperator, so WhileDialog receives nothing and the choice made
        // in this dialog is discarded.
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        // Brings both the view and oper back to the first option without closing; the choice still
        // takes effect only when apply is pressed.
        btnDefault.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                checkBox1.setChecked(true);
                checkBox2.setChecked(false);
                checkBox3.setChecked(false);
                checkBox4.setChecked(false);
                checkBox5.setChecked(false);
                checkBox6.setChecked(false);
                checkBox7.setChecked(false);
                oper = 0;
            }
        });

        btnApply.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reports the index through the static WhileDialog.whileDialog reference, which
                // must be set while this dialog is open; dismiss comes second so the value is
                // handed over first.
                WhileDialog.whileDialog.setOperator(oper);
                dismiss();
            }
        });

        return view;
    }

}
