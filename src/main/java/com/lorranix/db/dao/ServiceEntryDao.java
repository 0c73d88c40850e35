/*
 * Stores and reads ServiceEntry rows through an ORMLite Dao taken from the shared DBHelper, which
 * is fetched lazily. Writes insert or overwrite by id, and reads return the whole table. SQL
 * errors are printed and swallowed.
 */
package com.lorranix.db.dao;

import android.content.Context;

import com.lorranix.db.bean.ServiceEntry;
import com.lorranix.db.impl.DBHelper;
import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.j256.ormlite.dao.Dao;

import java.sql.SQLException;
import java.util.List;

public class ServiceEntryDao {

	private DBHelper dbHelper = null;

	private Context context;
	private Dao<ServiceEntry, Integer> dao;

	public ServiceEntryDao(Context context) {
		this.context = context;
		try {
			dao = getHelper().getServiceEntryDao();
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

	public void addOrUpdata(ServiceEntry serviceEntry) {
		try {
			// createOrUpdate inserts when no row has the entity's id and otherwise overwrites that
			// row.
			dao.createOrUpdate(serviceEntry);
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Per-entry failures are caught inside addOrUpdata, so the loop goes on to the remaining
	 * entries.
	 */
	public void addOrUpdata(List<ServiceEntry> serviceEntries) {
		for (ServiceEntry bean : serviceEntries) {
			addOrUpdata(bean);
		}
	}

	/**
	 * Returns every row, or null if the query throws.
	 */
	public List<ServiceEntry> querryServiceEntry() {
		List<ServiceEntry> list = null;
		try {
			list = dao.queryForAll();
			list = dao.queryForAll();
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return list;
	}

}
