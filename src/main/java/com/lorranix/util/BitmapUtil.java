/*
 * Decodes images in two passes. A bounds-only pass reads the size, calculateInSampleSize picks the
 * largest power of two that keeps both sides at or above the requested size, and a second pass
 * decodes with that factor. The Uri version targets the screen size from EternalApp and opens the
 * stream twice, because the first pass uses it up.
 */
package com.lorranix.util;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import com.lorranix.EternalApp;

import java.io.InputStream;

/**
 * 图片解码：按需要的大小取样，避免内存溢出
 */
public class BitmapUtil {

	/**
	 * 读取Uri指向的图片，按屏幕大小取样；读不到时返回null
	 */
	public static Bitmap getBitmapFromUri(Context context, Uri uri) {
		try {
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inJustDecodeBounds = true;
			InputStream in = context.getContentResolver().openInputStream(uri);
			BitmapFactory.decodeStream(in, null, options);
			in.close();
			// For example, a 3000×2000 image on a 1080×1920 screen: halving gives 1500×1000, and
			// 1000 is under 1920, so the factor stays 1.
			options.inSampleSize = calculateInSampleSize(options, EternalApp.screenWidth, EternalApp.screenHeight);
			options.inJustDecodeBounds = false;
			in = context.getContentResolver().openInputStream(uri);
			Bitmap bitmap = BitmapFactory.decodeStream(in, null, options);
			in.close();
			return bitmap;
		} catch (Exception e) {
			AppLog.d("BitmapUtil", "getBitmapFromUri: " + e);
			return null;
		}
	}

	/**
	 * 按reqWidth x reqHeight取样解码资源图片
	 */
	public static Bitmap decodeSampledBitmapFromResource(Resources res, int resId, int reqWidth, int reqHeight) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeResource(res, resId, options);
		options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight);
		options.inJustDecodeBounds = false;
		return BitmapFactory.decodeResource(res, resId, options);
	}

	/**
	 * 取样倍数：2的幂，取样后宽高仍不小于要求的宽高
	 */
	public static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
		int inSampleSize = 1;
		// A zero or negative request means no scaling.
		if (reqWidth <= 0 || reqHeight <= 0) {
			return inSampleSize;
		}
		int width = options.outWidth;
		int height = options.outHeight;
		while (width / (inSampleSize * 2) >= reqWidth && height / (inSampleSize * 2) >= reqHeight) {
			inSampleSize *= 2;
		}
		return inSampleSize;
	}
}
