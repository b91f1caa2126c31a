/*
 * Edits one arithmetic setting held in a SettingBean: two operands, an operator and a destination
 * name, shown as four tappable areas plus two value/variable toggles. The bean arrives through
 * fragment arguments, is copied into the views in onCreateView, and is written back only when
 * Apply finds a difference; the updated bean then goes to MainActivity.SettingDialogCallBack.
 * Tapping an area opens a child dialog, and the public setters below write that area's view. The
 * running instance is published in a static field while its view exists, so those setters can be
 * reached from outside.
 */
package kr.co.brinoto.apps.smartrogic.dialog;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import kr.co.brinoto.apps.smartrogic.MainActivity;
import kr.co.brinoto.apps.smartrogic.R;
import kr.co.brinoto.apps.smartrogic.bean.SettingBean;

/**
 * Dialog fragment that holds the editing state in its views and a few fields, and reads it back on
 * Apply.
 */
public class CalculatorDialog extends DialogFragment {
    TextView dialogTitle;

    /**
     * Tap targets for first operand, operator, second operand and save-to name, in that order;
     * text1 to text4 display the matching values.
     */
    RelativeLayout area1, area2, area3, area4;
    TextView text1, text2, text3, text4;

    /**
     * Toggles that flip an operand between literal value and variable name; the f and b areas and
     * their texts are the two halves of each toggle, recoloured to show which mode is active.
     */
    RelativeLayout switchArea1, switchArea2;
    RelativeLayout fArea1, fArea2, bArea1, bArea2;
    TextView forwardText, forwardText2, backwardText, backwardText2;

    Button btnCancel, btnDefault, btnApply;

    /**
     * Points to the instance whose view currently exists, set in onCreateView and cleared in
     * onDestroyView; null when no such view exists.
     */
    public static CalculatorDialog calculatorDialog;

    /**
     * Highlight colours: the active half of a toggle gets a blue background with white text, the
     * inactive half a white background with gray text.
     */
    String whiteColor = "#FFFFFF";
    String blueColor = "#569BDA";
    String grayColor = "#828282";

    /**
     * Mode of each operand, either "value" or "variable"; it decides which child dialog a tap
     * opens and how Apply reads text1 and text3.
     */
    String operand1Kind = "value";
    String operand2Kind = "value";

    /**
     * Operator code 0 to 3 for + - * /, passed to the operator picker as its initial choice.
     */
    int nOper = 0;

    /**
     * Cleared by either toggle and set again after a successful Apply; while false, Apply always
     * writes the bean even when the visible texts match it.
     */
    boolean switchtab = true;

    SettingBean settingBean;

    /**
     * Passed unchanged to SettingDialogCallBack; nothing in this class assigns it, so it keeps the
     * default 0.
     */
    int position, type;

    /**
     * Creates the dialog with the bean stored as a Serializable under "Setting"; onCreateView
     * reads it back from there, so the dialog must be created through this method.
     */
    public static CalculatorDialog newInstance(SettingBean settingBean){
        CalculatorDialog f = new CalculatorDialog();
        Bundle args = new Bundle();
        args.putSerializable("Setting", settingBean);
        f.setArguments(args);

        return f;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The title bar is removed and the window made transparent, so only the inflated layout is
        // drawn.
        View v = inflater.inflate(R.layout.dialog_calculator, container, false);
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        settingBean = (SettingBean) getArguments().getSerializable("Setting");
        nOper = settingBean.getnOperator();

        // Published after the bean is read, so the setters work only once the views below are
        // bound.
        calculatorDialog = this;

        dialogTitle = (TextView) v.findViewById(R.id.alert_title);

        area1 = (RelativeLayout) v.findViewById(R.id.area1);
        area2 = (RelativeLayout) v.findViewById(R.id.area2);
        area3 = (RelativeLayout) v.findViewById(R.id.area3);
        area4 = (RelativeLayout) v.findViewById(R.id.area4);

        text1 = (TextView) v.findViewById(R.id.text1);
        text1.setText("0");
        text2 = (TextView) v.findViewById(R.id.text2);
        text2.setText("+");
        text3 = (TextView) v.findViewById(R.id.text3);
        text3.setText("0");
        text4 = (TextView) v.findViewById(R.id.text4);

        switchArea1 = (RelativeLayout) v.findViewById(R.id.motor1_switch);
        switchArea2 = (RelativeLayout) v.findViewById(R.id.motor2_switch);

        fArea1 = (RelativeLayout) v.findViewById(R.id.f_img1);
        fArea2 = (RelativeLayout) v.findViewById(R.id.f_img2);
        bArea1 = (RelativeLayout) v.findViewById(R.id.b_img1);
        bArea2 = (RelativeLayout) v.findViewById(R.id.b_img2);

        forwardText = (TextView) v.findViewById(R.id.f_text1);
        forwardText2 = (TextView) v.findViewById(R.id.f_text2);
        backwardText = (TextView) v.findViewById(R.id.b_text1);
        backwardText2 = (TextView) v.findViewById(R.id.b_text2);

        // In value mode the bean's name field is overwritten with the literal string "null"; in
        // variable mode its number is set to 1. The unused counterpart is therefore replaced even
        // if the user cancels.
        if (settingBean.isValue1()) {
            fArea1.setBackgroundColor(Color.parseColor(blueColor));
            bArea1.setBackgroundColor(Color.parseColor(whiteColor));
            forwardText.setTextColor(Color.parseColor(whiteColor));
            backwardText.setTextColor(Color.parseColor(grayColor));
            operand1Kind = "value";

            text1.setText(settingBean.getnValue1() + "");
            settingBean.setStrName1("null");
        } else {
            fArea1.setBackgroundColor(Color.parseColor(whiteColor));
            bArea1.setBackgroundColor(Color.parseColor(blueColor));
            forwardText.setTextColor(Color.parseColor(grayColor));
            backwardText.setTextColor(Color.parseColor(whiteColor));
            operand1Kind = "variable";

            text1.setText(settingBean.getStrName1());
            settingBean.setnValue1(1);
        }

        // Codes outside 0 to 3 leave the "+" set above on screen while nOper keeps the stored
        // code.
        if (settingBean.getnOperator() == 0) {
            text2.setText("+");
        } else if (settingBean.getnOperator() == 1) {
            text2.setText("-");
        } else if (settingBean.getnOperator() == 2) {
            text2.setText("*");
        } else if (settingBean.getnOperator() == 3) {
            text2.setText("/");
        }

        if (settingBean.isValue2()) {
            fArea2.setBackgroundColor(Color.parseColor(blueColor));
            bArea2.setBackgroundColor(Color.parseColor(whiteColor));
            forwardText2.setTextColor(Color.parseColor(whiteColor));
            backwardText2.setTextColor(Color.parseColor(grayColor));
            operand2Kind = "value";

            text3.setText(settingBean.getnValue2() + "");
            settingBean.setStrName2("null");
        } else {
            fArea2.setBackgroundColor(Color.parseColor(whiteColor));
            bArea2.setBackgroundColor(Color.parseColor(blueColor));
            forwardText2.setTextColor(Color.parseColor(grayColor));
            backwardText2.setTextColor(Color.parseColor(whiteColor));
            operand2Kind = "variable";

            text3.setText(settingBean.getStrName2());
            settingBean.setnValue2(1);
        }

        text4.setText(settingBean.getStrSaveTo());

        // Switching to variable mode empties text1, and switching back shows "0". The previous
        // value is not restored, so toggling twice loses it.
        switchArea1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (operand1Kind != null && operand1Kind.equals("value")) {
                    fArea1.setBackgroundColor(Color.parseColor(whiteColor));
                    bArea1.setBackgroundColor(Color.parseColor(blueColor));
                    forwardText.setTextColor(Color.parseColor(grayColor));
                    backwardText.setTextColor(Color.parseColor(whiteColor));
                    operand1Kind = "variable";

                    text1.setText("");
                } else {
                    fArea1.setBackgroundColor(Color.parseColor(blueColor));
                    bArea1.setBackgroundColor(Color.parseColor(whiteColor));
                    forwardText.setTextColor(Color.parseColor(whiteColor));
                    backwardText.setTextColor(Color.parseColor(grayColor));
                    operand1Kind = "value";

                    text1.setText("0");
                }

                switchtab = false;
            }
        });

        switchArea2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (operand2Kind != null && operand2Kind.equals("value")) {
                    fArea2.setBackgroundColor(Color.parseColor(whiteColor));
                    bArea2.setBackgroundColor(Color.parseColor(blueColor));
                    forwardText2.setTextColor(Color.parseColor(grayColor));
                    backwardText2.setTextColor(Color.parseColor(whiteColor));
                    operand2Kind = "variable";

                    text3.setText("");
                } else {
                    fArea2.setBackgroundColor(Color.parseColor(blueColor));
                    bArea2.setBackgroundColor(Color.parseColor(whiteColor));
                    forwardText2.setTextColor(Color.parseColor(whiteColor));
                    backwardText2.setTextColor(Color.parseColor(grayColor));
                    operand2Kind = "value";

                    text3.setText("0");
                }

                switchtab = false;
            }
        });

        btnCancel = (Button) v.findViewById(R.id.btn_cancel);
        btnDefault = (Button) v.findViewById(R.id.btn_default);
        btnApply = (Button) v.findViewById(R.id.btn_apply);

        // Opens a number editor in value mode or a name editor in variable mode, tagged
        // "calculator" to identify the first operand. An open dialog with the same tag is removed
        // in the same transaction, and addToBackStack lets Back close the new dialog. show commits
        // the transaction.
        area1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FragmentTransaction ft = null;
                DialogFragment newFragment = null;
                String tag = null;

                if (operand1Kind != null && operand1Kind.equals("value")) {
                    ft = getFragmentManager().beginTransaction();
                    tag = "VariableValueDialog";
                    Fragment prev = getFragmentManager().findFragmentByTag(tag);
                    if (prev != null) {
                        ft.remove(prev);
                    }

                    ft.addToBackStack(null);

                    newFragment = VariableValueDialog.newInstance("calculator");
                } else {
                    ft = getFragmentManager().beginTransaction();
                    tag = "VariableNameDialog";
                    Fragment prev = getFragmentManager().findFragmentByTag(tag);
                    if (prev != null) {
                        ft.remove(prev);
                    }

                    ft.addToBackStack(null);

                    newFragment = VariableNameDialog.newInstance("calculator");
                }
                newFragment.show(ft, tag);
            }
        });

        // Opens the operator picker preset to nOper; any open picker with the same tag is
        // replaced.
        area2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FragmentTransaction ft = getFragmentManager().beginTransaction();
                String tag = "CalculatorOperatorDialog";
                Fragment prev = getFragmentManager().findFragmentByTag(tag);
                if (prev != null) {
                    ft.remove(prev);
                }

                ft.addToBackStack(null);

                DialogFragment newFragment = CalculatorOperatorDialog.newInstance(nOper);
                newFragment.show(ft, tag);
            }
        });

        // Same as the first-operand handler, but tagged "calculator2" for the second operand.
        area3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FragmentTransaction ft = null;
                DialogFragment newFragment = null;
                String tag = null;

                if (operand2Kind != null && operand2Kind.equals("value")) {
                    ft = getFragmentManager().beginTransaction();
                    tag = "VariableValueDialog";
                    Fragment prev = getFragmentManager().findFragmentByTag(tag);
                    if (prev != null) {
                        ft.remove(prev);
                    }

                    ft.addToBackStack(null);

                    newFragment = VariableValueDialog.newInstance("calculator2");
                } else {
                    ft = getFragmentManager().beginTransaction();
                    tag = "VariableNameDialog";
                    Fragment prev = getFragmentManager().findFragmentByTag(tag);
                    if (prev != null) {
                        ft.remove(prev);
                    }

                    ft.addToBackStack(null);

                    newFragment = VariableNameDialog.newInstance("calculator2");
                }
                newFragment.show(ft, tag);
            }
        });

        // The destination is always a variable, so only the name editor opens, tagged
        // "calculator3".
        area4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FragmentTransaction ft = getFragmentManager().beginTransaction();
                String tag = "VariableNameDialog";
                Fragment prev = getFragmentManager().findFragmentByTag(tag);
                if (prev != null) {
                    ft.remove(prev);
                }

                ft.addToBackStack(null);

                DialogFragment newFragment = VariableNameDialog.newInstance("calculator3");
                newFragment.show(ft, tag);
            }
        });

        // Closes without touching the bean or calling back.
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CalculatorDialog.this.dismiss();
            }
        });

        // Resets only the views and nOper: both operands become empty variables, the operator
        // becomes "+" and save-to is cleared. The bean and switchtab are untouched, so the reset
        // reaches the bean only through Apply.
        btnDefault.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                fArea1.setBackgroundColor(Color.parseColor(whiteColor));
                bArea1.setBackgroundColor(Color.parseColor(blueColor));
                forwardText.setTextColor(Color.parseColor(grayColor));
                backwardText.setTextColor(Color.parseColor(whiteColor));
                operand1Kind = "variable";

                text1.setText("");
                text2.setText("+");
                nOper = 0;

                fArea2.setBackgroundColor(Color.parseColor(whiteColor));
                bArea2.setBackgroundColor(Color.parseColor(blueColor));
                forwardText2.setTextColor(Color.parseColor(grayColor));
                backwardText2.setTextColor(Color.parseColor(whiteColor));
                operand2Kind = "variable";

                text3.setText("");
                text4.setText("");
            }
        });

        // First compares the screen with the bean, then either dismisses or copies the screen into
        // the bean. In value mode the text must parse as an int, with an optional leading '+'.
        btnApply.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                boolean value1 = false, value2 = false;
                int noper = 0;
                String text1_str = "", text2_str = "";
                String text1_value = "0", text2_value = "0";
                String text1_sign = "", text2_sign = "";

                // operand1Kind only ever holds "value" or "variable", so exactly one branch runs.
                if (operand1Kind != null && operand1Kind.equals("value")) {
                    // Example: "+12" gives sign "+" and value "12", which parses to 12. For "-5"
                    // the sign is "-", and since there is no '+' to remove the value stays "-5"
                    // and parses to -5.
                    text1_str = text1.getText().toString();
                    text1_sign = text1_str.substring(0, 1);
                    text1_value = text1_str.replace("+", "");
                    if (settingBean.getnValue1() == Integer.parseInt(text1_value)) {
                        value1 = true;
                    }
                } else if (operand1Kind != null && operand1Kind.equals("variable")) {
                    // Plain string comparison; in value mode the stored name had been set to
                    // "null" above.
                    if (settingBean.getStrName1().equals(text1.getText().toString())) {
                        value1 = true;
                    }
                }

                if (operand2Kind != null && operand2Kind.equals("value")) {
                    text2_str = text3.getText().toString();
                    text2_sign = text2_str.substring(0, 1);
                    text2_value = text2_str.replace("+", "");
                    if (settingBean.getnValue2() == Integer.parseInt(text2_value)) {
                        value2 = true;
                    }
                } else if (operand2Kind != null && operand2Kind.equals("variable")) {
                    if (settingBean.getStrName2().equals(text3.getText().toString())) {
                        value2 = true;
                    }
                }

                // Maps the displayed symbol back to a code; an unrecognised symbol leaves noper at
                // 0.
                if (text2.getText().toString().equals("+")) {
                    noper = 0;
                } else if (text2.getText().toString().equals("-")) {
                    noper = 1;
                } else if (text2.getText().toString().equals("*")) {
                    noper = 2;
                } else if (text2.getText().toString().equals("/")) {
                    noper = 3;
                }

                // Nothing is written and no callback is made when no toggle was used and the
                // operands, operator and save-to name all match the bean.
                if (switchtab == true && value1 == true && value2 == true &&
                        noper == settingBean.getnOperator() && settingBean.getStrSaveTo().equals(text4.getText().toString())) {
                    CalculatorDialog.this.dismiss();
                    return;
                }

                if (operand1Kind != null && operand1Kind.equals("value")) {
                    settingBean.setValue1(true);
                    // With a '+' the stripped text is parsed; otherwise the whole text is, which
                    // already carries any '-' sign.
                    if (text1_sign.equals("+"))
                        settingBean.setnValue1(Integer.parseInt(text1_value));
                    else
                        settingBean.setnValue1(Integer.parseInt(text1_str));
                } else {
                    settingBean.setValue1(false);
                    settingBean.setStrName1(text1.getText().toString());
                }

                // Written from the displayed symbol rather than nOper; an unrecognised symbol
                // leaves the bean's operator as it was.
                if (text2.getText().toString().equals("+")) {
                    settingBean.setnOperator(0);
                } else if (text2.getText().toString().equals("-")) {
                    settingBean.setnOperator(1);
                } else if (text2.getText().toString().equals("*")) {
                    settingBean.setnOperator(2);
                } else if (text2.getText().toString().equals("/")) {
                    settingBean.setnOperator(3);
                }

                if (operand2Kind != null && operand2Kind.equals("value")) {
                    settingBean.setValue2(true);
                    if (text2_sign.equals("+"))
                        settingBean.setnValue2(Integer.parseInt(text2_value));
                    else
                        settingBean.setnValue2(Integer.parseInt(text2_str));
                } else {
                    settingBean.setValue2(false);
                    settingBean.setStrName2(text3.getText().toString());
                }

                settingBean.setStrSaveTo(text4.getText().toString());
                // Restored before the callback so a later Apply can skip again when nothing
                // changed.
                switchtab = true;
                // Hands the same bean object that came from the arguments to the main activity,
                // then closes.
                MainActivity.mMainActivity.SettingDialogCallBack(position, settingBean);
                CalculatorDialog.this.dismiss();
            }
        });

        return v;
    }

    @Override
    public void onDestroyView() {
        // Compared with this so that a newer dialog's reference is not cleared when an older
        // instance tears down.
        if (calculatorDialog == this) {
            calculatorDialog = null;
        }
        super.onDestroyView();
    }

    /**
     * Keeps nOper and the symbol in step; a code outside 0 to 3 updates nOper but leaves the old
     * symbol shown. Like the other setters, it needs the views bound in onCreateView.
     */
    public void setOperator(int command) {
        nOper = command;

        if (command == 0) {
            text2.setText("+");
        } else if (command == 1) {
            text2.setText("-");
        } else if (command == 2) {
            text2.setText("*");
        } else if (command == 3) {
            text2.setText("/");
        }
    }

    /**
     * Replaces the save-to text that Apply compares with and stores as the destination name.
     */
    public void setSaveTO(String str) {
        text4.setText(str);
    }

    /**
     * Sets the first operand text. In value mode Apply parses it as an int, so it must hold an
     * integer then.
     */
    public void setVariableValue(String str) {
        text1.setText(str);
    }

    /**
     * Second-operand counterpart of setVariableValue, writing text3.
     */
    public void setVariableValue2(String str) {
        text3.setText(str);
    }
}
