/*
 * Reads rows of the t_area table into NewArea objects. Each method opens its own NewAreaDBHelper
 * and takes a readable database. It runs one raw query built by appending int arguments to the SQL
 * text, copies area_id, title, pid and level through the setters, then closes the cursor and the
 * database before returning. Nothing is cached between calls, so every call reopens the database.
 * When nothing matches, callers get an empty list, or a NewArea whose fields were never set.
 */
package com.lorranix.db.area;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

/**
 * 区域数据库管理类
 */
public class DBManager
{

	/**
	 * 根据区域pid值查询区域
	 * @param context
	 * @param pid 区域pid值
	 * @return
	 */
	public static List<NewArea> getNewAreas(Context context, int pid) {
		NewAreaDBHelper dbHelper = new NewAreaDBHelper(context);
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		List<NewArea> areas = new ArrayList<NewArea>();
		// Filters on pid alone, so children of any level are returned, in no stated order.
		String SQL = "SELECT area_id,title,pid,level" + " FROM t_area "
				+ " WHERE pid = " + pid;
		NewArea area;
		if (db.isOpen()) {
			Cursor cursor = db.rawQuery(SQL, null);

			while (cursor.moveToNext()) {
				area = new NewArea();
				// Columns are read by position, so this relies on the order of the SELECT list
				// above.
				area.setAreaId(cursor.getInt(0));
				area.setTitle(cursor.getString(1));
				area.setPid(cursor.getInt(2));
				area.setLevel(cursor.getInt(3));
				areas.add(area);
			}
			cursor.close();
		}
		db.close();
		return areas;
	}

	
	/**
	 * 根据区域pid值和级别查询区域
	 * @param context
	 * @param pid 区域pid值
	 * @param level 区域级别
	 * @return
	 */
	public static List<NewArea> getNewAreas(Context context, int pid, int level) {
		NewAreaDBHelper dbHelper = new NewAreaDBHelper(context);
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		List<NewArea> areas = new ArrayList<NewArea>();
		String SQL = "SELECT area_id,title,pid,level FROM t_area  " + "WHERE pid = " + pid
		+ " And level = " + level + " ORDER BY area_id ASC";
		NewArea area;
		if (db.isOpen()) {
			Cursor cursor = db.rawQuery(SQL, null);
			while (cursor.moveToNext()) {
				area = new NewArea();
				area.setAreaId(cursor.getInt(cursor.getColumnIndex("area_id")));
				area.setTitle(cursor.getString(cursor.getColumnIndex("title")));
				area.setPid(cursor.getInt(cursor.getColumnIndex("pid")));
				area.setLevel(cursor.getInt(cursor.getColumnIndex("level")));
				areas.add(area);
			}
			cursor.close();
		}
		db.close();
		return areas;
	}


	/**
	 * 根据area id查询区域
	 * @param context
	 * @param area_id 区域编号
	 * @return
	 */
	public static NewArea getAreaByAreaId(Context context, int area_id) {
		NewAreaDBHelper dbHelper = new NewAreaDBHelper(context);
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		// The object is created before the query, so an unknown id still returns a non-null
		// NewArea with default field values.
		NewArea area = new NewArea();
		String SQL = "SELECT area_id,title,pid,level"
				+ " FROM t_area "
				+ " WHERE 1 = 1 AND area_id = " + area_id;
		if (db.isOpen()) {
			Cursor cursor = db.rawQuery(SQL, null);
			if (cursor != null && cursor.moveToFirst()) {
				area.setAreaId(cursor.getInt(cursor.getColumnIndex("area_id")));
				area.setTitle(cursor.getString(cursor.getColumnIndex("title")));
				area.setPid(cursor.getInt(cursor.getColumnIndex("pid")));
				area.setLevel(cursor.getInt(cursor.getColumnIndex("level")));
			}
			cursor.close();
		}
		db.close();
		return area;
	}

}
