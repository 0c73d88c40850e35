/*
 * Loads images for list rows. The lookup order is the shared memory cache (keyed by decode size
 * plus URL), then a worker thread from a shared pool. A worker checks that the view still wants
 * the URL, reads a local file or the disk cache, or downloads into the cache, then decodes with
 * power-of-two sampling. The bitmap is stored in memory and posted to the main thread, where it is
 * set only if the view still wants it. onRequest, onShown, shouldShow and getRequiredSize are
 * hooks that subclasses such as BigImageLoader override.
 */
package com.lorranix.cache;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.util.LruCache;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.lorranix.util.AppLog;
import com.lorranix.util.Tool;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 列表图片加载：内存缓存 -> 文件缓存 -> 网络（本地路径直接解码），后台线程加载，主线程显示
 */
public class ImageLoader {

	private static final String TAG = "ImageLoader";
	/** 非高清时缩放到的最小边长 */
	private static final int REQUIRED_SIZE = 100;

	/** 所有加载器共用的内存缓存，占可用内存的1/8 */
	protected static final LruCache<String, Bitmap> memoryCache = new LruCache<String, Bitmap>(
			(int) (Runtime.getRuntime().maxMemory() / 8)) {
		// Sizes are counted in bytes, matching the limit of one eighth of maxMemory; a 256 MB
		// limit gives a 32 MB cache. Being static, the cache is shared by every loader, and the
		// size prefix in each key keeps different decode sizes apart.
		@Override
		protected int sizeOf(String key, Bitmap value) {
			return value.getRowBytes() * value.getHeight();
		}
	};
	/**
	 * Five threads shared by every loader instance; requests beyond five wait in the pool's queue.
	 */
	private static final ExecutorService executorService = Executors.newFixedThreadPool(5);

	/**
	 * Posts results to the main thread, where views may be touched.
	 */
	protected final Handler handler = new Handler(Looper.getMainLooper());
	/**
	 * Maps each view to the last URL requested for it. Weak keys let discarded views drop out.
	 * Subclasses read it to compare URLs.
	 */
	protected final Map<ImageView, String> imageViews = Collections
			.synchronizedMap(new WeakHashMap<ImageView, String>());
	private final AbstractFileCache fileCache;
	/**
	 * Changing it also changes the cache keys, so bitmaps decoded at the other size are not
	 * reused.
	 */
	private boolean loadHD = false;

	public ImageLoader(Context context) {
		fileCache = new FileCache(context);
	}

	/** 高清：不按列表缩略图的大小缩小 */
	public void setLoadHD(boolean loadHD) {
		this.loadHD = loadHD;
	}

	/**
	 * @param isLoadOnlyFromCache 为true时（列表滚动中）只从内存缓存取，不去加载
	 */
	public void DisplayImage(String url, ImageView imageView, boolean isLoadOnlyFromCache) {
		// display sets bitmaps directly on a cache hit, so it must be called on the main thread.
		display(url, imageView, isLoadOnlyFromCache, null);
	}

	protected void display(String url, ImageView imageView, boolean isLoadOnlyFromCache,
			ProgressBar bar) {
		// A null or empty URL, or a null view, is ignored, and the view keeps whatever it already
		// showed.
		if (url == null || url.length() == 0 || imageView == null) {
			return;
		}
		// Recorded before the cache check, so a worker still loading this view's old URL sees the
		// change and drops its result.
		onRequest(imageView, url);
		Bitmap bitmap = memoryCache.get(cacheKey(url));
		if (bitmap != null) {
			imageView.setImageBitmap(bitmap);
			onShown(imageView, url);
		} else if (!isLoadOnlyFromCache) {
			if (bar != null) {
				bar.setVisibility(View.VISIBLE);
			}
			// The bar is made visible here and hidden by the runnable the worker posts, whether or
			// not loading succeeds.
			executorService.submit(new PhotosLoader(url, imageView, bar));
		}
	}

	/** 记录控件当前要显示的地址 */
	protected void onRequest(ImageView imageView, String url) {
		imageViews.put(imageView, url);
	}

	protected void onShown(ImageView imageView, String url) {
	}

	/** 加载完成时控件是否还要显示这个地址（列表项复用后不再显示） */
	protected boolean shouldShow(ImageView imageView, String url) {
		// An exact string match against the view's last requested URL; a view with no entry gives
		// false.
		return url.equals(imageViews.get(imageView));
	}

	/** 解码时的最小边长，0表示不缩小 */
	protected int getRequiredSize() {
		return loadHD ? 0 : REQUIRED_SIZE;
	}

	/** 内存缓存的键：解码大小加地址 */
	private String cacheKey(String url) {
		return getRequiredSize() + "|" + url;
	}

	private Bitmap getBitmap(String url) {
		// Anything not starting with http or https is decoded as a local path and never copied
		// into the disk cache.
		if (!url.startsWith("http://") && !url.startsWith("https://")) {
			return decodeFile(new File(url));
		}
		File f = fileCache.getFile(url);
		// A cached file that exists but fails to decode falls through to a fresh download.
		Bitmap b = f.exists() ? decodeFile(f) : null;
		if (b != null) {
			return b;
		}
		// The temp name includes the thread id, so two workers fetching the same URL never write
		// one file. The rename afterwards makes the finished file appear at the cache path in one
		// step.
		File tmp = new File(f.getPath() + "." + Thread.currentThread().getId() + ".tmp");
		try {
			HttpURLConnection conn = (HttpURLConnection) new URL(Tool.getJointUrl(url)).openConnection();
			conn.setConnectTimeout(30000);
			conn.setReadTimeout(30000);
			conn.setInstanceFollowRedirects(true);
			// Any status outside 200 to 299 returns null without writing; for example, 404 / 100
			// is 4.
			if (conn.getResponseCode() / 100 != 2) {
				conn.disconnect();
				return null;
			}
			InputStream is = conn.getInputStream();
			try {
				OutputStream os = new FileOutputStream(tmp);
				try {
					byte[] buffer = new byte[8192];
					int len;
					while ((len = is.read(buffer)) != -1) {
						os.write(buffer, 0, len);
					}
				} finally {
					os.close();
				}
			} finally {
				is.close();
				conn.disconnect();
			}
			// If the rename fails, the temp copy is dropped and the decode reads whatever sits at
			// the cache path. When nothing is there, decodeFile returns null.
			if (!tmp.renameTo(f)) {
				tmp.delete();
			}
			return decodeFile(f);
		} catch (Exception e) {
			// Any exception during download becomes null, and the partial temp file is deleted.
			AppLog.d(TAG, "load " + url + " failed: " + e);
			tmp.delete();
			return null;
		}
	}

	/** 按getRequiredSize取样解码，每次缩小一半直到再缩就小于要求 */
	private Bitmap decodeFile(File f) {
		if (!f.isFile()) {
			return null;
		}
		String path = f.getAbsolutePath();
		BitmapFactory.Options o = new BitmapFactory.Options();
		// The bounds-only pass reads the image size without allocating pixels.
		o.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, o);
		int required = getRequiredSize();
		int scale = 1;
		if (required > 0) {
			int width = o.outWidth, height = o.outHeight;
			// Worked example: 1600x1200 with a required size of 100 halves to 800x600, 400x300 and
			// 200x150, giving scale 8. It stops there because 150/2 is below 100. An unreadable
			// file reports negative sizes, so the loop never runs.
			while (width / 2 >= required && height / 2 >= required) {
				width /= 2;
				height /= 2;
				scale *= 2;
			}
		}
		BitmapFactory.Options o2 = new BitmapFactory.Options();
		o2.inSampleSize = scale;
		try {
			return BitmapFactory.decodeFile(path, o2);
		} catch (OutOfMemoryError e) {
			// After an OutOfMemoryError the whole memory cache is emptied and this load yields
			// nothing; a later request can succeed.
			memoryCache.evictAll();
			return null;
		}
	}

	private class PhotosLoader implements Runnable {
		private final String url;
		private final ImageView imageView;
		private final ProgressBar bar;

		PhotosLoader(String url, ImageView imageView, ProgressBar bar) {
			this.url = url;
			this.imageView = imageView;
			this.bar = bar;
		}

		@Override
		public void run() {
			// Checked before loading, so a view already reassigned to another URL costs no
			// download or decode.
			final Bitmap bitmap = shouldShow(imageView, url) ? getBitmap(url) : null;
			if (bitmap != null) {
				// Cached even if the view moves on before the post runs, so the next request for
				// this URL hits memory.
				memoryCache.put(cacheKey(url), bitmap);
			}
			// Posted even when the bitmap is null, so the progress bar is always hidden.
			handler.post(new Runnable() {
				@Override
				public void run() {
					if (bar != null) {
						bar.setVisibility(View.GONE);
					}
					// Rechecked on the main thread, because the view may have been reassigned
					// while loading.
					if (bitmap != null && shouldShow(imageView, url)) {
						imageView.setImageBitmap(bitmap);
						onShown(imageView, url);
					}
				}
			});
		}
	}
}
