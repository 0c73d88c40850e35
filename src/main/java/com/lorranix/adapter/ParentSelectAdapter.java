/*
 * Lists NewFamilyMember entries by name, one TextView row each. getItem returns the whole member,
 * so the click handler receives the record, not just the name shown.
 */
package com.lorranix.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.lorranix.R;
import com.lorranix.db.bean.NewFamilyMember;

import java.util.List;

/**
 * 选择父亲或母亲：列出父母一方的各个配偶
 */
public class ParentSelectAdapter extends BaseAdapter {

	private Context context;
	private List<NewFamilyMember> members;

	public ParentSelectAdapter(Context context, List<NewFamilyMember> members) {
		this.context = context;
		this.members = members;
	}

	@Override
	public int getCount() {
		return members.size();
	}

	@Override
	public Object getItem(int position) {
		return members.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Position is used as the id, so the id does not identify a member.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// The row root must be a TextView, because the row itself is cast to one below.
			convertView = LayoutInflater.from(context).inflate(R.layout.screens_text_item, null);
		}
		((TextView) convertView).setText(members.get(position).getName());
		return convertView;
	}
}
