/*
 * Deletes one regular file by path, returning false for a null, empty, missing or directory path
 * or a failed delete.
 */
package com.lorranix.util;

import java.io.File;

/**
 * 文件操作
 */
public class FileHelper {

	/** 删除文件，路径为空或文件不存在时什么也不做 */
	public static boolean deleteFile(String path) {
		if (path == null || path.length() == 0) {
			return false;
		}
		File file = new File(path);
		return file.isFile() && file.delete();
	}
}
