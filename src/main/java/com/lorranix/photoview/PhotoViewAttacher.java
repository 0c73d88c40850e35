package com.lorranix.photoview;

import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewParent;
import android.widget.ImageView;

/**
 * 给 ImageView 加上缩放：两指捏合缩放、双击在 1 倍和 2 倍之间切换、放大后拖动，
 * 单击回调 OnPhotoTapListener / OnViewTapListener。图片拖到左右边缘时把滑动交给父控件（ViewPager）。
 */
public class PhotoViewAttacher implements View.OnTouchListener {

	/** 点在图片上，x、y 为在图片里的比例(0~1) */
	public interface OnPhotoTapListener {
		void onPhotoTap(View view, float x, float y);
	}

	/** 点在控件上，x、y 为控件里的坐标 */
	public interface OnViewTapListener {
		void onViewTap(View view, float x, float y);
	}

	public interface MyOnDoubleTapListener {
		void onDouble();
	}

	/** 用户缩放或拖动了图片 */
	public interface MyOnMaxtChangeListener {
		void onMaxt();
	}

	private static final float MIN_SCALE = 1.0f;
	private static final float MID_SCALE = 2.0f;
	private static final float MAX_SCALE = 3.0f;
	private static final long ZOOM_DURATION = 200;

	private final ImageView imageView;
	private final Matrix baseMatrix = new Matrix();
	private final Matrix suppMatrix = new Matrix();
	private final Matrix drawMatrix = new Matrix();
	private final RectF displayRect = new RectF();
	private final float[] matrixValues = new float[9];
	private final GestureDetector gestureDetector;
	private final ScaleGestureDetector scaleDetector;

	private OnPhotoTapListener photoTapListener;
	private OnViewTapListener viewTapListener;
	private MyOnDoubleTapListener doubleTapListener;
	private MyOnMaxtChangeListener matrixListener;

	public PhotoViewAttacher(ImageView view) {
		imageView = view;
		imageView.setOnTouchListener(this);
		imageView.setScaleType(ImageView.ScaleType.MATRIX);
		scaleDetector = new ScaleGestureDetector(view.getContext(),
				new ScaleGestureDetector.SimpleOnScaleGestureListener() {
					@Override
					public boolean onScale(ScaleGestureDetector detector) {
						float scale = getScale();
						float target = Math.max(MIN_SCALE, Math.min(MAX_SCALE, scale * detector.getScaleFactor()));
						suppMatrix.postScale(target / scale, target / scale, detector.getFocusX(), detector.getFocusY());
						checkAndDisplayMatrix();
						notifyMatrixChanged();
						return true;
					}
				});
		gestureDetector = new GestureDetector(view.getContext(), new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
				if (scaleDetector.isInProgress()) {
					return false;
				}
				float oldLeft = getDisplayRect().left;
				suppMatrix.postTranslate(-distanceX, -distanceY);
				checkAndDisplayMatrix();
				if (getScale() > MIN_SCALE) {
					notifyMatrixChanged();
				}
				// 横向拖不动了（已到边缘）就让 ViewPager 接手翻页
				ViewParent parent = imageView.getParent();
				if (parent != null && Math.abs(distanceX) > Math.abs(distanceY)) {
					parent.requestDisallowInterceptTouchEvent(getDisplayRect().left != oldLeft);
				}
				return true;
			}

			@Override
			public boolean onSingleTapConfirmed(MotionEvent e) {
				RectF rect = getDisplayRect();
				if (photoTapListener != null && rect.contains(e.getX(), e.getY())) {
					photoTapListener.onPhotoTap(imageView, (e.getX() - rect.left) / rect.width(),
							(e.getY() - rect.top) / rect.height());
					return true;
				}
				if (viewTapListener != null) {
					viewTapListener.onViewTap(imageView, e.getX(), e.getY());
				}
				return true;
			}

			@Override
			public boolean onDoubleTap(MotionEvent e) {
				zoomTo(getScale() < MID_SCALE ? MID_SCALE : MIN_SCALE, e.getX(), e.getY());
				if (doubleTapListener != null) {
					doubleTapListener.onDouble();
				}
				return true;
			}
		});
	}

	public void setOnPhotoTapListener(OnPhotoTapListener listener) {
		photoTapListener = listener;
	}

	public void setOnViewTapListener(OnViewTapListener listener) {
		viewTapListener = listener;
	}

	public void setMyOnDoubleTapListener(MyOnDoubleTapListener listener) {
		doubleTapListener = listener;
	}

	public void setMyOnMatrixListener(MyOnMaxtChangeListener listener) {
		matrixListener = listener;
	}

	@Override
	public boolean onTouch(View v, MotionEvent ev) {
		if (ev.getActionMasked() == MotionEvent.ACTION_DOWN && v.getParent() != null) {
			v.getParent().requestDisallowInterceptTouchEvent(true);
		}
		scaleDetector.onTouchEvent(ev);
		gestureDetector.onTouchEvent(ev);
		return true;
	}

	/** 图片或控件大小变了：重新按 fitCenter 摆放，缩放复位 */
	public void update() {
		Drawable d = imageView.getDrawable();
		int viewWidth = imageView.getWidth() - imageView.getPaddingLeft() - imageView.getPaddingRight();
		int viewHeight = imageView.getHeight() - imageView.getPaddingTop() - imageView.getPaddingBottom();
		baseMatrix.reset();
		suppMatrix.reset();
		if (d != null && d.getIntrinsicWidth() > 0 && d.getIntrinsicHeight() > 0 && viewWidth > 0 && viewHeight > 0) {
			baseMatrix.setRectToRect(new RectF(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight()),
					new RectF(0, 0, viewWidth, viewHeight), Matrix.ScaleToFit.CENTER);
		}
		checkAndDisplayMatrix();
	}

	private float getScale() {
		suppMatrix.getValues(matrixValues);
		return matrixValues[Matrix.MSCALE_X];
	}

	private Matrix getDrawMatrix() {
		drawMatrix.set(baseMatrix);
		drawMatrix.postConcat(suppMatrix);
		return drawMatrix;
	}

	private RectF getDisplayRect() {
		Drawable d = imageView.getDrawable();
		if (d == null) {
			displayRect.setEmpty();
		} else {
			displayRect.set(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
			getDrawMatrix().mapRect(displayRect);
		}
		return displayRect;
	}

	/** 图片比控件小时居中，比控件大时不露出空白 */
	private void checkAndDisplayMatrix() {
		if (imageView.getDrawable() == null) {
			imageView.setImageMatrix(getDrawMatrix());
			return;
		}
		RectF rect = getDisplayRect();
		float viewWidth = imageView.getWidth() - imageView.getPaddingLeft() - imageView.getPaddingRight();
		float viewHeight = imageView.getHeight() - imageView.getPaddingTop() - imageView.getPaddingBottom();
		float dx = 0, dy = 0;
		if (rect.height() <= viewHeight) {
			dy = (viewHeight - rect.height()) / 2 - rect.top;
		} else if (rect.top > 0) {
			dy = -rect.top;
		} else if (rect.bottom < viewHeight) {
			dy = viewHeight - rect.bottom;
		}
		if (rect.width() <= viewWidth) {
			dx = (viewWidth - rect.width()) / 2 - rect.left;
		} else if (rect.left > 0) {
			dx = -rect.left;
		} else if (rect.right < viewWidth) {
			dx = viewWidth - rect.right;
		}
		suppMatrix.postTranslate(dx, dy);
		imageView.setImageMatrix(getDrawMatrix());
	}

	private void notifyMatrixChanged() {
		if (matrixListener != null) {
			matrixListener.onMaxt();
		}
	}

	/** 以 (focusX, focusY) 为中心动画缩放到 target 倍 */
	private void zoomTo(final float target, final float focusX, final float focusY) {
		final float start = getScale();
		final long startTime = System.currentTimeMillis();
		notifyMatrixChanged();
		SDK16.postOnAnimation(imageView, new Runnable() {
			@Override
			public void run() {
				float t = Math.min(1f, (System.currentTimeMillis() - startTime) / (float) ZOOM_DURATION);
				float scale = start + (target - start) * t;
				float delta = scale / getScale();
				suppMatrix.postScale(delta, delta, focusX, focusY);
				checkAndDisplayMatrix();
				if (t < 1f) {
					SDK16.postOnAnimation(imageView, this);
				}
			}
		});
	}
}
