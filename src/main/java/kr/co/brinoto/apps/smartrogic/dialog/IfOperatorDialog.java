/*
 * Lets the user choose one of six operators with check boxes that act as a single-choice group,
 * starting from the index passed to newInstance. Each box's click handler checks its own box and
 * unchecks the other five. It records that box's index, 0 to 5, in oper and loads a string
 * resource into operator. Apply passes oper to the dialog held in IfDialog.ifDialog through
 * setOperator and closes. Cancel closes without passing anything, and Default rechecks the first
 * box and sets oper to 0.
 */
package kr.co.brinoto.apps.smartrogic.dialog;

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

public class IfOperatorDialog extends DialogFragment {

	
	CheckBox checkBox1;
	CheckBox checkBox2;
	CheckBox checkBox3;
	CheckBox checkBox4;
	CheckBox checkBox5;
	CheckBox checkBox6;

	Button btnCancel, btnDefault, btnApply;
	/**
	 * Text for the chosen operator, loaded from resources; it starts as oper_1, and each box's
	 * handler loads a different resource.
	 */
	String operator = "";

	/**
	 * Index of the chosen box, 0 for checkBox1 up to 5 for checkBox6; this is the only value Apply
	 * hands on.
	 */
	int oper = 0;
	int position, type;

	/**
	 * Stores the starting index under "oper"; onCreateView reads it back and checks the matching
	 * box.
	 */
	static IfOperatorDialog newInstance(int oper) {
		IfOperatorDialog f = new IfOperatorDialog();
		Bundle bundle = new Bundle();
		bundle.putInt("oper", oper);
		f.setArguments(bundle);
		return f;
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.dialog_if_operator, container,
				false);
		getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		getDialog().getWindow().setBackgroundDrawable(
				new ColorDrawable(android.graphics.Color.TRANSPARENT));

		operator = getActivity().getResources().getString(R.string.oper_1);
		
		oper = getArguments().getInt("oper");
		
		checkBox1 = (CheckBox) view.findViewById(R.id.check1);
		checkBox2 = (CheckBox) view.findViewById(R.id.check2);
		checkBox3 = (CheckBox) view.findViewById(R.id.check3);
		checkBox4 = (CheckBox) view.findViewById(R.id.check4);
		checkBox5 = (CheckBox) view.findViewById(R.id.check5);
		checkBox6 = (CheckBox) view.findViewById(R.id.check6);
		
		// An index from 0 to 5 checks the matching box. Any other value leaves all six unchecked,
		// while oper keeps that value, so Apply would pass it on as it is.
		if(oper == 0){
			checkBox1.setChecked(true);
		}else if(oper == 1){
			checkBox2.setChecked(true);
		}else if(oper == 2){
			checkBox3.setChecked(true);
		}else if(oper == 3){
			checkBox4.setChecked(true);
		}else if(oper == 4){
			checkBox5.setChecked(true);
		}else if(oper == 5){
			checkBox6.setChecked(true);
		}
		
		// The six handlers below follow one pattern. Clicking a box that is already checked keeps
		// it checked, because the handler sets it true again, so exactly one box is checked after
		// any click.
		checkBox1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				
				checkBox1.setChecked(true);
				checkBox2.setChecked(false);
				checkBox3.setChecked(false);
				checkBox4.setChecked(false);
				checkBox5.setChecked(false);
				checkBox6.setChecked(false);
				operator = getActivity().getResources().getString(R.string.oper_2);
				oper = 0;
			}
		});
		
		checkBox2.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				
				checkBox1.setChecked(false);
				checkBox2.setChecked(true);
				checkBox3.setChecked(false);
				checkBox4.setChecked(false);
				checkBox5.setChecked(false);
				checkBox6.setChecked(false);
				operator = getActivity().getResources().getString(R.string.oper_3);
				oper = 1;
			}
		});
		
		checkBox3.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				
				checkBox1.setChecked(false);
				checkBox2.setChecked(false);
				checkBox3.setChecked(true);
				checkBox4.setChecked(false);
				checkBox5.setChecked(false);
				checkBox6.setChecked(false);
				operator = getActivity().getResources().getString(R.string.oper_4);
				oper = 2;
			}
		});
		
		checkBox4.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				
				checkBox1.setChecked(false);
				checkBox2.setChecked(false);
				checkBox3.setChecked(false);
				checkBox4.setChecked(true);
				checkBox5.setChecked(false);
				checkBox6.setChecked(false);
				operator = getActivity().getResources().getString(R.string.oper_5);
				oper = 3;
			}
		});
		
		checkBox5.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				
				checkBox1.setChecked(false);
				checkBox2.setChecked(false);
				checkBox3.setChecked(false);
				checkBox4.setChecked(false);
				checkBox5.setChecked(true);
				checkBox6.setChecked(false);
				operator = getActivity().getResources().getString(R.string.oper_6);
				oper = 4;
			}
		});
		
		checkBox6.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				
				checkBox1.setChecked(false);
				checkBox2.setChecked(false);
				checkBox3.setChecked(false);
				checkBox4.setChecked(false);
				checkBox5.setChecked(false);
				checkBox6.setChecked(true);
				operator = getActivity().getResources().getString(R.string.oper_7);
				oper = 5;
			}
		});

		btnCancel = (Button) view.findViewById(R.id.btn_cancel);
		btnDefault = (Button) view.findViewById(R.id.btn_default);
		btnApply = (Button) view.findViewById(R.id.btn_apply);

		btnCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});

		// Resets the boxes and oper to the first choice; operator keeps its last text.
		btnDefault.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				
				checkBox1.setChecked(true);
				checkBox2.setChecked(false);
				checkBox3.setChecked(false);
				checkBox4.setChecked(false);
				checkBox5.setChecked(false);
				checkBox6.setChecked(false);
				oper = 0;
			}
		});

		// IfDialog.ifDialog must refer to a live dialog when Apply is pressed, since setOperator
		// is called on it directly.
		btnApply.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				
				IfDialog.ifDialog.setOperator(oper);

				dismiss();
			}
		});

		return view;
	}
}
