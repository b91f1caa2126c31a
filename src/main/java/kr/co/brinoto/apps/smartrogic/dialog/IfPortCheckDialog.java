/*
 * Picks one of seven ports in a dialog with no title and a transparent background, then reports
 * the choice to whichever dialog the flag names. newInstance stores the flag and the starting port
 * in the arguments bundle. onCreateView reads them back, checks the matching box, and wires each
 * box so that one stays checked while nPort tracks it. Apply matches the flag against a chain of
 * string comparisons and calls setPort on that parent's static instance, subtracting one for
 * "dotMatrix", then closes the dialog. DotMatrixPortDialog reuses all of this and only supplies
 * its own newInstance with the flag fixed.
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
 * Port picker shared by the sensor, If and dot matrix dialogs: seven check boxes act as one radio
 * group for ports 1 to 7. Apply hands the port number (the dot matrix its index) to the parent
 * that the flag names.
 */
public class IfPortCheckDialog extends DialogFragment {

    /**
     * Looked up from the inflated view after the boxes. Cancel, Default and Apply are wired to
     * them below.
     */
    Button btnCancel, btnDefault, btnApply;

    /**
     * checkBoxN stands for port N, so checkBox1 is port 1 and checkBox7 is port 7.
     */
    CheckBox checkBox1, checkBox2, checkBox3, checkBox4, checkBox5, checkBox6, checkBox7;

    /**
     * The routing key for Apply. The comparison is exact and case-sensitive, so "IRrc5" matches
     * but "irrc5" matches nothing and only closes the dialog.
     */
    String flag;

    /**
     * Selected port, 1 to 7. A value outside that range leaves every box unchecked and is passed
     * on unchanged until a box or Default is clicked.
     */
    int nPort = 1;

    /**
     * Static and package-private. A subclass declares its own newInstance, which hides this one.
     * Example: newInstance("tilt", 3) opens with checkBox3 checked, and Apply calls
     * TiltsensorDialog's setPort with whichever port is chosen then.
     */
    static IfPortCheckDialog newInstance(String flag, int nPort) {
        IfPortCheckDialog f = new IfPortCheckDialog();
        Bundle args = new Bundle();
        args.putString("flag", flag);
        args.putInt("nPort", nPort);
        f.setArguments(args);
        return f;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // dialog_if_port_check must contain check1 to check7 and the three button IDs, or the
        // lookups below return null and the calls on them throw.
        View view = inflater.inflate(R.layout.dialog_if_port_check, container, false);

        // requestFeature must come before the dialog gets its content view, which happens after
        // onCreateView returns, so the call is in time.
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        // If "flag" is absent, getString returns null and Apply reaches no parent.
        flag = getArguments().getString("flag");
        // If "nPort" is absent, getInt returns 0. No box is then checked, and Apply would send 0
        // (or -1 for "dotMatrix") unless a box or Default is clicked first.
        nPort = getArguments().getInt("nPort");

        checkBox1 = (CheckBox) view.findViewById(R.id.check1);
        checkBox2 = (CheckBox) view.findViewById(R.id.check2);
        checkBox3 = (CheckBox) view.findViewById(R.id.check3);
        checkBox4 = (CheckBox) view.findViewById(R.id.check4);
        checkBox5 = (CheckBox) view.findViewById(R.id.check5);
        checkBox6 = (CheckBox) view.findViewById(R.id.check6);
        checkBox7 = (CheckBox) view.findViewById(R.id.check7);

        // The box of the incoming port starts checked.
        if (nPort == 1) {
            // Example: an incoming nPort of 5 checks only checkBox5.
            checkBox1.setChecked(true);
        } else if (nPort == 2) {
            checkBox2.setChecked(true);
        } else if (nPort == 3) {
            checkBox3.setChecked(true);
        } else if (nPort == 4) {
            checkBox4.setChecked(true);
        } else if (nPort == 5) {
            checkBox5.setChecked(true);
        } else if (nPort == 6) {
            checkBox6.setChecked(true);
        } else if (nPort == 7) {
            checkBox7.setChecked(true);
        }

        // A click has already toggled the box, so it is forced back to checked and the others are
        // cleared. Clicking the checked box therefore never leaves the group empty.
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
                // This assignment is what Apply forwards. The checked state of a box is never read
                // back.
                nPort = 1;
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
                nPort = 2;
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
                nPort = 3;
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
                nPort = 4;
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
                nPort = 5;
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
                nPort = 6;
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
                nPort = 7;
            }
        });

        // These buttons come from the same inflated view as the boxes.
        btnCancel = (Button) view.findViewById(R.id.btn_cancel);
        btnDefault = (Button) view.findViewById(R.id.btn_default);
        btnApply = (Button) view.findViewById(R.id.btn_apply);

        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closes without calling any parent, so that dialog keeps its earlier port.
                dismiss();
            }
        });

        // Changes only the selection, to port 1. Nothing is sent until Apply.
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
                nPort = 1;
            }
        });

        btnApply.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each parent is reached through its static instance field, which is set while
                // that dialog is open. A null or unknown flag just closes this dialog.
                if (flag != null && flag.equals("if")) {
                    // Ports 1 to 7 go through unchanged. For example, choosing checkBox4 calls
                    // IfDialog's setPort(4).
                    IfDialog.ifDialog.setPort(nPort);
                } else if (flag != null && flag.equals("color")) {
                    // With this flag the port goes to ColorSensorDialog's setPort.
                    // ColorSelectDialog uses the same "color" flag to call setColor instead.
                    ColorSensorDialog.colorSensorDialog.setPort(nPort);
                } else if (flag != null && flag.equals("newColor")) {
                    NewColorSensorDialog.newColorSensorDialog.setPort(nPort);
                } else if (flag != null && flag.equals("contact")) {
                    // Every flag is a distinct literal, so at most one branch matches and the
                    // order of the chain does not change the result.
                    ContactSwDialog.contactSwDialog.setPort(nPort);
                } else if (flag != null && flag.equals("ir")) {
                    IRsensorDialog.iRsensorDialog.setPort(nPort);
                } else if (flag != null && flag.equals("magnetic")) {
                    MagneticDialog.magneticDialog.setPort(nPort);
                } else if (flag != null && flag.equals("pir")) {
                    PIRsensorDialog.piRsensorDialog.setPort(nPort);
                } else if (flag != null && flag.equals("tilt")) {
                    TiltsensorDialog.tiltsensorDialog.setPort(nPort);
                } else if (flag != null && flag.equals("IRrc5")) {
                    // "IRrc5" and "IRrc8" are separate keys, each reaching only its own dialog's
                    // setPort.
                    IRrc5Dialog.iRrc5Dialog.setPort(nPort);
                } else if (flag != null && flag.equals("IRrc8")) {
                    IRrc8Dialog.iRrc8Dialog.setPort(nPort);
                } else if (flag != null && flag.equals("dotMatrix")) {
                    // DotMatrixMainDialog.setPort takes the box index 0 to 6, not the port.
                    DotMatrixMainDialog.dotMatrixMainFragment.setPort(nPort - 1);
                }

                // Reached after every branch, including when no flag matched, so Apply closes the
                // dialog.
                dismiss();
            }
        });

        // The framework uses the returned view as the dialog's content.
        return view;
    }
}
