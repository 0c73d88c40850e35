/*
 * Keeps WebViewBean rows through an ORMLite Dao that the constructor takes from the shared
 * DBHelper. It offers insert-or-update for one or many beans, a full read, and deletion of every
 * row, and it prints and swallows any errors.
 */
package com.lorranix.db.dao;

import android.content.Context;

import com.lorranix.db.bean.WebViewBean;
import com.lorranix.db.impl.DBHelper;
import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.j256.ormlite.dao.Dao;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

public class WebViewsDao {

	private Dao<WebViewBean, Integer> dao;
	private Context context;
	private DBHelper dbHelper = null;
	
	public WebViewsDao(Context context) {
		this.context = context;
		try {
			dao = getHelper().getWebViewDao();
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	public DBHelper getHelper() {
		if (dbHelper == null)
			dbHelper = OpenHelperManager.getHelper(context, DBHelper.class);
		return dbHelper;
	}
	   /**
	     * 插入一条数据库记录
	     * 如果存在id则更新，否则插入新数据
	     */
		public void addOrUpdataWebView(WebViewBean webviewbean) {
			try {
				// createOrUpdate updates the row whose id matches the bean and inserts the bean
				// otherwise.
				dao.createOrUpdate(webviewbean);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		/**
	     * 插入一堆数据库记录
	     * 如果存在id则更新，否则插入新数据
	     */
		public void addOrUpdataWebViews(final List<WebViewBean> webviews) {
			try {
				// callBatchTasks runs the whole loop as one batch, and because addOrUpdataWebView
				// catches its own errors, one bad bean does not stop the others.
				dao.callBatchTasks(new Callable<Object>() {

					@Override
					public Object call() throws Exception {
						for (WebViewBean webview : webviews) {
							addOrUpdataWebView(webview);
						}
						return null;
					}
				});
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	    /**
	     * 查询所有webview数据
	     * @return
	     */
		public List<WebViewBean> getWebViews(){
			// Starting with an empty list means a failed queryForAll still returns an empty list,
			// not null.
			List<WebViewBean> webviews = new ArrayList<WebViewBean>();
			try {
				webviews = dao.queryForAll();
			} catch (Exception e) {
				e.printStackTrace();
			}
	            return webviews;
		}
		
		/**
		 * 删除webview所有数据
		 */
		public void deleteAllWebViews() {
			try {
				// Loads every row and deletes them by id in one call, so the table ends up empty
				// when both calls succeed.
				dao.delete(getWebViews());
			} catch (SQLException e) {
				e.printStackTrace();
			}
		}

}
