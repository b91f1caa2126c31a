/*
 * Lists the variable names kept in shared preferences as one comma-separated string, and sends the
 * tapped name to the dialog chosen by the "flag" argument. onCreateView reads the flag, sets up
 * the list with a header row, and calls setVariableName to fill the adapter. The header row opens
 * VariableCreateDialog on top of this one. The static variableNameDialog points at the instance
 * being shown from onCreateView until that instance's onDestroyView. Instances are meant to come
 * from newInstance, because onCreateView reads the flag from the fragment arguments.
 */
package kr.co.brinoto.apps.smartrogic.dialog;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;

import kr.co.brinoto.apps.smartrogic.Define;
import kr.co.brinoto.apps.smartrogic.R;

public class VariableNameDialog extends DialogFragment {

    /**
     * Set in onCreateView and cleared in onDestroyView, so while the dialog is up other code can
     * reach it without holding a reference.
     */
    public static VariableNameDialog variableNameDialog;
    TextView dialogTitle;
    ImageView  back;
    ListView listView;
    VariableNameAdapter nameAdapter;
    ArrayList<String> variableNameList;
    /**
     * Caller key read from the arguments; the row click handler matches it against fixed strings
     * to pick the setter that receives the chosen name.
     */
    String flag;

    int type = 0;
    int position = 0;

    /**
     * String.split drops trailing empty pieces but keeps leading or inner ones, so "a,b," gives
     * [a, b] while ",a" gives ["", "a"]; getView shows such empty entries as blank rows.
     */
    private ArrayList<String> convertToArray(String inputStr) {
        // Copied into an ArrayList because the list from Arrays.asList cannot grow or shrink.
        ArrayList<String> resultArray = new ArrayList<>(Arrays.asList(inputStr.split(",")));
        return resultArray;
    }

    /**
     * Inverse of convertToArray: the delimiter is empty before the first element, so [a, b]
     * becomes "a,b" and an empty list becomes "".
     */
    private String convertToString(ArrayList<String> inputArray) {
        StringBuilder sb = new StringBuilder();
        String loopDelim = "";
        for(String s : inputArray) {
            sb.append(loopDelim);
            sb.append(s);
            loopDelim = ",";
        }
        return sb.toString();
    }

    static VariableNameDialog newInstance(String flag) {
        VariableNameDialog f = new VariableNameDialog();
        Bundle args = new Bundle();
        args.putString("flag", flag);
        f.setArguments(args);
        return f;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout to use as dialog or embedded fragment
        View rootView = inflater.inflate(R.layout.dialog_variable_name, container, false);
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        // Published before any view is used, so code reached from this dialog's listeners can
        // already find it.
        variableNameDialog = this;

        flag = getArguments().getString("flag");

        // Starts with an empty list so the adapter has something to show when no names are saved.
        variableNameList = new ArrayList<>();
        variableNameList.clear();

        dialogTitle = (TextView) rootView.findViewById(R.id.alert_title);
        View header = (View) inflater.inflate(R.layout.textview_item_header, container, false);
        listView = (ListView) rootView.findViewById(R.id.name_listview);
        // The header goes in before setVariableName sets the adapter; it is a separate view, not
        // an adapter item.
        listView.addHeaderView(header);

        back = (ImageView) rootView.findViewById(R.id.back);

        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        setVariableName();

        // Opens the create dialog over this one without dismissing it.
        header.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                FragmentManager fm = getActivity().getSupportFragmentManager();
                VariableCreateDialog optionDialog = new VariableCreateDialog();


                optionDialog.show(fm, "");

            }
        });

        return rootView;
    }

    @Override
    public void onDestroyView() {
        // Cleared only when it still points here, so an older instance being torn down does not
        // wipe the reference to a newer one.
        if (variableNameDialog == this) {
            variableNameDialog = null;
        }
        super.onDestroyView();
    }

    /**
     * Builds a new adapter on every call. A missing or empty preference leaves variableNameList as
     * it was, which on first load is the empty list from onCreateView.
     */
    public void setVariableName(){

        SharedPreferences prefs = getActivity().getSharedPreferences(Define.Pref, getActivity().MODE_PRIVATE);
        String variable = prefs.getString(Define.PrefVariable, null);

        if(variable != null && variable.length() > 0){
            variableNameList = convertToArray(variable);
        }

        nameAdapter = new VariableNameAdapter(getActivity(), variableNameList);
        listView.setAdapter(nameAdapter);

    }

    public class VariableNameAdapter extends BaseAdapter {
        LayoutInflater inflater;
        Context context;
        ArrayList<String> NameList;

        // Constructor
        public VariableNameAdapter(Context c, ArrayList<String> nameList) {
            // Uses the activity, not the passed context, to get the inflater.
            inflater = LayoutInflater.from(getActivity());
            context = c;
            NameList = nameList;
        }


        public int getCount() {
            return NameList.size();
        }

        public Object getItem(int position) {
            return NameList.get(position);
        }

        public long getItemId(int position) {
            return position;
        }

        /**
         * Reuses the holder stored on a recycled row. The text is cleared first so a recycled row
         * never keeps the name it showed before.
         */
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder holder;

            if (convertView == null) {

                holder = new ViewHolder();

                convertView = inflater.inflate(
                        R.layout.textview_item_header, null);
                holder.nameTv = (TextView) convertView.findViewById(R.id.variable_name_tv);
                convertView.setTag(holder);

            } else {

                // Reuse the ViewHolder stored on the recycled view
                holder = (ViewHolder) convertView.getTag();

            }

            holder.nameTv.setText("");

            String string = NameList.get(position);
            if (string != null && string.length() > 0) {

                holder.nameTv.setText(string);

            }

            // The listener is attached on every bind so it captures this row's current position,
            // not the one the recycled view last showed.
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Each flag sends the name to one setter on the target dialog's static
                    // instance; for example "calculator3" goes to setSaveTO. A null or unknown
                    // flag sends nothing, but the dialog still closes.
                    if(flag != null && flag.equals("calculator")){
                        CalculatorDialog.calculatorDialog.setVariableValue(NameList.get(position));
                    }else if(flag != null && flag.equals("calculator2")){
                        CalculatorDialog.calculatorDialog.setVariableValue2(NameList.get(position));
                    }else if(flag != null && flag.equals("calculator3")){
                        CalculatorDialog.calculatorDialog.setSaveTO(NameList.get(position));
                    }else if(flag != null && flag.equals("variable")){
                        VariableDialog.variableDialog.setVariableName(NameList.get(position));
                    }else if(flag != null && flag.equals("while")){
                        WhileDialog.whileDialog.setVariableValue(NameList.get(position));
                    }else if(flag != null && flag.equals("while2")){
                        WhileDialog.whileDialog.setVariableValue2(NameList.get(position));
                    }else if(flag != null && flag.equals("if")){
                        IfDialog.ifDialog.setVariableValue(NameList.get(position));
                    }else if(flag != null && flag.equals("if2")){
                        IfDialog.ifDialog.setVariableValue2(NameList.get(position));
                    }

                    dismiss();

                }
            });

            return convertView;
        }

        /**
         * Only nameTv is filled in getView.
         */
        public class ViewHolder {
            TextView nameTv;
            ImageView profileImgBg;
            ImageView profileImgv;
            TextView regdateTv;
            RelativeLayout area;
        }

    }

}
