/*
 * Thin wrappers over android.util.Log that print only when BuildConfig.DEBUG is true;
 * String.valueOf turns a null message into the text "null".
 */
package com.lorranix.util;

import android.util.Log;

import com.lorranix.BuildConfig;

/**
 * 日志输出，只在调试版本中打印
 */
public class AppLog {

	public static void d(String tag, String msg) {
		if (BuildConfig.DEBUG) {
			Log.d(tag, String.valueOf(msg));
		}
	}

	public static void i(String tag, String msg) {
		if (BuildConfig.DEBUG) {
			Log.i(tag, String.valueOf(msg));
		}
	}

	public static void w(String tag, String msg) {
		if (BuildConfig.DEBUG) {
			Log.w(tag, String.valueOf(msg));
		}
	}
}
