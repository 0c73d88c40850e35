/*
 * A date-picker wheel with no behavior of its own. It only forwards both constructors, so
 * scrolling, drawing and listeners all come from WheelView.
 */
package com.lorranix.wheel.widget;

import android.content.Context;
import android.util.AttributeSet;

import com.lorranix.view.wheel.WheelView;

/**
 * 年、月、日选择用的滚轮，由 com.lorranix.service 里的日期滚轮服务填充和读取
 */
public class DateWheelView extends WheelView {

	public DateWheelView(Context context) {
		super(context);
	}

	public DateWheelView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
