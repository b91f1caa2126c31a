/*
 * Turns help page titles into list rows: each row reuses a recycled view or inflates
 * listview_item_help, then puts the title at that position into its help_name text.
 */
package kr.co.brinoto.apps.smartrogic.tutorial;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.ArrayList;

import kr.co.brinoto.apps.smartrogic.R;

public class HelpAdapter extends ArrayAdapter<String> {

    private LayoutInflater mInflater;

    /**
     * Because getView is overridden, the id given to the superclass is never used to build rows.
     */
    public HelpAdapter(Context c, int id, ArrayList<String> objects) {
        super(c, id, objects);
        mInflater = (LayoutInflater) c.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        String title = getItem(position);

        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.listview_item_help, null);
        }

        // A null title leaves a recycled row showing whatever text it last held.
        if (title != null) {
            TextView titleTextView = (TextView) convertView.findViewById(R.id.help_name);

            if (titleTextView != null) {
                titleTextView.setText(title);
            }
        }

        return convertView;
    }
}
