/*
 * Shows notes as rows with creation month, day, title and content, and supports a multi-select
 * edit mode. Selection lives in two places that setItemSelect keeps in step: the static isSelected
 * map from position to flag, shared by every instance of this adapter, and selectBeans, the chosen
 * notes in the order they were picked. A delete runs setItemSelect for each tap, then
 * removeSelectData, then resetSelectionAndNotify, which clears the flags for the new positions and
 * redraws. showEditSelect only switches the checkbox on or off for later binds.
 */
package com.lorranix.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorranix.R;
import com.lorranix.db.bean.MessageBean;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class NoteListAdapter extends BaseAdapter {

    /**
     * Keyed by row position, not by note, so a flag describes whichever note currently sits at
     * that index.
     */
    public static Map<Integer, Boolean> isSelected;
    private List<MessageBean> selectBeans = new ArrayList<MessageBean>();

    boolean isShowSelect = false;

    static {
        isSelected = new HashMap<Integer, Boolean>();
    }

    private Context context;
    private List<MessageBean> beans;

    public NoteListAdapter(Context context, List<MessageBean> beans) {
        super();
        this.context = context;
        this.beans = beans;

        // Only positions that exist at construction get a flag here. Rows appended by add() have
        // none until resetSelectionAndNotify runs.
        for (int i = 0; i < beans.size(); i++) {
            isSelected.put(i, false);
        }
    }

    @Override
    public int getCount() {
        return beans.size();
    }

    @Override
    public Object getItem(int position) {
        return beans.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.note_item, null);
            holder.time = (TextView) convertView.findViewById(R.id.date);
            holder.timeDay = (TextView) convertView.findViewById(R.id.date_day);
            holder.title = (TextView) convertView.findViewById(R.id.note_title);
            holder.summary = (TextView) convertView.findViewById(R.id.note_summary);
            holder.select = (ImageView) convertView.findViewById(R.id.note_select);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // Hiding the checkbox also resets its image, although the flag check below sets the image
        // again in either case.
        if (isShowSelect) {
            holder.select.setVisibility(View.VISIBLE);
        } else {
            holder.select.setVisibility(View.GONE);
            holder.select.setImageResource(R.drawable.note_select_normal);
        }

        MessageBean bean = beans.get(position);
        // 设置ui控件内容
        if (isSelected.get(position)) {
            holder.select.setImageResource(R.drawable.note_select_select);
        } else {
            holder.select.setImageResource(R.drawable.note_select_normal);

        }

        // Both parts use the default time zone; a note created on the fifth day of a month shows
        // "05" under its "yyyy-MM" prefix.
        DateFormat prefFormat = new SimpleDateFormat("yyyy-MM");
        DateFormat sufFormat = new SimpleDateFormat("dd");
        String prefixTime = prefFormat.format(new Date(bean.getCreateTime()));
        holder.time.setText(prefixTime);
        holder.timeDay.setText(sufFormat.format(new Date(bean.getCreateTime())));
        holder.title.setText(bean.getTitle());
        holder.summary.setText(bean.getContent());

        return convertView;
    }

    static class ViewHolder {
        private TextView time;
        private TextView timeDay;
        private TextView title;
        private TextView summary;
        private ImageView select;

    }

    public void clear() {
        beans.clear();
    }

    public void add(List<MessageBean> beans) {
        for (MessageBean messageBean : beans) {
            this.beans.add(messageBean);

        }
    }

    /**
     * Returns the list itself, so the caller sees later selections and its own changes show up
     * here.
     */
    public List<MessageBean> getSelectData() {
        return selectBeans;

    }

    public void clearSelectData() {
        selectBeans.clear();

    }

    public void showEditSelect(boolean isShowSelect) {

        this.isShowSelect = isShowSelect;

    }

    /**
     * Toggles one row in both structures. The note leaves selectBeans by equals, so the first
     * equal note in that list is the one removed.
     */
    public void setItemSelect(int position) {

        if (isSelected.get(position)) {

            selectBeans.remove(beans.get(position));
            isSelected.put(position, false);
        } else {
            selectBeans.add(beans.get(position));
            isSelected.put(position, true);
        }
    }

    /**
     * Only the data list changes. The flags still refer to old positions until
     * resetSelectionAndNotify resets them.
     */
    public void removeSelectData() {
        // Removes every note equal to any selected note and leaves selectBeans unchanged until
        // clearSelectData is called.
        beans.removeAll(selectBeans);

    }

    /**
     * Rewrites flags only for positions 0 to size minus one; keys at higher positions, left from a
     * longer list, keep their values.
     */
    public void resetSelectionAndNotify() {

        for (int i = 0; i < beans.size(); i++) {
            isSelected.put(i, false);
        }

        super.notifyDataSetChanged();

    };

}
