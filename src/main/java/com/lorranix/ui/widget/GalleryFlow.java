/*
 * Uses Gallery's static transformation hook to give each child a matrix built from a Camera. The
 * matrix rotates the child about Y in proportion to its horizontal distance from the content
 * centre, capped at ±60°, and translates it along Z in proportion to that rotation. coveflowCenter
 * is refreshed on each size change, and the matrix math depends on it.
 */
package com.lorranix.ui.widget;

import android.content.Context;
import android.graphics.Camera;
import android.graphics.Matrix;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Transformation;
import android.widget.Gallery;

/**
 * 封面流效果的 Gallery：离中间越远的图片绕 Y 轴转得越多、越往后退
 */
@SuppressWarnings("deprecation")
public class GalleryFlow extends Gallery {

	/** 最大旋转角度 */
	private static final int MAX_ROTATION = 60;
	/** 最大后退距离 */
	private static final int MAX_ZOOM = -120;

	private Camera camera = new Camera();
	private int coveflowCenter;

	public GalleryFlow(Context context) {
		super(context);
		// Without this, Gallery never calls getChildStaticTransformation.
		setStaticTransformationsEnabled(true);
	}

	public GalleryFlow(Context context, AttributeSet attrs) {
		super(context, attrs);
		setStaticTransformationsEnabled(true);
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		coveflowCenter = (w - getPaddingLeft() - getPaddingRight()) / 2 + getPaddingLeft();
		super.onSizeChanged(w, h, oldw, oldh);
	}

	@Override
	protected boolean getChildStaticTransformation(View child, Transformation t) {
		int childCenter = child.getLeft() + child.getWidth() / 2;
		int childWidth = child.getWidth();
		t.clear();
		t.setTransformationType(Transformation.TYPE_MATRIX);
		float rotation = 0;
		if (childWidth > 0 && childCenter != coveflowCenter) {
			// For example, a 100 px child whose centre is 50 px left of centre gets 50/100 × 60 =
			// 30°; a distance of 100 px or more hits the cap.
			rotation = (float) (coveflowCenter - childCenter) / childWidth * MAX_ROTATION;
			rotation = Math.max(-MAX_ROTATION, Math.min(MAX_ROTATION, rotation));
		}
		Matrix matrix = t.getMatrix();
		camera.save();
		camera.translate(0, 0, -MAX_ZOOM * Math.abs(rotation) / MAX_ROTATION);
		camera.rotateY(rotation);
		camera.getMatrix(matrix);
		camera.restore();
		// The pre- and post-translation move the pivot to the child's centre, so the child turns
		// in place.
		matrix.preTranslate(-childWidth / 2f, -child.getHeight() / 2f);
		matrix.postTranslate(childWidth / 2f, child.getHeight() / 2f);
		return true;
	}
}
