/*
 * Edits two servo settings kept in the private SharedPreferences file
 * PREF_SERVO_DETAILED_SETTINGS. One is a type string chosen with two radio buttons. The other is a
 * signed zero-adjustment integer, shown as a magnitude in a text field plus a plus/minus switch.
 * onCreateView loads both values, and the field is guarded by an input filter that admits only
 * digits and by ValueLimitWatcher, which caps the number at 5. Apply rebuilds the signed value
 * from mIsPlus and the field, stores it with the selected type through one editor, and dismisses;
 * Cancel dismisses without writing.
 */
package kr.co.brinoto.apps.smartrogic.dialog;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.regex.Pattern;

import kr.co.brinoto.apps.smartrogic.R;

public class ServoTypeDialog extends DialogFragment {
    public static final String PREFERENCES_KEY_SERVO_DETAILED_SETTINGS = "PREF_SERVO_DETAILED_SETTINGS";
    public static final String SERVO_TYPE_DIGITAL_RS = "DIGITALRS";
    public static final String SERVO_TYPE_DIGITAL = "DIGITAL";
    public static final String PREFERENCES_VALUE_SERVO_TYPE = "PREF_SERVO_TYPE";
    public static final String PREFERENCES_VALUE_SERVO_ZEROADJUSTMENT = "PREF_SERVO_ZEROADJUSTMENT";
    /**
     * Sign of the zero adjustment: false when the stored value is negative, and toggled by
     * signArea.
     */
    private boolean mIsPlus = true;

    /**
     * Keeps the field at a number no larger than 5. beforeTextChanged saves the old text,
     * onTextChanged records the new text only if it differs, and afterTextChanged acts only on a
     * real change.
     */
    private static class ValueLimitWatcher implements TextWatcher {

        private String previousText = "";
        private String currentText = "";
        public android.widget.EditText editText;

        public ValueLimitWatcher(android.widget.EditText editText) {
            this.editText = editText;
        }

        public void afterTextChanged(Editable s) {
            // An empty field is left alone so the user may clear it; Apply then reads it as 0.
            if (currentText == null || currentText.length() == 0 || previousText.equals(currentText)) {
                return;
            }

            try {
                int number = Integer.parseInt(currentText);

                // Typing "7" or "12" replaces the text with "5". That setText runs the watcher
                // again, and "5" passes the check, so it stops there.
                if (number > 5) {
                    editText.setText("5");
                }
            } catch (java.lang.NumberFormatException e) {
                // Text that is not a parsable int, for example a number too long for int, is
                // replaced by the text from before the edit.
                editText.setText(previousText);
                Log.e("BRINOTO", "숫자가 아닌 값이 입력되었습니다. 이전 값을 입력합니다.");
            }
        }

        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            previousText = s.toString();
        }

        public void onTextChanged(CharSequence s, int start, int before, int count) {
            if (!previousText.equals(s.toString())) {
                currentText = s.toString();
            }
        }
    }

    private RelativeLayout mPlusArea;
    private RelativeLayout mMinusArea;
    private TextView mPlusText;
    private TextView mMinusText;

    /**
     * Highlights the chosen sign with a blue background and white text, leaving the other side
     * white with gray text.
     */
    private void RefreshSymbolGraphic(boolean isPlus) {
        if (isPlus) {
            mPlusArea.setBackgroundColor(0xff569bda);
            mMinusArea.setBackgroundColor(0xffffffff);
            mPlusText.setTextColor(0xffffffff);
            mMinusText.setTextColor(0xff828282);
        } else {
            mPlusArea.setBackgroundColor(0xffffffff);
            mMinusArea.setBackgroundColor(0xff569bda);
            mPlusText.setTextColor(0xff828282);
            mMinusText.setTextColor(0xffffffff);
        }
    }

    public static ServoTypeDialog newInstance(String flag) {

        ServoTypeDialog servoTypeDialog = new ServoTypeDialog();

        Bundle bundle = new Bundle();
        bundle.putString("flag", flag);
        servoTypeDialog.setArguments(bundle);

        return servoTypeDialog;
    }

    /**
     * Drops any insertion that is not all digits by returning "" in its place; returning null
     * keeps it. A deletion has an empty source, which also yields "", so removing characters still
     * works.
     */
    private final InputFilter mNumFilter = (source, start, end, dest, dstart, dend) -> {
        Pattern ps = Pattern.compile("^[0-9]+$");
        if (!ps.matcher(source).matches()) {
            return "";
        }
        return null;
    };

    public View onCreateView(LayoutInflater inflater, ViewGroup cntr, Bundle b) {
        View dialogView = inflater.inflate(R.layout.dialog_servo_type, cntr, false);
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        SharedPreferences pref = dialogView.getContext().getSharedPreferences(PREFERENCES_KEY_SERVO_DETAILED_SETTINGS, Context.MODE_PRIVATE);
        // One editor serves the Apply handler, and nothing is written until its apply().
        SharedPreferences.Editor edit = pref.edit();

        EditText nameEdit = (EditText) dialogView.findViewById(R.id.name_label);
        nameEdit.setFilters(new InputFilter[] {mNumFilter});

        // A stored -3 selects minus and shows "3". The text is set before the watcher is added, so
        // the stored magnitude is not capped here.
        int valitValue = pref.getInt(PREFERENCES_VALUE_SERVO_ZEROADJUSTMENT, 0);
        if (valitValue < 0) {
            mIsPlus = false;
        }
        nameEdit.setText(String.valueOf(Math.abs(valitValue)));
        nameEdit.addTextChangedListener(new ValueLimitWatcher(nameEdit));

        RelativeLayout signArea = (RelativeLayout) dialogView.findViewById(R.id.motor1_switch);
        mPlusArea = (RelativeLayout) dialogView.findViewById(R.id.f_img1);
        mMinusArea = (RelativeLayout) dialogView.findViewById(R.id.b_img1);
        mPlusText  = (TextView) dialogView.findViewById(R.id.f_text1);
        mMinusText = (TextView) dialogView.findViewById(R.id.b_text1);

        // 초기 기본값 설정
        RefreshSymbolGraphic(mIsPlus);

        // Only flips the sign on screen; the sign is saved on Apply.
        signArea.setOnClickListener(v -> {
            mIsPlus = !mIsPlus;
            RefreshSymbolGraphic(mIsPlus);
        });

        RadioGroup rg = (RadioGroup)dialogView.findViewById(R.id.radioGroup);
        RadioButton rb1 = (RadioButton)dialogView.findViewById(R.id.radioButton);
        RadioButton rb2 = (RadioButton)dialogView.findViewById(R.id.radioButton2);

        // 초기값 설정
        String type = pref.getString(PREFERENCES_VALUE_SERVO_TYPE, SERVO_TYPE_DIGITAL_RS);
        if (type.equals(SERVO_TYPE_DIGITAL)) {
            rb2.setChecked(true);
        } else {
            rb1.setChecked(true);
        }

        Button btnApply = (Button) dialogView.findViewById(R.id.btn_apply);
        btnApply.setOnClickListener(view -> {
            // If neither button is checked, no type is put and the stored one stays.
            switch (rg.getCheckedRadioButtonId()) {
                case R.id.radioButton:
                    if (rb1.isChecked()) {
                        edit.putString(PREFERENCES_VALUE_SERVO_TYPE, SERVO_TYPE_DIGITAL_RS);
                    }
                    break;
                case R.id.radioButton2:
                    if (rb2.isChecked()) {
                        edit.putString(PREFERENCES_VALUE_SERVO_TYPE, SERVO_TYPE_DIGITAL);
                    }
                    break;
            }

            int adjustmentValue = 0;
            // An empty field saves 0. A magnitude is negated only when minus is chosen and it is
            // above zero: "4" with minus gives -4, and "0" stays 0.
            if (nameEdit.getText().toString().length() > 0) {
                adjustmentValue = Integer.parseInt(nameEdit.getText().toString());
                if (adjustmentValue > 0 && !mIsPlus) {
                    adjustmentValue = adjustmentValue * -1;
                }
            }
            edit.putInt(PREFERENCES_VALUE_SERVO_ZEROADJUSTMENT, adjustmentValue);
            // apply() updates the in-memory preferences at once and writes them to disk in the
            // background.
            edit.apply();

            ServoTypeDialog.this.dismiss();
        });

        Button btnCancel = (Button) dialogView.findViewById(R.id.btn_cancel);
        // Changes on screen are dropped, because nothing was put into the editor.
        btnCancel.setOnClickListener(view -> {
            ServoTypeDialog.this.dismiss();
        });

        return dialogView;
    }
}
