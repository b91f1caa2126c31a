/*
 * Edits a variable setting made of a name and an integer value, taken from the SettingBean in the
 * fragment arguments. Tapping the name or the value opens VariableNameDialog or
 * VariableValueDialog. setVariableName and setVariableValue let other code write into the two
 * labels while this view exists, reaching the dialog through the static variableDialog field.
 * Apply parses the value label and closes at once if nothing changed. Otherwise it writes the name
 * and value into the bean and passes it to MainActivity's SettingDialogCallBack.
 */
package kr.co.brinoto.apps.smartrogic.dialog;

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

public class VariableDialog extends DialogFragment {

	TextView dialogTitle;
	/**
	 * Set in onCreateView and cleared in onDestroyView only while it still points at this
	 * instance.
	 */
	public static VariableDialog variableDialog;
	SettingBean settingBean;
	RelativeLayout nameArea, valueArea;

	int type;
	int position;

	TextView nameTv, valueTv;
	Button btnCancel, btnApply, btnDefault;

	public static VariableDialog newInstance(SettingBean setting) {
		VariableDialog dialog = new VariableDialog();
		Bundle args = new Bundle();
		args.putSerializable("Setting", setting);
		dialog.setArguments(args);

		return dialog;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.dialog_variable, container, false);

		getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
		settingBean = (SettingBean) getArguments().getSerializable("Setting");

		variableDialog = this;
		dialogTitle = (TextView) view.findViewById(R.id.alert_title);

		nameArea = (RelativeLayout) view.findViewById(R.id.name_area);
		valueArea = (RelativeLayout) view.findViewById(R.id.value_area);
		nameTv = (TextView) view.findViewById(R.id.name_value);
		valueTv = (TextView) view.findViewById(R.id.value_value);
		
		btnCancel = (Button) view.findViewById(R.id.btn_cancel);
		btnDefault = (Button) view.findViewById(R.id.btn_default);
		btnApply = (Button) view.findViewById(R.id.btn_apply);

		nameTv.setText(settingBean.getStrName());
		
		// Appending "" turns the int into its label, for example -5 gives "-5".
		valueTv.setText(settingBean.getnValue() + "");

		nameArea.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				FragmentTransaction ft = getFragmentManager().beginTransaction();
				// Any fragment already under this tag is removed in the same transaction before
				// the name picker is shown.
				Fragment prev = getFragmentManager().findFragmentByTag("VariableNameDialog");
				if (prev != null) {
					ft.remove(prev);
				}
				ft.addToBackStack(null);

				// Create and show the dialog.
				VariableNameDialog newFragment = VariableNameDialog.newInstance("variable");
				newFragment.show(ft, "VariableNameDialog");
			}
		});

		valueArea.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				FragmentTransaction ft = getFragmentManager().beginTransaction();
				Fragment prev = getFragmentManager().findFragmentByTag("VariableValueDialog");
				if (prev != null) {
					ft.remove(prev);
				}
				ft.addToBackStack(null);

				// Create and show the dialog.
				VariableValueDialog newFragment = VariableValueDialog.newInstance("variable");
				newFragment.show(ft, "VariableValueDialog");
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
				// Default resets only the two labels; the bean keeps its values until Apply.
				nameTv.setText("");
				valueTv.setText("0");
			}
		});
		
		btnApply.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The value label must hold an integer, optionally with a leading "+"; its first
				// character decides which form is parsed below.
				String bottomNum = valueTv.getText().toString();
				String bottomText = bottomNum.substring(0, 1);
				// Every "+" is stripped, for example "+12" gives "12", so the comparison and parse
				// below see a plain number.
				String str = bottomNum.replace("+", "");
				
				// If both the name and the value equal the bean's, the dialog closes without
				// calling back.
				if (settingBean.getStrName().equals(nameTv.getText().toString()) && settingBean.getnValue() == Integer.parseInt(str)) {
					dismiss();
					return;
				}

				settingBean.setStrName(nameTv.getText().toString());
				// For example, "+12" is stored as 12, while "-3" is parsed from the unstripped
				// label as -3.
				if (bottomText.equals("+")) {
					settingBean.setnValue(Integer.parseInt(str));
				} else {
					settingBean.setnValue(Integer.parseInt(bottomNum));
				}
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
		if (variableDialog == this) {
			variableDialog = null;
		}
		super.onDestroyView();
	}
	
	/**
	 * nameTv is null before onCreateView has run, so these setters work only while the view
	 * exists.
	 */
	public void setVariableName(String name) {
		nameTv.setText(name);
	}
	
	public void setVariableValue(String value) {
		valueTv.setText(value);
	}
}
