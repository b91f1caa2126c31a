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

    CheckBox[] checkBoxes = new CheckBox[7];

    /**
     * Index 0 to 6 of the checked box, port 1 being index 0.
     */
    int nIndex = 0;

    int position, type;

    static DotMatrixPortDialog newInstance(int nPort) {
        DotMatrixPortDialog f = new DotMatrixPortDialog();
        Bundle args = new Bundle();
        args.putInt("nPort", nPort);
        f.setArguments(args);
        return f;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_dotmatrix_port, container, false);

        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        // A port outside 1 to 7 gives an index outside 0 to 6: no box starts checked, and Apply
        // passes it on, which DotMatrixMainDialog.setPort ignores.
        nIndex = getArguments().getInt("nPort") - 1;

        checkBoxes[0] = (CheckBox) view.findViewById(R.id.check1);
        checkBoxes[1] = (CheckBox) view.findViewById(R.id.check2);
        checkBoxes[2] = (CheckBox) view.findViewById(R.id.check3);
        checkBoxes[3] = (CheckBox) view.findViewById(R.id.check4);
        checkBoxes[4] = (CheckBox) view.findViewById(R.id.check5);
        checkBoxes[5] = (CheckBox) view.findViewById(R.id.check6);
        checkBoxes[6] = (CheckBox) view.findViewById(R.id.check7);

        if (nIndex >= 0 && nIndex < checkBoxes.length) {
            checkBoxes[nIndex].setChecked(true);
        }

        // A click has already toggled the box, so it is forced back to checked and the others are
        // cleared.
        for (int i = 0; i < checkBoxes.length; i++) {
            final int index = i;
            checkBoxes[i].setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    select(index);
                }
            });
        }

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
                select(0);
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

    /**
     * Checks the box at the given index and clears the others.
     */
    void select(int index) {
        for (int i = 0; i < checkBoxes.length; i++) {
            checkBoxes[i].setChecked(i == index);
        }
        nIndex = index;
    }
}
