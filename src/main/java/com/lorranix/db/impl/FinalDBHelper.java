/*
 * Manages a second database file, separate from DBHelper's, and hands out lazily cached DAOs for
 * AreaBean and HomeStyleDownload. onCreate creates only the HomeStyleDownload table, and onUpgrade
 * drops it and runs onCreate again. AreaBean's table is neither created nor dropped by this
 * helper.
 */
package com.lorranix.db.impl;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.lorranix.db.bean.AreaBean;
import com.lorranix.db.bean.HomeStyleDownload;
import com.j256.ormlite.android.apptools.FinalOrmLiteSqliteOpenHelper;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;

import java.sql.SQLException;

/**
 * 创建表
 */

public class FinalDBHelper extends FinalOrmLiteSqliteOpenHelper {

	//最终的数据路名称
    public static final String DATABASE_NAME = "finaldb.db";
    /**
     * Changing this value triggers onUpgrade, which discards every stored HomeStyleDownload row.
     */
    private static final int DATABASE_VERSION =6;

    private Dao<AreaBean, Integer> AreaDao = null;
    private Dao<HomeStyleDownload, Integer> homeStyleDownloadDao = null;


    public FinalDBHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db, ConnectionSource connection) {

        try {

            TableUtils.createTable(connection, HomeStyleDownload.class);
        } catch (SQLException e) {
            e.printStackTrace();
        }

    }

    @Override
    public void onUpgrade(SQLiteDatabase db, ConnectionSource connection, int oldVersion, int newVersion) {

    	try {
    		
            // Dropping before recreating loses all download records; the true flag ignores errors
            // when the table is missing.
            TableUtils.dropTable(connection, HomeStyleDownload.class, true);
            onCreate(db, connection);
           
    	} catch (SQLException e) {
    	    e.printStackTrace();
    	}
    }

    @Override
    public void close() {
    	// Only the cached DAOs are cleared and the parent close is not called, so the next getter
    	// fetches a new DAO from the same helper.
    	AreaDao = null;
    	homeStyleDownloadDao = null;
    }

    /**
     * 地区表
     * @throws SQLException
     */
    public Dao<AreaBean, Integer> getAreaDataDao() throws SQLException {
        if (AreaDao == null) {
            AreaDao = getDao(AreaBean.class);
        }
        return AreaDao;
    }
    
    /**
     * 风格下载记录
     * @throws SQLException
     */
    public Dao<HomeStyleDownload, Integer> getHomeStyleDownloadDao() throws SQLException {
    	if (homeStyleDownloadDao == null) {
    		homeStyleDownloadDao = getDao(HomeStyleDownload.class);
    	}
    	return homeStyleDownloadDao;
    }
    
}
