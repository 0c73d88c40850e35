/*
 * Supplies the nine fixed tiles of the grid menu, each a name in a tile layout. Each tile is given
 * one third of the grid's current height, so three rows fill the grid. Positions map one to one
 * onto the click handling elsewhere.
 */
package com.lorranix.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.TextView;

import com.lorranix.R;

/**
 * 九宫格：各项的顺序与SudokuActivity的点击position一一对应
 */
public class SudokuAdapter extends BaseAdapter {

	/**
	 * The order is the click contract: moving a name changes what its position opens.
	 */
	private static final String[] NAMES = { "相册", "音乐", "视频", "收藏", "文献", "首页风格",
			"家谱", "个人信息", "帮助" };
	private Context context;
	private GridView mGridView;

	public SudokuAdapter(Context context, GridView gridView) {
		this.context = context;
		this.mGridView = gridView;
	}

	@Override
	public int getCount() {
		return NAMES.length;
	}

	@Override
	public Object getItem(int position) {
		return NAMES[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.screens_sudoku_item, null);
		}
		// 三行平分GridView的高度
		if (mGridView.getHeight() > 0) {
			// Before the grid's first layout its height is 0, so tiles keep their inflated height.
			// Such tiles are resized only when bound again. For a 900 px grid each row gets 300
			// px.
			convertView.setLayoutParams(new AbsListView.LayoutParams(
					AbsListView.LayoutParams.MATCH_PARENT, mGridView.getHeight() / 3));
		}
		((TextView) convertView.findViewById(R.id.screens_sudoku_name)).setText(NAMES[position]);
		return convertView;
	}
}
