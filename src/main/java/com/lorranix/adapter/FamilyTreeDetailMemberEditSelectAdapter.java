/*
 * Shows family members as a selectable list: each row shows the member's name and shows a tick
 * when that position is marked true in the static isSelected map. Callers must run initSelected
 * before the rows are drawn, because getView reads a map entry for every position. Each row also
 * gets a background and divider chosen from its place in the list.
 */
package com.lorranix.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lorranix.R;
import com.lorranix.db.bean.NewFamilyMember;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FamilyTreeDetailMemberEditSelectAdapter extends BaseAdapter {

    private Context context;
    /**
     * Because this map is static, every instance of the adapter reads and writes the same
     * selection state; it is keyed by list position, not by member, so the entries describe
     * whatever list is currently bound.
     */
    public static Map<Integer, Boolean> isSelected = new HashMap<Integer, Boolean>();
    private List<NewFamilyMember> beans = new ArrayList<NewFamilyMember>();


    public FamilyTreeDetailMemberEditSelectAdapter(Context context, List<NewFamilyMember> beans) {
        this.context = context;
        this.beans = beans;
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
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;

        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.member_edit_info_item, null);
            holder.mMemeoryEditInfoItem = (RelativeLayout) convertView.findViewById(R.id.memeory_edit_info_item);
            holder.title = (TextView) convertView.findViewById(R.id.category_title);
            holder.makingTick = (ImageView) convertView.findViewById(R.id.making_tick);
            holder.mMemeoryEditInfoItemLine = (ImageView) convertView.findViewById(R.id.memeory_edit_info_item_line);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        final NewFamilyMember bean = beans.get(position);
        holder.title.setText(bean.getName());

        // The Boolean is unboxed here, so a position with no entry throws a NullPointerException;
        // initSelected guarantees an entry for every index below beans.size().
        if (isSelected.get(position)) {
            holder.makingTick.setVisibility(View.VISIBLE);
        } else {
            holder.makingTick.setVisibility(View.GONE);
        }

        // The row background follows its place in the list. For three members, row 0 gets the top
        // background with a divider, row 1 the middle background with a divider, and row 2 the
        // bottom background with no divider. A single member gets the full background and no
        // divider.
        if (beans.size() == 1) {
            holder.mMemeoryEditInfoItemLine.setVisibility(View.GONE);
            holder.mMemeoryEditInfoItem.setBackgroundResource(R.drawable.register_label_bg);
        } else {
            if (position == 0) {
                holder.mMemeoryEditInfoItem.setBackgroundResource(R.drawable.register_label_top_bg);
                holder.mMemeoryEditInfoItemLine.setVisibility(View.VISIBLE);
            } else if (position == beans.size() - 1) {
                holder.mMemeoryEditInfoItem.setBackgroundResource(R.drawable.register_label_bottom_bg);
                holder.mMemeoryEditInfoItemLine.setVisibility(View.GONE);
            } else {
                holder.mMemeoryEditInfoItem.setBackgroundResource(R.drawable.register_label_middle_bg);
                holder.mMemeoryEditInfoItemLine.setVisibility(View.VISIBLE);
            }
        }
        return convertView;
    }

    static class ViewHolder {
        TextView title;
        ImageView makingTick;
        ImageView mMemeoryEditInfoItemLine;
        RelativeLayout mMemeoryEditInfoItem;
    }

    /**
     * Resets positions 0 to size-1 to false. Keys left over from an earlier, longer list are not
     * removed, but they are never read, because getView only asks for positions below getCount.
     */
    public void initSelected() {
        for (int i = 0; i < beans.size(); i++) {
            isSelected.put(i, false);
        }
    }
}
