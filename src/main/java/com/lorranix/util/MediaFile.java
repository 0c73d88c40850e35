/*
 * Classifies paths as video by case-insensitive file extension alone; file contents are never
 * read.
 */
package com.lorranix.util;

import android.text.TextUtils;

/**
 * 功能： 媒体文件的判断
 * 
 */
public class MediaFile {

	/**
	 * A null path throws NullPointerException; .gif counts as video here, and the set is wider
	 * than isAndroidVideoFileType's, adding .mkv, .mov, .mpg and others.
	 */
	public static boolean isVideoFileType(String path) {
		return (path.toLowerCase().endsWith(".avi")
				|| path.toLowerCase().endsWith(".wmv")
				|| path.toLowerCase().endsWith(".mpeg-2")
				|| path.toLowerCase().endsWith(".mp4")
				|| path.toLowerCase().endsWith(".mov")
				|| path.toLowerCase().endsWith(".mpeg-1")
				|| path.toLowerCase().endsWith(".rmvb")
				|| path.toLowerCase().endsWith(".rm")
				|| path.toLowerCase().endsWith(".flv")
				|| path.toLowerCase().endsWith(".3gp")
				|| path.toLowerCase().endsWith(".mkv")
				|| path.toLowerCase().endsWith(".swf")
				|| path.toLowerCase().endsWith(".mpg")
				|| path.toLowerCase().endsWith(".vob")
				|| path.toLowerCase().endsWith(".mkv")
				|| path.toLowerCase().endsWith(".swf") 
				|| path.toLowerCase().endsWith(".gif"));
	}
	
	
	public static boolean isAndroidVideoFileType(String path) {
		// Unlike isVideoFileType, a null or empty path returns false; only .rm, .rmvb, .avi, .wmv,
		// .3gp, .mp4 and .flv are accepted.
		if (!TextUtils.isEmpty(path)) {
			if (path.toLowerCase().endsWith(".rm")) {
				return true;
			} else if (path.toLowerCase().endsWith(".rmvb")) {
				return true;
			} else if (path.toLowerCase().endsWith(".avi")) {
				return true;
			} else if (path.toLowerCase().endsWith(".wmv")) {
				return true;
			} else if (path.toLowerCase().endsWith(".3gp")) {
				return true;

			} else if (path.toLowerCase().endsWith(".mp4")) {
				return true;
			} else if (path.toLowerCase().endsWith(".flv")) {
				return true;
			}
		}

	return false;
	}
}
