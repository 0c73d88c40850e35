package com.lorranix.service;

import android.widget.TextView;

import com.lorranix.wheel.widget.DateWheelView;

/**
 * 生日/去世日期的滚轮：isLimit 为 true 且 minYear 大于 0 时，年份从 minYear 开始
 */
public class DateIWheelViewService extends IWheelViewService {

	public void getBirthday(boolean isLimit, int minYear, DateWheelView yearView,
			DateWheelView monthView, DateWheelView dayView, TextView textView) {
		startYear = isLimit && minYear > 0 ? minYear : START_YEAR;
		getBirthday(yearView, monthView, dayView, textView);
	}
}
