/*
 * Base for on-disk image caches. A subclass supplies the directory and the file path for each URL,
 * and the constructors make sure the directory exists. Because these abstract methods run inside
 * the base constructor, subclass implementations run before the subclass's own fields are set.
 */
package com.lorranix.cache;

import android.content.Context;

import java.io.File;

/**
 * 图片的文件缓存：子类决定缓存目录和每个地址对应的文件名
 */
public abstract class AbstractFileCache {

	public AbstractFileCache(Context context) {
		mkdirs(getCacheDir());
	}

	public AbstractFileCache(Context context, String uid) {
		mkdirs(getCacheDir(uid));
	}

	/** 地址对应的缓存文件（文件不一定存在） */
	public File getFile(String url) {
		// Only builds the path; no file is created or checked.
		return new File(getSavePath(url));
	}

	public File getFile(String url, String uid) {
		return new File(getSavePath(url, uid));
	}

	public abstract String getSavePath(String url);

	public abstract String getSavePath(String url, String uid);

	public abstract String getCacheDir();

	public abstract String getCacheDir(String uid);

	/**
	 * A null directory is skipped. The result of mkdirs is not checked, so a failure shows up only
	 * when something is written there.
	 */
	private static void mkdirs(String dir) {
		if (dir != null) {
			File file = new File(dir);
			if (!file.exists()) {
				file.mkdirs();
			}
		}
	}
}
