/*
 * Holds one FinalOrmLiteSqliteOpenHelper for the whole process, separate from the helper
 * OpenHelperManager keeps. The first getHelper call builds it through the class's public (Context)
 * constructor. Later calls return that same instance, and a call naming any other class throws.
 */
package com.j256.ormlite.android.apptools;

import android.content.Context;

import java.lang.reflect.Constructor;

/**
 * 第二个数据库帮助类的管理类：OpenHelperManager只能持有一个帮助类，
 * 这里另外持有一个FinalOrmLiteSqliteOpenHelper，整个进程共用
 */
public class FinalOpenHelperManager {

	/**
	 * Set only inside getHelper, under the class lock, and never cleared here.
	 */
	private static FinalOrmLiteSqliteOpenHelper helper = null;

	/**
	 * 取得帮助类，第一次调用时用(Context)构造方法创建
	 */
	public static synchronized <T extends FinalOrmLiteSqliteOpenHelper> T getHelper(Context context,
			Class<T> openHelperClass) {
		if (helper == null) {
			try {
				// The helper class needs a public constructor that takes exactly one Context. Any
				// reflection failure, including an exception thrown by that constructor, surfaces
				// as an IllegalStateException.
				Constructor<T> constructor = openHelperClass.getConstructor(Context.class);
				// The application context is passed because the helper lives in a static field for
				// the life of the process.
				helper = constructor.newInstance(context.getApplicationContext());
			} catch (Exception e) {
				throw new IllegalStateException("Could not construct instance of helper class " + openHelperClass, e);
			}
		} else if (helper.getClass() != openHelperClass) {
			// The match is exact, so a subclass of the first class also fails here.
			throw new IllegalStateException("Helper class was " + helper.getClass() + " but is trying to be reset to "
					+ openHelperClass);
		}
		// The unchecked cast holds only because the check above made the helper's class equal
		// openHelperClass.
		@SuppressWarnings("unchecked")
		T castHelper = (T) helper;
		return castHelper;
	}
}
