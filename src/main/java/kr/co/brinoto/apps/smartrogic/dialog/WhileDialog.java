/*
 * Shows and edits the loop condition of a while block as two operands around a comparison
 * operator. The SettingBean passed to newInstance seeds the widgets in onCreateView. The operand
 * switches, the three tappable areas and the child dialogs they open change only the widgets and
 * the kind fields. Apply reads the widgets back, writes them into the bean and hands it to
 * MainActivity's SettingDialogCallBack, unless nothing changed. The static whileDialog reference
 * is set during view creation, so setOperator and the setVariableValue methods only work once the
 * views exist.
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

public class WhileDialog extends DialogFragment {
    
    RelativeLayout area1, area2, area3;
    /**
     * Each operand has a switch holding an f and a b half; the f half is drawn blue when the
     * operand is a literal value and the b half when it is a variable name, as onCreateView's
     * setup shows.
     */
    RelativeLayout switchArea1, switchArea2
            , fArea1, bArea1, fArea2, bArea2
    ;
    TextView fTt1, bTt1
            , fTt2, bTt2
            , dialogTitle
    ;
    Button btnCancel, btnDefault, btnApply;

    TextView text1;
    TextView text2;
    TextView text3;

    /**
     * position is passed unchanged, with the edited bean, to the main activity callback when Apply
     * saves.
     */
    int position, type;
    /**
     * Static handle to the dialog whose view is currently alive, so code outside this class can
     * reach the instance. onCreateView sets it and onDestroyView clears it.
     */
    public static WhileDialog whileDialog = null;

    /**
     * Puts the bean into the fragment arguments under "Setting", where onCreateView reads it back.
     */
    public static WhileDialog newInstance(SettingBean settingBean) {
        WhileDialog f = new WhileDialog();
        Bundle args = new Bundle();
        args.putSerializable("Setting", settingBean);
        f.setArguments(args);
        return f;
    }

    SettingBean settingBean;
    /**
     * Blue marks the selected half of a switch; white with gray text marks the unselected half.
     */
    String whiteColor = "#FFFFFF";
    String blueColor = "#569BDA";
    String grayColor = "#828282";
    String operand1Kind = "variable";
    String operand2Kind = "variable";

    /**
     * Index 0 to 6 of the operator on display, passed to WhileOperatorDialog when the operator
     * area is tapped.
     */
    int nOper = 0;

    /**
     * Stays true until the second operand's switch is toggled. Apply then saves even if the texts
     * match the bean, because the unchanged check requires this flag; toggling the first operand
     * does not clear it.
     */
    boolean switchtab = true;
    /**
     * While false, the first operand's value half is hidden and its switch cannot move it from
     * variable to value.
     */
    private boolean while1Flag = false;

    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_while, container, false);
        // Window features must be requested before the dialog's content is set, which is why this
        // happens here during view creation.
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));

        settingBean = (SettingBean) getArguments().getSerializable("Setting");
        nOper = settingBean.getnOperator();

        // Published before any listener is wired, so outside callbacks can reach this instance as
        // soon as the view exists.
        whileDialog = this;
        
        dialogTitle = (TextView) view.findViewById(R.id.alert_title);

        area1 = (RelativeLayout) view.findViewById(R.id.area1);
        area2 = (RelativeLayout) view.findViewById(R.id.area2);
        area3 = (RelativeLayout) view.findViewById(R.id.area3);

        text1 = (TextView) view.findViewById(R.id.text1);
        text1.setText("");
        text2 = (TextView) view.findViewById(R.id.text2);
        // Default label; an operator index outside 0 to 6 leaves this oper_1 text in place.
        text2.setText(getResources().getString(R.string.oper_1));
        text3 = (TextView) view.findViewById(R.id.text3);
        text3.setText("");
        
        switchArea1 = (RelativeLayout) view.findViewById(R.id.motor1_switch);
        switchArea2 = (RelativeLayout) view.findViewById(R.id.motor2_switch);

        fArea1 = (RelativeLayout) view.findViewById(R.id.f_img1);
        fArea2 = (RelativeLayout) view.findViewById(R.id.f_img2);
        bArea1 = (RelativeLayout) view.findViewById(R.id.b_img1);
        bArea2 = (RelativeLayout) view.findViewById(R.id.b_img2);

        fTt1 = (TextView) view.findViewById(R.id.f_text1);
        fTt2 = (TextView) view.findViewById(R.id.f_text2);
        bTt1 = (TextView) view.findViewById(R.id.b_text1);
        bTt2 = (TextView) view.findViewById(R.id.b_text2);

        if (!while1Flag) {
            fArea1.setVisibility(View.GONE);
            fTt1.setVisibility(View.GONE);
        }

        // Restores operand 1 from the bean: a variable shows strName1 with the b half selected, a
        // value shows nValue1 as text with the f half selected.
        if(!settingBean.isValue1()){
            fArea1.setBackgroundColor(Color.parseColor(whiteColor));
            bArea1.setBackgroundColor(Color.parseColor(blueColor));
            fTt1.setTextColor(Color.parseColor(grayColor));
            bTt1.setTextColor(Color.parseColor(whiteColor));
            operand1Kind = "variable";
            text1.setText(settingBean.getStrName1());
        }else{
            fArea1.setBackgroundColor(Color.parseColor(blueColor));
            bArea1.setBackgroundColor(Color.parseColor(whiteColor));
            fTt1.setTextColor(Color.parseColor(whiteColor));
            bTt1.setTextColor(Color.parseColor(grayColor));
            operand1Kind = "value";
            text1.setText("" + settingBean.getnValue1());
        }

        // Maps the stored operator index to its label; Apply later maps the label text back to the
        // same index.
        if(settingBean.getnOperator() == 0){
            text2.setText(getResources().getString(R.string.oper_1));
        }else if(settingBean.getnOperator() == 1){
            text2.setText(getResources().getString(R.string.oper_2));
        }else if(settingBean.getnOperator() == 2){
            text2.setText(getResources().getString(R.string.oper_3));
        }else if(settingBean.getnOperator() == 3){
            text2.setText(getResources().getString(R.string.oper_4));
        }else if(settingBean.getnOperator() == 4){
            text2.setText(getResources().getString(R.string.oper_5));
        }else if(settingBean.getnOperator() == 5){
            text2.setText(getResources().getString(R.string.oper_6));
        }else if(settingBean.getnOperator() == 6){
            text2.setText(getResources().getString(R.string.oper_7));
        }

        // Same restore as operand 1, for the second operand shown in text3.
        if(!settingBean.isValue2()){
            fArea2.setBackgroundColor(Color.parseColor(whiteColor));
            bArea2.setBackgroundColor(Color.parseColor(blueColor));
            fTt2.setTextColor(Color.parseColor(grayColor));
            bTt2.setTextColor(Color.parseColor(whiteColor));
            operand2Kind = "variable";
            text3.setText(settingBean.getStrName2());
        }else{
            fArea2.setBackgroundColor(Color.parseColor(blueColor));
            bArea2.setBackgroundColor(Color.parseColor(whiteColor));
            fTt2.setTextColor(Color.parseColor(whiteColor));
            bTt2.setTextColor(Color.parseColor(grayColor));
            operand2Kind = "value";
            text3.setText("" + settingBean.getnValue2());
        }

        switchArea1.setOnClickListener(new RelativeLayout.OnClickListener() {
            public void onClick(View v) {

                // While the operator is oper_1 both operands are locked; setOperator(0) also
                // clears them.
                if(text2.getText().toString().equals(getResources().getString(R.string.oper_1)))
                    return;
                // operand1Kind and operand2Kind hold "value" or "variable". They decide the colours, which
                // child dialog opens, and how Apply stores the operand.
                if(operand1Kind != null && operand1Kind.equals("value")) {
                    fArea1.setBackgroundColor(Color.parseColor(whiteColor));
                    bArea1.setBackgroundColor(Color.parseColor(blueColor));

                    fTt1.setTextColor(Color.parseColor(grayColor));
                    bTt1.setTextColor(Color.parseColor(whiteColor));

                    operand1Kind = "variable";
                    text1.setText("");
                }else{
                    // Value mode for operand 1 is reachable only when while1Flag is set; otherwise
                    // the tap does nothing.
                    if (!while1Flag)
                        return;
                    fArea1.setBackgroundColor(Color.parseColor(blueColor));
                    bArea1.setBackgroundColor(Color.parseColor(whiteColor));

                    fTt1.setTextColor(Color.parseColor(whiteColor));
                    bTt1.setTextColor(Color.parseColor(grayColor));

                    operand1Kind = "value";
                    // Switching to value seeds "0" so Apply always has an integer to parse for
                    // this operand.
                    text1.setText("0");
                }

            }
        });

        switchArea2.setOnClickListener(new RelativeLayout.OnClickListener() {
            public void onClick(View v) {
                if(text2.getText().toString().equals(getResources().getString(R.string.oper_1)))
                    return;

                if(operand2Kind != null && operand2Kind.equals("value")) {

                    fArea2.setBackgroundColor(Color.parseColor(whiteColor));
                    bArea2.setBackgroundColor(Color.parseColor(blueColor));

                    fTt2.setTextColor(Color.parseColor(grayColor));
                    bTt2.setTextColor(Color.parseColor(whiteColor));

                    operand2Kind = "variable";
                    text3.setText("");
                }else{

                    fArea2.setBackgroundColor(Color.parseColor(blueColor));
                    bArea2.setBackgroundColor(Color.parseColor(whiteColor));

                    fTt2.setTextColor(Color.parseColor(whiteColor));
                    bTt2.setTextColor(Color.parseColor(grayColor));

                    operand2Kind = "value";
                    text3.setText("0");
                }
                // Marks operand 2 as changed so Apply's unchanged check cannot skip the save.
                switchtab = false;
            }
        });

        btnCancel = (Button) view.findViewById(R.id.btn_cancel);
        btnDefault = (Button) view.findViewById(R.id.btn_default);
        btnApply = (Button) view.findViewById(R.id.btn_apply);

        area1.setOnClickListener(new RelativeLayout.OnClickListener() {
            public void onClick(View v) {
                if(text2.getText().toString().equals(getResources().getString(R.string.oper_1)))
                    return;
                // The operand's kind decides which editor opens; the tag "while" tells the child
                // dialog which operand it edits, and area3 uses "while2".
                if(operand1Kind != null && operand1Kind.equals("value")) {
                    FragmentTransaction ft2 = getFragmentManager().beginTransaction();
                    // Any earlier instance with the same tag is removed in the same transaction,
                    // so only one editor of that kind is shown.
                    Fragment prev2 = getFragmentManager().findFragmentByTag("VariableValueDialog");
                    if (prev2 != null) {
                        ft2.remove(prev2);
                    }
                    ft2.addToBackStack(null);

                    // Create and show the dialog.
                    DialogFragment newFragment2 = VariableValueDialog.newInstance("while");

                    newFragment2.show(ft2, "VariableValueDialog");
                }else{
                    FragmentTransaction ft2 = getFragmentManager().beginTransaction();
                    Fragment prev2 = getFragmentManager().findFragmentByTag("VariableNameDialog");
                    if (prev2 != null) {
                        ft2.remove(prev2);
                    }
                    ft2.addToBackStack(null);

                    // Create and show the dialog.
                    DialogFragment newFragment2 = VariableNameDialog.newInstance("while");

                    newFragment2.show(ft2, "VariableNameDialog");
                }
            }
        });

        area2.setOnClickListener(new RelativeLayout.OnClickListener() {
            public void onClick(View v) {
                // Unlike the operand areas, the operator area works even while the operator is
                // oper_1, because choosing an operator is what unlocks the operands.
                FragmentTransaction ft = getFragmentManager().beginTransaction();
                Fragment prev = getFragmentManager().findFragmentByTag("WhileOperatorDialog");
                if (prev != null) {
                    ft.remove(prev);
                }
                ft.addToBackStack(null);

                // Create and show the dialog.
                DialogFragment newFragment = WhileOperatorDialog.newInstance(nOper);

                newFragment.show(ft, "WhileOperatorDialog");
            }
        });

        // Same flow as area1 for the second operand, with "while2" as the target tag.
        area3.setOnClickListener(new RelativeLayout.OnClickListener() {
            public void onClick(View v) {
                if(text2.getText().toString().equals(getResources().getString(R.string.oper_1)))
                    return;

                if(operand2Kind != null && operand2Kind.equals("value")) {
                    FragmentTransaction ft2 = getFragmentManager().beginTransaction();
                    Fragment prev2 = getFragmentManager().findFragmentByTag("VariableValueDialog");
                    if (prev2 != null) {
                        ft2.remove(prev2);
                    }
                    ft2.addToBackStack(null);

                    // Create and show the dialog.
                    DialogFragment newFragment2 = VariableValueDialog.newInstance("while2");

                    newFragment2.show(ft2, "VariableValueDialog");
                }else{
                    FragmentTransaction ft2 = getFragmentManager().beginTransaction();
                    Fragment prev2 = getFragmentManager().findFragmentByTag("VariableNameDialog");
                    if (prev2 != null) {
                        ft2.remove(prev2);
                    }
                    ft2.addToBackStack(null);

                    // Create and show the dialog.
                    DialogFragment newFragment2 = VariableNameDialog.newInstance("while2");

                    newFragment2.show(ft2, "VariableNameDialog");
                }
            }
        });

        btnCancel.setOnClickListener(new Button.OnClickListener() {
            public void onClick(View v) {
                // Closes without touching the bean, so any widget edits are discarded.
                dismiss();
            }
        });

        // Resets only the widgets and nOper to an empty oper_1 condition; the bean changes only if
        // Apply is then pressed.
        btnDefault.setOnClickListener(new Button.OnClickListener() {
            public void onClick(View v) {
                fArea1.setBackgroundColor(Color.parseColor(whiteColor));
                bArea1.setBackgroundColor(Color.parseColor(blueColor));

                fTt1.setTextColor(Color.parseColor(grayColor));
                bTt1.setTextColor(Color.parseColor(whiteColor));

                operand1Kind = "variable";
                text1.setText("");

                text2.setText(getResources().getString(R.string.oper_1));
                nOper = 0;

                fArea2.setBackgroundColor(Color.parseColor(whiteColor));
                bArea2.setBackgroundColor(Color.parseColor(blueColor));

                fTt2.setTextColor(Color.parseColor(grayColor));
                bTt2.setTextColor(Color.parseColor(whiteColor));

                operand2Kind = "variable";
                text3.setText("");
            }
        });

        btnApply.setOnClickListener(new RelativeLayout.OnClickListener() {
            public void onClick(View v) {

                String variable2 = "";
                String sign = "";
                boolean equals = false;
                int num = 0;
                // A value operand must hold an integer, optionally with a leading "+". For "+12",
                // sign is "+" and num is 12; for "-5", sign is "-" and num is -5. equals then
                // records whether it matches the stored nValue2.
                if(operand2Kind != null && operand2Kind.equals("value")) {
                    variable2 = text3.getText().toString();

                    sign = variable2.substring(0, 1);
                    String str2 = variable2.replace("+", "");
                    num = Integer.parseInt(str2);

                    equals = settingBean.getnValue2() == num;
                }else if(operand2Kind != null && operand2Kind.equals("variable")) {
                    equals = settingBean.getStrName2().equals(text3.getText().toString());
                }


                // Turns the operator label back into its index; a label matching none of the seven
                // strings gives 0.
                int operator = 0;
                if(text2.getText().toString().equals(getResources().getString(R.string.oper_1))){
                    operator = 0;
                }else if(text2.getText().toString().equals(getResources().getString(R.string.oper_2))){
                    operator = 1;
                }else if(text2.getText().toString().equals(getResources().getString(R.string.oper_3))){
                    operator = 2;
                }else if(text2.getText().toString().equals(getResources().getString(R.string.oper_4))){
                    operator = 3;
                }else if(text2.getText().toString().equals(getResources().getString(R.string.oper_5))){
                    operator = 4;
                }else if(text2.getText().toString().equals(getResources().getString(R.string.oper_6))){
                    operator = 5;
                }else if(text2.getText().toString().equals(getResources().getString(R.string.oper_7))){
                    operator = 6;
                }

                // Saving is skipped only if operand 2 was not toggled, text1 equals strName1,
                // operand 2 matches, and the operator index is the same. The first operand is
                // compared only by name, even when it is in value mode.
                if(switchtab && settingBean.getStrName1().equals(text1.getText().toString()) && equals && operator == settingBean.getnOperator()){
                }else{
                    // Parses the value text, dropping a leading "+": "+7" stores 7 and "-3" stores
                    // -3. A variable stores text1 as the name.
                    if(operand1Kind != null && operand1Kind.equals("value")) {
                        settingBean.setValue1(true);
                        String str = text1.getText().toString();
                        String str2 = str.substring(0, 1);
                        if(str2.equals("+")){
                            String str3 = str.replace("+", "");
                            settingBean.setnValue1(Integer.parseInt(str3));
                        }else{
                            settingBean.setnValue1(Integer.parseInt(str));
                        }
                    }else{
                        settingBean.setValue1(false);
                        settingBean.setStrName1(text1.getText().toString());
                    }

                    // If the label matches none of the seven strings, the bean's operator is left
                    // as it was.
                    if(text2.getText().toString().equals(getResources().getString(R.string.oper_1))){
                        settingBean.setnOperator(0);
                    }else if(text2.getText().toString().equals(getResources().getString(R.string.oper_2))){
                        settingBean.setnOperator(1);
                    }else if(text2.getText().toString().equals(getResources().getString(R.string.oper_3))){
                        settingBean.setnOperator(2);
                    }else if(text2.getText().toString().equals(getResources().getString(R.string.oper_4))){
                        settingBean.setnOperator(3);
                    }else if(text2.getText().toString().equals(getResources().getString(R.string.oper_5))){
                        settingBean.setnOperator(4);
                    }else if(text2.getText().toString().equals(getResources().getString(R.string.oper_6))){
                        settingBean.setnOperator(5);
                    }else if(text2.getText().toString().equals(getResources().getString(R.string.oper_7))){
                        settingBean.setnOperator(6);
                    }

                    // Reuses num parsed above when the text began with "+"; otherwise parses the
                    // full text, so "-5" stores -5.
                    if(operand2Kind != null && operand2Kind.equals("value")) {
                        settingBean.setValue2(true);
                        if(sign.equals("+")){
                            settingBean.setnValue2(num);
                        }else{
                            settingBean.setnValue2(Integer.parseInt(variable2));
                        }
                    }else{
                        settingBean.setValue2(false);
                        settingBean.setStrName2(text3.getText().toString());
                    }
                    // Re-arms the unchanged check for the next Apply.
                    switchtab = true;

                    // Hands the edited bean to the main activity together with position.
                    MainActivity.mMainActivity.SettingDialogCallBack(position, settingBean);
                }
                // Closes the dialog whether or not the bean was saved.
                dismiss();
            }
        });

        return view;
    }

    @Override
    public void onDestroyView() {
        // Clears the static handle only if it still points here, so a newer dialog's handle is not
        // wiped when an older view is torn down.
        if (whileDialog == this) {
            whileDialog = null;
        }
        super.onDestroyView();
    }

    /**
     * Stores the index and updates the label. Index 0 also resets both operands to empty
     * variables, matching the lock that the operand listeners apply under oper_1. An index above 6
     * changes only nOper.
     */
    public void setOperator(int pos) {
        nOper = pos;

        if (pos == 0) {
            text2.setText(getResources().getString(R.string.oper_1));

            fArea1.setBackgroundColor(Color.parseColor(whiteColor));
            bArea1.setBackgroundColor(Color.parseColor(blueColor));

            fTt1.setTextColor(Color.parseColor(grayColor));
            bTt1.setTextColor(Color.parseColor(whiteColor));

            operand1Kind = "variable";
            text1.setText("");

            fArea2.setBackgroundColor(Color.parseColor(whiteColor));
            bArea2.setBackgroundColor(Color.parseColor(blueColor));

            fTt2.setTextColor(Color.parseColor(grayColor));
            bTt2.setTextColor(Color.parseColor(whiteColor));

            operand2Kind = "variable";
            text3.setText("");
        } else if (pos == 1) {
            text2.setText(getResources().getString(R.string.oper_2));
        } else if (pos == 2) {
            text2.setText(getResources().getString(R.string.oper_3));
        } else if (pos == 3) {
            text2.setText(getResources().getString(R.string.oper_4));
        } else if (pos == 4) {
            text2.setText(getResources().getString(R.string.oper_5));
        } else if (pos == 5) {
            text2.setText(getResources().getString(R.string.oper_6));
        } else if (pos == 6) {
            text2.setText(getResources().getString(R.string.oper_7));
        }
    }

    /**
     * Writes the first operand's text; Apply parses it as an integer when operand1Kind is "value".
     */
    public void setVariableValue(String variable) {
        text1.setText(variable);
    }
    /**
     * Writes the second operand's text. Apply parses it when operand2Kind is "value".
     */
    public void setVariableValue2(String variable) {
        text3.setText(variable);
    }
}
