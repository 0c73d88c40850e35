/*
 * Clips drawing to a circle as wide as the shorter side and centred in the view, then lets
 * ImageView draw inside it.
 */
package com.lorranix.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * 圆形的 ImageView：图片按控件内切圆裁剪后显示
 */
public class CircleImageView extends ImageView {

	private Path clipPath = new Path();

	public CircleImageView(Context context) {
		super(context);
	}

	public CircleImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// For example, 100×60 gives radius 30 at (50, 30), so the parts of the wider side outside
		// the circle are cut off.
		float radius = Math.min(getWidth(), getHeight()) / 2f;
		// The path is reset on each draw because the view's size may have changed.
		clipPath.reset();
		clipPath.addCircle(getWidth() / 2f, getHeight() / 2f, radius, Path.Direction.CW);
		canvas.save();
		canvas.clipPath(clipPath);
		super.onDraw(canvas);
		canvas.restore();
	}
}
