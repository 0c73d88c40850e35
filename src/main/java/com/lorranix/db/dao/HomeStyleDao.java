/*
 * Stores home screen style kinds and the styles listed under each, using two ORMLite Daos from the
 * shared DBHelper. saveKinds writes every kind and then that kind's own styles list. getKinds
 * rebuilds the same shape by loading all kinds and querying the styles whose sid equals each
 * kind's sid. clearAll empties both tables. Errors are caught and printed, so reads fall back to
 * an empty list.
 */
package com.lorranix.db.dao;

import android.content.Context;

import com.lorranix.db.bean.HomeStyle;
import com.lorranix.db.bean.HomeStyleKind;
import com.lorranix.db.impl.DBHelper;
import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.table.TableUtils;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * 
 * 首页图标数据库dao
 * 
 */
public class HomeStyleDao {
	private Context context;
	private DBHelper dbHelper = null;
	private Dao<HomeStyle, Integer> styleDao;
	private Dao<HomeStyleKind, Integer> kindDao;

	public HomeStyleDao(Context context) {
		this.context = context;
		try {
			kindDao = getHelper().getHomeStyleKindDao();
			styleDao = getHelper().getHomeStyleDao();
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	public DBHelper getHelper() {
		if (dbHelper == null) {
			dbHelper = OpenHelperManager.getHelper(context,
					DBHelper.class);
		}
		return dbHelper;
	}

	/**
	 * When called from saveKinds this runs inside the kind batch. Its exceptions are caught here,
	 * so one bad style list does not stop the remaining kinds, and styles whose ids are already
	 * stored are skipped.
	 */
	private void saveStyles(final List<HomeStyle> styles) {
		try {
			styleDao.callBatchTasks(new Callable<Object>() {
				
				@Override
				public Object call() throws Exception {
					for (HomeStyle homeStyle : styles) {
						styleDao.createIfNotExists(homeStyle);
					}
					return null;
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void saveKinds(final List<HomeStyleKind> kinds) {
		try {
			kindDao.callBatchTasks(new Callable<Object>() {
				@Override
				public Object call() throws Exception {
					for (HomeStyleKind homeStyleKind : kinds) {
						kindDao.createIfNotExists(homeStyleKind);
						// Styles come from the kind's in-memory list; a null list throws inside
						// saveStyles' batch and is caught there.
						List<HomeStyle> homeStyles = homeStyleKind.getStyles();
						saveStyles(homeStyles);
					}
					return null;
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public List<HomeStyleKind> getKinds() {
		List<HomeStyleKind> homeStyleKinds = new ArrayList<HomeStyleKind>();
		try {
			// Styles are not loaded with the kind row, so each kind needs a second query to fill
			// its list, and n kinds cost n+1 queries.
			homeStyleKinds = kindDao.queryForAll();
			for (HomeStyleKind homeStyleKind : homeStyleKinds) {
				List<HomeStyle> homeStyles = getStyles(homeStyleKind.getSid());
				homeStyleKind.setStyles(homeStyles);
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return homeStyleKinds;
	}
	
	private List<HomeStyle> getStyles(int kindSid) {
		List<HomeStyle> homeStyles = new ArrayList<HomeStyle>();
		try {
			// Matches on the sid column, the same value getKinds passes in from each kind.
			homeStyles = styleDao.queryForEq("sid", kindSid);
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return homeStyles;
	}
	
	public List<HomeStyle> getStylesBystyleId(int styleId) {
		List<HomeStyle> homeStyles = new ArrayList<HomeStyle>();
		try {
			homeStyles = styleDao.queryForEq("styleId", styleId);
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return homeStyles;
	}
	
	public void clearAll() {
		try {
			// Reads the field directly rather than calling getHelper(); the constructor has
			// already set it through getHelper. Styles are cleared before kinds.
			TableUtils.clearTable(dbHelper.getConnectionSource(), HomeStyle.class);
			TableUtils.clearTable(dbHelper.getConnectionSource(), HomeStyleKind.class);
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}
}
