/*
 * Shows each language code in fileNames as a readable name in the locale picker list, reusing row
 * views through a holder.
 */
package kr.co.brinoto.apps.smartrogic;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;

class LoadAdapter extends BaseAdapter {
    LayoutInflater inflater;
    LocaleActivity activity;
    ArrayList<String> fileNames;
    ViewHolder viewHolder;

    public LoadAdapter(LocaleActivity activity, ArrayList<String> fileNames) {
        this.activity = activity;
        this.fileNames = fileNames;
        inflater = LayoutInflater.from(activity);
    }

    @Override
    public int getCount() {
        return fileNames.size();
    }

    @Override
    public Object getItem(int position) {
        return fileNames.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Row ids are simply the positions.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {        //	어댑터뷰가 실제로 사용되는 개별적인 아이템 뷰를 설정하는 부분
        // Inflates a row only when no recycled view is passed in; otherwise the holder comes from
        // the view's tag.
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = inflater.inflate(R.layout.listview_item_load, null);
            viewHolder.fileNameTv = convertView.findViewById(R.id.file_name);

            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        // Cleared first so a recycled row whose code is not en, ko or zh shows blank instead of
        // the previous row's name.
        viewHolder.fileNameTv.setText("");

        if (fileNames.get(position) == "en") {
            viewHolder.fileNameTv.setText("English(United States)");
        } else if (fileNames.get(position) == "ko") {
            viewHolder.fileNameTv.setText("한국어");
        } else if (fileNames.get(position) == "zh") {
            viewHolder.fileNameTv.setText("中文(简体)");
        }

        return convertView;
    }

    public static class ViewHolder {
        TextView fileNameTv;
    }
}
