/*
 * Defines the app's main SQLite schema of fifteen ORMLite entity tables and hands out one cached
 * DAO per entity. onCreate creates every table. onUpgrade drops the first eleven tables, makes
 * sure the last four exist, and then runs onCreate again, so rows in the dropped tables do not
 * survive a version change. Each getter fetches its DAO through getDao on first use and keeps it
 * in a field. close releases the connection and clears those fields only while the static isClosed
 * flag is true.
 */
package com.lorranix.db.impl;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.lorranix.db.bean.AlarmBean;
import com.lorranix.db.bean.AlbumBean;
import com.lorranix.db.bean.CartoonBean;
import com.lorranix.db.bean.HomeStyle;
import com.lorranix.db.bean.HomeStyleKind;
import com.lorranix.db.bean.MessageBean;
import com.lorranix.db.bean.NewFamilyMember;
import com.lorranix.db.bean.NoteGroupBean;
import com.lorranix.db.bean.OrderBean;
import com.lorranix.db.bean.ProInfoBean;
import com.lorranix.db.bean.ProviderEntry;
import com.lorranix.db.bean.ServiceEntry;
import com.lorranix.db.bean.UserBean;
import com.lorranix.db.bean.VideoBean;
import com.lorranix.db.bean.WebViewBean;
import com.lorranix.util.AppLog;
import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;

import java.sql.SQLException;

/**
 * 表的创建
 */
public class DBHelper extends OrmLiteSqliteOpenHelper {

	private static final String TAG = "DBHelper";
	public static final String DATABASE_NAME = "ETMemory.db";
	/**
	 * Raising this number makes existing installs run onUpgrade the next time the database is
	 * opened.
	 */
	public static final int DATABASE_VERSION = 22;
	/**
	 * Static and public, so any caller can set it; it defaults to false, and while it is false
	 * close() does nothing at all.
	 */
	public static boolean isClosed;

	/**
	 * Each DAO field starts null, is filled on first use by its getter, and is set back to null by
	 * close() so the next getter call fetches a new DAO.
	 */
	private Dao<NoteGroupBean, Integer> noteGroupDao = null;
	private Dao<UserBean, Integer> userDao = null;
	private Dao<MessageBean, Integer> messageDao = null;
	private Dao<VideoBean, Integer> videoDao = null;
	private Dao<NewFamilyMember, Integer> newFamilyDao = null;
	private Dao<HomeStyleKind, Integer> homeStyleKindDao = null;

	private Dao<HomeStyle, Integer> homeStyleDao = null;

	private Dao<AlarmBean, Integer> alarmBeanDao = null;
	
	private Dao<AlbumBean, Integer> albumBeanDao = null;
	
	private Dao<OrderBean, Integer> orderBeanDao = null;
	
	private Dao<ProInfoBean, Integer> proInfoBeanDao = null;
	
	private Dao<ServiceEntry, Integer> serviceEntryDao = null;
	private Dao<ProviderEntry, Integer> providerEntryDao = null;
	
	private Dao<CartoonBean, Integer> cartoonBeanDao = null;
	
	private Dao<WebViewBean, Integer> webviewBeanDao = null;
	
	

	public DBHelper(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
		AppLog.d("long", "初始化DBHelper");
	}

	@Override
	public void onCreate(SQLiteDatabase db, ConnectionSource connection) {

		// The fifteen creations share one try block, so the first SQLException skips every later
		// table, while tables created before it remain; the failure is only logged and never
		// reaches the caller.
		try {
			TableUtils.createTable(connection, NoteGroupBean.class);
			TableUtils.createTable(connection, UserBean.class);
			TableUtils.createTable(connection, MessageBean.class);
			TableUtils.createTable(connection, VideoBean.class);
			TableUtils.createTable(connection, HomeStyleKind.class);
			TableUtils.createTable(connection, HomeStyle.class);
			TableUtils.createTable(connection, NewFamilyMember.class);
			TableUtils.createTable(connection, AlarmBean.class);
			TableUtils.createTable(connection, AlbumBean.class);
			
			// createTable, unlike createTableIfNotExists, raises SQLException when the table
			// already exists, which ends this block at that table.
			TableUtils.createTable(connection, OrderBean.class);
			TableUtils.createTable(connection, ProInfoBean.class);
			TableUtils.createTable(connection, ServiceEntry.class);
			TableUtils.createTable(connection, ProviderEntry.class);
			TableUtils.createTable(connection, CartoonBean.class);
			TableUtils.createTable(connection, WebViewBean.class);

			AppLog.d(TAG, "创建表成功！");
		} catch (SQLException e) {
			AppLog.d(TAG, "创建表失败！ =" + e);
			e.printStackTrace();
		}

	}

	@Override
	public void onUpgrade(SQLiteDatabase db, ConnectionSource connection, int oldVersion, int newVersion) {

		try {
			// The true argument makes dropTable ignore errors, so a table that was never created
			// does not stop the remaining drops.
			TableUtils.dropTable(connection, NoteGroupBean.class, true);
			TableUtils.dropTable(connection, UserBean.class, true);
			TableUtils.dropTable(connection, MessageBean.class, true);
			TableUtils.dropTable(connection, VideoBean.class, true);
			TableUtils.dropTable(connection, HomeStyleKind.class, true);
			TableUtils.dropTable(connection, HomeStyle.class, true);
			TableUtils.dropTable(connection, NewFamilyMember.class, true);
			TableUtils.dropTable(connection, AlarmBean.class, true);
			TableUtils.dropTable(connection, AlbumBean.class, true);
			
			TableUtils.dropTable(connection, OrderBean.class, true);
			TableUtils.dropTable(connection, ProInfoBean.class, true);
			// These four tables are not dropped, so their rows are kept across upgrades; they are
			// only created when absent.
			TableUtils.createTableIfNotExists(connection, ServiceEntry.class);
			TableUtils.createTableIfNotExists(connection, ProviderEntry.class);
			TableUtils.createTableIfNotExists(connection, CartoonBean.class);
			TableUtils.createTableIfNotExists(connection, WebViewBean.class);
			// Recreates the tables dropped above; any SQLException from onCreate is caught inside
			// onCreate, so the success log below still runs.
			onCreate(db, connection);

			AppLog.d(TAG, "更新表成功！");
		} catch (SQLException e) {
			AppLog.d(TAG, "更新表失败！ = " + e);
			e.printStackTrace();
		}
	}

	@Override
	public void close() {
		// With isClosed false, the parent close is skipped and the cached DAOs stay in place, so
		// the helper keeps working after a close() call.
		if (isClosed) {
			super.close();
			// Clearing the cache after the parent close means no DAO tied to the closed connection
			// is handed out again.
			noteGroupDao = null;
			userDao = null;
			messageDao = null;
			videoDao = null;
			homeStyleDao = null;
			homeStyleKindDao = null;
			newFamilyDao = null;
			alarmBeanDao = null;
			albumBeanDao = null;
			
			orderBeanDao = null;
			proInfoBeanDao = null;
			serviceEntryDao = null;
			providerEntryDao = null;
			cartoonBeanDao = null;
			webviewBeanDao = null;
		}
	}

	/**
	 * 笔记本Dao
	 * 
	 * @throws SQLException
	 */
	public Dao<NoteGroupBean, Integer> getNoteGroupDao() throws SQLException {
		// The first call asks the base helper for the DAO and stores it; later calls return that
		// same instance until close() clears it. Every getter below follows this pattern.
		if (noteGroupDao == null) {
			noteGroupDao = getDao(NoteGroupBean.class);
		}
		return noteGroupDao;
	}

	/**
	 * 视频Dao
	 * 
	 * @throws SQLException
	 */
	public Dao<VideoBean, Integer> getVideoDao() throws SQLException {
		if (videoDao == null) {
			videoDao = getDao(VideoBean.class);
		}
		return videoDao;
	}

	/**
	 * 用户Dao
	 * 
	 * @throws SQLException
	 */
	public Dao<UserBean, Integer> getUserDao() throws SQLException {
		if (userDao == null) {
			userDao = getDao(UserBean.class);
		}
		return userDao;
	}

	/**
	 * 消息Dao
	 * 
	 * @throws SQLException
	 */
	public Dao<MessageBean, Integer> getMessageDao() throws SQLException {
		if (messageDao == null) {
			messageDao = getDao(MessageBean.class);
		}
		return messageDao;

	}

	/**
	 * 家居风格kind
	 * 
	 * @throws SQLException
	 */
	public Dao<HomeStyleKind, Integer> getHomeStyleKindDao() throws SQLException {
		if (homeStyleKindDao == null) {
			homeStyleKindDao = getDao(HomeStyleKind.class);
		}
		return homeStyleKindDao;
	}

	/**
	 * 家居风格
	 * 
	 * @throws SQLException
	 */
	public Dao<HomeStyle, Integer> getHomeStyleDao() throws SQLException {
		if (homeStyleDao == null) {
			homeStyleDao = getDao(HomeStyle.class);
		}
		return homeStyleDao;
	}

	/**
	 * 新添加的家庭成员
	 * 
	 * @throws SQLException
	 */
	public Dao<NewFamilyMember, Integer> getNewFamilyMemberDao()
			throws SQLException {
		if (newFamilyDao == null) {
			newFamilyDao = getDao(NewFamilyMember.class);
		}
		return newFamilyDao;
	}

	/**
	 * 闹钟表
	 * 
	 * @throws SQLException
	 */
	public Dao<AlarmBean, Integer> getAlarmDao() throws SQLException {
		if (alarmBeanDao == null) {
			alarmBeanDao = getDao(AlarmBean.class);
		}
		return alarmBeanDao;
	}
	/**
	 * 相册表
	 * @throws SQLException
	 */
	public Dao<AlbumBean, Integer> getAlbumDao() throws SQLException {
		if (albumBeanDao == null) {
			albumBeanDao = getDao(AlbumBean.class);
		}
		return albumBeanDao;
	}
	/**
	 * 订单表
	 * 
	 * @throws SQLException
	 */
	public Dao<OrderBean, Integer> getOrderDao() throws SQLException {
		if (orderBeanDao == null) {
			orderBeanDao = getDao(OrderBean.class);
		}
		return orderBeanDao;
	}
	/**
	 * 会员信息表
	 * @throws SQLException
	 */
	public Dao<ProInfoBean, Integer> getProInfoDao() throws SQLException {
		if (proInfoBeanDao == null) {
			proInfoBeanDao = getDao(ProInfoBean.class);
		}
		return proInfoBeanDao;
	}
	/**
	 * No table-specific comment: ServiceEntry keeps its rows across upgrades because onUpgrade
	 * only creates it when absent.
	 */
	public Dao<ServiceEntry, Integer> getServiceEntryDao() throws SQLException {
		if (serviceEntryDao == null) {
			serviceEntryDao = getDao(ServiceEntry.class);
		}
		return serviceEntryDao;
	}
	public Dao<ProviderEntry, Integer> getProviderEntryDao() throws SQLException {
		if (providerEntryDao == null) {
			providerEntryDao = getDao(ProviderEntry.class);
		}
		return providerEntryDao;
	}
	/**
	 * 开机动画的数据类
	 * @throws SQLException
	 */
	public Dao<CartoonBean, Integer> getCartoonDao() throws SQLException {
		if (cartoonBeanDao == null) {
			cartoonBeanDao = getDao(CartoonBean.class);
		}
		return cartoonBeanDao;
	}
	/**
	 * Like the other three later tables, WebViewBean is never dropped on upgrade, so this DAO
	 * reads data that survives version changes.
	 */
	public Dao<WebViewBean, Integer> getWebViewDao() throws SQLException {
		if (webviewBeanDao == null) {
			webviewBeanDao = getDao(WebViewBean.class);
		}
		return webviewBeanDao;
	}

}
