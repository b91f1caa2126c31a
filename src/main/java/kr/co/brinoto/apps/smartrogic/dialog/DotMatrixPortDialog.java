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
 * Port picker for the dot matrix: seven check boxes act as one radio group for ports 1 to 7.
 * It opens with a port number but reports the box index 0 to 6, which is what
 * DotMatrixMainDialog.setPort expects.
 */
public class DotMatrixPortDialog extends DialogFragment {

    Button btnCancel, btnDefault, btnApply;

    CheckBox checkBox1, checkBox2, checkBox3, checkBox4, checkBox5, checkBox6, checkBox7;

    /**
     * Index 0 to 6 of the checked box, port 1 being index 0.
     */
    int nIndex = 0;

    static DotMatrixPortDialog newInstance(int nPort) {
        DotMatrixPortDialog f = new DotMatrixPortDialog();
        Bundle args = new Bundle();
        args.putInt("nPort", nPort);
        f.setArguments(args);
        return f;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_if_port_check, container, false);

        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        // A port outside 1 to 7 gives an index outside 0 to 6: no box starts checked, and Apply
        // passes it on, which DotMatrixMainDialog.setPort ignores.
        nIndex = getArguments().getInt("nPort") - 1;

        checkBox1 = (CheckBox) view.findViewById(R.id.check1);
        checkBox2 = (CheckBox) view.findViewById(R.id.check2);
        checkBox3 = (CheckBox) view.findViewById(R.id.check3);
        checkBox4 = (CheckBox) view.findViewById(R.id.check4);
        checkBox5 = (CheckBox) view.findViewById(R.id.check5);
        checkBox6 = (CheckBox) view.findViewById(R.id.check6);
        checkBox7 = (CheckBox) view.findViewById(R.id.check7);

        if (nIndex == 0) {
            checkBox1.setChecked(true);
        } else if (nIndex == 1) {
            checkBox2.setChecked(true);
        } else if (nIndex == 2) {
            checkBox3.setChecked(true);
        } else if (nIndex == 3) {
            checkBox4.setChecked(true);
        } else if (nIndex == 4) {
            checkBox5.setChecked(true);
        } else if (nIndex == 5) {
            checkBox6.setChecked(true);
        } else if (nIndex == 6) {
            checkBox7.setChecked(true);
        }

        // A click has already toggled the box, so it is forced back to checked and the others are
        // cleared.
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
                nIndex = 0;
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
                nIndex = 1;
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
                nIndex = 2;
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
                nIndex = 3;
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
                nIndex = 4;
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
                nIndex = 5;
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
                nIndex = 6;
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
                nIndex = 0;
            }
        });

        btnApply.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Relies on DotMatrixMainDialog's static instance field being set while this
                // dialog is open.
                DotMatrixMainDialog.dotMatrixMainFragment.setPort(nIndex);
                dismiss();
            }
        });

        return view;
    }
}
