/*
 * Frees a bitmap's pixel memory, doing nothing for null or already recycled bitmaps, so repeat
 * calls are harmless.
 */
package com.lorranix.network;

import android.graphics.Bitmap;

/**
 * 图片工具
 */
public class BitmapHelper {

	/**
	 * 释放图片占用的内存
	 */
	public static void relaseBitmap(Bitmap bitmap) {
		if (bitmap != null && !bitmap.isRecycled()) {
			bitmap.recycle();
		}
	}
}
