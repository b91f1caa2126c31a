/*
 * Shows a dialog for editing one IR sensor setting: it reads a SettingBean from its arguments,
 * shows the port as a "portN" label and an on/off switch drawn as two halves, and lets the user
 * flip the switch, pick a port in a child IfPortCheckDialog, reset to port 1 and on, cancel, or
 * apply. While its view exists, the instance is held in a static field, which gives other code a
 * way to reach it and call setPort to change the label and nPort. Apply reads the port back from
 * the label and writes it and the switch state into the bean. It calls
 * MainActivity.mMainActivity.SettingDialogCallBack only when one of them differs from the bean's
 * values.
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

/**
 * Settings on IR sensor configure
 */
public class IRsensorDialog extends DialogFragment {

	/**
	 * Refers to the dialog whose view was last created; it is set in onCreateView and cleared in
	 * onDestroyView.
	 */
	public static IRsensorDialog iRsensorDialog;

	TextView dialogTitle;
	RelativeLayout switchArea1;
	RelativeLayout portArea;
	RelativeLayout fArea1, bArea1;
	TextView fTt1, bTt1;
	TextView nameTv;
	Button btnCancel, btnDefault, btnApply;

	/**
	 * Colours are parsed on each use: a blue background with white text marks the selected half of
	 * the switch, and a white background with gray text marks the other half.
	 */
	String whiteColor = "#FFFFFF";
	String blueColor = "#569BDA";
	String grayColor = "#828282";

	/**
	 * Switch state as shown on screen, where true means the f half is selected; it reaches the
	 * bean only on Apply.
	 */
	boolean isOn = true;

	SettingBean settingBean;

	int position, type;

	/**
	 * Port chosen in this dialog. It starts from the bean and is changed by setPort and Default,
	 * and it is passed to IfPortCheckDialog as the starting choice. Apply reads the label, not
	 * this field.
	 */
	int nPort = 1;
	
	/**
	 * Stores the bean under the "Setting" key, where onCreateView reads it back; a dialog created
	 * without these arguments fails in onCreateView.
	 */
	public static IRsensorDialog newInstance(SettingBean settingBean) {
		IRsensorDialog f = new IRsensorDialog();
		Bundle bundle = new Bundle();
		bundle.putSerializable("Setting", settingBean);
		f.setArguments(bundle);
		return f;
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.dialog_contact, container,	false);
		// requestFeature has to run before the window's content is added, which is why the title
		// bar is removed here while the view is being built.
		getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
		
		settingBean = (SettingBean) getArguments().getSerializable("Setting");
		nPort = settingBean.getnPort();
		// Published here so setPort can be called on this instance while its view exists.
		iRsensorDialog = this;
		
		dialogTitle = (TextView) view.findViewById(R.id.alert_title);
		dialogTitle.setText("IR Sensor Configure");
		
		switchArea1 = (RelativeLayout) view.findViewById(R.id.motor1_switch);
		fArea1 = (RelativeLayout) view.findViewById(R.id.f_img1);
		bArea1 = (RelativeLayout) view.findViewById(R.id.b_img1);
		
		fTt1 = (TextView) view.findViewById(R.id.f_text1);
		bTt1 = (TextView) view.findViewById(R.id.b_text1);
		
		portArea = (RelativeLayout) view.findViewById(R.id.name_area);
		
		nameTv = (TextView) view.findViewById(R.id.name_value);

		btnCancel = (Button) view.findViewById(R.id.btn_cancel);
		btnDefault = (Button) view.findViewById(R.id.btn_default);
		btnApply = (Button) view.findViewById(R.id.btn_apply);
		
		// The label is built from the bean's port, for example port 3 gives "port3", the exact
		// text Apply later matches.
		nameTv.setText("port"+settingBean.getnPort());
		if (settingBean.isOnOff()) {
			fArea1.setBackgroundColor(Color.parseColor(blueColor));
			bArea1.setBackgroundColor(Color.parseColor(whiteColor));
			
			fTt1.setTextColor(Color.parseColor(whiteColor));
			bTt1.setTextColor(Color.parseColor(grayColor));
			
			isOn = true;
		} else {
			fArea1.setBackgroundColor(Color.parseColor(whiteColor));
			bArea1.setBackgroundColor(Color.parseColor(blueColor));
			
			fTt1.setTextColor(Color.parseColor(grayColor));
			bTt1.setTextColor(Color.parseColor(whiteColor));
			
			isOn = false;
		}

		// Each tap swaps the colours of the two halves and flips isOn; the bean is untouched until
		// Apply.
		switchArea1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (isOn) {
					fArea1.setBackgroundColor(Color.parseColor(whiteColor));
					bArea1.setBackgroundColor(Color.parseColor(blueColor));
					
					fTt1.setTextColor(Color.parseColor(grayColor));
					bTt1.setTextColor(Color.parseColor(whiteColor));

					isOn = false;
				} else {
					fArea1.setBackgroundColor(Color.parseColor(blueColor));
					bArea1.setBackgroundColor(Color.parseColor(whiteColor));
					
					fTt1.setTextColor(Color.parseColor(whiteColor));
					bTt1.setTextColor(Color.parseColor(grayColor));

					isOn = true;
				}
			}
		});
		
		// Any fragment already under the tag is removed before the port picker is shown, so
		// repeated taps do not stack copies, and the back-stack entry lets Back close the picker.
		portArea.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				FragmentTransaction ft = getFragmentManager().beginTransaction();
				Fragment fragment = getFragmentManager().findFragmentByTag("VariableNameDialog");
				if (fragment != null)
					ft.remove(fragment);
				ft.addToBackStack(null);
				IfPortCheckDialog.newInstance("ir", nPort).show(ft, "VariableNameDialog");
			}
		});

		btnCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});

		// Restores port1 and on in the view only; the bean changes only if Apply follows.
		btnDefault.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				
				nameTv.setText("port1");
				fArea1.setBackgroundColor(Color.parseColor(blueColor));
				bArea1.setBackgroundColor(Color.parseColor(whiteColor));

				fTt1.setTextColor(Color.parseColor(whiteColor));
				bTt1.setTextColor(Color.parseColor(grayColor));

				isOn = true;
				nPort = 1;
			}
		});

		btnApply.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				
				// True unless the label names the bean's current port and the switch matches
				// isOnOff(). For example, a bean on port 3 and on, with label "port3" and isOn
				// true, sends no callback.
				if ((!(nameTv.getText().toString().equals("port1") && settingBean.getnPort() == 1 && settingBean
						.isOnOff() == isOn))
						&& (!(nameTv.getText().toString().equals("port2") && settingBean.getnPort() == 2 && settingBean
								.isOnOff() == isOn))
						&& (!(nameTv.getText().toString().equals("port3") && settingBean.getnPort() == 3 && settingBean
								.isOnOff() == isOn))
						&& (!(nameTv.getText().toString().equals("port4") && settingBean.getnPort() == 4 && settingBean
								.isOnOff() == isOn))
						&& (!(nameTv.getText().toString().equals("port5") && settingBean.getnPort() == 5 && settingBean
								.isOnOff() == isOn))
						&& (!(nameTv.getText().toString().equals("port6") && settingBean.getnPort() == 6 && settingBean
								.isOnOff() == isOn))
						&& (!(nameTv.getText().toString().equals("port7") && settingBean.getnPort() == 7 && settingBean
								.isOnOff() == isOn))) {

					// Maps the label back to a number. A label other than port1 to port7 keeps the
					// bean's port as it was, while on/off is still set and the callback still
					// runs.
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

					settingBean.setOnOff(isOn);

					// The updated bean is handed to the activity together with position.
					MainActivity.mMainActivity.SettingDialogCallBack(position, settingBean);
				}

				// Closes the dialog whether or not anything was sent.
				dismiss();
			}
		});

		return view;
	}

	@Override
	public void onDestroyView() {
		// Cleared only if it still refers to this instance, so a newer dialog's reference is not
		// lost when an older one is torn down later.
		if (iRsensorDialog == this) {
			iRsensorDialog = null;
		}
		super.onDestroyView();
	}

	/**
	 * Updates the label and nPort together; nameTv exists only after onCreateView has run, so this
	 * must not be called before then.
	 */
	public void setPort(int port) {
		nameTv.setText("port" + port);
		
		nPort = port;
	}
}
