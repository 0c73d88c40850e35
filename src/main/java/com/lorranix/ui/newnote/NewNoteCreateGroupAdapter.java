package com.lorranix.ui.newnote;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.lorranix.R;
import com.lorranix.db.bean.NoteGroupBean;

import java.util.List;

/**
 * 选择文献分类的列表
 */
public class NewNoteCreateGroupAdapter extends BaseAdapter {

	private Context context;
	private List<NoteGroupBean> groups;

	public NewNoteCreateGroupAdapter(Context context, List<NoteGroupBean> groups) {
		this.context = context;
		this.groups = groups;
	}

	@Override
	public int getCount() {
		return groups.size();
	}

	@Override
	public Object getItem(int position) {
		return groups.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.screens_text_item, null);
		}
		((TextView) convertView).setText(groups.get(position).getGroupName());
		return convertView;
	}
}
