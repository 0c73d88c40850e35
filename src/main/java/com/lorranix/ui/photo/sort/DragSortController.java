/*
 * Turns touches on a DragSortListView into its startDrag, stopDrag and removeItem calls, and
 * supplies the float view as a bitmap snapshot of the row. ACTION_DOWN records the press point,
 * which isOver later tests against the handle or remove view. A long press is found by the
 * GestureDetector, which sees each event before the switch does. onTouch always returns false, so
 * the touched view's own touch handling still runs.
 */
package com.lorranix.ui.photo.sort;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

/**
 * DragSortListView 的触摸处理：按在拖动把手上开始拖动（dragInitMode 为 0 时按下即拖，
 * 否则长按后拖），开启删除时点删除按钮（removeMode 0）或把行横向拖出半屏（removeMode 1）删除。
 * 拖动时浮动的视图是该行的截图。
 */
public class DragSortController implements View.OnTouchListener,
		DragSortListView.FloatViewManager {

	private DragSortListView mDslv;
	private int mDragHandleId;
	private int mClickRemoveId;
	private boolean mRemoveEnabled = false;
	private boolean mSortEnabled = true;
	private int mDragInitMode = 0;
	private int mRemoveMode = 0;

	private int mDownX;
	private int mDownY;
	/**
	 * The position whose remove button was pressed, or -1; it is reset on every up.
	 */
	private int mClickRemovePos = -1;
	private GestureDetector mLongPressDetector;

	public DragSortController(DragSortListView dslv) {
		mDslv = dslv;
		mLongPressDetector = new GestureDetector(dslv.getContext(),
				new GestureDetector.SimpleOnGestureListener() {
					@Override
					public void onLongPress(MotionEvent e) {
						// Uses the stored down point, because a long press fires while the finger
						// has not moved.
						int pos = mDslv.pointToPosition(mDownX, mDownY);
						if (mSortEnabled && mDragInitMode != 0 && isOver(pos, mDragHandleId)) {
							mDslv.startDrag(pos, mDownY);
						}
					}
				});
	}

	public void setDragHandleId(int id) {
		mDragHandleId = id;
	}

	public void setClickRemoveId(int id) {
		mClickRemoveId = id;
	}

	public void setRemoveEnabled(boolean enabled) {
		mRemoveEnabled = enabled;
	}

	public void setSortEnabled(boolean enabled) {
		mSortEnabled = enabled;
	}

	public void setDragInitMode(int mode) {
		mDragInitMode = mode;
	}

	public void setRemoveMode(int mode) {
		mRemoveMode = mode;
	}

	@Override
	public boolean onTouch(View v, MotionEvent ev) {
		int x = (int) ev.getX();
		int y = (int) ev.getY();
		mLongPressDetector.onTouchEvent(ev);
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			mDownX = x;
			mDownY = y;
			int pos = mDslv.pointToPosition(x, y);
			if (mSortEnabled && mDragInitMode == 0 && isOver(pos, mDragHandleId)) {
				mDslv.startDrag(pos, y);
			}
			// Set only on down. The remove happens on up only if the finger is still over the same
			// row, so sliding off the row cancels it.
			mClickRemovePos = mRemoveEnabled && mRemoveMode == 0 && isOver(pos, mClickRemoveId) ? pos : -1;
			break;
		case MotionEvent.ACTION_UP:
			if (mDslv.isDragging()) {
				// A fling removal needs horizontal travel of more than half the list width, for
				// example more than 240 px on a 480 px list; otherwise this listener leaves the
				// drag running.
				boolean flingOut = mRemoveEnabled && mRemoveMode == 1
						&& Math.abs(x - mDownX) > mDslv.getWidth() / 2;
				if (flingOut) {
					mDslv.stopDrag(true, y);
				}
			} else if (mClickRemovePos >= 0 && mClickRemovePos == mDslv.pointToPosition(x, y)) {
				mDslv.removeItem(mClickRemovePos);
			}
			mClickRemovePos = -1;
			break;
		}
		return false;
	}

	/** (mDownX, y) 是否落在第 position 行里 id 的子视图上，id 为 0 时看整行 */
	private boolean isOver(int position, int id) {
		if (position == DragSortListView.INVALID_POSITION) {
			return false;
		}
		// Adapter position minus the first visible position gives the child index; a row that is
		// off screen gives null.
		View row = mDslv.getChildAt(position - mDslv.getFirstVisiblePosition());
		if (row == null) {
			return false;
		}
		View target = id == 0 ? row : row.findViewById(id);
		if (target == null || target.getVisibility() != View.VISIBLE) {
			return false;
		}
		Rect rect = new Rect();
		target.getDrawingRect(rect);
		// Converts the child's own drawing rect into list coordinates so it can be compared with
		// the down point.
		mDslv.offsetDescendantRectToMyCoords(target, rect);
		return rect.contains(mDownX, mDownY);
	}

	@Override
	public View onCreateFloatView(int position) {
		View row = mDslv.getChildAt(position - mDslv.getFirstVisiblePosition());
		if (row == null || row.getWidth() == 0 || row.getHeight() == 0) {
			return null;
		}
		// Clears the pressed state so the snapshot does not show the press highlight.
		row.setPressed(false);
		Bitmap bitmap = Bitmap.createBitmap(row.getWidth(), row.getHeight(), Bitmap.Config.ARGB_8888);
		row.draw(new Canvas(bitmap));
		ImageView image = new ImageView(mDslv.getContext());
		image.setImageBitmap(bitmap);
		image.setAlpha(0.8f);
		return image;
	}

	@Override
	public void onDestroyFloatView(View floatView) {
		if (floatView instanceof ImageView) {
			Drawable drawable = ((ImageView) floatView).getDrawable();
			((ImageView) floatView).setImageDrawable(null);
			// The bitmap was created in onCreateFloatView for this float view alone, so it is
			// recycled here.
			if (drawable instanceof BitmapDrawable) {
				((BitmapDrawable) drawable).getBitmap().recycle();
			}
		}
	}
}
