/*
 * Abstract base for the second database's helper. It adds nothing to OrmLiteSqliteOpenHelper and
 * passes its four constructor arguments straight through.
 */
package com.j256.ormlite.android.apptools;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase.CursorFactory;

/**
 * 第二个数据库(finaldb.db)的帮助类基类，由FinalOpenHelperManager管理，
 * 与OpenHelperManager管理的主库帮助类互不影响
 */
public abstract class FinalOrmLiteSqliteOpenHelper extends OrmLiteSqliteOpenHelper {

	/**
	 * Subclasses used with FinalOpenHelperManager must also expose a public constructor that takes
	 * only a Context.
	 */
	public FinalOrmLiteSqliteOpenHelper(Context context, String databaseName, CursorFactory factory,
			int databaseVersion) {
		super(context, databaseName, factory, databaseVersion);
	}
}
