/*
 * Builds the shared images folder path from FileDirManager's root path, without creating the
 * folder.
 */
package com.lorranix.util;

/**
 * 文件工具类
 * 
 */
public class FileManager {
	
	public static String getSaveFilePath(String uid) {
		return new FileDirManager().getRootFilePath() + "ETMemory/" + "/images/";
	}
	
	/**
	 * 获取存储文件的目录
	 * 
	 * @return
	 */
	public static String getSaveFilePath() {
		return new FileDirManager().getRootFilePath() + "ETMemory/" + "/images/";
	}

}
