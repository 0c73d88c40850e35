/*
 * Turns an image URL into a local file path by appending the URL's last path segment to a
 * directory obtained from FileManager; each getSavePath variant calls the getCacheDir with the
 * same arguments besides the URL.
 */
package com.lorranix.cache;

import android.content.Context;
import android.util.Log;

import com.lorranix.util.AppLog;
import com.lorranix.util.FileManager;

public class FileCache extends AbstractFileCache {

	public FileCache(Context context) {
		super(context);
	}

	public FileCache(Context context, String uid) {
		super(context, uid);
	}

	@Override
	public String getSavePath(String url) {
		String path = "";
		if (url.contains("/")) {
			path = getCacheDir() + url.substring(url.lastIndexOf("/"));
		} else {
			AppLog.d("long", "网络图片地址有误,错误地址为：" + url);
		}

		return path;
	}

	@Override
	public String getSavePath(String url, String uid) {
		String path = "";
		if (url.contains("/")) {
			path = getCacheDir(uid) + url.substring(url.lastIndexOf("/"));
		} else {
			AppLog.d("long", "网络图片地址有误,错误地址为：" + url);
		}

		return path;
	}

	@Override
	public String getCacheDir(String uid) {
		Log.d("地址==============================",
				FileManager.getSaveFilePath(uid));
		return FileManager.getSaveFilePath();
	}

	@Override
	public String getCacheDir() {
		Log.d("地址==============================",
				FileManager.getSaveFilePath());
		return FileManager.getSaveFilePath();
	}
}
