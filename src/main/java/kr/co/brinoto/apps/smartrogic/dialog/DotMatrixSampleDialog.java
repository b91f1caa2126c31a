/*
 * Shows a dialog of 63 tappable sample views and, on a tap, turns the matching preset into a
 * 35-entry color list for the main dot-matrix screen. newInstance stores the chosen color in the
 * fragment arguments, and onCreateView reads it back. onCreateView also finds every sample view,
 * registers each in a list whose index is the preset number, and zero-fills the color list. A tap
 * runs selectSample to write the color into that preset's positions, then passes the list to
 * DotMatrixMainDialog.dotMatrixMainFragment.setSampleArr and closes the dialog. The back button
 * closes the dialog without sending anything.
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
import android.widget.ImageView;
import android.widget.RelativeLayout;

import java.util.ArrayList;
import java.util.Arrays;

import kr.co.brinoto.apps.smartrogic.R;

public class DotMatrixSampleDialog extends DialogFragment {

    /**
     * One view per preset: 26 lettered, 10 numbered and 27 spG views, 63 in all; their order in
     * sampleAreaList, not their names, decides which preset a tap selects.
     */
    RelativeLayout spA, spB, spC, spD, spE, spF, spG, spH, spI, spJ, spK, spL, spM,
            spN, spO, spP, spQ, spR, spS, spT, spU, spV, spW, spX, spY, spZ,
            sp0, sp1, sp2, sp3, sp4, sp5, sp6, sp7, sp8, sp9,
            spG1, spG2, spG3, spG4, spG5, spG6, spG7, spG8, spG9, spG10,
            spG11, spG12, spG13, spG14, spG15, spG16, spG17, spG18, spG19, spG20,
            spG21, spG22, spG23, spG24, spG25, spG26, spG27;
    ImageView backBtn;
    /**
     * Index in this list is the nPos passed to selectSample, so entry 0 is spA, entry 26 is sp0
     * and entry 36 is spG1.
     */
    ArrayList<RelativeLayout> sampleAreaList;
    /**
     * Holds 35 cells: 0 for a position not in the chosen preset, nColor for a position in it;
     * selectSample writes into it and setSampleArr receives it.
     */
    ArrayList<Integer> colorArrList;
    /**
     * Color written into every position of the chosen preset; taken from the fragment arguments in
     * onCreateView.
     */
    int nColor = 0;
    int position = 0;

    /**
     * Puts the color under the "nColor" key of the argument Bundle, so onCreateView can read it;
     * the Bundle survives the fragment being recreated, unlike a plain field set from outside.
     */
    static DotMatrixSampleDialog newInstance(int _nColor) {
        DotMatrixSampleDialog f = new DotMatrixSampleDialog();
        Bundle args = new Bundle();
        args.putInt("nColor", _nColor);
        f.setArguments(args);
        return f;
    }


    /**
     * Builds the view, reads the color, wires the 63 sample views and the back button, and
     * prepares the zero-filled color list before any tap can happen.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        final View v = inflater.inflate(R.layout.dialog_dotmatrix_sample, container, false);
        // Window.requestFeature must run before the window's content is set, which is why the
        // title bar is removed here rather than later.
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        // A transparent window background hides the dialog's default frame, so only the inflated
        // layout is drawn.
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        // Bundle.getInt gives 0 when the key is absent; getArguments itself is null unless the
        // fragment was created through newInstance, so that factory is the expected way to build
        // it.
        nColor = getArguments().getInt("nColor");

        // Both lists are created fresh on each view creation, so a recreated view starts with no
        // stale pattern.
        sampleAreaList = new ArrayList<>();
        colorArrList = new ArrayList<>();

        //sp area
        spA = (RelativeLayout) v.findViewById(R.id.sample_a);
        // findViewById returns null for an id the layout lacks; that null would go into
        // sampleAreaList and fail when its click listener is set below.
        spB = (RelativeLayout) v.findViewById(R.id.sample_b);
        spC = (RelativeLayout) v.findViewById(R.id.sample_c);
        spD = (RelativeLayout) v.findViewById(R.id.sample_d);
        spE = (RelativeLayout) v.findViewById(R.id.sample_e);
        spF = (RelativeLayout) v.findViewById(R.id.sample_f);
        spG = (RelativeLayout) v.findViewById(R.id.sample_g);
        spH = (RelativeLayout) v.findViewById(R.id.sample_h);
        spI = (RelativeLayout) v.findViewById(R.id.sample_i);
        spJ = (RelativeLayout) v.findViewById(R.id.sample_j);
        spK = (RelativeLayout) v.findViewById(R.id.sample_k);
        spL = (RelativeLayout) v.findViewById(R.id.sample_l);
        spM = (RelativeLayout) v.findViewById(R.id.sample_m);
        spN = (RelativeLayout) v.findViewById(R.id.sample_n);
        spO = (RelativeLayout) v.findViewById(R.id.sample_o);
        spP = (RelativeLayout) v.findViewById(R.id.sample_p);
        spQ = (RelativeLayout) v.findViewById(R.id.sample_q);
        spR = (RelativeLayout) v.findViewById(R.id.sample_r);
        spS = (RelativeLayout) v.findViewById(R.id.sample_s);
        spT = (RelativeLayout) v.findViewById(R.id.sample_t);
        spU = (RelativeLayout) v.findViewById(R.id.sample_u);
        spV = (RelativeLayout) v.findViewById(R.id.sample_v);
        spW = (RelativeLayout) v.findViewById(R.id.sample_w);
        spX = (RelativeLayout) v.findViewById(R.id.sample_x);
        spY = (RelativeLayout) v.findViewById(R.id.sample_y);
        spZ = (RelativeLayout) v.findViewById(R.id.sample_z);

        sp0 = (RelativeLayout) v.findViewById(R.id.sample_0);
        sp1 = (RelativeLayout) v.findViewById(R.id.sample_1);
        sp2 = (RelativeLayout) v.findViewById(R.id.sample_2);
        sp3 = (RelativeLayout) v.findViewById(R.id.sample_3);
        sp4 = (RelativeLayout) v.findViewById(R.id.sample_4);
        sp5 = (RelativeLayout) v.findViewById(R.id.sample_5);
        sp6 = (RelativeLayout) v.findViewById(R.id.sample_6);
        sp7 = (RelativeLayout) v.findViewById(R.id.sample_7);
        sp8 = (RelativeLayout) v.findViewById(R.id.sample_8);
        sp9 = (RelativeLayout) v.findViewById(R.id.sample_9);

        spG1 = (RelativeLayout) v.findViewById(R.id.sample_g1);
        spG2 = (RelativeLayout) v.findViewById(R.id.sample_g2);
        spG3 = (RelativeLayout) v.findViewById(R.id.sample_g3);
        spG4 = (RelativeLayout) v.findViewById(R.id.sample_g4);
        spG5 = (RelativeLayout) v.findViewById(R.id.sample_g5);
        spG6 = (RelativeLayout) v.findViewById(R.id.sample_g6);
        spG7 = (RelativeLayout) v.findViewById(R.id.sample_g7);
        spG8 = (RelativeLayout) v.findViewById(R.id.sample_g8);
        spG9 = (RelativeLayout) v.findViewById(R.id.sample_g9);
        spG10 = (RelativeLayout) v.findViewById(R.id.sample_g10);
        spG11 = (RelativeLayout) v.findViewById(R.id.sample_g11);
        spG12 = (RelativeLayout) v.findViewById(R.id.sample_g12);
        spG13 = (RelativeLayout) v.findViewById(R.id.sample_g13);
        spG14 = (RelativeLayout) v.findViewById(R.id.sample_g14);
        spG15 = (RelativeLayout) v.findViewById(R.id.sample_g15);
        spG16 = (RelativeLayout) v.findViewById(R.id.sample_g16);
        spG17 = (RelativeLayout) v.findViewById(R.id.sample_g17);
        spG18 = (RelativeLayout) v.findViewById(R.id.sample_g18);
        spG19 = (RelativeLayout) v.findViewById(R.id.sample_g19);
        spG20 = (RelativeLayout) v.findViewById(R.id.sample_g20);
        spG21 = (RelativeLayout) v.findViewById(R.id.sample_g21);
        spG22 = (RelativeLayout) v.findViewById(R.id.sample_g22);
        spG23 = (RelativeLayout) v.findViewById(R.id.sample_g23);
        spG24 = (RelativeLayout) v.findViewById(R.id.sample_g24);
        spG25 = (RelativeLayout) v.findViewById(R.id.sample_g25);
        spG26 = (RelativeLayout) v.findViewById(R.id.sample_g26);
        spG27 = (RelativeLayout) v.findViewById(R.id.sample_g27);

        // The add order is the contract with selectSample: inserting or moving a view here shifts
        // every later index and makes taps pick the wrong preset branch.
        sampleAreaList.add(spA);
        sampleAreaList.add(spB);
        sampleAreaList.add(spC);
        sampleAreaList.add(spD);
        sampleAreaList.add(spE);
        sampleAreaList.add(spF);
        sampleAreaList.add(spG);
        sampleAreaList.add(spH);
        sampleAreaList.add(spI);
        sampleAreaList.add(spJ);
        sampleAreaList.add(spK);
        sampleAreaList.add(spL);
        sampleAreaList.add(spM);
        sampleAreaList.add(spN);
        sampleAreaList.add(spO);
        sampleAreaList.add(spP);
        sampleAreaList.add(spQ);
        sampleAreaList.add(spR);
        sampleAreaList.add(spS);
        sampleAreaList.add(spT);
        sampleAreaList.add(spU);
        sampleAreaList.add(spV);
        sampleAreaList.add(spW);
        sampleAreaList.add(spX);
        sampleAreaList.add(spY);
        sampleAreaList.add(spZ);

        sampleAreaList.add(sp0);
        sampleAreaList.add(sp1);
        sampleAreaList.add(sp2);
        sampleAreaList.add(sp3);
        sampleAreaList.add(sp4);
        sampleAreaList.add(sp5);
        sampleAreaList.add(sp6);
        sampleAreaList.add(sp7);
        sampleAreaList.add(sp8);
        sampleAreaList.add(sp9);

        sampleAreaList.add(spG1);
        sampleAreaList.add(spG2);
        sampleAreaList.add(spG3);
        sampleAreaList.add(spG4);
        sampleAreaList.add(spG5);
        sampleAreaList.add(spG6);
        sampleAreaList.add(spG7);
        sampleAreaList.add(spG8);
        sampleAreaList.add(spG9);
        sampleAreaList.add(spG10);
        sampleAreaList.add(spG11);
        sampleAreaList.add(spG12);
        sampleAreaList.add(spG13);
        sampleAreaList.add(spG14);
        sampleAreaList.add(spG15);
        sampleAreaList.add(spG16);
        sampleAreaList.add(spG17);
        sampleAreaList.add(spG18);
        sampleAreaList.add(spG19);
        sampleAreaList.add(spG20);
        sampleAreaList.add(spG21);
        sampleAreaList.add(spG22);
        sampleAreaList.add(spG23);
        sampleAreaList.add(spG24);
        sampleAreaList.add(spG25);
        sampleAreaList.add(spG26);
        sampleAreaList.add(spG27);

        backBtn = (ImageView) v.findViewById(R.id.back);
        // Back only dismisses; setSampleArr is never called on this path, so the main screen keeps
        // its current pattern.
        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });

        // The list is new and empty at this point; clearing and then adding 35 zeros gives exactly
        // the indices 0 to 34 that the preset tables use, and set on any index outside that range
        // would throw.
        colorArrList.clear();
        for (int i = 0; i < 35; i++) {
            colorArrList.add(0);
        }
        //sample selected view click
        for (int i = 0; i < sampleAreaList.size(); i++) {
            // Each listener needs its own fixed copy of the loop index, since an anonymous class
            // may only capture a variable that is not reassigned afterwards.
            final int nPos = i;
            sampleAreaList.get(nPos).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // selectSample must run before setSampleArr so the list already holds the
                    // colored cells; for example, tapping entry 37 sets cells 7, 12, 17 and 27 to
                    // nColor and the other 31 stay 0.
                    selectSample(nPos);
                    // Goes through a static field on DotMatrixMainDialog, so that field must
                    // already point at the main fragment when a sample is tapped.
                    DotMatrixMainDialog.dotMatrixMainFragment.setSampleArr(colorArrList);
                    // Dismissing right after the handoff means each dialog instance delivers at
                    // most one preset.
                    dismiss();
                }
            });
        }
        return v;
    }

    // Fills the 35 dot positions of the chosen sample pattern with the current color
    public void selectSample(int nPos) {
        // Stays null only for an nPos with no branch; branches cover 0 through 62, which matches
        // the 63 entries in sampleAreaList.
        ArrayList<Integer> posArrList = null;

        if (nPos == 0) {
            // Entry 0 (spA): each number is an index into colorArrList that gets the current
            // color.
            posArrList = new ArrayList<>(Arrays.asList(
                    2, 6, 8, 10, 14, 15, 19, 20, 21, 22, 23, 24, 25, 29, 30, 34
            ));
        } else if (nPos == 1) {
            posArrList = new ArrayList<>(Arrays.asList(
                    0, 1, 2, 3, 5, 9, 10, 14, 15, 16, 17, 18, 20, 24, 25, 29, 30, 31, 32, 33
            ));
        } else if (nPos == 2) {
            posArrList = new ArrayList<>(Arrays.asList(
                    1, 2, 3, 5, 9, 10, 15, 20, 25, 29, 31, 32, 33
            ));
        } else if (nPos == 3) {
            posArrList = new ArrayList<>(Arrays.asList(
                    0, 1, 2, 3, 5, 9, 10, 14, 15, 19, 20, 24, 25, 29, 30, 31, 32, 33
            ));
        } else if (nPos == 4) {
            posArrList = new ArrayList<>(Arrays.asList(
                    0, 1, 2, 3, 4, 5, 10, 15, 16, 17, 18, 20, 25, 30, 31, 32, 33, 34
            ));
        } else if (nPos == 5) {
            posArrList = new ArrayList<>(Arrays.asList(
                    0, 1, 2, 3, 4, 5, 10, 15, 16, 17, 18, 20, 25, 30
            ));
        } else if (nPos == 6) {
            posArrList = new ArrayList<>(Arrays.asList(
                    1, 2, 3, 5, 9, 10, 15, 20, 23, 24, 25, 29, 31, 32, 33
            ));
        } else if (nPos == 7) {
            posArrList = new ArrayList<>(Arrays.asList(
                    0, 4, 5, 9, 10, 14, 15, 16, 17, 18, 19, 20, 24, 25, 29, 30, 34
            ));
        } else if (nPos == 8) {
            posArrList = new ArrayList<>(Arrays.asList(
                    1, 2, 3, 7, 12, 17, 22, 27, 31, 32, 33
            ));
        } else if (nPos == 9) {
            posArrList = new ArrayList<>(Arrays.asList(
                    1, 2, 3, 4, 8, 13, 18, 23, 25, 28, 31, 32
            ));
        } else if (nPos == 10) {
            posArrList = new ArrayList<>(Arrays.asList(
                    0, 4, 5, 8, 10, 12, 15, 16, 20, 22, 25, 28, 30, 34
            ));
        } else if (nPos == 11) {
            posArrList = new ArrayList<>(Arrays.asList(
                    0, 5, 10, 15, 20, 25, 30, 31, 32, 33, 34
            ));
        } else if (nPos == 12) {
            posArrList = new ArrayList<>(Arrays.asList(
                    0, 4, 5, 6, 8, 9, 10, 12, 14, 15, 19, 20, 24, 25, 29, 30, 34
            ));
        } else if (nPos == 13) {
            posArrList = new ArrayList<>(Arrays.asList(
                    0, 4, 5, 9, 10, 11, 14, 15, 17, 19, 20, 23, 24, 25, 29, 30, 34
            ));
        } else if (nPos == 14) {
            posArrList = new ArrayList<>(Arrays.asList(
                    1, 2, 3, 5, 9, 10, 14, 15, 19, 20, 24, 25, 29, 31, 32, 33
            ));
        } else if (nPos == 15) {
            posArrList = new ArrayList<>(Arrays.asList(
                    0, 1, 2, 3, 5, 9, 10, 14, 15, 16, 17, 18, 20, 25, 30
            ));
        } else if (nPos == 16) {
            posArrList = new ArrayList<>(Arrays.asList(
                    1, 2, 3, 5, 9, 10, 14, 15, 19, 20, 22, 24, 26, 27, 28, 34
            ));
        } else if (nPos == 17) {
            posArrList = new ArrayList<>(Arrays.asList(
                    0, 1, 2, 3, 5, 9, 10, 14, 15, 16, 17, 18, 20, 24, 25, 29, 30, 34
            ));
        } else if (nPos == 18) {
            posArrList = new ArrayList<>(Arrays.asList(
                    1, 2, 3, 4, 5, 10, 16, 17, 18, 24, 29, 30, 31, 32, 33
            ));
        } else if (nPos == 19) {
            posArrList = new ArrayList<>(Arrays.asList(
                    0, 1, 2, 3, 4, 7, 12, 17, 22, 27, 32
            ));
        } else if (nPos == 20) {
            posArrList = new ArrayList<>(Arrays.asList(
                    0, 4, 5, 9, 10, 14, 15, 19, 20, 24, 25, 29, 31, 32, 33
            ));
        } else if (nPos == 21) {
            posArrList = new ArrayList<>(Arrays.asList(
                    0, 4, 5, 9, 10, 14, 15, 19, 20, 24, 26, 28, 32
            ));
        } else if (nPos == 22) {
            posArrList = new ArrayList<>(Arrays.asList(
                    0, 4, 5, 9, 10, 14, 15, 19, 20, 22, 24, 25, 26, 28, 29, 30, 34
            ));
        } else if (nPos == 23) {
            posArrList = new ArrayList<>(Arrays.asList(
                    0, 4, 5, 9, 11, 13, 17, 21, 23, 25, 29, 30, 34
            ));
        } else if (nPos == 24) {
            posArrList = new ArrayList<>(Arrays.asList(
                    0, 4, 5, 9, 10, 14, 16, 18, 22, 27, 32
            ));
        } else if (nPos == 25) {
            posArrList = new ArrayList<>(Arrays.asList(
                    0, 1, 2, 3, 4, 9, 13, 17, 21, 25, 30, 31, 32, 33, 34
            ));
        } else if (nPos == 26) {
            // Entry 26 is the first numbered view, sp0; entries 26 to 35 follow sp0 to sp9 in add
            // order.
            posArrList = new ArrayList<>(Arrays.asList(
                    1, 2, 3, 5, 9, 10, 13, 14, 15, 17, 19, 20, 21, 24, 25, 29, 31, 32, 33
            ));
        } else if (nPos == 27) {
            posArrList = new ArrayList<>(Arrays.asList(
                    2, 6, 7, 12, 17, 22, 27, 31, 32, 33
            ));
        } else if (nPos == 28) {
            posArrList = new ArrayList<>(Arrays.asList(
                    1, 2, 3, 5, 9, 14, 18, 22, 26, 30, 31, 32, 33, 34
            ));
        } else if (nPos == 29) {
            posArrList = new ArrayList<>(Arrays.asList(
                    1, 2, 3, 5, 9, 14, 16, 17, 18, 24, 25, 29, 31, 32, 33
            ));
        } else if (nPos == 30) {
            posArrList = new ArrayList<>(Arrays.asList(
                    3, 7, 8, 11, 13, 15, 18, 20, 21, 22, 23, 24, 28, 33
            ));
        } else if (nPos == 31) {
            posArrList = new ArrayList<>(Arrays.asList(
                    0, 1, 2, 3, 4, 5, 10, 15, 16, 17, 18, 24, 25, 29, 31, 32, 33
            ));
        } else if (nPos == 32) {
            posArrList = new ArrayList<>(Arrays.asList(
                    1, 2, 3, 5, 9, 10, 15, 16, 17, 18, 20, 24, 25, 29, 31, 32, 33
            ));
        } else if (nPos == 33) {
            posArrList = new ArrayList<>(Arrays.asList(
                    0, 1, 2, 3, 4, 5, 9, 14, 18, 23, 27, 32
            ));
        } else if (nPos == 34) {
            posArrList = new ArrayList<>(Arrays.asList(
                    1, 2, 3, 5, 9, 10, 14, 16, 17, 18, 20, 24, 25, 29, 31, 32, 33
            ));
        } else if (nPos == 35) {
            posArrList = new ArrayList<>(Arrays.asList(
                    1, 2, 3, 5, 9, 10, 14, 16, 17, 18, 19, 24, 25, 29, 31, 32, 33
            ));
        } else if (nPos == 36) {
            // Entry 36 is spG1; from here to entry 62 the branches follow spG1 to spG27 in add
            // order, and several of these presets light only five or so cells.
            posArrList = new ArrayList<>(Arrays.asList(
                    11, 15, 17, 19, 23
            ));
        } else if (nPos == 37) {
            posArrList = new ArrayList<>(Arrays.asList(
                    7, 12, 17, 27
            ));
        } else if (nPos == 38) {
            posArrList = new ArrayList<>(Arrays.asList(
                    1, 3, 6, 8, 10, 11, 12, 13, 14, 16, 18, 20, 21, 22, 23, 24, 26, 27, 28, 31, 33
            ));
        } else if (nPos == 39) {
            posArrList = new ArrayList<>(Arrays.asList(
                    5, 6, 9, 10, 11, 13, 17, 21, 23, 24, 25, 28, 29
            ));
        } else if (nPos == 40) {
            posArrList = new ArrayList<>(Arrays.asList(
                    12, 16, 18, 20, 24
            ));
        } else if (nPos == 41) {
            posArrList = new ArrayList<>(Arrays.asList(
                    2, 6, 12, 22, 26, 32
            ));
        } else if (nPos == 42) {
            posArrList = new ArrayList<>(Arrays.asList(
                    6, 10, 12, 16, 20, 22, 24, 25, 28, 31, 32, 34
            ));
        } else if (nPos == 43) {
            posArrList = new ArrayList<>(Arrays.asList(
                    3, 7, 11, 16, 21, 27, 33
            ));
        } else if (nPos == 44) {
            posArrList = new ArrayList<>(Arrays.asList(
                    1, 7, 13, 18, 23, 27, 31
            ));
        } else if (nPos == 45) {
            posArrList = new ArrayList<>(Arrays.asList(
                    7, 12, 15, 16, 17, 18, 19, 22, 27
            ));
        } else if (nPos == 46) {
            posArrList = new ArrayList<>(Arrays.asList(
                    15, 16, 17, 18, 19
            ));
        } else if (nPos == 47) {
            posArrList = new ArrayList<>(Arrays.asList(
                    5, 9, 11, 13, 15, 16, 17, 18, 19, 21, 23, 25, 29
            ));
        } else if (nPos == 48) {
            posArrList = new ArrayList<>(Arrays.asList(
                    9, 13, 17, 21, 25
            ));
        } else if (nPos == 49) {
            // Listing 23 and 24 twice sets those cells to the same color again, so the extra
            // entries change nothing.
            posArrList = new ArrayList<>(Arrays.asList(
                    10, 11, 12, 13, 14, 20, 21, 22, 23, 24, 23, 24
            ));
        } else if (nPos == 50) {
            posArrList = new ArrayList<>(Arrays.asList(
                    6, 8, 10, 11, 12, 13, 14, 15, 16, 17, 18, 19, 21, 22, 23, 27
            ));
        } else if (nPos == 51) {
            posArrList = new ArrayList<>(Arrays.asList(
                    8, 12, 16, 22, 28
            ));
        } else if (nPos == 52) {
            posArrList = new ArrayList<>(Arrays.asList(
                    6, 12, 18, 22, 26
            ));
        } else if (nPos == 53) {
            posArrList = new ArrayList<>(Arrays.asList(
                    8, 12, 13, 16, 17, 18, 22, 23, 28
            ));
        } else if (nPos == 54) {
            posArrList = new ArrayList<>(Arrays.asList(
                    6, 11, 12, 16, 17, 18, 21, 22, 26
            ));
        } else if (nPos == 55) {
            posArrList = new ArrayList<>(Arrays.asList(
                    12, 16, 17, 18, 20, 21, 22, 23, 24
            ));
        } else if (nPos == 56) {
            posArrList = new ArrayList<>(Arrays.asList(
                    10, 11, 12, 13, 14, 16, 17, 18, 22
            ));
        } else if (nPos == 57) {
            posArrList = new ArrayList<>(Arrays.asList(
                    8, 12, 16, 17, 18, 22, 28
            ));
        } else if (nPos == 58) {
            posArrList = new ArrayList<>(Arrays.asList(
                    6, 12, 16, 17, 18, 22, 26
            ));
        } else if (nPos == 59) {
            posArrList = new ArrayList<>(Arrays.asList(
                    6, 7, 8, 10, 14, 15, 17, 19, 20, 24, 26, 27, 28
            ));
        } else if (nPos == 60) {
            posArrList = new ArrayList<>(Arrays.asList(
                    11, 12, 13, 15, 19
            ));
        } else if (nPos == 61) {
            posArrList = new ArrayList<>(Arrays.asList(
                    15, 19, 21, 22, 23
            ));
        } else if (nPos == 62) {
            // Entry 62 (spG27) is the last view added; a view appended after it would need a new
            // branch here or posArrList would stay null.
            posArrList = new ArrayList<>(Arrays.asList(
                    5, 11, 17, 23, 29
            ));
        }
        // Cells are only ever set, never reset to 0, so a second call on the same list would merge
        // both presets; in the dialog's flow that cannot happen because the dialog closes after
        // the first tap.
        for (int i = 0; i < posArrList.size(); i++) {
            int nPosition = posArrList.get(i);
            // Every index in the tables lies within 0 to 34, the range that onCreateView filled,
            // so set never goes out of bounds.
            colorArrList.set(nPosition, nColor);
        }
    }
}
