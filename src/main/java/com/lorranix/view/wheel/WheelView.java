/*
 * A vertical picker that draws adapter items around a centered selection. Drags come from the
 * GestureDetector into scrollBy, and flings come from the Scroller, polled in computeScroll.
 * scrollBy shifts the pixel offset and steps currentItem each time a full row height passes, and
 * justify snaps to the nearest row when motion ends. Row height is twice the text size, so
 * measuring, drawing and scrolling all depend on the adapter's textSize. Listeners hear every
 * one-step change, so a long fling fires many events.
 */
package com.lorranix.view.wheel;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Scroller;

import java.util.ArrayList;
import java.util.List;

/**
 * 滚轮选择控件：竖直显示适配器的条目，拖动或甩动后停在某一条上，
 * 中间一条为选中项，选中项改变时通知 OnWheelChangedListener。
 */
public class WheelView extends View {

	/** 默认文字大小(sp) */
	private static final int DEFAULT_TEXT_SIZE = 18;

	private AbstractWheelTextAdapter adapter;
	private int currentItem = 0;
	private int visibleItems = 5;
	/** 条目整体下移的像素，正数时露出前面的条目 */
	private float offset = 0;
	/**
	 * This is the Scroller's previous y, so computeScroll can pass only the delta to scrollBy.
	 */
	private int lastScrollY;
	private List<OnWheelChangedListener> changingListeners = new ArrayList<OnWheelChangedListener>();

	private Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private Paint linePaint = new Paint();
	private GestureDetector gestureDetector;
	private Scroller scroller;

	public WheelView(Context context) {
		this(context, null);
	}

	public WheelView(Context context, AttributeSet attrs) {
		super(context, attrs);
		textPaint.setTextAlign(Paint.Align.CENTER);
		linePaint.setColor(Color.LTGRAY);
		scroller = new Scroller(context);
		gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onDown(MotionEvent e) {
				// Stopping a running fling on touch down lets a finger catch the moving wheel.
				scroller.forceFinished(true);
				return true;
			}

			@Override
			public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
				// distanceY is the old y minus the new y, so it is negated. Dragging down then
				// gives a positive dy and reveals earlier items.
				scrollBy(-distanceY);
				return true;
			}

			@Override
			public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
				// Each fling starts at y 0, so the previous y is reset to match.
				lastScrollY = 0;
				// The bounds are huge so that the clamp in scrollBy, rather than the Scroller,
				// stops the wheel at the ends.
				scroller.fling(0, 0, 0, (int) velocityY, 0, 0, -Integer.MAX_VALUE / 2, Integer.MAX_VALUE / 2);
				invalidate();
				return true;
			}
		});
	}

	public void setVisibleItems(int count) {
		visibleItems = count;
		requestLayout();
		invalidate();
	}

	public void setAdapter(ArrayWheelAdapter<?> adapter) {
		setViewAdapter(adapter);
	}

	/** 换适配器时保留选中下标，超出新条目数时落到最后一条 */
	public void setViewAdapter(AbstractWheelTextAdapter adapter) {
		this.adapter = adapter;
		scroller.forceFinished(true);
		offset = 0;
		int count = getCount();
		// For example, item 7 with a new three-item adapter becomes 2, and with an empty adapter
		// it becomes 0. Listeners are not told about this change.
		if (currentItem >= count) {
			currentItem = Math.max(0, count - 1);
		}
		requestLayout();
		invalidate();
	}

	public int getCurrentItem() {
		return currentItem;
	}

	/** 下标不在适配器范围内时不动 */
	public void setCurrentItem(int index) {
		// With an empty adapter every index is refused.
		if (index < 0 || index >= getCount()) {
			return;
		}
		scroller.forceFinished(true);
		offset = 0;
		changeItem(index);
		invalidate();
	}

	public void addChangingListener(OnWheelChangedListener listener) {
		changingListeners.add(listener);
	}

	private int getCount() {
		return adapter == null ? 0 : adapter.getItemsCount();
	}

	private void changeItem(int index) {
		// Setting the same index notifies no one.
		if (index == currentItem) {
			return;
		}
		int old = currentItem;
		currentItem = index;
		for (OnWheelChangedListener listener : changingListeners) {
			listener.onChanged(this, old, index);
		}
	}

	private float getTextSizePx() {
		int sp = adapter != null && adapter.textSize > 0 ? adapter.textSize : DEFAULT_TEXT_SIZE;
		return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sp, getResources().getDisplayMetrics());
	}

	private int getItemHeight() {
		// For example, 18sp at a scaled density of 2 is 36px, which gives a 72px row.
		return (int) (getTextSizePx() * 2);
	}

	/** 按像素移动条目，每移过一整条就换一次选中项 */
	private void scrollBy(float dy) {
		// For example, with h 72 at item 5, a dy of 160 gives an offset of 160, then 88 at item 4,
		// then 16 at item 3, with two listener calls.
		int h = getItemHeight();
		int count = getCount();
		offset += dy;
		while (offset >= h && currentItem > 0) {
			offset -= h;
			changeItem(currentItem - 1);
		}
		while (offset <= -h && currentItem < count - 1) {
			offset += h;
			changeItem(currentItem + 1);
		}
		// 到头后最多拉出半条
		if ((currentItem == 0 && offset > h / 2f) || (currentItem >= count - 1 && offset < -h / 2f)) {
			offset = offset > 0 ? h / 2f : -h / 2f;
			// Reaching an edge also stops any fling that is still running.
			scroller.forceFinished(true);
		}
		invalidate();
	}

	/** 停下时对齐到最近的一条 */
	private void justify() {
		int h = getItemHeight();
		// For example, with h 72, an offset of 40 steps back one item, while an offset of 30 keeps
		// the item. Either way the offset returns to 0.
		if (offset > h / 2f && currentItem > 0) {
			changeItem(currentItem - 1);
		} else if (offset < -h / 2f && currentItem < getCount() - 1) {
			changeItem(currentItem + 1);
		}
		offset = 0;
		invalidate();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Touches are still consumed when the wheel is disabled or empty, so they do not pass
		// through to views behind it.
		if (!isEnabled() || getCount() == 0) {
			return true;
		}
		if (event.getAction() == MotionEvent.ACTION_DOWN && getParent() != null) {
			// 滚轮在 ScrollView 里时不让父控件抢走滑动
			getParent().requestDisallowInterceptTouchEvent(true);
		}
		gestureDetector.onTouchEvent(event);
		int action = event.getAction();
		// Snapping on release happens only when no fling is running. A fling snaps from
		// computeScroll once it ends.
		if ((action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) && scroller.isFinished()) {
			justify();
		}
		return true;
	}

	@Override
	public void computeScroll() {
		if (scroller.computeScrollOffset()) {
			int y = scroller.getCurrY();
			// Only the movement since the last frame is applied, because scrollBy adds to the
			// offset.
			scrollBy(y - lastScrollY);
			lastScrollY = y;
			if (scroller.isFinished()) {
				justify();
			} else {
				// The next animation frame is requested, so computeScroll runs again until the
				// fling finishes.
				postInvalidateOnAnimation();
			}
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		textPaint.setTextSize(getTextSizePx());
		float maxWidth = 0;
		for (int i = 0; i < getCount(); i++) {
			maxWidth = Math.max(maxWidth, textPaint.measureText(adapter.getItemText(i).toString()));
		}
		// One row height is added as horizontal room around the widest text.
		int width = (int) maxWidth + getPaddingLeft() + getPaddingRight() + getItemHeight();
		// For example, 5 visible items of 72px give 360px plus the vertical padding.
		int height = getItemHeight() * visibleItems + getPaddingTop() + getPaddingBottom();
		setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int count = getCount();
		if (count == 0) {
			return;
		}
		int h = getItemHeight();
		float centerY = getHeight() / 2f;
		float centerX = getWidth() / 2f;
		textPaint.setTextSize(getTextSizePx());
		// Ascent is negative, so this is the offset from the baseline to the glyph middle.
		// Subtracting it centers the text on y.
		float textOffset = (textPaint.ascent() + textPaint.descent()) / 2;
		// One extra row on each side is drawn so that rows sliding in by the offset appear. Five
		// visible items give half = 3, which draws up to 7 rows.
		int half = visibleItems / 2 + 1;
		for (int i = currentItem - half; i <= currentItem + half; i++) {
			if (i < 0 || i >= count) {
				continue;
			}
			// For example, with centerY 180 and h 72, item currentItem + 1 is drawn at 252 plus
			// the offset.
			float y = centerY + (i - currentItem) * h + offset;
			textPaint.setColor(i == currentItem ? Color.BLACK : Color.GRAY);
			canvas.drawText(adapter.getItemText(i).toString(), centerX, y - textOffset, textPaint);
		}
		// 选中区域的上下两条线
		canvas.drawLine(0, centerY - h / 2f, getWidth(), centerY - h / 2f, linePaint);
		canvas.drawLine(0, centerY + h / 2f, getWidth(), centerY + h / 2f, linePaint);
	}
}
