/*
 * Shows a dialog for setting up a new color sensor, working from a SettingBean passed in through
 * the fragment arguments. The bean's port and color are copied into working fields (nPort, cColor)
 * and shown as a label and a swatch. Tapping the port or color row opens a child dialog, and
 * setPort/setColor are the entry points that write a choice back into this dialog. Apply turns the
 * working state back into the bean and passes it to MainActivity only when something changed. The
 * static newColorSensorDialog field points at the live instance between onCreateView and
 * onDestroyView.
 */
package kr.co.brinoto.apps.smartrogic.dialog;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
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

public class NewColorSensorDialog extends DialogFragment {
    /**
     * Set in onCreateView and cleared in onDestroyView, so outside code can reach the instance
     * whose views exist and call setPort/setColor on it.
     */
    public static NewColorSensorDialog newColorSensorDialog;
    /**
     * The bean is stored under the "Setting" key, and onCreateView reads it back from there; the
     * dialog has no other input.
     */
    public static NewColorSensorDialog newInstance(SettingBean mSettingBean) {
        NewColorSensorDialog f = new NewColorSensorDialog();
        Bundle bundle = new Bundle();
        bundle.putSerializable("Setting", mSettingBean);
        f.setArguments(bundle);
        return f;
    }


    TextView dialogTitle;
    RelativeLayout portArea;
    RelativeLayout colorArea;

    TextView nameTv;
    TextView colorTv;

    ImageView colorImv1;

    Button btnCancel;
    Button btnDefault;
    Button btnApply;
    SettingBean settingBean;
    int position;

    /**
     * Hex strings for Color.parseColor, matched to color indexes 0 to 3 in this order: red, green,
     * blue, yellow.
     */
    String cRed="#FF0000";
    String cGreen="#00FF00";
    String cBlue="#0000FF";
    String cYellow="#FFFF00";
    int cColor=0;
    int nPort=1;
    @Override
    public View onCreateView(LayoutInflater mInflater, ViewGroup container, Bundle savedInstanceState) {
        View mView = mInflater.inflate(R.layout.dialog_newcolor, container, false);
        // With no title bar and a transparent window background, only the inflated layout's own
        // frame and title text are visible.
        this.getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        this.getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        settingBean = (SettingBean) getArguments().getSerializable("Setting");

        // Working copies seeded from the bean; the handlers below change only these and the views,
        // and the bean is untouched until Apply.
        nPort = settingBean.getnPort();
        cColor=settingBean.getnColor();

        newColorSensorDialog = this;
        dialogTitle = (TextView) mView.findViewById(R.id.alert_title);
        dialogTitle.setText("New Color sensor Configure");
        portArea = (RelativeLayout) mView.findViewById(R.id.name_area);
        colorArea = (RelativeLayout) mView.findViewById(R.id.color_select_area1);

        nameTv = (TextView) mView.findViewById(R.id.name_value);
        colorTv = (TextView) mView.findViewById(R.id.color_text);

        colorImv1 = (ImageView) mView.findViewById(R.id.color_imv1);
        btnCancel = (Button) mView.findViewById(R.id.btn_cancel);
        btnDefault = (Button) mView.findViewById(R.id.btn_default);
        btnApply = (Button) mView.findViewById(R.id.btn_apply);
        nameTv.setText("port"+settingBean.getnPort());
        // Maps the stored color index to swatch and label, for example 2 gives blue and "Blue". An
        // index outside 0 to 3 leaves the layout's default swatch and text, while cColor keeps the
        // raw value read above.
        if(settingBean.getnColor()==0){
            colorImv1.setBackgroundColor(Color.parseColor(cRed));
            colorTv.setText("Red");
            cColor=0;
        }else if(settingBean.getnColor()==1){
            colorImv1.setBackgroundColor(Color.parseColor(cGreen));
            colorTv.setText("Green");
            cColor=1;
        }else if(settingBean.getnColor()==2){
            colorImv1.setBackgroundColor(Color.parseColor(cBlue));
            colorTv.setText("Blue");
            cColor=2;
        }else if(settingBean.getnColor()==3){
            colorImv1.setBackgroundColor(Color.parseColor(cYellow));
            colorTv.setText("Yellow");
            cColor=3;
        }

        // Any fragment already under the tag is removed first, so repeated taps don't stack
        // copies. addToBackStack lets Back close the port picker and return here. The picker is
        // seeded with the current working port.
        portArea.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FragmentManager fm = getFragmentManager();
                FragmentTransaction ft = fm.beginTransaction();
                Fragment prev = getFragmentManager().findFragmentByTag("VariableNameDialog");
                if (prev != null) {
                    ft.remove(prev);
                }
                ft.addToBackStack(null);
                IfPortCheckDialog dialog=IfPortCheckDialog.newInstance("newColor",nPort);
                dialog.show(ft, "VariableNameDialog");
            }
        });

        // Same pattern as the port row: it replaces any earlier color picker under its tag and
        // opens a new one with the working color index.
        colorArea.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FragmentManager fm = getFragmentManager();
                FragmentTransaction ft = fm.beginTransaction();
                Fragment prev = getFragmentManager().findFragmentByTag("NewColorSelectDialog");
                if (prev != null) {
                    ft.remove(prev);
                }
                ft.addToBackStack(null);
                NewColorSelectDialog dialog=NewColorSelectDialog.newInstance("color",cColor);
                dialog.show(ft, "NewColorSelectDialog");
            }
        });




        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });

        // Resets only the working state and views to red on port1; the bean is written only if
        // Apply is pressed afterwards.
        btnDefault.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                colorImv1.setBackgroundColor(Color.parseColor(cRed));
                colorTv.setText("Red");
                cColor=0;
                nameTv.setText("port1");
                nPort=1;
            }
        });

        btnApply.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Nothing changed: skip the callback and just close
                if(nameTv.getText().toString().equals("port1")&&settingBean.getnPort()==1&&settingBean.getnColor()==cColor){

                }else if(nameTv.getText().toString().equals("port2")&&settingBean.getnPort()==2&&settingBean.getnColor()==cColor){

                }else if(nameTv.getText().toString().equals("port3")&&settingBean.getnPort()==3&&settingBean.getnColor()==cColor){

                }else if(nameTv.getText().toString().equals("port4")&&settingBean.getnPort()==4&&settingBean.getnColor()==cColor){

                }else if(nameTv.getText().toString().equals("port5")&&settingBean.getnPort()==5&&settingBean.getnColor()==cColor){

                }else if(nameTv.getText().toString().equals("port6")&&settingBean.getnPort()==6&&settingBean.getnColor()==cColor){

                }else if(nameTv.getText().toString().equals("port7")&&settingBean.getnPort()==7&&settingBean.getnColor()==cColor){

                }else {
                    // The port is parsed from the label text, not from nPort, so setPort and this
                    // handler must keep the label as "port" plus the number. For example, "port3"
                    // stores 3. Any text outside port1 to port7 leaves the bean's port as it was,
                    // but the color is still written and the callback still fires.
                    if (nameTv.getText().toString().equals("port1")) {
                        settingBean.setnPort(1);
                    } else if (nameTv.getText().toString().equals("port2")) {
                        settingBean.setnPort(2);
                    } else if (nameTv.getText().toString().equals("port3")) {
                        settingBean.setnPort(3);
                    } else if (nameTv.getText().toString().equals("port4")) {
                        settingBean.setnPort(4);
                    } else if (nameTv.getText().toString().equals("port5")) {
                        settingBean.setnPort(5);
                    } else if (nameTv.getText().toString().equals("port6")) {
                        settingBean.setnPort(6);
                    } else if (nameTv.getText().toString().equals("port7")) {
                        settingBean.setnPort(7);
                    }
                    settingBean.setnColor(cColor);
                    // The bean changed in place above is passed together with position, so the
                    // receiver gets the edited port and color.
                    MainActivity.mMainActivity.SettingDialogCallBack(position, settingBean);
                }
                // Reached on both paths, so Apply always closes the dialog whether or not the
                // callback ran.
                dismiss();
            }
        });
        return mView;
    }

    @Override
    public void onDestroyView() {
        // Clears the shared reference only if it still points here, so a newer instance that has
        // already registered itself is not wiped out by an older one being torn down.
        if (newColorSensorDialog == this) {
            newColorSensorDialog = null;
        }
        super.onDestroyView();
    }
    /**
     * Needs onCreateView to have run, because it writes to colorImv1 and colorTv. An index outside
     * 0 to 3 changes nothing, so cColor only ever takes one of the four values here.
     */
    public void setColor(int color){
        if(color==0){
            colorImv1.setBackgroundColor(Color.parseColor(cRed));
            colorTv.setText("Red");
            cColor = color;
        }else if(color==1){
            colorImv1.setBackgroundColor(Color.parseColor(cGreen));
            colorTv.setText("Green");
            cColor = color;
        }else if(color==2){
            colorImv1.setBackgroundColor(Color.parseColor(cBlue));
            colorTv.setText("Blue");
            cColor = color;
        }else if(color==3){
            colorImv1.setBackgroundColor(Color.parseColor(cYellow));
            colorTv.setText("Yellow");
            cColor = color;
        }
    }
    /**
     * There is no range check here. The label and nPort are updated together because Apply reads
     * the port back from the label text.
     */
    public void setPort(int port){
        nameTv.setText("port"+port);
        nPort=port;
    }
}
