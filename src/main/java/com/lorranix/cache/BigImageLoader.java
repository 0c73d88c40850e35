/*
 * Extends ImageLoader to decode at half the larger screen side and to let a small preview stay on
 * screen until the large image arrives. Two weak maps per view record the previous URL and whether
 * the current URL has been shown. shouldShow then accepts that previous URL only while the current
 * one is still pending.
 */
package com.lorranix.cache;

import android.content.Context;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.lorranix.EternalApp;

import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * 大图加载：按屏幕大小解码；同一控件先显示小图、再换成大图
 */
public class BigImageLoader extends ImageLoader {

	/** 控件上一次请求的地址（一般是小图） */
	private final Map<ImageView, String> previous = Collections
			.synchronizedMap(new WeakHashMap<ImageView, String>());
	/** 控件当前请求的地址是否已经显示 */
	private final Map<ImageView, Boolean> shown = Collections
			.synchronizedMap(new WeakHashMap<ImageView, Boolean>());

	public BigImageLoader(Context context) {
		super(context);
	}

	/** 加载大图并在加载期间显示进度条 */
	public void DisplayImage(String url, ImageView imageView, boolean isLoadOnlyFromCache, ProgressBar bar) {
		display(url, imageView, isLoadOnlyFromCache, bar);
	}

	/** 先显示小图surl，再显示大图url */
	public void DisplayImage(String surl, String url, ImageView imageView, boolean isLoadOnlyFromCache) {
		// The order matters: the small request runs first, so the second call's onRequest records
		// the small URL as previous. If the small bitmap is already in memory, it appears at once.
		DisplayImage(surl, imageView, isLoadOnlyFromCache);
		DisplayImage(url, imageView, isLoadOnlyFromCache);
	}

	@Override
	protected void onRequest(ImageView imageView, String url) {
		// Read before super.onRequest overwrites the view's entry with the new URL.
		String current = imageViews.get(imageView);
		if (current != null && !current.equals(url)) {
			previous.put(imageView, current);
		}
		// Reset on every request, so the previous URL becomes acceptable again until the new one
		// is shown.
		shown.put(imageView, Boolean.FALSE);
		super.onRequest(imageView, url);
	}

	@Override
	protected void onShown(ImageView imageView, String url) {
		// Only the current URL marks the view as shown; a late preview never does.
		if (url.equals(imageViews.get(imageView))) {
			shown.put(imageView, Boolean.TRUE);
		}
	}

	/** 当前地址，或当前地址还没显示出来时的上一个地址（小图） */
	@Override
	protected boolean shouldShow(ImageView imageView, String url) {
		// Example: small S and large L are requested. If S finishes first, current is L, previous
		// is S and shown is false, so S is displayed. If L finishes first, shown becomes true and
		// a later S is dropped.
		return super.shouldShow(imageView, url)
				|| (url.equals(previous.get(imageView)) && !Boolean.TRUE.equals(shown.get(imageView)));
	}

	@Override
	protected int getRequiredSize() {
		// On a 1080x1920 screen this gives 960. The decode then keeps halving only while both
		// sides stay at or above 960.
		return Math.max(EternalApp.screenWidth, EternalApp.screenHeight) / 2;
	}
}
