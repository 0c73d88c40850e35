package com.lorranix.ui.person;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * 下拉框列表的适配器：每条显示一行文字（toString），当前选中的一条文字变色
 */
public abstract class AbstractSpinerAdapter<T> extends BaseAdapter {

	/** 下拉框里选了第 pos 条 */
	public interface IOnItemSelectListener {
		void onItemClick(int pos);
	}

	private Context mContext;
	private List<T> mObjects = new ArrayList<T>();
	private int mSelectItem = 0;
	/** 调用方给的显示数，现有代码里没有用到 */
	protected int mShowCount;

	public AbstractSpinerAdapter(Context context, int showCount) {
		mContext = context;
		mShowCount = showCount;
	}

	public void refreshData(List<T> objects, int selIndex) {
		mObjects = objects;
		mSelectItem = selIndex;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return mObjects.size();
	}

	@Override
	public Object getItem(int pos) {
		return mObjects.get(pos);
	}

	@Override
	public long getItemId(int pos) {
		return pos;
	}

	@Override
	public View getView(int pos, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(android.R.layout.simple_list_item_1, parent, false);
		}
		TextView text = (TextView) convertView.findViewById(android.R.id.text1);
		text.setText(String.valueOf(mObjects.get(pos)));
		text.setTextColor(pos == mSelectItem ? Color.rgb(0xE0, 0x6A, 0x1B) : Color.DKGRAY);
		return convertView;
	}
}
