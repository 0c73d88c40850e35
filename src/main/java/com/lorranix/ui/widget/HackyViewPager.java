/*
 * Overrides only interception. The listener hears each down before ViewPager's own logic runs, and
 * an IllegalArgumentException from ViewPager's interception becomes a false return.
 */
package com.lorranix.ui.widget;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * 放 PhotoView 的 ViewPager：多指缩放时 ViewPager 的 onInterceptTouchEvent 会抛
 * IllegalArgumentException（pointerIndex out of range），这里吞掉它；
 * 每次按下时通知 MyOntouchListener。
 */
public class HackyViewPager extends ViewPager {

	public interface MyOntouchListener {
		void onTouch();
	}

	private MyOntouchListener myOntouchListener;

	public HackyViewPager(Context context) {
		super(context);
	}

	public HackyViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setMyOntouchListener(MyOntouchListener listener) {
		myOntouchListener = listener;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// Runs before the try, so the listener is told about the down even if ViewPager then
		// throws.
		if (ev.getActionMasked() == MotionEvent.ACTION_DOWN && myOntouchListener != null) {
			myOntouchListener.onTouch();
		}
		try {
			return super.onInterceptTouchEvent(ev);
		} catch (IllegalArgumentException e) {
			// Returning false means the pager does not take the event, so it goes on to the child.
			return false;
		}
	}
}
