/*
 * Lets the user paint a pattern of 35 dots in four colours, choose a port, and save both into a
 * SettingBean for MainActivity. onCreateView binds the dot views into rImgvList, whose order fixes
 * each dot's index in colorArrList. It then loads nPort and a copy of the bean's colour codes and
 * paints each dot's border from its code (0 white, 1 red, 2 green, 3 yellow). cColor is the
 * current brush: tapping the swatch cycles it, and tapping a dot stores it through setArr. The
 * port and sample areas open DotMatrixPortDialog and DotMatrixSampleDialog, while setPort and
 * setSampleArr, reachable through the static dotMatrixMainFragment, change this dialog's working
 * state until Apply writes it to the bean.
 */
package kr.co.brinoto.apps.smartrogic.dialog;

import android.content.Context;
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
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;

import kr.co.brinoto.apps.smartrogic.MainActivity;
import kr.co.brinoto.apps.smartrogic.R;
import kr.co.brinoto.apps.smartrogic.bean.SettingBean;
import com.makeramen.roundedimageview.RoundedImageView;

public class DotMatrixMainDialog extends DialogFragment {
    SettingBean settingBean;

    /**
     * Points at the instance whose view is live. It is set in onCreateView and cleared in
     * onDestroyView, so callers reaching setPort or setSampleArr through it find null while no
     * view exists.
     */
    public static DotMatrixMainDialog dotMatrixMainFragment;
    /**
     * position is passed unchanged to SettingDialogCallBack on Apply.
     */
    int position; ImageView colorImgV;
    RelativeLayout colorArea, portArea, sampleArea;
    Button btnCancel, btnDefault, btnApply;
    TextView portTv; View.OnClickListener applyClickListner, cancelClickListner;
    /**
     * One view per dot, bound to R.id.img1 through img35.
     */
    RoundedImageView rImV1, rImV2, rImV3, rImV4, rImV5, rImV6, rImV7, rImV8, rImV9, rImV10,
            rImV11, rImV12, rImV13, rImV14, rImV15, rImV16, rImV17, rImV18, rImV19, rImV20,
            rImV21, rImV22, rImV23, rImV24, rImV25, rImV26, rImV27, rImV28, rImV29, rImV30,
            rImV31, rImV32, rImV33, rImV34, rImV35;

    Context context;
    /**
     * Parallel lists: entry i of colorArrList is the colour code shown by view i of rImgvList.
     */
    ArrayList<ImageView> rImgvList; ArrayList<Integer> colorArrList;
    /**
     * nPort is the selected port number, 1 to 7 through setPort. cColor is the brush code and
     * starts at 1 (red), matching the swatch painted red below. The four strings are the border
     * colours for codes 1, 2, 3 and 0.
     */
    int nPort = 1; String cRed = "#DF2C35", cGreen = "#41D23A", cYellow = "#F8931B", cWhite = "#FFFFFF"; int cColor = 1;

    public static DotMatrixMainDialog newInstance(SettingBean settingBean) {
        DotMatrixMainDialog fragment = new DotMatrixMainDialog();
        Bundle bundle = new Bundle();
        bundle.putSerializable("Setting", settingBean);
        fragment.setArguments(bundle);

        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.dialog_dotmatrix_main, container, false);
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        settingBean = (SettingBean) getArguments().getSerializable("Setting");
        // Publishes this instance so setPort and setSampleArr can be reached while the view is up.
        dotMatrixMainFragment = this;

        portTv = (TextView) v.findViewById(R.id.color_imv2);
        rImV1 = (RoundedImageView) v.findViewById(R.id.img1); rImV2 = (RoundedImageView) v.findViewById(R.id.img2); rImV3 = (RoundedImageView) v.findViewById(R.id.img3);
        rImV4 = (RoundedImageView) v.findViewById(R.id.img4); rImV5 = (RoundedImageView) v.findViewById(R.id.img5); rImV6 = (RoundedImageView) v.findViewById(R.id.img6);
        rImV7 = (RoundedImageView) v.findViewById(R.id.img7); rImV8 = (RoundedImageView) v.findViewById(R.id.img8); rImV9 = (RoundedImageView) v.findViewById(R.id.img9);
        rImV10 = (RoundedImageView) v.findViewById(R.id.img10); rImV11 = (RoundedImageView) v.findViewById(R.id.img11); rImV12 = (RoundedImageView) v.findViewById(R.id.img12);
        rImV13 = (RoundedImageView) v.findViewById(R.id.img13); rImV14 = (RoundedImageView) v.findViewById(R.id.img14); rImV15 = (RoundedImageView) v.findViewById(R.id.img15);
        rImV16 = (RoundedImageView) v.findViewById(R.id.img16); rImV17 = (RoundedImageView) v.findViewById(R.id.img17); rImV18 = (RoundedImageView) v.findViewById(R.id.img18);
        rImV19 = (RoundedImageView) v.findViewById(R.id.img19); rImV20 = (RoundedImageView) v.findViewById(R.id.img20); rImV21 = (RoundedImageView) v.findViewById(R.id.img21);
        rImV22 = (RoundedImageView) v.findViewById(R.id.img22); rImV23 = (RoundedImageView) v.findViewById(R.id.img23); rImV24 = (RoundedImageView) v.findViewById(R.id.img24);
        rImV25 = (RoundedImageView) v.findViewById(R.id.img25); rImV26 = (RoundedImageView) v.findViewById(R.id.img26); rImV27 = (RoundedImageView) v.findViewById(R.id.img27);
        rImV28 = (RoundedImageView) v.findViewById(R.id.img28); rImV29 = (RoundedImageView) v.findViewById(R.id.img29); rImV30 = (RoundedImageView) v.findViewById(R.id.img30);
        rImV31 = (RoundedImageView) v.findViewById(R.id.img31); rImV32 = (RoundedImageView) v.findViewById(R.id.img32); rImV33 = (RoundedImageView) v.findViewById(R.id.img33);
        rImV34 = (RoundedImageView) v.findViewById(R.id.img34); rImV35 = (RoundedImageView) v.findViewById(R.id.img35);


        colorArrList = new ArrayList<Integer>(); rImgvList = new ArrayList<ImageView>();
        // Insertion order defines each dot's index: rImV1 is index 0 and rImV35 is index 34.
        rImgvList.add(rImV1); rImgvList.add(rImV2); rImgvList.add(rImV3); rImgvList.add(rImV4); rImgvList.add(rImV5); rImgvList.add(rImV6); rImgvList.add(rImV7); rImgvList.add(rImV8); rImgvList.add(rImV9); rImgvList.add(rImV10);
        rImgvList.add(rImV11); rImgvList.add(rImV12); rImgvList.add(rImV13); rImgvList.add(rImV14); rImgvList.add(rImV15); rImgvList.add(rImV16); rImgvList.add(rImV17); rImgvList.add(rImV18); rImgvList.add(rImV19); rImgvList.add(rImV20);
        rImgvList.add(rImV21); rImgvList.add(rImV22); rImgvList.add(rImV23); rImgvList.add(rImV24); rImgvList.add(rImV25); rImgvList.add(rImV26); rImgvList.add(rImV27); rImgvList.add(rImV28); rImgvList.add(rImV29); rImgvList.add(rImV30);
        rImgvList.add(rImV31); rImgvList.add(rImV32); rImgvList.add(rImV33); rImgvList.add(rImV34); rImgvList.add(rImV35);

        // Putting one 0 per view keeps the list the same length as rImgvList until the bean's
        // codes replace it further down.
        colorArrList.clear(); for(int i = 0; i < rImgvList.size(); i++) colorArrList.add(0);

        colorArea = (RelativeLayout) v.findViewById(R.id.color_select_area1); portArea = (RelativeLayout) v.findViewById(R.id.color_select_area2);
        sampleArea = (RelativeLayout) v.findViewById(R.id.color_select_area3); colorImgV = (ImageView) v.findViewById(R.id.color_imv1);
        // 0x00FFFFFF: white with zero alpha, i.e. a transparent background
        colorImgV.setBackgroundColor(Color.parseColor(cRed)); rImV1.setBackgroundColor(0x00FFFFFF); rImV2.setBackgroundColor(0x00FFFFFF); rImV3.setBackgroundColor(0x00FFFFFF);
        rImV4.setBackgroundColor(0x00FFFFFF); rImV5.setBackgroundColor(0x00FFFFFF); rImV6.setBackgroundColor(0x00FFFFFF); rImV7.setBackgroundColor(0x00FFFFFF); rImV8.setBackgroundColor(0x00FFFFFF); rImV9.setBackgroundColor(0x00FFFFFF); rImV10.setBackgroundColor(0x00FFFFFF);
        rImV11.setBackgroundColor(0x00FFFFFF); rImV12.setBackgroundColor(0x00FFFFFF); rImV13.setBackgroundColor(0x00FFFFFF); rImV14.setBackgroundColor(0x00FFFFFF); rImV15.setBackgroundColor(0x00FFFFFF);
        rImV16.setBackgroundColor(0x00FFFFFF); rImV17.setBackgroundColor(0x00FFFFFF); rImV18.setBackgroundColor(0x00FFFFFF); rImV19.setBackgroundColor(0x00FFFFFF); rImV20.setBackgroundColor(0x00FFFFFF);
        rImV21.setBackgroundColor(0x00FFFFFF); rImV22.setBackgroundColor(0x00FFFFFF); rImV23.setBackgroundColor(0x00FFFFFF); rImV24.setBackgroundColor(0x00FFFFFF); rImV25.setBackgroundColor(0x00FFFFFF);
        rImV26.setBackgroundColor(0x00FFFFFF); rImV27.setBackgroundColor(0x00FFFFFF); rImV28.setBackgroundColor(0x00FFFFFF); rImV29.setBackgroundColor(0x00FFFFFF); rImV30.setBackgroundColor(0x00FFFFFF);
        rImV31.setBackgroundColor(0x00FFFFFF); rImV32.setBackgroundColor(0x00FFFFFF); rImV33.setBackgroundColor(0x00FFFFFF); rImV34.setBackgroundColor(0x00FFFFFF); rImV35.setBackgroundColor(0x00FFFFFF);

        // A copy of the bean's list replaces the zero-filled one, so the dots reach the bean only
        // on Apply (setSampleArr clears this list). It must have 35 entries: fewer makes
        // setArr throw for the missing slots, and more makes this loop run past rImgvList. Codes
        // outside 0 to 3 leave that border untouched.
        portTv.setText("port" + settingBean.getnPort()); nPort = settingBean.getnPort(); colorArrList.clear(); colorArrList = new ArrayList<Integer>(settingBean.getArrayColorList());
        // Example: a code of 2 at index 4 gives rImV5 the green border.
        for(int i = 0; i < colorArrList.size(); i++)
            if(colorArrList.get(i) == 0) ((RoundedImageView) rImgvList.get(i)).setBorderColor(Color.parseColor(cWhite)); else if(colorArrList.get(i) == 1) ((RoundedImageView) rImgvList.get(i)).setBorderColor(Color.parseColor(cRed));
            else if(colorArrList.get(i) == 2) ((RoundedImageView) rImgvList.get(i)).setBorderColor(Color.parseColor(cGreen)); else if(colorArrList.get(i) == 3) ((RoundedImageView) rImgvList.get(i)).setBorderColor(Color.parseColor(cYellow));

        for(int i = 0; i < rImgvList.size(); i++)
        {
            // The listener captures a final copy of the loop index, so each dot writes only its
            // own slot.
            final int slot = i;
            rImgvList.get(i).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // cColor is read when the click happens, so a dot takes whatever brush is
                    // selected at that moment.
                    setArr(slot, cColor);
                }
            });
        }
        colorArea.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cycles the brush from red (1) to green (2) to yellow (3) to white (0) and back
                // to red, repainting the swatch each step. Dots already painted keep their codes.
                if(cColor == 1) {colorImgV.setBackgroundColor(Color.parseColor(cGreen)); cColor = 2;}
                else if(cColor == 2) {colorImgV.setBackgroundColor(Color.parseColor(cYellow)); cColor = 3;}
                else if(cColor == 3) {colorImgV.setBackgroundColor(Color.parseColor(cWhite)); cColor = 0;}
                else if(cColor == 0) {colorImgV.setBackgroundColor(Color.parseColor(cRed)); cColor = 1;}
            }
        });
        portArea.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Any dialog still registered under the same tag is removed in the same
                // transaction, so only one port picker shows. addToBackStack lets Back pop it, and
                // show commits the transaction.
                FragmentTransaction mFragmentTransaction = getFragmentManager().beginTransaction();
                Fragment mFragment = getFragmentManager().findFragmentByTag("DotMatrixPortDialog");
                if (mFragment != null) {
                    mFragmentTransaction.remove(mFragment);
                }
                mFragmentTransaction.addToBackStack(null);
                // The picker starts from the working nPort, which may differ from the bean's value
                // before Apply.
                DotMatrixPortDialog mNeckDialog = DotMatrixPortDialog.newInstance(nPort);
                mNeckDialog.show(mFragmentTransaction, "DotMatrixPortDialog");
            }
        });
        sampleArea.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FragmentTransaction mFragmentTransaction = getFragmentManager().beginTransaction();
                // Follows the same pattern as the port picker under its own tag, and passes the
                // current brush code to the sample dialog.
                Fragment mFragment = getFragmentManager().findFragmentByTag("DotMatrixSampleFragment");
                if (mFragment != null) {
                    mFragmentTransaction.remove(mFragment);
                }
                mFragmentTransaction.addToBackStack(null);
                DotMatrixSampleDialog mUnitDialog = DotMatrixSampleDialog.newInstance(cColor);
                mUnitDialog.show(mFragmentTransaction, "DotMatrixSampleFragment");
            }
        });
        btnCancel = (Button) v.findViewById(R.id.btn_cancel); btnDefault = (Button) v.findViewById(R.id.btn_default); btnApply = (Button) v.findViewById(R.id.btn_apply);
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        btnDefault.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Resets only the working state: every dot goes to code 0 with a white border and
                // the port goes to 1. The brush and the bean stay as they are until Apply.
                colorArrList.clear();
                for(int i = 0; i < rImgvList.size(); i++)
                {
                    colorArrList.add(0);
                    ((RoundedImageView) rImgvList.get(i)).setBorderColor(Color.parseColor(cWhite));
                }
                nPort = 1; portTv.setText("port1");
            }
        });
        btnApply.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Stores nPort and the working list in the bean and calls MainActivity on every
                // Apply, even when nothing changed.
                settingBean.setnPort(nPort); settingBean.setArrayColorList(colorArrList);
                MainActivity.mMainActivity.SettingDialogCallBack(position, settingBean);
                dismiss();
            }
        });
        return v;
    }

    @Override
    public void onDestroyView() {
        // Clears the static reference only if it still points here, so a newer instance that has
        // already published itself is not erased.
        if (dotMatrixMainFragment == this) {
            dotMatrixMainFragment = null;
        }
        super.onDestroyView();
    }

    /**
     * Stores the code at index (0 to 34), then repaints every border, not only the changed one.
     * Example: setArr(4, 2) sets entry 4 to 2 and rImV5 turns green. An index outside the list
     * throws IndexOutOfBoundsException.
     */
    public void setArr(int index, int nColor)
    {
        colorArrList.set(index, nColor);
        for(int i = 0; i < colorArrList.size(); i++)
            if(colorArrList.get(i) == 0) ((RoundedImageView) rImgvList.get(i)).setBorderColor(Color.parseColor(cWhite)); else if(colorArrList.get(i) == 1) ((RoundedImageView) rImgvList.get(i)).setBorderColor(Color.parseColor(cRed));
            else if(colorArrList.get(i) == 2) ((RoundedImageView) rImgvList.get(i)).setBorderColor(Color.parseColor(cGreen)); else if(colorArrList.get(i) == 3) ((RoundedImageView) rImgvList.get(i)).setBorderColor(Color.parseColor(cYellow));
    }

    /**
     * Maps a zero-based position from 0 to 6 to ports 1 to 7 and their labels. Any other position
     * leaves nPort and the label unchanged.
     */
    public void setPort(int position)
    {
        if(position == 0) {portTv.setText("port1"); nPort = 1; } else if(position == 1) {portTv.setText("port2"); nPort = 2; }
        else if(position == 2) {portTv.setText("port3"); nPort = 3;} else if(position == 3) {portTv.setText("port4"); nPort = 4;}
        else if(position == 4) {portTv.setText("port5"); nPort = 5;} else if(position == 5) {portTv.setText("port6"); nPort = 6;}
        else if(position == 6) {portTv.setText("port7"); nPort = 7;}
    }

    /**
     * Adopts the given list object itself as the working list, so later dot taps and Apply act on
     * it. Like the bean's list it needs one code per dot, and the borders are repainted from it
     * the same way setArr does.
     */
    public void setSampleArr(ArrayList<Integer> colorList)
    {
        colorArrList.clear(); colorArrList = colorList;
        for(int i = 0; i < colorArrList.size(); i++)
            if(colorArrList.get(i) == 0) ((RoundedImageView) rImgvList.get(i)).setBorderColor(Color.parseColor(cWhite)); else if(colorArrList.get(i) == 1) ((RoundedImageView) rImgvList.get(i)).setBorderColor(Color.parseColor(cRed));
            else if(colorArrList.get(i) == 2) ((RoundedImageView) rImgvList.get(i)).setBorderColor(Color.parseColor(cGreen)); else if(colorArrList.get(i) == 3) ((RoundedImageView) rImgvList.get(i)).setBorderColor(Color.parseColor(cYellow));
    }
}
