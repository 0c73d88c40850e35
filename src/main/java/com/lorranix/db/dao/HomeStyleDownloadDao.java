/*
 * Records downloaded home styles in the database behind FinalDBHelper through one ORMLite Dao.
 * Saving uses createIfNotExists, so a record whose id is already stored is left as it is. The list
 * form wraps those calls in one batch task, and getAllStyleDownloads returns every stored record.
 */
package com.lorranix.db.dao;

import android.content.Context;

import com.lorranix.EternalApp;
import com.lorranix.db.bean.HomeStyleDownload;
import com.lorranix.db.dao.service.UserDaoService;
import com.lorranix.db.impl.FinalDBHelper;
import com.j256.ormlite.android.apptools.FinalOpenHelperManager;
import com.j256.ormlite.dao.Dao;

import java.sql.SQLException;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * 
 * 首页风格下载记录数据库dao
 * 
 */
public class HomeStyleDownloadDao {
	private Context context;

	private FinalDBHelper dbHelper = null;
	/**
	 * Null if getHomeStyleDownloadDao throws in the constructor.
	 */
	private Dao<HomeStyleDownload, Integer> dao;

	public HomeStyleDownloadDao(Context context) {
		this.context = context;
		try {
			dao = getHelper().getHomeStyleDownloadDao();
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	public FinalDBHelper getHelper() {
		if (dbHelper == null) {
			dbHelper = FinalOpenHelperManager.getHelper(context,
					FinalDBHelper.class);
		}
		return dbHelper;
	}
	
	public void saveHomeStyleDownload(final List<HomeStyleDownload> styleDownloads) {
		try {
			// A failing record throws out of the loop and skips the rest of the list; the catch
			// below only prints the error.
			dao.callBatchTasks(new Callable<Object>() {
				@Override
				public Object call() throws Exception {
					for (HomeStyleDownload homeStyleDownload : styleDownloads) {
						dao.createIfNotExists(homeStyleDownload);
					}
					return null;
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public List<HomeStyleDownload> getAllStyleDownloads() {
		List<HomeStyleDownload> list = null;
		try {
			// Styles are unpacked once for every user of the device (the rows have no uid). Returns
			// null if the query throws.
			list = dao.queryForAll();
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return list;
	}
	
	public void saveHomeStyleDownload(HomeStyleDownload styleDownload) {
		try {
			// Does the same as the list form for a single record, but without a batch wrapper.
			dao.createIfNotExists(styleDownload);
		} catch (SQLException e1) {
			e1.printStackTrace();
		}
	}
}
