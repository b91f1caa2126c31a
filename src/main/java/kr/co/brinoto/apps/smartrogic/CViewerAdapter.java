/*
 * Supplies list rows that each show one line of program text taken from a string list, with known
 * tokens colored. getView reuses a row view when the list offers one, otherwise it inflates a new
 * row and keeps its TextView in a ViewHolder tag. It then sets the plain text and, for a non-empty
 * line, adds foreground color spans for each keyword group found in it. The caller's list is held
 * by reference, so edits to it show once the list view refreshes.
 */
package kr.co.brinoto.apps.smartrogic;

import android.graphics.Color;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;

public class CViewerAdapter extends BaseAdapter {
    /**
     * Backing list read directly by getCount, getItem and getView, so its size defines the row
     * range 0 to size-1.
     */
    private final ArrayList<String> chipsStrList;
    private final LayoutInflater inflater;
    /**
     * Holder of the row most recently bound; it is only meaningful inside a single getView call.
     */
    private ViewHolder holder = null;

    private final int cSkyBlue = 0xff00d8ff;
    private final int cBlue = 0xff0054ff;
    private final int cRed = 0xffed0000;
    private final int cGreen = 0xff47c83e;
    /**
     * Each group gets its own color, and only the first occurrence of each entry in a line is
     * colored, because indexOf returns the earliest match.
     */
    private final String[] blueStr = {"#include", "int", "void", "char", "while", "break", "for", "if", "else","switch","case","default","return"};
    private final String[] greenStr = {"//","rand ( );","Contact S/W","IR Sensor","Magnetic Sensor","PIR Sensor","Tilt Sensor","color ( );","DotMatrix ( );","IR 5","IR 8","BT 10","BT 12"};
    /**
     * Matching is plain substring search, so "REMOCON" also matches inside "REMOCON1", and both
     * entries add a span starting at the same index.
     */
    private final String[] skyBlueStr = {"DIR_CW","DIR_CCW","OUT1","OUT2","OUT3","OUT4","OUT5","IN1","IN2","IN3","IN4","IN5","IN6","IN7","REMOCON1","REMOCON2","REMOCON3","REMOCON4",
            "REMOCON5","REMOCON6","REMOCON7","REMOCON8","REMOCON","PS2_L_FF","PS2_L_RR","PS2_L_BB","PS2_L_LL","PS2_R_FF","PS2_R_RR","PS2_R_BB","PS2_R_LL","PS2_L_2","PS2_R_2","PS2_L_1","PS2_R_1"};
    /**
     * Short entries match inside longer words, e.g. "on" is found inside "Contact S/W", and
     * "servo" inside "servo1".
     */
    private final String[] redStr = {"start", "motor", "servo", "servo1", "servo2", "servo3", "servo4", "servo5", "voice", "on", "off", "delay", "end"};
    private final String[] blackStr = {"position", "remocon"};




    public static class ViewHolder {
        TextView nameTv;
    }

    /**
     * Keeps the given list as the row source and builds the inflater from the activity context.
     */
    public CViewerAdapter(MainActivity mainActivity, ArrayList<String> copy, boolean ischK) {
        this.chipsStrList = copy;
        inflater = LayoutInflater.from(mainActivity);
    }

    public int getCount() {
        return chipsStrList.size();
    }


    public Object getItem(int position) {
        return chipsStrList.get(position);
    }


    public long getItemId(int position) {
        return position;
    }


    public View getView(int position, View convertView, ViewGroup parent)
    {
        // Inflates only when no recycled view is offered; the tag carries the TextView so
        // findViewById runs once per row view.
        if(convertView == null){
            holder = new ViewHolder();
            convertView = inflater.inflate(R.layout.listview_item_viewer, null);
            holder.nameTv = (TextView) convertView.findViewById(R.id.name);
            // Adds 10 pixels of extra spacing between lines, keeping the multiplier at 1.
            holder.nameTv.setLineSpacing(10, 1f);
            convertView.setTag(holder);
        }else{
            holder = (ViewHolder)convertView.getTag();
        }
        String strValue = chipsStrList.get(position);
        // Plain text is set first, so an empty line still replaces what a recycled row showed
        // before.
        holder.nameTv.setText(strValue);
        if(!strValue.isEmpty()) {
            SpannableStringBuilder builder = new SpannableStringBuilder();
            SpannableString temp = new SpannableString(strValue);
            for(String asz : blueStr){
                if(strValue.contains(asz)) {
                    int startInd = strValue.indexOf(asz);
                    int endInd = startInd + asz.length();
                    if (startInd >= 0 && endInd >= 0)
                        temp.setSpan(new ForegroundColorSpan(cBlue), startInd, endInd, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
            }
            // Groups are applied in the order blue, red, sky blue, green, white; for "motor(OUT1,
            // DIR_CW, 80);" red covers 0..5, sky blue covers 6..10 and 12..18.
            for(String asz : redStr){
                if(strValue.contains(asz)) {
                    int startInd = strValue.indexOf(asz);
                    int endInd = startInd + asz.length();
                    if (startInd >= 0 && endInd >= 0)
                        temp.setSpan(new ForegroundColorSpan(cRed), startInd, endInd, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

                }
            }
            for(String asz : skyBlueStr){
                if(strValue.contains(asz)) {
                    int startInd = strValue.indexOf(asz);
                    int endInd = startInd + asz.length();
                    if (startInd >= 0 && endInd >= 0)
                        temp.setSpan(new ForegroundColorSpan(cSkyBlue), startInd, endInd, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

                }
            }
            for(String asz : greenStr){
                if(strValue.contains(asz)) {
                    int startInd = strValue.indexOf(asz);
                    int endInd = startInd + asz.length();
                    if (startInd >= 0 && endInd >= 0)
                        temp.setSpan(new ForegroundColorSpan(cGreen), startInd, endInd, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
            }
            for(String asz : blackStr){
                if(strValue.contains(asz)) {
                    int startInd = strValue.indexOf(asz);
                    int endInd = startInd + asz.length();
                    if (startInd >= 0 && endInd >= 0)
                        temp.setSpan(new ForegroundColorSpan(Color.WHITE), startInd, endInd, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
            }

            // The builder wraps the single spanned line before it goes into the TextView.
            builder.append(temp);
            holder.nameTv.setText(builder);
        }
        return convertView;
    }
}
