package com.lorranix.service;

import android.widget.TextView;

import com.lorranix.view.wheel.ArrayWheelAdapter;
import com.lorranix.view.wheel.OnWheelChangedListener;
import com.lorranix.view.wheel.WheelView;
import com.lorranix.wheel.widget.DateWheelView;

import java.util.Calendar;

/**
 * 年月日三个滚轮的日期选择：年份从起始年到今年，日数随年月变化。
 * 当前选中的日期放在 selectYear/selectMonth/selectDay（月、日为两位数字），
 * 用户转动滚轮后写到显示的 TextView 上，格式 yyyy-MM-dd。
 */
public class IWheelViewService {

	/** 默认的起始年份 */
	static final int START_YEAR = 1900;

	public String selectYear;
	public String selectMonth;
	public String selectDay;

	int startYear = START_YEAR;
	private DateWheelView yearView, monthView, dayView;
	private TextView textView;
	/** setDate 设置滚轮时不改显示的文字 */
	private boolean setting = false;
	private boolean listening = false;

	public void getBirthday(DateWheelView yearView, DateWheelView monthView, DateWheelView dayView,
			TextView textView) {
		this.yearView = yearView;
		this.monthView = monthView;
		this.dayView = dayView;
		this.textView = textView;
		int thisYear = Calendar.getInstance().get(Calendar.YEAR);
		String[] years = new String[Math.max(1, thisYear - startYear + 1)];
		for (int i = 0; i < years.length; i++) {
			years[i] = String.valueOf(startYear + i);
		}
		String[] months = new String[12];
		for (int i = 0; i < 12; i++) {
			months[i] = twoDigits(i + 1);
		}
		yearView.setAdapter(new ArrayWheelAdapter<String>(years));
		monthView.setAdapter(new ArrayWheelAdapter<String>(months));
		updateDays();
		OnWheelChangedListener listener = new OnWheelChangedListener() {
			@Override
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				if (wheel != IWheelViewService.this.dayView) {
					updateDays();
				}
				updateSelect();
				if (!setting && IWheelViewService.this.textView != null) {
					IWheelViewService.this.textView.setText(selectYear + "-" + selectMonth + "-" + selectDay);
				}
			}
		};
		// 同一组滚轮重复调用时只加一次监听
		if (!listening) {
			listening = true;
			yearView.addChangingListener(listener);
			monthView.addChangingListener(listener);
			dayView.addChangingListener(listener);
		}
		updateSelect();
	}

	/**
	 * 设置滚轮的日期
	 * @param year  年份
	 * @param month 月的下标，0 为一月
	 * @param day   日的下标，0 为一号
	 */
	public void setDate(DateWheelView yearView, DateWheelView monthView, DateWheelView dayView,
			int year, int month, int day) {
		setIndexes(yearView, monthView, dayView, year - startYear, month, day);
	}

	void setIndexes(DateWheelView yearView, DateWheelView monthView, DateWheelView dayView,
			int yearIndex, int month, int day) {
		setting = true;
		yearView.setCurrentItem(yearIndex);
		monthView.setCurrentItem(month);
		updateDays();
		dayView.setCurrentItem(day);
		setting = false;
		updateSelect();
	}

	/** 按选中的年月重建日的滚轮 */
	private void updateDays() {
		if (yearView == null) {
			return;
		}
		Calendar c = Calendar.getInstance();
		c.clear();
		c.set(startYear + yearView.getCurrentItem(), monthView.getCurrentItem(), 1);
		String[] days = new String[c.getActualMaximum(Calendar.DAY_OF_MONTH)];
		for (int i = 0; i < days.length; i++) {
			days[i] = twoDigits(i + 1);
		}
		dayView.setAdapter(new ArrayWheelAdapter<String>(days));
	}

	private void updateSelect() {
		if (yearView == null) {
			return;
		}
		selectYear = String.valueOf(startYear + yearView.getCurrentItem());
		selectMonth = twoDigits(monthView.getCurrentItem() + 1);
		selectDay = twoDigits(dayView.getCurrentItem() + 1);
	}

	private static String twoDigits(int value) {
		return value < 10 ? "0" + value : String.valueOf(value);
	}
}
