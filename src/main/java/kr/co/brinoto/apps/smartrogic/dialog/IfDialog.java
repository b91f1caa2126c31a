/*
 * Edits one "if" condition stored in a SettingBean, either as a port check or as a comparison of
 * two operands with an operator, inside a title-less dialog. onCreateView reads the bean from the
 * fragment arguments, paints the tabs and labels from it, and wires click handlers that switch
 * modes, toggle each operand between value and variable, and open child picker dialogs. The
 * pickers' results come back through the public setters, which write into the labels; the setters
 * need the view to exist, and the public static ifDialog field holds this instance only while its
 * view does. On Apply the labels are parsed back into numbers and compared with the bean. When
 * something changed, the bean is updated and passed to
 * MainActivity.mMainActivity.SettingDialogCallBack before the dialog closes.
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

public class IfDialog extends DialogFragment {

    /**
     * The selected tab or toggle gets a blue background and white text; the unselected one gets a
     * white background and gray text.
     */
    String whiteColor = "#FFFFFF";
    String blueColor = "#569BDA";
    String grayColor = "#828282";

    RelativeLayout area1, area2, area3;
    RelativeLayout compareArea, portcheckArea;
    RelativeLayout fArea1, fArea2, bArea1, bArea2;
    RelativeLayout switchArea1, switchArea2;
    TextView dialogTitle;
    TextView fTt1, fTt2, bTt1, bTt2;
    TextView portTv, compareTv;
    /**
     * Set in onCreateView and cleared in onDestroyView, so it is non-null only while this dialog's
     * view exists.
     */
    public static IfDialog ifDialog;
    Button btnCancel, btnDefault, btnApply;
    TextView text1, text2, text3, portLabel;

    SettingBean settingBean;
    int position, type;
    /**
     * Either "PortCheck" or "Compare"; it decides which branch Apply runs.
     */
    String bigSw = "PortCheck";
    /**
     * Either "value" or "variable"; it decides which picker area1 opens and how Apply reads text1.
     */
    String operand1Kind = "value";
    String operand2Kind = "value";
    /**
     * Passed to IfPortCheckDialog so the port picker opens with the current port selected.
     */
    int nPort = 1;
    /**
     * Passed to IfOperatorDialog so the operator picker opens on the current operator.
     */
    int nOper = 0;
    /**
     * While true, Apply in port mode closes without writing when the port is unchanged; the port
     * tab and Default clear it so the next Apply always writes.
     */
    boolean protflag = true;
    /**
     * Plays the same role for compare mode; the operand 2 toggle clears it so Apply writes even if
     * the texts match the bean.
     */
    boolean switchtab = true;

    /**
     * While false, operand 1's value toggle is hidden and cannot be chosen, so operand 1 stays a
     * variable name in compare mode.
     */
    private boolean if1Flag = false;

    /**
     * Create the dialog through this method: onCreateView reads the "Setting" argument without a
     * null check.
     */
    public static IfDialog newInstance(SettingBean settingBean){
        IfDialog fragment = new IfDialog();
        Bundle bundle = new Bundle();
        bundle.putSerializable("Setting", settingBean);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_if, container, false);
        // requestFeature has to run before the dialog's content is set, which has not happened yet
        // inside onCreateView.
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        // A transparent window background lets the layout's own background show instead of the
        // default dialog frame.
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        settingBean = (SettingBean) getArguments().getSerializable("Setting");
        // These seed the picker arguments from the bean, so a picker opened before any change
        // starts on the stored value.
        nPort = settingBean.getnPort();
        nOper = settingBean.getnOperator();

        ifDialog = this;
        dialogTitle = (TextView) view.findViewById(R.id.alert_title);
        area1 = (RelativeLayout) view.findViewById(R.id.area1);
        area2 = (RelativeLayout) view.findViewById(R.id.area2);
        area3 = (RelativeLayout) view.findViewById(R.id.area3);
        // The operator and second-operand areas stay hidden until the mode is known; compare mode
        // shows them again below.
        area2.setVisibility(View.INVISIBLE);
        area3.setVisibility(View.INVISIBLE);

        text1 = (TextView) view.findViewById(R.id.text1);
        text1.setText("port1");
        text2 = (TextView) view.findViewById(R.id.text2);
        text2.setText(getResources().getString(R.string.oper_2));
        text3 = (TextView) view.findViewById(R.id.text3);
        text3.setText("0");

        portcheckArea = (RelativeLayout) view.findViewById(R.id.f_img1_b);
        compareArea = (RelativeLayout) view.findViewById(R.id.b_img1_b);
        portTv = (TextView) view.findViewById(R.id.f_text1_b);
        portLabel = (TextView) view.findViewById(R.id.portcheck_tv);
        portLabel.setVisibility(View.VISIBLE);
        compareTv = (TextView) view.findViewById(R.id.b_text1_b);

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

        // Hides operand 1's value option while if1Flag is false, matching the early return in
        // switchArea1's handler.
        if (if1Flag == false) {
            fArea1.setVisibility(View.GONE);
            fTt1.setVisibility(View.GONE);
        }

        // The saved mode is restored here. In port mode the label is "port" plus the number, for
        // example nPort 3 gives "port3", which Apply later parses back to 3.
        if(!settingBean.isCompare()){

            compareArea.setBackgroundColor(Color.parseColor(whiteColor));
            portcheckArea.setBackgroundColor(Color.parseColor(blueColor));
            compareTv.setTextColor(Color.parseColor(grayColor));
            portTv.setTextColor(Color.parseColor(whiteColor));
            bigSw = "PortCheck";
            area2.setVisibility(View.INVISIBLE);
            area3.setVisibility(View.INVISIBLE);
            switchArea1.setVisibility(View.INVISIBLE);
            text1.setText("port"+settingBean.getnPort());
            portLabel.setVisibility(View.VISIBLE);
        } else {
            compareArea.setBackgroundColor(Color.parseColor(blueColor));
            portcheckArea.setBackgroundColor(Color.parseColor(whiteColor));
            compareTv.setTextColor(Color.parseColor(whiteColor));
            portTv.setTextColor(Color.parseColor(grayColor));
            bigSw = "Compare";
            area2.setVisibility(View.VISIBLE);
            area3.setVisibility(View.VISIBLE);
            switchArea1.setVisibility(View.VISIBLE);
            portLabel.setVisibility(View.INVISIBLE);
            // Restores operand 1 as either a number or a variable name, with matching toggle
            // colors, so Apply sees the same kind that was saved.
            if(settingBean.isValue1()){
                fArea1.setBackgroundColor(Color.parseColor(blueColor));
                bArea1.setBackgroundColor(Color.parseColor(whiteColor));
                fTt1.setTextColor(Color.parseColor(whiteColor));
                bTt1.setTextColor(Color.parseColor(grayColor));
                operand1Kind = "value";
                text1.setText(""+settingBean.getnValue1());
            } else {
                fArea1.setBackgroundColor(Color.parseColor(whiteColor));
                bArea1.setBackgroundColor(Color.parseColor(blueColor));
                fTt1.setTextColor(Color.parseColor(grayColor));
                bTt1.setTextColor(Color.parseColor(whiteColor));
                operand1Kind = "variable";
                text1.setText(settingBean.getStrName1());
            }

            // Operator indices 0 to 5 map to labels oper_2 to oper_7. Any other index leaves the
            // oper_2 label set earlier in this method.
            if(settingBean.getnOperator() ==0)
                text2.setText(getResources().getString(R.string.oper_2));
            else if(settingBean.getnOperator() ==1)
                text2.setText(getResources().getString(R.string.oper_3));
            else if(settingBean.getnOperator() ==2)
                text2.setText(getResources().getString(R.string.oper_4));
            else if(settingBean.getnOperator() ==3)
                text2.setText(getResources().getString(R.string.oper_5));
            else if(settingBean.getnOperator() ==4)
                text2.setText(getResources().getString(R.string.oper_6));
            else if(settingBean.getnOperator() ==5)
                text2.setText(getResources().getString(R.string.oper_7));

            // Operand 2 is restored the same way. A value is shown through string concatenation,
            // so a negative number appears with its "-" sign.
            if(settingBean.isValue2()){
                fArea2.setBackgroundColor(Color.parseColor(blueColor));
                bArea2.setBackgroundColor(Color.parseColor(whiteColor));
                fTt2.setTextColor(Color.parseColor(whiteColor));
                bTt2.setTextColor(Color.parseColor(grayColor));
                operand2Kind = "value";
                text3.setText(""+settingBean.getnValue2());
            } else {
                fArea2.setBackgroundColor(Color.parseColor(whiteColor));
                bArea2.setBackgroundColor(Color.parseColor(blueColor));
                fTt2.setTextColor(Color.parseColor(grayColor));
                bTt2.setTextColor(Color.parseColor(whiteColor));
                operand2Kind = "variable";
                text3.setText(settingBean.getStrName2());
            }
        }

        // Choosing the port tab always restarts from port 1 rather than the bean's port.
        portcheckArea.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {

                compareArea.setBackgroundColor(Color.parseColor(whiteColor));
                portcheckArea.setBackgroundColor(Color.parseColor(blueColor));
                compareTv.setTextColor(Color.parseColor(grayColor));
                portTv.setTextColor(Color.parseColor(whiteColor));
                bigSw = "PortCheck";
                area2.setVisibility(View.INVISIBLE);
                area3.setVisibility(View.INVISIBLE);
                switchArea1.setVisibility(View.INVISIBLE);
                // Switching to port check shows port 1; the bean gets it only on Apply.
                text1.setText("port1");
                nPort = 1;
                portLabel.setVisibility(View.VISIBLE);
                protflag =false;
            }
        });

        // Choosing the compare tab resets both operands to empty variables and the label to
        // oper_2. nOper keeps its old value, so the operator picker still opens on the earlier
        // choice.
        compareArea.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {

                compareArea.setBackgroundColor(Color.parseColor(blueColor));
                portcheckArea.setBackgroundColor(Color.parseColor(whiteColor));
                compareTv.setTextColor(Color.parseColor(whiteColor));
                portTv.setTextColor(Color.parseColor(grayColor));
                bigSw = "Compare";
                area2.setVisibility(View.VISIBLE);
                area3.setVisibility(View.VISIBLE);
                switchArea1.setVisibility(View.VISIBLE);
                portLabel.setVisibility(View.INVISIBLE);
                text2.setText(getResources().getString(R.string.oper_2));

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
            }
        });

        // Toggles operand 1 between value and variable. The label is cleared, or set to "0", so a
        // stale text of the other kind never reaches Apply.
        switchArea1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                if(operand1Kind != null && operand1Kind.equals("value")) {
                    fArea1.setBackgroundColor(Color.parseColor(whiteColor));
                    bArea1.setBackgroundColor(Color.parseColor(blueColor));
                    fTt1.setTextColor(Color.parseColor(grayColor));
                    bTt1.setTextColor(Color.parseColor(whiteColor));
                    operand1Kind = "variable";
                    text1.setText("");
                } else {
                    // Operand 1 can switch from variable back to value only when if1Flag is true.
                    if (if1Flag == false) return;
                    fArea1.setBackgroundColor(Color.parseColor(blueColor));
                    bArea1.setBackgroundColor(Color.parseColor(whiteColor));
                    fTt1.setTextColor(Color.parseColor(whiteColor));
                    bTt1.setTextColor(Color.parseColor(grayColor));
                    operand1Kind = "value";
                    text1.setText("0");
                }
            }
        });

        // Toggles operand 2 the same way, and with no flag check. A value starts at "0", so Apply
        // can parse it right away.
        switchArea2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                if(operand2Kind != null && operand2Kind.equals("value")) {
                    fArea2.setBackgroundColor(Color.parseColor(whiteColor));
                    bArea2.setBackgroundColor(Color.parseColor(blueColor));
                    fTt2.setTextColor(Color.parseColor(grayColor));
                    bTt2.setTextColor(Color.parseColor(whiteColor));
                    operand2Kind = "variable";
                    text3.setText("");
                } else {
                    fArea2.setBackgroundColor(Color.parseColor(blueColor));
                    bArea2.setBackgroundColor(Color.parseColor(whiteColor));
                    fTt2.setTextColor(Color.parseColor(whiteColor));
                    bTt2.setTextColor(Color.parseColor(grayColor));
                    operand2Kind = "value";
                    text3.setText("0");
                }
                // Clearing switchtab makes the next Apply skip its unchanged check and always
                // write the bean.
                switchtab = false;
            }
        });

        btnCancel = (Button) view.findViewById(R.id.btn_cancel);
        btnDefault = (Button) view.findViewById(R.id.btn_default);
        btnApply = (Button) view.findViewById(R.id.btn_apply);

        // Opens the picker that fits operand 1: the port picker while the port label is visible
        // (port mode), otherwise the number or name picker, each created with the key "if".
        area1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                FragmentTransaction ft;
                DialogFragment dialog = null;
                String name = "";
                // isShown is true only if the label and all its ancestors are visible, so it
                // tracks the port/compare mode set by the tab handlers.
                if (portLabel.isShown()){
                    ft = getFragmentManager().beginTransaction();
                    // Any earlier fragment with the same tag is removed in the same transaction,
                    // so at most one copy of that picker is showing.
                    Fragment prev = getFragmentManager().findFragmentByTag(name = "IfPortCheckDialog");
                    if (prev != null) {
                        ft.remove(prev);
                    }
                    // Adding the transaction to the back stack lets the back button close the
                    // picker and return to this dialog.
                    ft.addToBackStack(null);
                    dialog = IfPortCheckDialog.newInstance("if", nPort);
                } else {
                    if (operand1Kind != null && operand1Kind.equals("value")) {
                        ft = getFragmentManager().beginTransaction();
                        Fragment prev = getFragmentManager().findFragmentByTag(name = "VariableValueDialog");
                        if (prev != null) {
                            ft.remove(prev);
                        }
                        ft.addToBackStack(null);
                        dialog = VariableValueDialog.newInstance("if");
                    } else {
                        ft = getFragmentManager().beginTransaction();
                        Fragment prev = getFragmentManager().findFragmentByTag(name = "VariableNameDialog");
                        if (prev != null) {
                            ft.remove(prev);
                        }
                        ft.addToBackStack(null);
                        dialog = VariableNameDialog.newInstance("if");
                    }
                }

                // Every branch above assigns dialog and ft. show commits the transaction under the
                // chosen tag.
                dialog.show(ft,name);
            }
        });

        area2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // Opens the operator picker, removing any earlier one with the same tag first.
                FragmentTransaction ft = getFragmentManager().beginTransaction();
                Fragment prev = getFragmentManager().findFragmentByTag("IfOperatorDialog");
                if (prev != null) {
                    ft.remove(prev);
                }
                ft.addToBackStack(null);

                IfOperatorDialog dialog = IfOperatorDialog.newInstance(nOper);
                dialog.show(ft, "IfOperatorDialog");
            }
        });

        // Works like area1 but only for operand 2. The "if2" key tells the picker apart from
        // operand 1's "if".
        area3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                FragmentTransaction ft;
                DialogFragment dialog = null;
                String name = "";

                if (operand2Kind != null && operand2Kind.equals("value")) {
                    ft = getFragmentManager().beginTransaction();
                    Fragment prev = getFragmentManager().findFragmentByTag(name = "VariableValueDialog");
                    if (prev != null) {
                        ft.remove(prev);
                    }
                    ft.addToBackStack(null);
                    dialog = VariableValueDialog.newInstance("if2");
                } else {
                    ft = getFragmentManager().beginTransaction();
                    Fragment prev = getFragmentManager().findFragmentByTag(name = "VariableNameDialog");
                    if (prev != null) {
                        ft.remove(prev);
                    }
                    ft.addToBackStack(null);
                    dialog = VariableNameDialog.newInstance("if2");
                }
                dialog.show(ft,name);

            }
        });

        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // Close the dialog and return back to the parent activity
                dismiss();
            }
        });

        // Default moves the dialog to port check on port 1 with operator index 0. The bean changes
        // only if Apply is pressed afterwards.
        btnDefault.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                compareArea.setBackgroundColor(Color.parseColor(whiteColor));
                portcheckArea.setBackgroundColor(Color.parseColor(blueColor));
                compareTv.setTextColor(Color.parseColor(grayColor));
                portTv.setTextColor(Color.parseColor(whiteColor));
                bigSw = "PortCheck";
                area2.setVisibility(View.INVISIBLE);
                area3.setVisibility(View.INVISIBLE);
                switchArea1.setVisibility(View.INVISIBLE);

                text1.setText("port1");
                portLabel.setVisibility(View.VISIBLE);
                nOper = 0;
                nPort = 1;
                // Clearing protflag makes the following Apply write port 1 even when the bean
                // already holds it.
                protflag =false;
            }
        });

        btnApply.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Apply reads everything back from the labels, not from the fields, so the text
                // set by the pickers decides what is saved.
                if(bigSw.equals("PortCheck")){
                    settingBean.setCompare(false);

                    // Maps "port1" to "port7" back to 1 to 7. Any other label leaves port at 1 for
                    // the comparison below.
                    int port = 1;
                    if (text1.getText().toString().equals("port1")) port = 1;
                    else if (text1.getText().toString().equals("port2")) port = 2;
                    else if (text1.getText().toString().equals("port3")) port = 3;
                    else if (text1.getText().toString().equals("port4")) port = 4;
                    else if (text1.getText().toString().equals("port5")) port = 5;
                    else if (text1.getText().toString().equals("port6")) port = 6;
                    else if (text1.getText().toString().equals("port7")) port = 7;

                    // Example: the bean holds port 2, the label reads "port2" and protflag is
                    // true, so the dialog closes without a callback.
                    if (port == settingBean.getnPort() && protflag){
                        dismiss();
                        return;
                    }

                    // Only a recognized "portN" label updates the bean; any other text leaves the
                    // bean's port as it was.
                    if (text1.getText().toString().equals("port1")) settingBean.setnPort(1);
                    else if (text1.getText().toString().equals("port2")) settingBean.setnPort(2);
                    else if (text1.getText().toString().equals("port3")) settingBean.setnPort(3);
                    else if (text1.getText().toString().equals("port4")) settingBean.setnPort(4);
                    else if (text1.getText().toString().equals("port5")) settingBean.setnPort(5);
                    else if (text1.getText().toString().equals("port6")) settingBean.setnPort(6);
                    else if (text1.getText().toString().equals("port7")) settingBean.setnPort(7);
                    // Re-arms the unchanged check for the next use of this dialog.
                    protflag = true;
                } else {
                    // The compare flag is set on the bean before the unchanged check, so it is set
                    // even when the dialog then closes without a callback.
                    settingBean.setCompare(true);
                    String strTmp1="", strTmp2="";
                    String sign="+";
                    boolean findflag = false;
                    // text3 must hold an integer, with or without a leading sign. Its first
                    // character becomes sign and every "+" is removed, so "+5" gives strTmp2 "5"
                    // and "-3" stays "-3"; both are compared with nValue2.
                    if(operand2Kind != null && operand2Kind.equals("value")){
                        strTmp1 = text3.getText().toString();
                        sign = strTmp1.substring(0,1);
                        strTmp2 = strTmp1.replace("+","");
                        if(settingBean.getnValue2() == Integer.parseInt(strTmp2)){
                            findflag = true;
                        }
                    } else if(operand2Kind != null && operand2Kind.equals("variable")){
                        if(settingBean.getStrName2().equals(text3.getText().toString())){
                            findflag = true;
                        }
                    }

                    // Maps the operator label back to its index 0 to 5; unknown text counts as 0
                    // for the comparison only.
                    int temp =0;
                    if(text2.getText().toString().equals(getResources().getString(R.string.oper_2))) temp = 0;
                    else if(text2.getText().toString().equals(getResources().getString(R.string.oper_3))) temp = 1;
                    else if(text2.getText().toString().equals(getResources().getString(R.string.oper_4))) temp = 2;
                    else if(text2.getText().toString().equals(getResources().getString(R.string.oper_5))) temp = 3;
                    else if(text2.getText().toString().equals(getResources().getString(R.string.oper_6))) temp = 4;
                    else if(text2.getText().toString().equals(getResources().getString(R.string.oper_7))) temp = 5;
                    else temp = 0;

                    // Operand 1 is compared only with the stored name, whatever its kind. If
                    // nothing differs and switchtab is still true, the dialog closes without a
                    // callback.
                    if(settingBean.getStrName1().equals(text1.getText().toString()) && findflag && temp == settingBean.getnOperator() && switchtab){
                        dismiss();
                        return;
                    }

                    // A leading "+" is stripped before parsing, so "+12" stores 12 and "-4" is
                    // parsed as it stands. Text that is not an integer makes parseInt throw
                    // NumberFormatException.
                    if(operand1Kind != null && operand1Kind.equals("value")){
                        settingBean.setValue1(true);
                        String strValue1 = text1.getText().toString();
                        if(strValue1.substring(0,1).equals("+")) {
                            settingBean.setnValue1(Integer.parseInt(strValue1.replace("+", "")));
                        } else{
                            settingBean.setnValue1(Integer.parseInt(strValue1));
                        }
                    } else {
                        settingBean.setValue1(false);
                        settingBean.setStrName1(text1.getText().toString());
                    }

                    // Unlike the comparison above, an unknown label here leaves the bean's
                    // operator unchanged.
                    if(text2.getText().toString().equals(getResources().getString(R.string.oper_2))) settingBean.setnOperator(0);
                    else if(text2.getText().toString().equals(getResources().getString(R.string.oper_3))) settingBean.setnOperator(1);
                    else if(text2.getText().toString().equals(getResources().getString(R.string.oper_4))) settingBean.setnOperator(2);
                    else if(text2.getText().toString().equals(getResources().getString(R.string.oper_5))) settingBean.setnOperator(3);
                    else if(text2.getText().toString().equals(getResources().getString(R.string.oper_6))) settingBean.setnOperator(4);
                    else if(text2.getText().toString().equals(getResources().getString(R.string.oper_7))) settingBean.setnOperator(5);

                    // Reuses the strings split off before the check: "+7" stores 7 from strTmp2,
                    // and "-7" stores -7 from strTmp1.
                    if(operand2Kind != null && operand2Kind.equals("value")){
                        settingBean.setValue2(true);
                        if(sign.equals("+")) {
                            settingBean.setnValue2(Integer.parseInt(strTmp2));
                        } else{
                            settingBean.setnValue2(Integer.parseInt(strTmp1));
                        }
                    } else {
                        settingBean.setValue2(false);
                        settingBean.setStrName2(text3.getText().toString());
                    }
                    // Re-arms the compare unchanged check after a write.
                    switchtab = true;
                }
                // Close the dialog and return back to the parent activity
                MainActivity.mMainActivity.SettingDialogCallBack(position, settingBean);
                // Only changed settings reach the callback above; both unchanged checks return
                // before it.
                dismiss();
            }
        });

        return view;
    }

    @Override
    public void onDestroyView() {
        // The static field is cleared only if it still points here, so a newer dialog that has
        // already replaced it keeps its reference.
        if (ifDialog == this) {
            ifDialog = null;
        }
        super.onDestroyView();
    }

    /**
     * Stores the index for the next picker launch and updates the label, which is what Apply
     * reads. An index outside 0 to 5 updates the field but leaves the label unchanged.
     */
    public void setOperator(int nOper) {
        this.nOper = nOper;

        if(nOper == 0)
            text2.setText(getResources().getString(R.string.oper_2));
        else if(nOper == 1)
            text2.setText(getResources().getString(R.string.oper_3));
        else if(nOper == 2)
            text2.setText(getResources().getString(R.string.oper_4));
        else if(nOper == 3)
            text2.setText(getResources().getString(R.string.oper_5));
        else if(nOper == 4)
            text2.setText(getResources().getString(R.string.oper_6));
        else if(nOper == 5)
            text2.setText(getResources().getString(R.string.oper_7));
    }

    public void setPort(int nPort) {
        // The label has to be "port1" to "port7" for Apply to recognize it; other numbers leave
        // Apply's port at 1 and the bean's port unchanged.
        text1.setText("port" + nPort);
        this.nPort = nPort;
    }

    /**
     * Writes operand 1's text. If operand1Kind is "value" when Apply runs, this text must parse as an
     * int.
     */
    public void setVariableValue(String title) {
        // Needs onCreateView to have run, since it writes straight into the label that Apply
        // parses.
        text1.setText(title);
    }

    /**
     * Writes operand 2's text. The same parsing rule applies through operand2Kind.
     */
    public void setVariableValue2(String title) {
        text3.setText(title);
    }
}
