/*
 * Asks for a new variable name made of one uppercase letter, optionally followed by one letter or
 * digit, and saves it to a comma-joined list in SharedPreferences. Typed text first passes through
 * three input filters; a TextWatcher then restores the previous text if the result still breaks
 * the pattern. Apply rejects a name already in the list with a toast. Otherwise it appends the
 * name, writes the whole list back and refreshes VariableNameDialog through its static instance
 * field.
 */
package kr.co.brinoto.apps.smartrogic.dialog;

import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.Spanned;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import kr.co.brinoto.apps.smartrogic.Define;
import kr.co.brinoto.apps.smartrogic.MainActivity;
import kr.co.brinoto.apps.smartrogic.R;

public class VariableCreateDialog extends DialogFragment {

	TextView dialogTitle;

	Button btnCancel, btnApply;
	EditText editText;

	int type;
	int position;

	/**
	 * Loaded once in onCreateView; Apply appends to this copy and writes all of it back.
	 */
	ArrayList<String> variableNameList;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.dialog_variable_create, container, false);

		getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));

		variableNameList = new ArrayList<String>();
		variableNameList.clear();
		// Mode 0 is MODE_PRIVATE. A null or empty stored string leaves the list empty, because
		// splitting "" would give a list holding one empty name.
		SharedPreferences settings = getActivity().getSharedPreferences(Define.Pref, 0);
		String temp = settings.getString(Define.PrefVariable, null);
		if (temp != null && temp.length() > 0) {
			variableNameList = convertToArray(temp);
		}

		editText = (EditText) view.findViewById(R.id.alert_content);

		// The filters run in order, each receiving the output of the previous one. For example, a
		// typed "a" becomes "A", is kept because the length stays within 2, and then passes
		// filterAlpha.
		InputFilter[] FilterArray = new InputFilter[3];
		FilterArray[0] = new InputFilter.AllCaps();
		FilterArray[1] = new InputFilter.LengthFilter(2);
		FilterArray[2] = filterAlpha;
		editText.setFilters(FilterArray);
		editText.setRawInputType(InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);

		// Second guard: beforeTextChanged saves the old text, onTextChanged flags a mismatch, and
		// afterTextChanged puts the old text back. The restored text is empty or already valid, so
		// the re-entered watcher does not revert again.
		editText.addTextChangedListener(new TextWatcher() {

			String previousText = "";

			boolean shouldRevert = false;

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// With matches(), "A", "AB" and "A1" pass, while "1" and "1A" fail; an empty
				// string skips the check.
				Pattern pattern = Pattern.compile("^[A-Z][A-Z\\d]{0,1}");

				String sText = s.toString();

				if (sText.length() > 0 && sText.length() <= 2) {
					Matcher m = pattern.matcher(s);
					if (!m.matches()) {
						shouldRevert = true;
					}
				}

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				shouldRevert = false;
				previousText = s.toString();
			}

			@Override
			public void afterTextChanged(Editable s) {
				if (shouldRevert) {
					editText.setText(previousText);
				}
			}
		});
		
		btnCancel = (Button) view.findViewById(R.id.btn_cancel);
		btnApply = (Button) view.findViewById(R.id.btn_apply);

		btnCancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dismiss();
			}
		});

		btnApply.setOnClickListener(new View.OnClickListener() {
			// count belongs to the listener, so it is reset to 0 at the end of every click to keep
			// it from carrying into the next one.
			int count = 0;
			@Override
			public void onClick(View v) {
				if (editText.getText().length() > 0) {
					
					for(int i = 0; i < variableNameList.size(); i++) {
						if (variableNameList.get(i).equals(editText.getText().toString())) {
				    		count++;
				    	}
					}
					
					if (count < 1) {
						SharedPreferences settings = getActivity().getSharedPreferences(Define.Pref, 0);
						SharedPreferences.Editor editor = settings.edit();
						
						variableNameList.add(editText.getText().toString());
						editor.putString(Define.PrefVariable, convertToString(variableNameList));
						// commit writes synchronously, so the new list is stored before
						// VariableNameDialog is refreshed.
						editor.commit();
						VariableNameDialog.variableNameDialog.setVariableName();
						dismiss();
					} else {
						// One Toast is reused, so repeated clicks on a duplicate name update a
						// single message that says the variable already exists.
						if(toast == null) {
							toast = Toast.makeText(MainActivity.mMainActivity, "이미 선언된 변수입니다.", Toast.LENGTH_SHORT);
						} else {
							toast.setText("이미 선언된 변수입니다.");
						}
						toast.show();
					}
				}
				count = 0;
			}
		});

		return view;
	}

	protected InputFilter filterAlpha = new InputFilter() {
		@Override
		public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {

			Pattern pattern = Pattern.compile("^[A-Z][A-Z\\d]{0,1}");

			String result = dest.subSequence(0, dstart).toString() + source.subSequence(start, end) + dest.subSequence(dend, dest.length());
			Matcher matcher = pattern.matcher(result);
			// The pattern is matched against the text as it would read after the edit, so "1"
			// after "A" passes, while a leading "1" returns "", which drops it.
			if (!matcher.matches()) {
				return "";
			}
			// Returning null accepts the source unchanged, as the InputFilter contract defines.
			return null;
		}
	};

	private ArrayList<String> convertToArray(String str) {

		// Names cannot contain commas because filterAlpha allows only A to Z and digits, so
		// splitting on "," returns the saved names intact.
		ArrayList<String> stringList = new ArrayList<String>(Arrays.asList(str.split(",")));

		return stringList;
	}

	/**
	 * Joins with commas and no trailing separator, for example [A, B1] gives "A,B1", and an empty
	 * list gives "".
	 */
	private String convertToString(ArrayList<String> list) {
		StringBuilder builder = new StringBuilder();
		String script = "";

		for (String temp : list) {
			builder.append(script).append(temp);
			script = ",";
		}

		return builder.toString();
	}

	private Toast toast;
}
