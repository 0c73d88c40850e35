/*
 * Keeps the drag state between startDrag and stopDrag: the dragging flag, float view, source
 * position, float top and finger offset. While dragging it takes every touch, moves the float view
 * on each move, and scrolls when the finger is within a sixth of the height from an edge. On up it
 * turns the finger's y into a target row. dispatchDraw paints the float view above the children at
 * mFloatY, and positions given to the listeners have the header count subtracted.
 */
package com.lorranix.ui.photo.sort;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

/**
 * 可拖动排序的 ListView：DragSortController 在按住拖动把手时调 startDrag，
 * 拖动中该行的图像跟着手指走，松手时把原位置和新位置交给 DropListener。
 * 位置都是适配器里的下标（不含头部）。
 */
public class DragSortListView extends ListView {

	public interface DropListener {
		/** 把 from 处的条目移到 to，to 是移走后新列表里的下标 */
		void drop(int from, int to);
	}

	public interface RemoveListener {
		void remove(int which);
	}

	/** 提供拖动时浮在手指下的视图 */
	public interface FloatViewManager {
		View onCreateFloatView(int position);

		void onDestroyFloatView(View floatView);
	}

	private DropListener mDropListener;
	private RemoveListener mRemoveListener;
	private FloatViewManager mFloatViewManager;
	private boolean mDragEnabled = true;

	private boolean mDragging = false;
	private View mFloatView;
	/** 被拖动的行，含头部的位置 */
	private int mFromPos;
	/**
	 * Top of the float view in list coordinates, kept as finger y minus mTouchOffsetY so the grab
	 * point stays under the finger.
	 */
	private int mFloatY;
	private int mTouchOffsetY;

	public DragSortListView(Context context) {
		super(context);
	}

	public DragSortListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setFloatViewManager(FloatViewManager manager) {
		mFloatViewManager = manager;
	}

	public void setDragEnabled(boolean enabled) {
		mDragEnabled = enabled;
	}

	public void setDropListener(DropListener listener) {
		mDropListener = listener;
	}

	public void setRemoveListener(RemoveListener listener) {
		mRemoveListener = listener;
	}

	boolean isDragging() {
		return mDragging;
	}

	/**
	 * 开始拖动
	 * @param position 含头部的行位置
	 * @param y 手指在列表里的纵坐标
	 */
	boolean startDrag(int position, int y) {
		// Refuses a second drag while one is running, and refuses when no manager can supply a
		// float view.
		if (!mDragEnabled || mDragging || mFloatViewManager == null) {
			return false;
		}
		View row = getChildAt(position - getFirstVisiblePosition());
		if (row == null) {
			return false;
		}
		mFloatView = mFloatViewManager.onCreateFloatView(position);
		if (mFloatView == null) {
			return false;
		}
		// Measured and laid out by hand because the float view is never added as a child; it is
		// given exactly the row's size.
		mFloatView.measure(MeasureSpec.makeMeasureSpec(row.getWidth(), MeasureSpec.EXACTLY),
				MeasureSpec.makeMeasureSpec(row.getHeight(), MeasureSpec.EXACTLY));
		mFloatView.layout(0, 0, row.getWidth(), row.getHeight());
		mFromPos = position;
		// For example, a row at top 200 pressed at y 230 gives an offset of 30, so a move to y 400
		// puts the float top at 370.
		mTouchOffsetY = y - row.getTop();
		mFloatY = row.getTop();
		mDragging = true;
		invalidate();
		return true;
	}

	/**
	 * 结束拖动
	 * @param remove true 时删除被拖的条目，否则放到 y 所在的行
	 */
	void stopDrag(boolean remove, int y) {
		if (!mDragging) {
			return;
		}
		// Cleared before the listeners run, so a stopDrag called from inside them returns at once.
		mDragging = false;
		mFloatViewManager.onDestroyFloatView(mFloatView);
		mFloatView = null;
		invalidate();
		if (remove) {
			removeItem(mFromPos);
		} else if (mDropListener != null) {
			int header = getHeaderViewsCount();
			// Both indices have the headers removed. For example, with one header, a drag from
			// list position 3 to row 5 gives drop(2, 4).
			mDropListener.drop(mFromPos - header, getTargetPosition(y) - header);
		}
	}

	/** 删除含头部位置 position 的条目 */
	void removeItem(int position) {
		if (mRemoveListener != null) {
			mRemoveListener.remove(position - getHeaderViewsCount());
		}
	}

	/** y 所在的行，在列表外时取最近的一行，头部和尾部不算 */
	private int getTargetPosition(int y) {
		int pos = pointToPosition(getWidth() / 2, y);
		if (pos == INVALID_POSITION) {
			View first = getChildAt(0);
			// A point above the first child snaps to the first visible row; any other point that
			// is not on a row, such as one below the last, snaps to the last visible row.
			pos = first != null && y < first.getTop() ? getFirstVisiblePosition() : getLastVisiblePosition();
		}
		int min = getHeaderViewsCount();
		int max = getCount() - getFooterViewsCount() - 1;
		// Clamped to the adapter rows, so a header or footer is never a target.
		return Math.max(min, Math.min(max, pos));
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// Once dragging, every later event goes to onTouchEvent instead of to the children.
		return mDragging || super.onInterceptTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (!mDragging) {
			return super.onTouchEvent(ev);
		}
		int y = (int) ev.getY();
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_MOVE:
			mFloatY = y - mTouchOffsetY;
			// 靠近上下边缘时滚动列表
			int edge = getHeight() / 6;
			if (y < edge) {
				// The step is a quarter of the edge band; for example, a height of 600 gives a 100
				// px band and 25 px per move event.
				scrollListBy(-edge / 4);
			} else if (y > getHeight() - edge) {
				scrollListBy(edge / 4);
			}
			invalidate();
			break;
		case MotionEvent.ACTION_UP:
			stopDrag(false, y);
			break;
		case MotionEvent.ACTION_CANCEL:
			// Cancel drops the float view without calling either listener, so the list is left
			// unchanged.
			mDragging = false;
			mFloatViewManager.onDestroyFloatView(mFloatView);
			mFloatView = null;
			invalidate();
			break;
		}
		return true;
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		if (mDragging && mFloatView != null) {
			canvas.save();
			canvas.translate(0, mFloatY);
			mFloatView.draw(canvas);
			canvas.restore();
		}
	}
}
