/*
 * Supplies the titles of a NewArea list to a wheel widget, shown at text size 18.
 */
package com.lorranix.db.area;

import android.content.Context;

import java.util.List;

import com.lorranix.view.wheel.AbstractWheelTextAdapter;

/**
 * 城区适配器
 * 
 */
public class NewAreaAdapter extends AbstractWheelTextAdapter
{

	/** 城区集合变量 */
	private List<NewArea> areas;

	/**
	 * 构造方法
	 * 
	 * @param areas
	 *            城区集合
	 * @param context
	 *            上下文
	 */
	public NewAreaAdapter(List<NewArea> areas, Context context)
	{

		super(context);
		this.areas = areas;
		setTextSize(18);
	}

	@Override
	public int getItemsCount()
	{

		return areas.size();
	}

	@Override
	public CharSequence getItemText(int index)
	{

		// An index at or past the end shows an empty string instead of throwing.
		return areas.size() <= index ? "" : areas.get(index).getTitle();
	}
}
