/*
 * Adapts a list of strings to a list view, with one plain TextView row per string, kept in list
 * order.
 */
package com.lorranix.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.lorranix.R;

import java.util.ArrayList;

/**
 * 底部对话框的选项列表
 */
public class DialogAdapter extends BaseAdapter {

	private Context context;
	/**
	 * The caller's list is stored as given. Changes the caller makes to it show up the next time
	 * the view asks for counts and rows.
	 */
	private ArrayList<String> items;

	public DialogAdapter(Context context, ArrayList<String> items) {
		this.context = context;
		this.items = items;
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the row id, so ids are not stable if the list is reordered.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// The row layout's root must be a TextView, because getView casts the whole row to
			// one. Inflating with no parent means the root's own layout attributes are not
			// applied.
			convertView = LayoutInflater.from(context).inflate(R.layout.screens_text_item, null);
		}
		((TextView) convertView).setText(items.get(position));
		return convertView;
	}
}
