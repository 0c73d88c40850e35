/*
 * All layout follows from one value, startAngle: child i sits at startAngle + i × 360 / count, on
 * a circle inset by half the largest child. Dragging changes startAngle by the change in the
 * finger's angle around the centre. rotateViewToCenter sets or animates it so a chosen child
 * reaches 270°. Every change goes through setStartAngle, which asks for a new layout. A touch
 * becomes a rotation only after it moves past the touch slop; an up without rotation counts as a
 * tap on the child under the finger.
 */
package com.lorranix.ui.widget;

import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

/**
 * 圆形菜单：子控件等距排在一个圆上，手指拖动时整圈跟着转，
 * 点到某个子控件时回调 OnItemClickListener（name 取子控件的 contentDescription）。
 * 角度以度计，0 度在右边，顺时针增加；“中心位置”是圆的正上方。
 */
public class CircleLayout extends ViewGroup {

	public interface OnItemClickListener {
		void onItemClick(View view, String name);
	}

	/** 正上方 */
	private static final float CENTER_ANGLE = 270f;

	private OnItemClickListener onItemClickListener;
	/** 第 0 个子控件所在的角度 */
	private float startAngle = CENTER_ANGLE;
	/**
	 * The finger's angle at the previous event, from getTouchAngle; each move rotates by the
	 * difference.
	 */
	private float lastTouchAngle;
	private float downX, downY;
	/**
	 * True once the gesture has passed the slop, which stops the up from counting as a click.
	 */
	private boolean rotating = false;
	private int touchSlop;
	private ValueAnimator animator;

	public CircleLayout(Context context) {
		this(context, null);
	}

	public CircleLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	public void setOnItemClickListener(OnItemClickListener listener) {
		onItemClickListener = listener;
	}

	/** 把 view 转到正上方 */
	public void rotateViewToCenter(CircleImageView view, boolean animated) {
		int count = getChildCount();
		int index = indexOfChild(view);
		if (count == 0 || index < 0) {
			return;
		}
		// The startAngle that puts this child on top. For example, index 1 of 4 needs 270 − 90 =
		// 180.
		float target = CENTER_ANGLE - index * 360f / count;
		// 走较短的方向
		float diff = ((target - startAngle) % 360f + 540f) % 360f - 180f;
		if (animator != null) {
			// A running animation is stopped first so that two animators never set the angle at
			// once.
			animator.cancel();
		}
		if (!animated) {
			setStartAngle(startAngle + diff);
			return;
		}
		animator = ValueAnimator.ofFloat(startAngle, startAngle + diff);
		animator.setDuration(300);
		animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				setStartAngle((Float) animation.getAnimatedValue());
			}
		});
		animator.start();
	}

	private void setStartAngle(float angle) {
		// Keeps the angle between −360 and 360; Java's % keeps the sign, so a negative angle stays
		// negative.
		startAngle = angle % 360f;
		requestLayout();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int maxChild = 0;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			// Each child may use at most a third of each side, or any size when the parent gives
			// no limit.
			measureChild(child, MeasureSpec.makeMeasureSpec(MeasureSpec.getSize(widthMeasureSpec) / 3,
					MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED ? MeasureSpec.UNSPECIFIED : MeasureSpec.AT_MOST),
					MeasureSpec.makeMeasureSpec(MeasureSpec.getSize(heightMeasureSpec) / 3,
					MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.UNSPECIFIED ? MeasureSpec.UNSPECIFIED : MeasureSpec.AT_MOST));
			maxChild = Math.max(maxChild, Math.max(child.getMeasuredWidth(), child.getMeasuredHeight()));
		}
		// With no limit, the view asks for three times the largest child; for example, 50 px
		// children give 150.
		int wanted = maxChild * 3;
		int width = MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED ? wanted
				: MeasureSpec.getSize(widthMeasureSpec);
		int height = MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.UNSPECIFIED ? wanted
				: MeasureSpec.getSize(heightMeasureSpec);
		setMeasuredDimension(width, height);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int count = getChildCount();
		if (count == 0) {
			return;
		}
		float cx = (r - l) / 2f;
		float cy = (b - t) / 2f;
		int maxChild = 0;
		for (int i = 0; i < count; i++) {
			View child = getChildAt(i);
			maxChild = Math.max(maxChild, Math.max(child.getMeasuredWidth(), child.getMeasuredHeight()));
		}
		// Inset so the largest child stays inside the view. For example, 300×300 with 60 px
		// children gives a radius of 150 − 30 = 120.
		float radius = Math.min(cx, cy) - maxChild / 2f;
		for (int i = 0; i < count; i++) {
			View child = getChildAt(i);
			double angle = Math.toRadians(startAngle + i * 360f / count);
			// Centres the child on its point on the circle.
			int x = (int) (cx + radius * Math.cos(angle) - child.getMeasuredWidth() / 2f);
			int y = (int) (cy + radius * Math.sin(angle) - child.getMeasuredHeight() / 2f);
			child.layout(x, y, x + child.getMeasuredWidth(), y + child.getMeasuredHeight());
		}
	}

	private float getTouchAngle(float x, float y) {
		// Degrees between −180 and 180 around the view centre, with 0 to the right and positive
		// values going downward.
		return (float) Math.toDegrees(Math.atan2(y - getHeight() / 2f, x - getWidth() / 2f));
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// The down is recorded here because, when a child takes the down, onTouchEvent never sees
		// it.
		if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
			downX = ev.getX();
			downY = ev.getY();
			lastTouchAngle = getTouchAngle(downX, downY);
			rotating = false;
		} else if (ev.getActionMasked() == MotionEvent.ACTION_MOVE
				&& Math.hypot(ev.getX() - downX, ev.getY() - downY) > touchSlop) {
			// Once past the slop, the gesture is taken from the children, and onTouchEvent rotates
			// the circle.
			rotating = true;
			return true;
		}
		return false;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		float x = ev.getX();
		float y = ev.getY();
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			downX = x;
			downY = y;
			lastTouchAngle = getTouchAngle(x, y);
			rotating = false;
			if (animator != null) {
				animator.cancel();
			}
			// Returns true so this view keeps getting the rest of the gesture.
			return true;
		case MotionEvent.ACTION_MOVE:
			if (!rotating && Math.hypot(x - downX, y - downY) > touchSlop) {
				rotating = true;
			}
			if (rotating) {
				float angle = getTouchAngle(x, y);
				setStartAngle(startAngle + angle - lastTouchAngle);
				lastTouchAngle = angle;
			}
			return true;
		case MotionEvent.ACTION_UP:
			if (!rotating) {
				// Uses the up point to find the child, not the down point.
				View child = findChildAt((int) x, (int) y);
				if (child != null && onItemClickListener != null) {
					CharSequence name = child.getContentDescription();
					onItemClickListener.onItemClick(child, name == null ? null : name.toString());
				}
			}
			rotating = false;
			return true;
		}
		return true;
	}

	private View findChildAt(int x, int y) {
		// Searches from the last child, which is drawn on top, so overlapping children resolve to
		// the top one.
		for (int i = getChildCount() - 1; i >= 0; i--) {
			View child = getChildAt(i);
			if (child.getVisibility() == VISIBLE && x >= child.getLeft() && x < child.getRight()
					&& y >= child.getTop() && y < child.getBottom()) {
				return child;
			}
		}
		return null;
	}
}
