/*
 * Opens t_area.db at version 1. Both callbacks are empty, so nothing is created or migrated, and
 * queries find data only if the file already holds it.
 */
package com.lorranix.db.area;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * 区域数据库t_area.db的帮助类，数据库由CopyTool从assets拷贝，这里不建表
 */
public class NewAreaDBHelper extends SQLiteOpenHelper {

	private static final String DATABASE_NAME = "t_area.db";
	private static final int DATABASE_VERSION = 1;

	public NewAreaDBHelper(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	/**
	 * If no file exists yet, the database is created empty and stays empty.
	 */
	@Override
	public void onCreate(SQLiteDatabase db) {
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}
}
