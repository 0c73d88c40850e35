/*
 * The base for wheel adapters. Subclasses give the item count and text, and WheelView reads the
 * package-private textSize to size both its text and its rows.
 */
package com.lorranix.view.wheel;

import android.content.Context;

/**
 * 滚轮的文字适配器：给出条目数和每一条的文字，由 WheelView 画出来
 */
public abstract class AbstractWheelTextAdapter {

	protected Context context;
	/** 文字大小(sp)，0 表示用滚轮的默认大小 */
	int textSize;

	protected AbstractWheelTextAdapter(Context context) {
		this.context = context;
	}

	public void setTextSize(int textSize) {
		this.textSize = textSize;
	}

	public abstract int getItemsCount();

	public abstract CharSequence getItemText(int index);
}
