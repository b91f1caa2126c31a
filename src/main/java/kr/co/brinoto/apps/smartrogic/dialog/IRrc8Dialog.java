/*
 * Shows a dialog for editing a SettingBean's eight on/off controls and its port number, then hands
 * the edited bean back to the main activity. newInstance stores the bean in the fragment
 * arguments. onCreateView copies the bean's flags into value1–value8, paints each of the eight
 * areas dark when on and light when off, and wires the buttons. Each tap on an area goes through
 * setButton, which toggles that flag and enforces the rules between areas 1–4 and 5–8. The port is
 * picked in a separate IfPortCheckDialog; setPort writes it into the label, and Apply parses the
 * port back from that label.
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
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;

import kr.co.brinoto.apps.smartrogic.MainActivity;
import kr.co.brinoto.apps.smartrogic.R;
import kr.co.brinoto.apps.smartrogic.bean.SettingBean;

public class IRrc8Dialog extends DialogFragment {
	/**
	 * Sent back with the edited bean to MainActivity's SettingDialogCallBack when Apply saves
	 * changes.
	 */
	int position;
	SettingBean settingBean;
	
	/**
	 * Background colour for an area that is on; nonClickColor marks one that is off.
	 */
	String clickColor = "#555555";
	String nonClickColor = "#a9a9a9";
	/**
	 * Number (5–8) of the area in the upper group chosen most recently, or 0 or -1 when none is
	 * tracked; setButton uses it to decide which upper area survives a new selection.
	 */
	int nLastValue = 0;
	
	/**
	 * Working copies of the bean's eight controls; the bean itself changes only when Apply finds a
	 * difference.
	 */
	boolean value1 = false;
	boolean value2 = false;
	boolean value3 = false;
	boolean value4 = false;
	boolean value5 = false;
	boolean value6 = false;
	boolean value7 = false;
	boolean value8 = false;
	
	Button 	btnCancel,
			btnDefault,
			btnApply;
	
	TextView dialogTitle;
	
	int type;
	
	RelativeLayout 	toggleArea1,
					toggleArea2,
					toggleArea3,
					toggleArea4,
					toggleArea5,
					toggleArea6,
					toggleArea7,
					toggleArea8, area1;
	
	TextView		text1;
	
	/**
	 * Areas 1–8 in order, so area n sits at index n-1.
	 */
	ArrayList<RelativeLayout> rAreas = new ArrayList<RelativeLayout>();
	
	/**
	 * Points at the dialog whose view is currently live, so other code can reach it, for example
	 * to call setPort.
	 */
	public static IRrc8Dialog iRrc8Dialog;
	
	/**
	 * Current port; 7 until the bean's value is loaded and again after Default.
	 */
	int nPort = 7;
	
	/**
	 * The bean travels in the arguments under "Setting", so onCreateView reads it from there
	 * rather than from a constructor.
	 */
	public static IRrc8Dialog newInstance(SettingBean SettingBean) {
		IRrc8Dialog f = new IRrc8Dialog();
		Bundle args = new Bundle();
		args.putSerializable("Setting", SettingBean);
		f.setArguments(args);
		return f;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = (View) inflater.inflate(R.layout.dialog_irrc8, container,	false);
		// Window features must be requested before the dialog sets its content, so the title bar
		// is removed here, during view creation.
		getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		
		settingBean = (SettingBean) getArguments().getSerializable("Setting");
		nPort = settingBean.getnPort();
		
		iRrc8Dialog = this;
		
		dialogTitle = (TextView)view.findViewById(R.id.alert_title);
		value1 = settingBean.isControl1();
		value2 = settingBean.isControl2();
		value3 = settingBean.isControl3();
		value4 = settingBean.isControl4();
		value5 = settingBean.isControl5();
		value6 = settingBean.isControl6();
		value7 = settingBean.isControl7();
		value8 = settingBean.isControl8();
		
		area1 = (RelativeLayout)view.findViewById(R.id.area1);
		
		toggleArea1 = (RelativeLayout)view.findViewById(R.id.a1);
		toggleArea2 = (RelativeLayout)view.findViewById(R.id.a2);
		toggleArea3 = (RelativeLayout)view.findViewById(R.id.a3);
		toggleArea4 = (RelativeLayout)view.findViewById(R.id.a4);
		toggleArea5 = (RelativeLayout)view.findViewById(R.id.a5);
		toggleArea6 = (RelativeLayout)view.findViewById(R.id.a6);
		toggleArea7 = (RelativeLayout)view.findViewById(R.id.a7);
		toggleArea8 = (RelativeLayout)view.findViewById(R.id.a8);

		rAreas.add(toggleArea1);
		rAreas.add(toggleArea2);
		rAreas.add(toggleArea3);
		rAreas.add(toggleArea4);
		rAreas.add(toggleArea5);
		rAreas.add(toggleArea6);
		rAreas.add(toggleArea7);
		rAreas.add(toggleArea8);
		
		// Gives each area a click handler, then paints it from its loaded flag. Because the loop
		// counts upward, nLastValue ends as the highest-numbered upper area that is on; with 5 and
		// 7 on, it becomes 7.
		for(int number = 1; number < rAreas.size() + 1; number++) {
			final int areaNumber = number;
			rAreas.get(number-1).setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					setButton(areaNumber, rAreas.get(areaNumber-1));
				}
			});
			boolean tag = false;
			switch(number) {
			case 1:tag = value1;break;
			case 2:tag = value2;break;
			case 3:tag = value3;break;
			case 4:tag = value4;break;
			case 5:tag = value5;break;
			case 6:tag = value6;break;
			case 7:tag = value7;break;
			case 8:tag = value8;break;
			}
			if(number > 4 && tag) {
				nLastValue = number;
			}
			if(tag) {
				rAreas.get(number-1).setBackgroundColor(Color.parseColor(clickColor));
			} else {
				rAreas.get(number-1).setBackgroundColor(Color.parseColor(nonClickColor));
			}
		}
		
		text1 = (TextView)view.findViewById(R.id.text1);
		
		text1.setText("port" + settingBean.getnPort());
		
		btnCancel = (Button)view.findViewById(R.id.btn_cancel);
		btnDefault = (Button)view.findViewById(R.id.btn_default);
		btnApply = (Button)view.findViewById(R.id.btn_apply);
		
		area1.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// An old port picker still registered under the same tag is removed in this
				// transaction, so only one picker exists at a time; show commits the transaction.
				FragmentTransaction ft = getFragmentManager().beginTransaction();
				Fragment prev = getFragmentManager().findFragmentByTag("IfPortCheckDialog");
				if (prev != null) {
					ft.remove(prev);
				}
				ft.addToBackStack(null);
				IfPortCheckDialog ifPortCheckDialog = IfPortCheckDialog.newInstance("IRrc8", nPort);
				ifPortCheckDialog.show(ft, "IfPortCheckDialog");
			}
		});
		
		btnCancel.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				IRrc8Dialog.this.dismiss();
			}
		});
		
		btnDefault.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Default resets the working copies and the label only; the bean is untouched
				// until Apply.
				toggleArea1.setBackgroundColor(Color.parseColor(nonClickColor));
				toggleArea2.setBackgroundColor(Color.parseColor(nonClickColor));
				toggleArea3.setBackgroundColor(Color.parseColor(nonClickColor));
				toggleArea4.setBackgroundColor(Color.parseColor(nonClickColor));
				toggleArea5.setBackgroundColor(Color.parseColor(nonClickColor));
				toggleArea6.setBackgroundColor(Color.parseColor(nonClickColor));
				toggleArea7.setBackgroundColor(Color.parseColor(nonClickColor));
				toggleArea8.setBackgroundColor(Color.parseColor(nonClickColor));
				
				value1 = false;
				value2 = false;
				value3 = false;
				value4 = false;
				value5 = false;
				value6 = false;
				value7 = false;
				value8 = false;
				
				text1.setText("port7");
				
				nPort = 7;
			}
		});
		
		btnApply.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The label is the source of the port: "port1" to "port6" map to 1–6, and any
				// other text counts as 7.
				int  port = 0;
				
				if(text1.getText().toString().equals("port1")) {
					port = 1;
				}else if(text1.getText().toString().equals("port2")) {
					port = 2;
				}else if(text1.getText().toString().equals("port3")) {
					port = 3;
				}else if(text1.getText().toString().equals("port4")) {
					port = 4;
				}else if(text1.getText().toString().equals("port5")) {
					port = 5;
				}else if(text1.getText().toString().equals("port6")) {
					port = 6;
				}else {
					port = 7;
				}
				
				// If no flag and not the port differ from the bean, the dialog closes without
				// calling back to the activity.
				if(settingBean.isControl1() == value1 &&
					settingBean.isControl2() == value2 &&
					settingBean.isControl3() == value3 &&
					settingBean.isControl4() == value4 &&
					settingBean.isControl5() == value5 &&
					settingBean.isControl6() == value6 &&
					settingBean.isControl7() == value7 &&
					settingBean.isControl8() == value8 &&
					port == settingBean.getnPort()) {
					
					dismiss();
					return;
				}
				
				settingBean.setControl1(value1);
				settingBean.setControl2(value2);
				settingBean.setControl3(value3);
				settingBean.setControl4(value4);
				settingBean.setControl5(value5);
				settingBean.setControl6(value6);
				settingBean.setControl7(value7);
				settingBean.setControl8(value8);
				// Here only "port1" to "port7" are written; any other label text leaves the bean's
				// port as it was.
				if(text1.getText().toString().equals("port1")) {
					settingBean.setnPort(1);
				}else if(text1.getText().toString().equals("port2")) {
					settingBean.setnPort(2);
				}else if(text1.getText().toString().equals("port3")) {
					settingBean.setnPort(3);
				}else if(text1.getText().toString().equals("port4")) {
					settingBean.setnPort(4);
				}else if(text1.getText().toString().equals("port5")) {
					settingBean.setnPort(5);
				}else if(text1.getText().toString().equals("port6")) {
					settingBean.setnPort(6);
				}else if(text1.getText().toString().equals("port7")) {
					settingBean.setnPort(7);
				}
				
				MainActivity.mMainActivity.SettingDialogCallBack(position, settingBean);
				IRrc8Dialog.this.dismiss();
			}
		});
		
		return view;
	}

	@Override
	public void onDestroyView() {
		// Cleared only if it still points here, so destroying an older dialog cannot clear the
		// reference to a newer one.
		if (iRrc8Dialog == this) {
			iRrc8Dialog = null;
		}
		super.onDestroyView();
	}
	
	/**
	 * Toggles area number (1–8), then enforces the grouping: a tap in 1–4 leaves at most the
	 * tapped area on in 1–4 and keeps only the last-chosen area on in 5–8. A tap in 5–8 keeps the
	 * tapped area and, only while all of 1–4 are off, the previous last choice. rLayout is the
	 * tapped area and is repainted at the end.
	 */
	public void setButton(int number, RelativeLayout rLayout) {
		boolean tag = false;
		switch(number) {
		case 1:value1 = !value1; tag = value1;break;
		case 2:value2 = !value2; tag = value2;break;
		case 3:value3 = !value3; tag = value3;break;
		case 4:value4 = !value4; tag = value4;break;
		case 5:value5 = !value5; tag = value5;break;
		case 6:value6 = !value6; tag = value6;break;
		case 7:value7 = !value7; tag = value7;break;
		case 8:value8 = !value8; tag = value8;break;
		}
		
		if(nLastValue != number && number < 5) {
			// Reads whether the remembered upper area is still on, clears all of 5–8, then
			// restores only that one. Example: nLastValue 8 with 6 and 8 on, tap 2, and 2 and 8
			// remain on.
			boolean lastOn = (nLastValue == 5 && value5) || (nLastValue == 6 && value6) || (nLastValue == 7 && value7) || (nLastValue == 8 && value8);
			value5 = false;
			value6 = false;
			value7 = false;
			value8 = false;
			switch(nLastValue) {
			case 5: value5 = lastOn;break;
			case 6: value6 = lastOn;break;
			case 7: value7 = lastOn;break;
			case 8: value8 = lastOn;break;
			}
			// Repaints every area except the tapped lower one and the remembered upper one, and
			// turns off the other lower areas; upper values were already cleared above.
			for(int index = 1; index < rAreas.size() + 1; index++) {
				if(index > 4 && nLastValue == index)continue;
				if(index <= 4 && number == index) continue;
				switch(index) {
				case 1: value1 = false;break;
				case 2: value2 = false;break;
				case 3: value3 = false;break;
				case 4: value4 = false;break;
				}
				rAreas.get(index-1).setBackgroundColor(Color.parseColor(nonClickColor));
			}
		}
		else {
			// The remembered upper area was tapped again. If any of 5–8 is still on, the lowest
			// such area becomes the remembered one; otherwise nLastValue stays -1 and only the
			// tapped area is repainted.
			if(nLastValue == number) {
				if(number > 4) {
					nLastValue = -1;
					boolean tag2 = false;
					// the first area from 5 up that is still on becomes the last selected one
					for(int i = 5; i < rAreas.size() + 1; i++) {
						tag2 = false;
						switch(i) {
						case 5: tag2 = value5;break;
						case 6: tag2 = value6;break;
						case 7: tag2 = value7;break;
						case 8: tag2 = value8;break;
						}
						if(tag2) {
							number = i;
							break;
						}
					}
					if(!tag2) {
						rLayout.setBackgroundColor(Color.parseColor(tag?clickColor:nonClickColor));
						return;
					}
				} else {
					rLayout.setBackgroundColor(Color.parseColor(tag?clickColor:nonClickColor));
					return;
				}
			}else {
				// A tap in 5–8 that is not the remembered area. When any of 1–4 is on, every other
				// upper area is cleared. Otherwise the remembered one is kept too. Example: 6 on,
				// all lower off, tap 8, and 6 and 8 stay on.
				boolean tag5 = false;
				if(value1 || value2 || value3 || value4) {
					tag5 = true;
				}
				for(int index = 1; index < rAreas.size() + 1; index++) {
					if(index < 5)continue;
					if(index == number) continue;
					if(tag5 || (!tag5 && index != nLastValue)) {
						switch(index) {
						case 5: value5 = false;break;
						case 6: value6 = false;break;
						case 7: value7 = false;break;
						case 8: value8 = false;break;
						}
						rAreas.get(index-1).setBackgroundColor(Color.parseColor(nonClickColor));
					}
				}
			}
			// The tapped upper area, or the one found by the search above, becomes the remembered
			// choice.
			nLastValue = number;
		}
		// Paints only the tapped area from its new state, even when the remembered area changed to
		// another one.
		rLayout.setBackgroundColor(Color.parseColor((tag)?clickColor:nonClickColor));
	}
	
	/**
	 * Keeps the label and nPort in step; Apply parses the label, not nPort.
	 */
	public void setPort(int nPort){
		text1.setText("port" + nPort);
		this.nPort = nPort;
	}
}
