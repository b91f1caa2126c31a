/*
 * Lets the user edit a tilt sensor setting: a port number from 1 to 7, shown as the label "portN",
 * and an on/off switch. The SettingBean travels in the fragment arguments, and onCreateView reads
 * it, paints the switch from it and wires every button. Until Apply, edits live only in the label,
 * onOff and nPort. Apply turns the label back into a port number, writes the port and the switch
 * into the bean and hands the bean to MainActivity's SettingDialogCallBack. setPort lets other
 * code change the port label while this view exists, reaching the dialog through the static
 * tiltsensorDialog field.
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

public class TiltsensorDialog extends DialogFragment {

	TextView dialogTitle;
	public static TiltsensorDialog tiltsensorDialog;

	SettingBean settingBean;
	Button btnCancel, btnApply, btnDefault;
	RelativeLayout switchArea, forwardArea, backwardArea, portArea;
	TextView forwardText, backwardText, nameTv;

	int type;
	int position;
	/**
	 * The blue background with white text marks the selected half of the switch, and the white
	 * background with gray text marks the other half.
	 */
	String whiteColor = "#FFFFFF", blueColor = "#569BDA", grayColor = "#828282";
	/**
	 * onOff and nPort hold the edited state until Apply; nPort starts at 1 and Default resets it
	 * to 1.
	 */
	boolean onOff = true;
	int nPort = +1;

	/**
	 * The bean is stored as a Serializable argument under "Setting", the same key onCreateView
	 * reads it back from.
	 */
	public static TiltsensorDialog newInstance(SettingBean setting) {
		TiltsensorDialog dialog = new TiltsensorDialog();
		Bundle args = new Bundle();
		args.putSerializable("Setting", setting);
		dialog.setArguments(args);

		return dialog;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.dialog_contact, container, false);

		// requestFeature must run before the dialog's content is set, and DialogFragment sets that
		// content only after onCreateView returns.
		getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
		settingBean = (SettingBean) getArguments().getSerializable("Setting");
		nPort = settingBean.getnPort();

		// setPort() is reached through this static field. It points at the most recently created
		// view until that view is destroyed, so setPort() is only usable after onCreateView has run.
		tiltsensorDialog = this;
		dialogTitle = (TextView) view.findViewById(R.id.alert_title);

		dialogTitle.setText("Tilt sensor Configure");

		switchArea = (RelativeLayout) view.findViewById(R.id.motor1_switch);
		
		forwardArea = (RelativeLayout) view.findViewById(R.id.f_img1);
		backwardArea = (RelativeLayout) view.findViewById(R.id.b_img1);
		forwardText = (TextView) view.findViewById(R.id.f_text1);
		backwardText = (TextView) view.findViewById(R.id.b_text1);
		portArea = (RelativeLayout) view.findViewById(R.id.name_area);

		nameTv = (TextView) view.findViewById(R.id.name_value);

		btnCancel = (Button) view.findViewById(R.id.btn_cancel);
		btnDefault = (Button) view.findViewById(R.id.btn_default);
		btnApply = (Button) view.findViewById(R.id.btn_apply);
		
		// The label is built from the bean's port, for example 3 gives "port3", and Apply later
		// parses this exact text back into a number.
		nameTv.setText("port"+settingBean.getnPort());
		
		// The forward half is the "on" side: on paints it blue, and off paints the backward half
		// blue.
		if(settingBean.isOnOff()) {
			forwardArea.setBackgroundColor(Color.parseColor(blueColor));
			backwardArea.setBackgroundColor(Color.parseColor(whiteColor));
			forwardText.setTextColor(Color.parseColor(whiteColor));
			backwardText.setTextColor(Color.parseColor(grayColor));
			onOff = true;
		} else {
			forwardArea.setBackgroundColor(Color.parseColor(whiteColor));
			backwardArea.setBackgroundColor(Color.parseColor(blueColor));
			forwardText.setTextColor(Color.parseColor(grayColor));
			backwardText.setTextColor(Color.parseColor(whiteColor));
			onOff = false;
		}

		switchArea.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Each click flips onOff and swaps the colours of the two halves to match.
				if(onOff) {
					forwardArea.setBackgroundColor(Color.parseColor(whiteColor));
					backwardArea.setBackgroundColor(Color.parseColor(blueColor));
					forwardText.setTextColor(Color.parseColor(grayColor));
					backwardText.setTextColor(Color.parseColor(whiteColor));
					onOff = false;
				} else {
					forwardArea.setBackgroundColor(Color.parseColor(blueColor));
					backwardArea.setBackgroundColor(Color.parseColor(whiteColor));
					forwardText.setTextColor(Color.parseColor(whiteColor));
					backwardText.setTextColor(Color.parseColor(grayColor));
					onOff = true;
				}
			}
		});
		
		portArea.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// DialogFragment.show() will take care of adding the fragment
				// in a transaction.  We also want to remove any currently showing
				// dialog, so make our own transaction and take care of that here.
				FragmentTransaction ft = getFragmentManager().beginTransaction();
				// The same tag is used by VariableDialog for its name picker, so any fragment
				// under this tag is removed before the port picker is shown.
				Fragment prev = getFragmentManager().findFragmentByTag("VariableNameDialog");
				if (prev != null) {
					ft.remove(prev);
				}
				ft.addToBackStack(null);

				// Create and show the dialog.
				IfPortCheckDialog newFragment = IfPortCheckDialog.newInstance("tilt", nPort);
				// The picker gets the working nPort, which may differ from the bean once Default
				// or setPort has changed it.
				newFragment.show(ft, "VariableNameDialog");
			}
		});

		btnCancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		
		btnDefault.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Default changes only the screen and the working fields; the bean stays as it was
				// until Apply.
				nameTv.setText("port1");
				forwardArea.setBackgroundColor(Color.parseColor(blueColor));
				backwardArea.setBackgroundColor(Color.parseColor(whiteColor));
				forwardText.setTextColor(Color.parseColor(whiteColor));
				backwardText.setTextColor(Color.parseColor(grayColor));
				onOff = true;
				nPort = +1;
			}
		});

		btnApply.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// This is the "nothing changed" test: the label must be "portN" with N equal to
				// the bean's port, and onOff must equal the bean's switch. For example, with the
				// bean at port 2 and on, label "port2" and onOff true, the dialog closes without
				// calling back. A label outside port1 to port7 never matches here.
				if (nameTv.getText().toString().equals("port1") && settingBean.getnPort() == 1 && settingBean.isOnOff() == onOff || nameTv.getText().toString().equals("port2") && settingBean.getnPort() == 2 && settingBean.isOnOff() == onOff
						|| nameTv.getText().toString().equals("port3") && settingBean.getnPort() == 3 && settingBean.isOnOff() == onOff || nameTv.getText().toString().equals("port4") && settingBean.getnPort() == 4 && settingBean.isOnOff() == onOff
						|| nameTv.getText().toString().equals("port5") && settingBean.getnPort() == 5 && settingBean.isOnOff() == onOff || nameTv.getText().toString().equals("port6") && settingBean.getnPort() == 6 && settingBean.isOnOff() == onOff
						|| nameTv.getText().toString().equals("port7") && settingBean.getnPort() == 7 && settingBean.isOnOff() == onOff ) {
					dismiss();
					return;
				}
				
				// The port is taken from the label, not from nPort; a label outside port1 to port7
				// leaves the bean's port as it was.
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
				
				settingBean.setOnOff(onOff);

				// The bean from the arguments is changed in place and passed with position to the
				// activity callback.
				MainActivity.mMainActivity.SettingDialogCallBack(position, settingBean);
				dismiss();
			}
		});

		return view;
	}
	
	@Override
	public void onDestroyView() {
		// The field is cleared only if it still points at this instance, so a newer dialog's
		// reference is not dropped.
		if (tiltsensorDialog == this) {
			tiltsensorDialog = null;
		}
		super.onDestroyView();
	}

	/**
	 * This updates both the label read by Apply and nPort used by the port picker; nameTv is null
	 * before onCreateView has run.
	 */
	public void setPort(int port) {
		nameTv.setText("port"+port);
		nPort = port;
	}
	
}
