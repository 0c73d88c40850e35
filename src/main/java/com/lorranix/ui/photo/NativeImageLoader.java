/*
 * A singleton that decodes local image files off the main thread. A cache hit is returned at once.
 * A miss returns null and queues a decode on a two-thread pool, which puts the bitmap into an LRU
 * cache and then posts the callback to the main looper. The cache can hold up to a quarter of the
 * VM's maximum heap. Decoding reads the bounds first, then picks a power-of-two sample size.
 */
package com.lorranix.ui.photo;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.os.Handler;
import android.os.Looper;
import android.util.LruCache;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 本地图片加载：按要求的大小取样解码，后台线程加载，结果在主线程回调，解码后的图片放入内存缓存
 */
public class NativeImageLoader {

	private static final NativeImageLoader instance = new NativeImageLoader();

	/**
	 * The budget is in bytes because sizeOf returns rowBytes times height; for example, a 200×100
	 * ARGB_8888 bitmap counts as 800 × 100 = 80000.
	 */
	private final LruCache<String, Bitmap> memoryCache = new LruCache<String, Bitmap>(
			(int) (Runtime.getRuntime().maxMemory() / 4)) {
		@Override
		protected int sizeOf(String key, Bitmap bitmap) {
			return bitmap.getRowBytes() * bitmap.getHeight();
		}
	};
	private final ExecutorService threadPool = Executors.newFixedThreadPool(2);
	private final Handler handler = new Handler(Looper.getMainLooper());

	private NativeImageLoader() {
	}

	public static NativeImageLoader getInstance() {
		return instance;
	}

	/**
	 * 已缓存时直接返回图片；否则返回null，加载完后在主线程调用callBack
	 * @param point 要求的宽高，为null或0时不缩小
	 */
	public Bitmap loadNativeImage(final String path, final Point point, final NativeImageCallBack callBack) {
		Bitmap bitmap = memoryCache.get(path);
		if (bitmap != null) {
			return bitmap;
		}
		final int width = point == null ? 0 : point.x;
		final int height = point == null ? 0 : point.y;
		threadPool.execute(new Runnable() {
			@Override
			public void run() {
				final Bitmap b = decodeThumbBitmapForFile(path, width, height);
				// A failed decode is not cached, so the next request for the path tries again; the
				// callback still runs, with a null bitmap.
				if (b != null) {
					memoryCache.put(path, b);
				}
				handler.post(new Runnable() {
					@Override
					public void run() {
						callBack.onImageLoader(b, path);
					}
				});
			}
		});
		return null;
	}

	private Bitmap decodeThumbBitmapForFile(String path, int width, int height) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);
		int scale = 1;
		if (width > 0 && height > 0) {
			// Doubles the scale while the halved size still covers both requested sides. For
			// example, 4000×3000 at 500×500 stops at scale 4 (1000×750), because 8 would give
			// 500×375.
			while (options.outWidth / (scale * 2) >= width && options.outHeight / (scale * 2) >= height) {
				scale *= 2;
			}
		}
		options.inSampleSize = scale;
		options.inJustDecodeBounds = false;
		try {
			return BitmapFactory.decodeFile(path, options);
		} catch (OutOfMemoryError e) {
			// On OutOfMemoryError the whole cache is emptied to free memory, and the caller gets
			// null.
			memoryCache.evictAll();
			return null;
		}
	}

	/**
	 * 加载完成的回调，在主线程调用
	 */
	public interface NativeImageCallBack {
		void onImageLoader(Bitmap bitmap, String path);
	}
}
