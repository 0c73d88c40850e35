/*
 * Manages UserBean rows through an ORMLite Dao: plain and upsert inserts, updates, deletes, lookup
 * by the userId column and listing the whole table. The helper is acquired lazily from
 * OpenHelperManager. close() releases it and clears the cached reference, so a later getHelper
 * call acquires it again. SQL errors are logged or printed and swallowed.
 */
package com.lorranix.db.dao;

import android.content.Context;

import com.lorranix.db.bean.UserBean;
import com.lorranix.db.impl.DBHelper;
import com.lorranix.util.AppLog;
import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.j256.ormlite.dao.Dao;

import java.sql.SQLException;
import java.util.List;

public class UserDao {

	private DBHelper dbHelper = null;
	private Context context;
	private Dao<UserBean, Integer> dao;

	public UserDao(Context context) {
		this.context = context;
		try {
			dao = getHelper().getUserDao();
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	public DBHelper getHelper() {
		if (dbHelper == null) {
			dbHelper = OpenHelperManager.getHelper(context, DBHelper.class);
		}
		return dbHelper;
	}

	// 往表中添加数据
	public void addUser(UserBean loginUser) {
		try {
			// createIfNotExists leaves an existing row with the same id untouched instead of
			// overwriting it.
			dao.createIfNotExists(loginUser);
		} catch (SQLException e) {
			AppLog.d("JML", "用户表createIfNotExists创建报异常");
			e.printStackTrace();
		}
	}

	// 往表中添加数据
	public void AddOrUpdata(UserBean loginUser) {
		try {
			// Unlike addUser, this overwrites an existing row that has the same id.
			dao.createOrUpdate(loginUser);
		} catch (SQLException e) {
			AppLog.d("JML", "用户表创建报异常");
			e.printStackTrace();
		}
	}

	public void deleteUser(UserBean bean) {
		try {
			dao.delete(bean);
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	public UserBean getUser(String uid) {
		UserBean userBean = null;
		try {

			// Matches on the userId column. If several rows share the value, only the first
			// returned is used.
			List<UserBean> loginUserList = dao.queryForEq("userId", uid);
			// Gives null both when nothing matches and when the query throws.
			userBean = loginUserList.size() == 0 ? null : loginUserList.get(0);

		} catch (SQLException e) {
			e.printStackTrace();
		}
		return userBean;
	}

	/**
	 * Returns null if the query throws.
	 */
	public List<UserBean> getAllUser() {
		List<UserBean> beans = null;
		try {
			beans = dao.queryForAll();
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return beans;
	}

	public void deleteAllUser() {
		try {
			// Loads every row and deletes them as one collection, which empties the table.
			dao.delete(dao.queryForAll());
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	public void close() {
		// Releases this instance's hold on the shared helper, and clearing the field makes the
		// next getHelper call acquire it again.
		OpenHelperManager.releaseHelper();
		dbHelper = null;
	}

	public void update(UserBean userBean) {
		try {
			dao.update(userBean);
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}
}
