package com.lorranix.service;

import com.lorranix.wheel.widget.DateWheelView;

/**
 * 去世日期的滚轮：年份从出生年开始，setDate 的年份可以是公历年，
 * 也可以是相对出生年的下标（小于起始年时按下标算）
 */
public class DeathDateIWheelViewService extends DateIWheelViewService {

	@Override
	public void setDate(DateWheelView yearView, DateWheelView monthView, DateWheelView dayView,
			int year, int month, int day) {
		setIndexes(yearView, monthView, dayView, year < startYear ? year : year - startYear, month,
				day);
	}
}
