/*
 * Shows an editable copy of a color sensor's setting: the port (1 to 7) and a color index from 0
 * to 5, each shown as a swatch and a name. onCreateView reads the SettingBean from the fragment
 * arguments, fills the views, and wires taps that open a port picker or a color picker. The picks
 * come back through setPort and setColor, which change only the views and the cColor and nPort
 * fields. Apply writes port and color into the same bean and passes it to
 * MainActivity.mMainActivity.SettingDialogCallBack only when something differs from what the bean
 * held. Cancel and Default never touch the bean.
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
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import kr.co.brinoto.apps.smartrogic.MainActivity;
import kr.co.brinoto.apps.smartrogic.R;
import kr.co.brinoto.apps.smartrogic.bean.SettingBean;

public class ColorSensorDialog extends DialogFragment {

    TextView dialogTitle;


    TextView nameTv;
    TextView colorTv;

    Button btnCancel;
    Button btnDefault;
    Button btnApply;

    RelativeLayout portArea;
    RelativeLayout colorArea;
    ImageView colorImv1;

    /**
     * Set when the view is created and cleared in onDestroyView. While the dialog is showing, code
     * outside can reach setColor and setPort through it; otherwise it is null.
     */
    public static ColorSensorDialog colorSensorDialog;

    String cWhite = "#FFFFFF";
    String cYellow = "#FFFF00";
    String cRed = "#FF0000";
    String cGreen = "#00FF00";
    String cBlue = "#0000FF";
    String cBlack = "#000000";

    /**
     * Color index currently shown: 0 White, 1 Yellow, 2 Red, 3 Green, 4 Blue, 5 Black, matching
     * the hex strings above.
     */
    int cColor = 0;

    SettingBean settingBean;

    int position;

    /**
     * Port currently shown; it is handed to the port picker so the picker opens on the present
     * choice.
     */
    int nPort = 1;

    /**
     * Puts the setting in the arguments under the key "Setting", where onCreateView reads it back.
     * A fragment created any other way has null arguments, and onCreateView then throws.
     */
    public static ColorSensorDialog newInstance(SettingBean settingBean) {
        ColorSensorDialog fragment = new ColorSensorDialog();
        Bundle args = new Bundle();
        args.putSerializable("Setting", settingBean);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.dialog_color, container, false);
        // requestFeature has to run before the dialog's content is set, which is why it sits in
        // onCreateView. The transparent background lets the layout's own shape show.
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));

        settingBean = (SettingBean) getArguments().getSerializable("Setting");

        nPort = settingBean.getnPort();
        // cColor keeps the bean's value even outside 0 to 5. In that case no branch below matches,
        // and the swatch and text keep whatever the layout gives them.
        cColor = settingBean.getnColor();


        colorSensorDialog = this;
        dialogTitle = (TextView) v.findViewById(R.id.alert_title);
        dialogTitle.setText("Color sensor Configure");


        portArea = (RelativeLayout)v.findViewById(R.id.name_area);
        colorArea = (RelativeLayout)v.findViewById(R.id.color_select_area1);

        nameTv = (TextView)v.findViewById(R.id.name_value);
        colorTv = (TextView)v.findViewById(R.id.color_text);
        colorImv1 = (ImageView)v.findViewById(R.id.color_imv1);

        btnCancel = (Button) v.findViewById(R.id.btn_cancel);
        btnDefault = (Button) v.findViewById(R.id.btn_default);
        btnApply = (Button) v.findViewById(R.id.btn_apply);

        // The label text doubles as the port store: Apply reads the port back from this exact
        // "portN" form.
        nameTv.setText("port"+settingBean.getnPort());

        if(settingBean.getnColor() == 0){
            colorImv1.setBackgroundColor(Color.parseColor(cWhite));
            colorTv.setText("White");
            cColor = 0;
        }
        else if(settingBean.getnColor() == 1){
            colorImv1.setBackgroundColor(Color.parseColor(cYellow));
            colorTv.setText("Yellow");
            cColor = 1;
        }
        else if(settingBean.getnColor() == 2){
            colorImv1.setBackgroundColor(Color.parseColor(cRed));
            colorTv.setText("Red");
            cColor = 2;
        }
        else if(settingBean.getnColor() == 3){
            colorImv1.setBackgroundColor(Color.parseColor(cGreen));
            colorTv.setText("Green");
            cColor = 3;
        }
        else if(settingBean.getnColor() == 4){
            colorImv1.setBackgroundColor(Color.parseColor(cBlue));
            colorTv.setText("Blue");
            cColor = 4;
        }
        else if(settingBean.getnColor() == 5){
            colorImv1.setBackgroundColor(Color.parseColor(cBlack));
            colorTv.setText("Black");
            cColor = 5;
        }


        portArea.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Create and show the dialog.
                FragmentTransaction ft = getFragmentManager().beginTransaction();
                // Any dialog still under this tag is removed in the same transaction before the
                // new one is added, so repeated taps never stack two pickers. addToBackStack lets
                // Back close the picker and return here.
                Fragment prev = getFragmentManager().findFragmentByTag("VariableNameDialog");
                if (prev != null) {
                    ft.remove(prev);
                }
                ft.addToBackStack(null);
                // Create and show the dialog.
                IfPortCheckDialog dialog = IfPortCheckDialog.newInstance("color", nPort);
                dialog.show(ft, "VariableNameDialog");
            }
        });

        colorArea.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Create and show the dialog.
                FragmentTransaction ft = getFragmentManager().beginTransaction();
                Fragment prev = getFragmentManager().findFragmentByTag("ColorSelectDialog");
                if (prev != null) {
                    ft.remove(prev);
                }
                ft.addToBackStack(null);
                // Create and show the dialog.
                ColorSelectDialog dialog = ColorSelectDialog.newInstance("color", cColor);
                dialog.show(ft, "ColorSelectDialog");
            }
        });


        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        // Resets only the views and fields to White and port 1; the bean is unchanged until Apply.
        btnDefault.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                colorImv1.setBackgroundColor(Color.parseColor(cWhite));
                colorTv.setText("White");
                cColor = 0;
                nameTv.setText("port1");
                nPort = 1;
            }
        });

        btnApply.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Nothing changed: just close
                if(nameTv.getText().toString().equals("port1") && settingBean.getnPort() == 1 && settingBean.getnColor() == cColor){

                }
                else if(nameTv.getText().toString().equals("port2") && settingBean.getnPort() == 2 && settingBean.getnColor() == cColor){

                }
                else if(nameTv.getText().toString().equals("port3") && settingBean.getnPort() == 3 && settingBean.getnColor() == cColor){

                }
                else if(nameTv.getText().toString().equals("port4") && settingBean.getnPort() == 4 && settingBean.getnColor() == cColor){

                }
                else if(nameTv.getText().toString().equals("port5") && settingBean.getnPort() == 5 && settingBean.getnColor() == cColor){

                }
                else if(nameTv.getText().toString().equals("port6") && settingBean.getnPort() == 6 && settingBean.getnColor() == cColor){

                }
                else if(nameTv.getText().toString().equals("port7") && settingBean.getnPort() == 7 && settingBean.getnColor() == cColor){

                }
                else{
                    //Callback 메소드를 호출 한다.
                    if(nameTv.getText().toString().equals("port1")) {
                        settingBean.setnPort(1);
                    }
                    else if(nameTv.getText().toString().equals("port2")) {
                        settingBean.setnPort(2);
                    }
                    else if(nameTv.getText().toString().equals("port3")) {
                        settingBean.setnPort(3);
                    }
                    else if(nameTv.getText().toString().equals("port4")) {
                        settingBean.setnPort(4);
                    }
                    else if(nameTv.getText().toString().equals("port5")) {
                        settingBean.setnPort(5);
                    }
                    else if(nameTv.getText().toString().equals("port6")) {
                        settingBean.setnPort(6);
                    }
                    else if(nameTv.getText().toString().equals("port7")) {
                        settingBean.setnPort(7);
                    }
                    settingBean.setnColor(cColor);
                    MainActivity.mMainActivity.SettingDialogCallBack(position, settingBean);
                }

                dismiss();
            }
        });

        return v;
    }

    @Override
    public void onDestroyView() {
        // Clears the static reference only if it still points here, so a newer instance that
        // replaced it is not lost when an older one is torn down.
        if (colorSensorDialog == this) {
            colorSensorDialog = null;
        }
        super.onDestroyView();
    }

    /**
     * Shows color index mColor in the swatch and text and stores it in cColor; values outside 0 to
     * 5 change nothing. It uses views bound in onCreateView, so calling it before then throws.
     */
    public void setColor(int mColor){

        if(mColor == 0){
            colorImv1.setBackgroundColor(Color.parseColor(cWhite));
            colorTv.setText("White");
            cColor = 0;
        }
        else if(mColor == 1){
            colorImv1.setBackgroundColor(Color.parseColor(cYellow));
            colorTv.setText("Yellow");
            cColor = 1;
        }
        else if(mColor == 2){
            colorImv1.setBackgroundColor(Color.parseColor(cRed));
            colorTv.setText("Red");
            cColor = 2;
        }
        else if(mColor == 3){
            colorImv1.setBackgroundColor(Color.parseColor(cGreen));
            colorTv.setText("Green");
            cColor = 3;
        }
        else if(mColor == 4){
            colorImv1.setBackgroundColor(Color.parseColor(cBlue));
            colorTv.setText("Blue");
            cColor = 4;
        }
        else if(mColor == 5){
            colorImv1.setBackgroundColor(Color.parseColor(cBlack));
            colorTv.setText("Black");
            cColor = 5;
        }
    }

    /**
     * Updates both the label, which Apply reads, and nPort, which the port picker opens with. Like
     * setColor, it needs the views from onCreateView.
     */
    public void setPort(int nPort){
        nameTv.setText("port"+nPort);
        this.nPort = nPort;
    }

}
