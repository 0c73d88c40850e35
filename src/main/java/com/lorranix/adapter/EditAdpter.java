/*
 * Supplies a fixed four-entry photo edit menu. Click handlers elsewhere act on the clicked
 * position, so position 0 to 3 alone decides the action.
 */
package com.lorranix.adapter;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.lorranix.R;

/**
 * 照片编辑菜单：0标题 1移动 2删除 3取消，顺序与CollectionFragment、NewPhotoListActivity的position对应
 */
public class EditAdpter extends BaseAdapter {

	/**
	 * This order is the contract with those handlers: reordering or inserting an entry changes
	 * which action a position triggers.
	 */
	private static final String[] ITEMS = { "编辑", "移动", "删除", "取消" };
	private Context context;

	public EditAdpter(Context context) {
		this.context = context;
	}

	@Override
	public int getCount() {
		return ITEMS.length;
	}

	@Override
	public Object getItem(int position) {
		return ITEMS[position];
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
		TextView tv = (TextView) convertView;
		// The same row layout is used uncentred by the other adapters, so centring is applied here
		// in code on every bind.
		tv.setGravity(Gravity.CENTER);
		tv.setText(ITEMS[position]);
		return convertView;
	}
}
