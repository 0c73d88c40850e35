/*
 * Lets a grid item be long-pressed and dragged as a floating image. Each ACTION_DOWN in
 * onInterceptTouchEvent installs a new long-click listener holding that press's coordinates. On a
 * long press it records the item position and offsets, loads that item's cached image through
 * FileCache using the path from AlbumDragActivity.listGrid, scales it, and adds it as a window in
 * startDrag. While the overlay exists, onTouchEvent moves it through onDrag on ACTION_MOVE, and on
 * ACTION_UP removes it and calls onDrop, which reports to the static
 * AlbumDragActivity.dragListener.
 */
package com.lorranix.ui.photo;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.PixelFormat;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;

import com.lorranix.R;
import com.lorranix.cache.AbstractFileCache;
import com.lorranix.cache.FileCache;
import com.lorranix.util.AppLog;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

public class DragGridView extends GridView {

	private ImageView dragImageView;// 被拖动的图片

	private WindowManager windowManager;// windows窗口控制类
	private WindowManager.LayoutParams windowParams;// 用于控制拖动项的显示的参数

	/**
	 * Adapter position of the long-pressed item; onTouchEvent handles dragging only while this is
	 * not -1.
	 */
	private int dragPosition;// 触摸的item位置

	private int dropPosition;// 拖动到的item的位置

	private int dragPointX;// 在当前数据项中的位置

	private int dragPointY;// 在当前数据项中的位置

	/**
	 * Grid's offset from the screen origin (raw minus local touch coordinate), added to grid
	 * coordinates to place the overlay window in screen coordinates.
	 */
	private int dragOffsetX;// 当前视图与屏幕的距离

	private int dragOffsetY;// 当前视图与屏幕的距离

	private final int numColumns = 3;

	/**
	 * Height of the dragged item; onDrag uses it as the edge band that triggers auto-scrolling.
	 */
	private int itemHeight;// item的高度

	Context context;

	public DragGridView(Context context) {
		super(context);
		this.context = context;
	}

	public DragGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
	}

	public DragGridView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
	}

	/**
	 * Registered again on every ACTION_DOWN so the listener holds that press's raw and
	 * grid-local coordinates.
	 */
	public void setOnItemLongClickListener(final MotionEvent ev, final int x,
			final int y) {

		// Raw coordinates are copied into finals now, so the listener uses this press's position
		// instead of reading the event later.
		final float rawX = ev.getRawX();
		final float rawY = ev.getRawY();
		this.setOnItemLongClickListener(new OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> arg0, View arg1,
					int postion, long arg3) {

				Log.e("============on Long Click=========",
						"============on Long Click=========");
				dropPosition = dragPosition = postion;

				Log.e("", "========" + postion + "======postion:"
						+ dragPosition + " position:" + dropPosition);

				// Child views are indexed from the first visible item, so position 8 with first
				// visible 6 is child 2.
				ViewGroup viewGroup = (ViewGroup) getChildAt(dragPosition
						- getFirstVisiblePosition());

				dragPointX = 0;
				dragOffsetY = 0;
				dragPointX = x - viewGroup.getLeft();
				dragPointY = y - viewGroup.getTop();

				// Example: grid at screen x 100, touch at grid x 50, item left 30 gives dragPointX
				// 20 and dragOffsetX 100, so the overlay's left edge lands at 130, the item's
				// screen position.
				dragOffsetX = (int) (rawX - x);
				dragOffsetY = (int) (rawY - y);

				itemHeight = viewGroup.getHeight();

				viewGroup.destroyDrawingCache();
				viewGroup.setDrawingCacheEnabled(true);

				// get(dragPosition) assumes the list holds at least as many entries as the grid
				// has items.
				if (AlbumDragActivity.listGrid != null
						&& AlbumDragActivity.listGrid.size() > 0) {
					String imagePath = AlbumDragActivity.listGrid
							.get(dragPosition).getSurl();

					AbstractFileCache fileCache = new FileCache(context);
					File f = fileCache.getFile(imagePath);
					Bitmap bitMap = null;
					FileInputStream in = null;
					try {
						in = new FileInputStream(f);
						bitMap = BitmapFactory
								.decodeStream(in);
					} catch (FileNotFoundException e) {
						e.printStackTrace();
					} finally {
						if (in != null) {
							try {
								in.close();
							} catch (IOException e) {
								e.printStackTrace();
							}
						}
					}
					if (bitMap != null) {
						// 获得图片的宽，高
						int width = bitMap.getWidth();
						int height = bitMap.getHeight();
						// 设置想要的大小
						int newWidth = context.getResources()
								.getDimensionPixelSize(R.dimen.list_item);
						int newHeight = context.getResources()
								.getDimensionPixelSize(R.dimen.list_item);
						// 计算缩放比例
						float scaleWidth = ((float) newWidth) / width;
						float scaleHeight = ((float) newHeight) / height;
						// 取得想要缩放的matrix参数
						Matrix matrix = new Matrix();
						matrix.postScale(scaleWidth, scaleHeight);
						// 得到新的图片
						bitMap = Bitmap.createBitmap(bitMap, 0, 0, width,
								height, matrix, true);

						startDrag(bitMap, x, y);
					}
				}

				// Returning true marks the long press as consumed.
				return true;
			}
		});
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {

		if (ev.getAction() == MotionEvent.ACTION_DOWN) {

			int x = (int) ev.getX();
			int y = (int) ev.getY();
			setOnItemLongClickListener(ev, x, y);
		}
		return super.onInterceptTouchEvent(ev);
	}

	/**
	 * 开始拖动
	 *
	 * @param bm
	 * @param x
	 * @param y
	 */
	private void startDrag(Bitmap bm, int x, int y) {

		// Removes any earlier overlay, so only one floating image exists at a time.
		stopDrag();

		windowParams = new WindowManager.LayoutParams();
		windowParams.gravity = Gravity.TOP | Gravity.LEFT;
		// 得到preview左上角相对与整个屏幕的坐标
		windowParams.x = x - dragPointX + dragOffsetX;
		windowParams.y = y - dragPointY + dragOffsetY;

		// 设置宽度和高度为默认大小
		windowParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
		windowParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
		// NOT_TOUCHABLE lets touches pass through the overlay to the grid, which keeps getting the
		// MOVE and UP events.
		windowParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
				| WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE
				| WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
				| WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN;
		windowParams.format = PixelFormat.TRANSLUCENT;// 透明
		windowParams.windowAnimations = 0;

		ImageView iv = new ImageView(getContext());
		iv.setImageBitmap(bm);
		windowManager = (WindowManager) getContext().getSystemService(
				Context.WINDOW_SERVICE);
		windowManager.addView(iv, windowParams);
		dragImageView = iv;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (dragImageView != null && dragPosition != -1) {

			int x = (int) ev.getX();
			int y = (int) ev.getY();
			AppLog.d("JML", "drag x = " + x + "    y = " + y);
			switch (ev.getAction()) {
			case MotionEvent.ACTION_UP: {
				// 松开的时候停止拖动
				stopDrag();
				onDrop(x, y);
				// Re-enables the grid, which onDrag may have disabled while the finger was over
				// the first or last row.
				setEnabled(true);
				break;
			}
			case MotionEvent.ACTION_MOVE: {
				// 移动的时候拖动
				onDrag(x, y);
				break;
			}
			case MotionEvent.ACTION_CANCEL: {
				stopDrag();
				setEnabled(true);
				break;
			}
			}
		}
		return super.onTouchEvent(ev);
	}

	/**
	 * 移动
	 *
	 * @param x
	 * @param y
	 */
	private void onDrag(int x, int y) {
		if (dragImageView != null) {
			windowParams.alpha = 0.6f;

			windowParams.x = x - dragPointX + dragOffsetX;
			windowParams.y = y - dragPointY + dragOffsetY;

			windowManager.updateViewLayout(dragImageView, windowParams);
		}

		// 上下自动滚动
		int winX = (x - dragPointX + dragOffsetX);
		// Top edge of the dragged image in grid coordinates, compared against the top and bottom
		// bands of height itemHeight.
		int tempScrollY = (y - dragPointY);
		int rangeY = itemHeight;
		int maxHeight = getHeight() - rangeY;

		int position = pointToPosition(x, y);

		int count = getCount();
		int max = count;

		// max rounds count up to a full row, then subtracts one row: count 7 gives 9, then 6, so
		// only positions 3 to 5 allow scrolling.
		if ((count % numColumns) != 0) {
			max += numColumns - count % numColumns;
		}

		max = max - numColumns;
		Log.e("", "==========position:" + position + "  max:" + max + "  count:"
				+ getChildCount() + "  rangy:" + rangeY);

		// First-row, last-row and -1 (no item) positions fall to the else branch and disable the
		// grid.
		if (position < max && position >= numColumns) {

			Log.e("", "=====good========tempScrollY:\t" + tempScrollY
					+ " rangeY:" + rangeY + " maxHeight:" + maxHeight);

			if (tempScrollY < rangeY) {
				// 向上滚动
				Log.e("", "=====gridView scroll down=======:" + tempScrollY);
				setEnabled(true);
				int firstVisiblePosition = getFirstVisiblePosition();
				this.smoothScrollToPosition(firstVisiblePosition - 1);

			} else if (tempScrollY > maxHeight) {
				// 向下滚动
				Log.e("", "=====gridView scroll up=======:" + tempScrollY);
				setEnabled(true);
				int lastVisiblePosition = getLastVisiblePosition();
				this.smoothScrollToPosition(lastVisiblePosition + 1);
			}
		} else {
			// 处于首行或最后一行，给GridView设置 禁止用户操作 属性
			Log.e("", "=====last line=======postion:" + position);
			setEnabled(false);
		}

	}

	/**
	 * 放手时调用这个方法
	 *
	 * @param x
	 * @param y
	 */
	private void onDrop(int x, int y) {
		int tempPosition = pointToPosition(x, y);

		// A release outside any item keeps the previous dropPosition.
		if (tempPosition != -1) {
			dropPosition = tempPosition;
		}

		if (AlbumDragActivity.dragListener != null) {
			AppLog.d("JML", "dragPosition = " + dragPosition);
			// The listener receives the original dragged position, not dropPosition.
			AlbumDragActivity.dragListener.drop(x, y, dragPosition);
		}
	}

	/**
	 * 将当前的停用暂掉
	 */
	private void stopDrag() {

		// The null check makes repeated calls harmless.
		if (dragImageView != null) {
			windowManager.removeView(dragImageView);
			dragImageView = null;
		}
	}

}
