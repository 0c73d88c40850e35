/*
 * Exercises three selection widgets directly, without an activity: WheelView's selection and
 * change notices, the date wheel services' index-to-date rules, and DragSortListView's drop
 * callback. layout forces a measure and layout at a fixed size so child views have positions, and
 * touch sends single MotionEvents that share one downTime, so a press, move and release form one
 * gesture.
 */
package com.lorranix.widget;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.lorranix.service.DateIWheelViewService;
import com.lorranix.service.DeathDateIWheelViewService;
import com.lorranix.ui.photo.sort.DragSortController;
import com.lorranix.ui.photo.sort.DragSortListView;
import com.lorranix.view.wheel.ArrayWheelAdapter;
import com.lorranix.view.wheel.OnWheelChangedListener;
import com.lorranix.view.wheel.WheelView;
import com.lorranix.wheel.widget.DateWheelView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * 选择类控件的规则：滚轮选中项、日期滚轮的日期、拖动排序的新顺序
 */
@RunWith(RobolectricTestRunner.class)
public class WidgetRulesTest {

	private final Context context = RuntimeEnvironment.getApplication();

	private static void touch(View view, int action, float x, float y, long downTime, long time) {
		MotionEvent ev = MotionEvent.obtain(downTime, time, action, x, y, 0);
		view.dispatchTouchEvent(ev);
		// The event is only needed for the dispatch, so it goes back to the pool right after.
		ev.recycle();
	}

	/** 把控件按 w×h 摆好 */
	private static void layout(View view, int w, int h) {
		// EXACTLY specs fix the size regardless of what the view would ask for.
		view.measure(View.MeasureSpec.makeMeasureSpec(w, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(h, View.MeasureSpec.EXACTLY));
		view.layout(0, 0, w, h);
	}

	@Test
	public void wheelSelectionReachesListener() {
		WheelView wheel = new WheelView(context);
		wheel.setVisibleItems(5);
		wheel.setAdapter(new ArrayWheelAdapter<String>(new String[] { "0", "1", "2", "3", "4", "5", "6", "7" }));
		final List<String> changes = new ArrayList<String>();
		wheel.addChangingListener(new OnWheelChangedListener() {
			@Override
			public void onChanged(WheelView w, int oldValue, int newValue) {
				changes.add(oldValue + ">" + newValue);
			}
		});

		wheel.setCurrentItem(3);
		wheel.setCurrentItem(20); // 越界不动
		// Only the valid move fired the listener, from the starting item 0 to 3.
		assertEquals(Arrays.asList("0>3"), changes);

		// 手指上推两条的高度，选中项后移两条
		wheel.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
				View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
		// Measured unconstrained, the wheel takes the natural height of its five visible items, so
		// a fifth of it is one item's height.
		int itemHeight = wheel.getMeasuredHeight() / 5;
		layout(wheel, wheel.getMeasuredWidth(), wheel.getMeasuredHeight());
		long t = SystemClock.uptimeMillis();
		touch(wheel, MotionEvent.ACTION_DOWN, 10, 400, t, t);
		touch(wheel, MotionEvent.ACTION_MOVE, 10, 400 - 2 * itemHeight, t, t + 500);
		touch(wheel, MotionEvent.ACTION_UP, 10, 400 - 2 * itemHeight, t, t + 1500);
		assertEquals(5, wheel.getCurrentItem());
		// Dragging up by two item heights moves the selection from 3 to 5 one item at a time, so
		// the listener sees 3>4 and 4>5 rather than a single jump.
		assertEquals(Arrays.asList("0>3", "3>4", "4>5"), changes);
	}

	@Test
	public void dateWheelGivesDate() {
		DateWheelView year = new DateWheelView(context);
		DateWheelView month = new DateWheelView(context);
		DateWheelView day = new DateWheelView(context);
		TextView label = new TextView(context);
		DateIWheelViewService birth = new DateIWheelViewService();
		// getBirthday binds the three wheels and the label to the service, which setDate then
		// relies on.
		birth.getBirthday(false, 0, year, month, day, label);

		// 月、日传下标：1990, 2, 14 是 1990-03-15；设置时不改显示的文字
		birth.setDate(year, month, day, 1990, 2, 14);
		assertEquals("1990-03-15", birth.selectYear + "-" + birth.selectMonth + "-" + birth.selectDay);
		assertEquals("", label.getText().toString());
		// 闰年二月有 29 日
		birth.setDate(year, month, day, 2000, 1, 28);
		// Day index 28 is the 29th, accepted because 2000 is a leap year.
		assertEquals("2000-02-29", birth.selectYear + "-" + birth.selectMonth + "-" + birth.selectDay);
		// 用户转动日的滚轮后写到显示上
		day.setCurrentItem(9);
		assertEquals("2000-02-10", label.getText().toString());

		// 去世日期从出生年开始，年份可给下标或公历年
		DateWheelView dYear = new DateWheelView(context);
		DateWheelView dMonth = new DateWheelView(context);
		DateWheelView dDay = new DateWheelView(context);
		DeathDateIWheelViewService death = new DeathDateIWheelViewService();
		death.getBirthday(true, 1950, dYear, dMonth, dDay, new TextView(context));
		// From start year 1950, year value 60 is taken as an index, giving 1950 + 60 = 2010; month
		// and day index 0 give January 1.
		death.setDate(dYear, dMonth, dDay, 60, 0, 0);
		assertEquals("2010-01-01", death.selectYear + "-" + death.selectMonth + "-" + death.selectDay);
		// 1990 is taken as a calendar year; month index 5 and day index 9 give 1990-06-10.
		death.setDate(dYear, dMonth, dDay, 1990, 5, 9);
		assertEquals("1990-06-10", death.selectYear + "-" + death.selectMonth + "-" + death.selectDay);
	}

	@Test
	public void dragSortDropsNewOrder() {
		final DragSortListView list = new DragSortListView(context);
		final ArrayAdapter<String> adapter = new ArrayAdapter<String>(context, android.R.layout.simple_list_item_1,
				new ArrayList<String>(Arrays.asList("A", "B", "C", "D")));
		list.setAdapter(adapter);
		DragSortController controller = new DragSortController(list);
		controller.setDragHandleId(android.R.id.text1);
		controller.setDragInitMode(0);
		// The controller supplies the float view and also reads the list's touches, so it is
		// registered in both roles.
		list.setFloatViewManager(controller);
		list.setOnTouchListener(controller);
		final List<String> drops = new ArrayList<String>();
		list.setDropListener(new DragSortListView.DropListener() {
			@Override
			public void drop(int from, int to) {
				drops.add(from + ">" + to);
				// The listener applies the move itself, removing the item and inserting it at to:
				// A from 0 dropped at 3 ends last, giving B, C, D, A.
				String item = adapter.getItem(from);
				adapter.remove(item);
				adapter.insert(item, to);
			}
		});
		// 480×800 leaves room to lay out all four rows, so getChildAt(3) exists.
		layout(list, 480, 800);

		// 按住第一行拖到第四行上松手
		View first = list.getChildAt(0);
		View fourth = list.getChildAt(3);
		// Row centres are used so the press and the drop each fall inside a whole row.
		float fromY = (first.getTop() + first.getBottom()) / 2f;
		float toY = (fourth.getTop() + fourth.getBottom()) / 2f;
		long t = SystemClock.uptimeMillis();
		touch(list, MotionEvent.ACTION_DOWN, 20, fromY, t, t);
		touch(list, MotionEvent.ACTION_MOVE, 20, toY, t, t + 300);
		touch(list, MotionEvent.ACTION_UP, 20, toY, t, t + 600);

		assertEquals(Arrays.asList("0>3"), drops);
		List<String> order = new ArrayList<String>();
		for (int i = 0; i < adapter.getCount(); i++) {
			order.add(adapter.getItem(i));
		}
		assertEquals(Arrays.asList("B", "C", "D", "A"), order);
	}
}
