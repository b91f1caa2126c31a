/*
 * Edits one SettingBean in a dialog with five on/off tiles and a port label. onCreateView copies
 * the bean's flags and port into working fields, shades the tiles and wires the listeners. Tapping
 * area1 opens IfPortCheckDialog with the current port. The static iRrc5Dialog field lets other
 * code reach the showing instance, for example to call setPort. Apply compares the working values
 * with the bean, writes any changes into it, passes it to
 * MainActivity.mMainActivity.SettingDialogCallBack and closes; Cancel closes without touching the
 * bean.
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
import android.widget.RelativeLayout;
import android.widget.TextView;

import kr.co.brinoto.apps.smartrogic.MainActivity;
import kr.co.brinoto.apps.smartrogic.R;
import kr.co.brinoto.apps.smartrogic.bean.SettingBean;

public class IRrc5Dialog extends DialogFragment {
    
    TextView dialogTitle;
       
    /**
     * Tiles one to five pair with value1 to value5; a tile shows clickColor when its flag is on
     * and nonClickColor when it is off.
     */
    RelativeLayout control1Layout;
    RelativeLayout control2Layout;
    RelativeLayout control3Layout;
    RelativeLayout control4Layout;
    RelativeLayout control5Layout;

    RelativeLayout area1;

    
    Button btnApply;
    Button btnCancel;
    Button btnDefault;
    
    /**
     * Both are parsed with Color.parseColor at every redraw; the darker clickColor marks an
     * enabled control.
     */
    String clickColor = "#555555";
    String nonClickColor = "#a9a9a9";

    /**
     * Forwarded unchanged to SettingDialogCallBack together with the edited bean.
     */
    int position;
    int type;
    
    TextView text1;
       
    /**
     * Working copy of the bean's five control flags; the bean itself only changes when Apply is
     * pressed.
     */
    boolean value1 = false;
    boolean value2 = false;
    boolean value3 = false;
    boolean value4 = false;
    boolean value5 = false;
    /**
     * Port shown in the label. onCreateView overwrites the initial 7 with the bean's port; Default
     * resets it back to 7.
     */
    int nPort = 7;
    SettingBean settingBean;
    
    /**
     * Stores the bean in the arguments under "Setting", so the fragment can be rebuilt with it;
     * onCreateView reads the same key.
     */
    public static IRrc5Dialog newInstance(SettingBean bean) {
    	IRrc5Dialog irRrc5Dialog = new IRrc5Dialog();

        Bundle args = new Bundle();
        args.putSerializable("Setting", bean);
        irRrc5Dialog.setArguments(args);

        return irRrc5Dialog;
    }
	/**
	 * Set in onCreateView and cleared in onDestroyView, so it refers to the dialog whose view
	 * currently exists.
	 */
	public static IRrc5Dialog iRrc5Dialog;
	
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_irrc5, container, false);
        
        // requestFeature has to run before the dialog content is installed. The transparent
        // background lets the layout's own drawing show instead of the default frame.
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        
    	// Requires the dialog to come from newInstance; without arguments, getArguments() returns
    	// null and this line throws.
    	settingBean = (SettingBean) getArguments().getSerializable("Setting");
    	nPort = settingBean.getnPort();
    	iRrc5Dialog = this;
		dialogTitle = (TextView)view.findViewById(R.id.alert_title);
		area1 = (RelativeLayout)view.findViewById(R.id.area1);

		control1Layout = (RelativeLayout)view.findViewById(R.id.a1);
		control2Layout = (RelativeLayout)view.findViewById(R.id.a2);
		control3Layout = (RelativeLayout)view.findViewById(R.id.a3);
		control4Layout = (RelativeLayout)view.findViewById(R.id.a4);
		control5Layout = (RelativeLayout)view.findViewById(R.id.a5);

		btnCancel = (Button)view.findViewById(R.id.btn_cancel);
		btnDefault = (Button)view.findViewById(R.id.btn_default);
		btnApply = (Button)view.findViewById(R.id.btn_apply);
		
		// All tiles start off, then the checks below darken only the enabled ones; for example, a
		// bean with control2 and control5 true shows tiles 2 and 5 dark.
		control1Layout.setBackgroundColor(Color.parseColor(nonClickColor));
		control2Layout.setBackgroundColor(Color.parseColor(nonClickColor));
		control3Layout.setBackgroundColor(Color.parseColor(nonClickColor));
		control4Layout.setBackgroundColor(Color.parseColor(nonClickColor));
		control5Layout.setBackgroundColor(Color.parseColor(nonClickColor));
		
		text1 = (TextView)view.findViewById(R.id.text1);
		
		// The label text is the port's only record that Apply reads; for example, port 3 shows as
		// "port3", which Apply parses back to 3.
		text1.setText("port" + settingBean.getnPort());
		
		if (settingBean.isControl1()) {
			control1Layout.setBackgroundColor(Color.parseColor(clickColor));
			value1 = true;
		}
		
		if (settingBean.isControl2()) {
			control2Layout.setBackgroundColor(Color.parseColor(clickColor));
			value2 = true;
		}
		
		if (settingBean.isControl3()) {
			control3Layout.setBackgroundColor(Color.parseColor(clickColor));
			value3 = true;
		}
		
		if (settingBean.isControl4()) {
			control4Layout.setBackgroundColor(Color.parseColor(clickColor));
			value4 = true;
		}
		
		if (settingBean.isControl5()) {
			control5Layout.setBackgroundColor(Color.parseColor(clickColor));
			value5 = true;
		}
		

		// Any IfPortCheckDialog still under the tag is removed in the same transaction, so only
		// one is shown. Because of addToBackStack, Back pops it.
		area1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				FragmentManager fm = getFragmentManager();
				FragmentTransaction ft = fm.beginTransaction();
				Fragment fragment = getFragmentManager().findFragmentByTag("IfPortCheckDialog");
				if (fragment != null) {
					ft.remove(fragment);
				}
				ft.addToBackStack(null);
				// nPort is the port currently shown in the label.
				IfPortCheckDialog ifPortCheckDialog = IfPortCheckDialog.newInstance("IRrc5", nPort);
				ifPortCheckDialog.show(ft, "IfPortCheckDialog");
			}
		});
		
		// Each tile toggles its flag and colour; nothing reaches the bean until Apply.
		control1Layout.setOnClickListener(new View.OnClickListener() {  
			@Override  
			public void onClick(View v) {
				if (!value1) {
					control1Layout.setBackgroundColor(Color.parseColor(clickColor));	
					value1 = true;
				} else {
					control1Layout.setBackgroundColor(Color.parseColor(nonClickColor));	
					value1 = false;
				}
			}  
		});
		
		control2Layout.setOnClickListener(new View.OnClickListener() {  
			@Override  
			public void onClick(View v) {
				if (!value2) {
					control2Layout.setBackgroundColor(Color.parseColor(clickColor));	
					value2 = true;
				} else {
					control2Layout.setBackgroundColor(Color.parseColor(nonClickColor));	
					value2 = false;
				}
			}  
		});
		
		control3Layout.setOnClickListener(new View.OnClickListener() {  
			@Override  
			public void onClick(View v) {
				if (!value3) {
					control3Layout.setBackgroundColor(Color.parseColor(clickColor));	
					value3 = true;
				} else {
					control3Layout.setBackgroundColor(Color.parseColor(nonClickColor));	
					value3 = false;
				}
			}  
		});
		
		control4Layout.setOnClickListener(new View.OnClickListener() {  
			@Override  
			public void onClick(View v) {
				if (!value4) {
					control4Layout.setBackgroundColor(Color.parseColor(clickColor));	
					value4 = true;
				} else {
					control4Layout.setBackgroundColor(Color.parseColor(nonClickColor));	
					value4 = false;
				}
			}  
		});
		
		control5Layout.setOnClickListener(new View.OnClickListener() {  
			@Override  
			public void onClick(View v) {
				if (!value5) {
					control5Layout.setBackgroundColor(Color.parseColor(clickColor));	
					value5 = true;
				} else {
					control5Layout.setBackgroundColor(Color.parseColor(nonClickColor));	
					value5 = false;
				}
			}  
		});
		
		// Dropping the working values is enough to discard edits, because the bean was never
		// written.
		btnCancel.setOnClickListener(new View.OnClickListener() {  
			@Override  
			public void onClick(View v) {
				dismiss();
			}  
		});
		
		// Resets only the working state to all off and port 7; the bean keeps its values until
		// Apply.
		btnDefault.setOnClickListener(new View.OnClickListener() {  
			@Override  
			public void onClick(View v) {
				value1 = value2 = value3 = value4 = value5 = false;

				control1Layout.setBackgroundColor(Color.parseColor(nonClickColor));
				control2Layout.setBackgroundColor(Color.parseColor(nonClickColor));
				control3Layout.setBackgroundColor(Color.parseColor(nonClickColor));
				control4Layout.setBackgroundColor(Color.parseColor(nonClickColor));
				control5Layout.setBackgroundColor(Color.parseColor(nonClickColor));
				
				text1.setText("port" + 7);
				
				nPort = 7;
			}  
		});
		
		btnApply.setOnClickListener(new View.OnClickListener() {  
			@Override  
			public void onClick(View v) {
				int temp;
				// The port is read from the label. Any label other than port1 to port6 counts as 7
				// here.
				if (text1.getText().toString().equals("port1")) temp = 1;
				else if (text1.getText().toString().equals("port2")) temp = 2;
				else if (text1.getText().toString().equals("port3")) temp = 3;
				else if (text1.getText().toString().equals("port4")) temp = 4;
				else if (text1.getText().toString().equals("port5")) temp = 5;
				else if (text1.getText().toString().equals("port6")) temp = 6;
				else temp = 7;
				
				// Nothing changed: just close the dialog
				if (settingBean.isControl1() == value1 && settingBean.isControl2() == value2 && settingBean.isControl3() == value3 && settingBean.isControl4() == value4 && settingBean.isControl5() == value5 && temp == settingBean.getnPort()) {
					dismiss();
					return;
				}
				
				// The new values are written into the bean taken from the arguments, and that same
				// object is what the callback receives.
				settingBean.setControl1(value1);
				settingBean.setControl2(value2);
				settingBean.setControl3(value3);
				settingBean.setControl4(value4);
				settingBean.setControl5(value5);
				
				// A label outside "port1" to "port7" leaves the bean's port as it was.
				if (text1.getText().toString().equals("port1")) settingBean.setnPort(1);
				else if (text1.getText().toString().equals("port2")) settingBean.setnPort(2);
				else if (text1.getText().toString().equals("port3")) settingBean.setnPort(3);
				else if (text1.getText().toString().equals("port4")) settingBean.setnPort(4);
				else if (text1.getText().toString().equals("port5")) settingBean.setnPort(5);
				else if (text1.getText().toString().equals("port6")) settingBean.setnPort(6);
				else if (text1.getText().toString().equals("port7")) settingBean.setnPort(7);
				
				
				// The main activity is reached through its static mMainActivity field, then the
				// dialog closes.
				MainActivity.mMainActivity.SettingDialogCallBack(position, settingBean);
				
				dismiss();
			}  
		});
		
		return view;
    }

    @Override
    public void onDestroyView() {
        // Clears the static reference only if it still points to this instance, so tearing down an
        // older dialog does not clear a newer one's reference.
        if (iRrc5Dialog == this) {
            iRrc5Dialog = null;
        }
        super.onDestroyView();
    }
    
    /**
     * This is only valid after onCreateView, since text1 is assigned there. It updates the label
     * and nPort together.
     */
    public void setPort(int i) {
    	text1.setText("port" + i);
    	nPort = i;
    }
    
}
