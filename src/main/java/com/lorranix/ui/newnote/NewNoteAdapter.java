/*
 * Fills a note list with new_note_item rows showing the title, the creation time, up to 150
 * characters of content and a selection icon. isSelected maps each row position to a checked flag;
 * the constructor and initNotifyDataSetChanged set every position of noteList to false, and
 * setItemSelect flips one flag. showEditSelect only records whether icons are visible. Neither
 * change redraws rows by itself; rows pick up changes on the next getView pass.
 */
package com.lorranix.ui.newnote;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lorranix.R;
import com.lorranix.db.bean.MessageBean;
import com.lorranix.util.Tool;

import java.util.HashMap;
import java.util.List;

public class NewNoteAdapter extends BaseAdapter {
    Activity activity;
    
    LayoutInflater inflater = null;

    /**
     * Keyed by row position, not by note. Every position that getView or setItemSelect can see
     * needs an entry, since looking up a missing key unboxes null and throws.
     */
    public HashMap<Integer, Boolean> isSelected = new HashMap<Integer, Boolean>();
    
    boolean isShowSelect = false;
    
    List<MessageBean> noteList;
    
    public NewNoteAdapter(Activity activity,List<MessageBean> noteList) {
        this.activity = activity;
        this.noteList = noteList;
        this.inflater = LayoutInflater.from(activity);
        // The list must be non-null here, even though getCount accepts null.
        for (int i = 0; i < noteList.size(); i++) {
            isSelected.put(i, false);
        }
    }

    @Override
    public int getCount() {
        return noteList==null?0:noteList.size();
    }

    @Override
    public MessageBean getItem(int position) {
        // A null or empty list gives null; a position out of range on a non-empty list still
        // throws.
        if (noteList!=null && noteList.size()!=0) {
            return noteList.get(position);
        }
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder mHolder = null;
        // The holder kept in the view's tag saves repeating findViewById when a row view is
        // recycled.
        if (convertView == null) {
            mHolder = new ViewHolder();
            convertView = inflater.inflate(R.layout.new_note_item,null);
            mHolder.mNoteTitle = (TextView) convertView.findViewById(R.id.note_title);
            mHolder.mNoteTime = (TextView) convertView.findViewById(R.id.note_time);
            mHolder.mNoteContent = (TextView) convertView.findViewById(R.id.note_content);
            mHolder.select = (ImageView) convertView.findViewById(R.id.note_select);
            convertView.setTag(mHolder);
        } else {
            mHolder = (ViewHolder) convertView.getTag();
        }
        MessageBean bean = noteList.get(position);
        if(isShowSelect){
            mHolder.select.setVisibility(View.VISIBLE);
        }else{
            mHolder.select.setVisibility(View.GONE);
            mHolder.select.setImageResource(R.drawable.new_note_list_edit_status_normal);
        }
        // Whatever the mode, the icon image follows the flag; visibility alone depends on
        // isShowSelect.
        if(isSelected.get(position)){
            mHolder.select.setImageResource(R.drawable.new_note_list_edit_status_selected);
        }else{
            mHolder.select.setImageResource(R.drawable.new_note_list_edit_status_normal);
        }
        mHolder.mNoteTitle.setText(bean.getTitle());
        mHolder.mNoteTime.setText(Tool.formatContentTiem(bean.getCreateTime()));
        String content = bean.getContent();
        // Long content is cut to its first 150 characters; for example, a 200-character note shows
        // characters 0 to 149.
        if (content.length()>150) {
            content = content.substring(0, 150);
        }
        mHolder.mNoteContent.setText(content);
        return convertView;
    }

    static class ViewHolder {
        RelativeLayout item_layout;
        TextView mNoteTitle;
        TextView mNoteTime;
        TextView mNoteContent;
        ImageView select;
    }
    
    public void showEditSelect(boolean show){
        isShowSelect = show;
    }
    
    
    /**
     * Flips the flag, e.g. false becomes true; the position must already be in the map.
     */
    public void setItemSelect(int position) {
        if (isSelected.get(position)) {
            isSelected.put(position, false);
        }else {
            isSelected.put(position, true);
        }
    }
    
    /**
     * Resets every current position to unselected, then redraws. Keys beyond a list that has
     * shrunk stay in the map but are never read.
     */
    public void initNotifyDataSetChanged() {
        for (int i = 0; i < noteList.size(); i++) {
            isSelected.put(i, false);
        }
        super.notifyDataSetChanged();
    }

}
