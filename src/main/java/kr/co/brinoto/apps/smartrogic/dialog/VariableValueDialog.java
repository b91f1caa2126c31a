/*
 * Reads a whole number as a "+" or "-" sign plus digits typed into a text field, then sends the
 * combined text to the dialog named by the "flag" argument. An input filter lets only digits in. A
 * text watcher keeps valueStr in step with the field and clamps it: plus values go up to 127 and
 * minus values up to 128, the range of a signed byte. Tapping the switch area flips sign and
 * recolours the two halves; switching back to plus clamps the value again. For "while2" and "if2"
 * the minus half is hidden and the switch does nothing, so those callers only ever get "+" values.
 */
package kr.co.brinoto.apps.smartrogic.dialog;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.regex.Pattern;

import kr.co.brinoto.apps.smartrogic.R;

public class VariableValueDialog extends DialogFragment {

    TextView dialogTitle;
    Button btnCancel, btnApply;
    EditText editText;

    RelativeLayout switchArea1;
    RelativeLayout fArea1, bArea1;
    TextView forwardText, backwardText;

    String flag;

    int type = 0;
    int position = 0;

    /**
     * An inserted chunk that is not all digits is dropped whole by returning ""; for example,
     * pasting "1a" inserts nothing. Deleting passes an empty source, which also gives "", the same
     * as the deletion itself, so backspace still works.
     */
    protected InputFilter filterAlphaNum = new InputFilter() {
        public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {

            Pattern ps = Pattern.compile("^[0-9]+$");
            if (!ps.matcher(source).matches()) {

                return "";
            }
            return null;
        }
    };

    /**
     * Digits currently in the field, without the sign; the watcher and both clamps keep it
     * updated, and Apply reads it.
     */
    String valueStr;

    String whiteColor = "#FFFFFF";
    String blueColor = "#569BDA";
    String grayColor = "#828282";

    /**
     * Largest magnitude allowed for each sign, as text so it can go straight into the field.
     */
    String plusMaxText = "127";
    String minasMaxText = "128";

    /**
     * Sign sent in front of valueStr; it starts as "+" to match the plus half being shown as
     * selected.
     */
    String sign = "+";

    static VariableValueDialog newInstance(String flag) {
        VariableValueDialog f = new VariableValueDialog();
        Bundle args = new Bundle();
        args.putString("flag", flag);
        f.setArguments(args);
        return f;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout to use as dialog or embedded fragment
        View rootView = inflater.inflate(R.layout.dialog_variable_value, container, false);
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        flag = getArguments().getString("flag");

        dialogTitle = (TextView) rootView.findViewById(R.id.alert_title);
        btnCancel = (Button) rootView.findViewById(R.id.btn_cancel);
        btnApply = (Button) rootView.findViewById(R.id.btn_apply);
        editText = (EditText) rootView.findViewById(R.id.name_label);

        editText.setFilters(new InputFilter[]{filterAlphaNum});
        RangeTextWatcher rangeTextWatcher = new RangeTextWatcher(editText);
        editText.addTextChangedListener(rangeTextWatcher);

        switchArea1 = (RelativeLayout) rootView.findViewById(R.id.motor1_switch);
        fArea1 = (RelativeLayout) rootView.findViewById(R.id.f_img1);
        bArea1 = (RelativeLayout) rootView.findViewById(R.id.b_img1);
        forwardText = (TextView) rootView.findViewById(R.id.f_text1);
        backwardText = (TextView) rootView.findViewById(R.id.b_text1);

        // Hides the minus choice for these two callers; the switch listener refuses to toggle for
        // the same flags.
        if(flag != null && (flag.equals("while2") || flag.equals("if2"))){
            bArea1.setVisibility(View.GONE);
            backwardText.setVisibility(View.GONE);
        }

        switchArea1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The sign cannot be switched where the minus option is hidden
                if(flag == null || flag.equals("while2") || flag.equals("if2")){
                    return;
                }

                // Going to minus keeps the digits, since any plus value up to 127 also fits under
                // 128. Going back to plus clamps, so "-128" becomes "+127".
                if(sign != null && sign.equals("+")){
                    fArea1.setBackgroundColor(Color.parseColor(whiteColor));
                    bArea1.setBackgroundColor(Color.parseColor(blueColor));
                    forwardText.setTextColor(Color.parseColor(grayColor));
                    backwardText.setTextColor(Color.parseColor(whiteColor));
                    sign = "-";
                }else{
                    fArea1.setBackgroundColor(Color.parseColor(blueColor));
                    bArea1.setBackgroundColor(Color.parseColor(whiteColor));
                    forwardText.setTextColor(Color.parseColor(whiteColor));
                    backwardText.setTextColor(Color.parseColor(grayColor));
                    sign = "+";
                    if(valueStr != null && valueStr.length() > 0 && parseMagnitude(valueStr) > 127){
                        // This setText runs the watcher again, now under "+", where 127 passes.
                        editText.setText(plusMaxText);
                        valueStr = plusMaxText;
                    }
                }

            }
        });

        btnApply.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // An empty field sends nothing, but the dialog still closes. The sent text is sign
                // plus digits, for example "-5". This chain has no "calculator3" branch.
                if(valueStr != null && valueStr.length() > 0){

                    if(flag != null && flag.equals("calculator")){
                        CalculatorDialog.calculatorDialog.setVariableValue(sign + valueStr);
                    }else if(flag != null && flag.equals("calculator2")){
                        CalculatorDialog.calculatorDialog.setVariableValue2(sign + valueStr);
                    }else if(flag != null && flag.equals("variable")){
                        VariableDialog.variableDialog.setVariableValue(sign + valueStr);
                    }else if(flag != null && flag.equals("while")){
                        WhileDialog.whileDialog.setVariableValue(sign + valueStr);
                    }else if(flag != null && flag.equals("while2")){
                        WhileDialog.whileDialog.setVariableValue2(sign + valueStr);
                    }else if(flag != null && flag.equals("if")){
                        IfDialog.ifDialog.setVariableValue(sign + valueStr);
                    }else if(flag != null && flag.equals("if2")){
                        IfDialog.ifDialog.setVariableValue2(sign + valueStr);
                    }

                }

                dismiss();

            }
        });

        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        return rootView;
    }

    /**
     * Reads a digit string; one too long for an int counts as the largest int.
     */
    private int parseMagnitude(String text){
        try{
            return Integer.parseInt(text);
        }catch(NumberFormatException e){
            return Integer.MAX_VALUE;
        }
    }

    /**
     * beforeTextChanged saves the old text, onTextChanged copies the new text into valueStr, and
     * afterTextChanged enforces the range for the current sign.
     */
    private class RangeTextWatcher implements TextWatcher{
        EditText editText;

        public RangeTextWatcher(EditText editText){
            this.editText = editText;
        }

        String previousText;
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            // Saved so an over-range edit can be undone back to this text.
            previousText = s.toString();
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Also runs for the watcher's own setText calls, so valueStr follows every change to
            // the field.
            valueStr = s.toString();
        }

        @Override
        public void afterTextChanged(Editable s) {

            // Under plus, typed text above 127 is put back to the text from before the edit, and
            // the second test, which fires above 128, writes "127" itself. Under minus the bounds
            // are one higher, 128 and 129. Each setText here runs the watcher again; the text it
            // writes is within the cap, so the nested run changes nothing.
            if(s.toString().length() > 0){
                if(sign.equals("+")){
                    if(parseMagnitude(s.toString()) > 127){
                        editText.setText(previousText);
                        valueStr = editText.getText().toString();
                    }
                    if(parseMagnitude(s.toString()) > 128){
                        editText.setText(plusMaxText);
                        valueStr = plusMaxText;
                    }
                }else{

                    if(parseMagnitude(s.toString()) > 128){
                        editText.setText(previousText);
                        valueStr = editText.getText().toString();
                    }
                    if(parseMagnitude(s.toString()) > 129){
                        editText.setText(minasMaxText);
                        valueStr = minasMaxText;
                    }
                }

            }

        }
    }

}
