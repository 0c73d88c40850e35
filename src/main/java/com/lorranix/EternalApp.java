/*
 * Sets up the application when the process starts and then holds app-wide state. onCreate stores
 * the instance in a static field before anything that calls getInstance(). It then creates the
 * shared-preference wrapper, sets the version type and runs the dip-to-pixel setup. After that it
 * caches the screen size in static fields, calls Tool.writeFile2phone with the database path, and
 * saves two built-in home styles. The Tool update checks run last. The logged-in user and a Bundle
 * are kept as plain instance fields with getters and setters.
 */
package com.lorranix;

import android.app.Application;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.util.Log;

import com.lorranix.db.bean.HomeStyleDownload;
import com.lorranix.db.bean.UserBean;
import com.lorranix.db.dao.service.HomeStyleDownloadService;
import com.lorranix.db.impl.DBHelper;
import com.lorranix.ui.family.FamilyOffSet;
import com.lorranix.util.ActivityUtil;
import com.lorranix.util.AppLog;
import com.lorranix.util.SharePreferenceUtil;
import com.lorranix.util.Tool;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.List;

public class EternalApp extends Application {

	/**
	 * Name of the preferences file that onCreate passes to SharePreferenceUtil.
	 */
	public static String GLOBAL_SP = "global_setting";

	public static boolean isLoadingUpAlbumVoice = false;

	public SharePreferenceUtil sharePerference;

	public SQLiteDatabase sqLiteDatabase;

	public Bundle bundle;

	public Bundle getBundle() {
		return bundle;
	}

	public void setBundle(Bundle bundle) {
		this.bundle = bundle;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		// This must come before the next line, which reads the instance back through
		// getInstance().
		instance = this;
		sharePerference = new SharePreferenceUtil(getInstance(), GLOBAL_SP);
		sharePerference.setVersionType("common");//分版本使用
		FamilyOffSet.dip2pxAll();
		// Fills the static screenWidth and screenHeight with the display size in pixels.
		getWindowDisplay();
		
		Tool.writeFile2phone(getApplicationContext(),
				"data/data/com.lorranix/databases/finaldb.db");

		// Runs on every onCreate, so the two built-in styles are handed to
		// HomeStyleDownloadService.save at each launch.
		saveLocalStyle2DB();
		
		Tool.checkUpdateHomeStyle();
		Tool.checkUpdateXmlData();
	}

	private void getWindowDisplay() {
		DisplayMetrics dm = getResources().getDisplayMetrics();
		screenWidth = dm.widthPixels;
		screenHeight = dm.heightPixels;
	}

	private void rebuildDB() {
		new SharePreferenceUtil(this,
				"enternal_user_infos");
		DBHelper.isClosed = false;
		AppLog.d("DB", "ETMemoryApplication DBHelper.DATABASE_NAME =ETMemory.db");
	}
	private void saveLocalStyle2DB() {
		// Each built-in style pairs an icon path and a style index from Addresses with a fixed id,
		// 1 or 2.
		HomeStyleDownload data = new HomeStyleDownload();
		data.setIconPath(Addresses.MY_HOME_ICON_PATH1);
		data.setStyleId(1);
		data.setStyleIndex(Addresses.MY_HOME_STYLE1);
		data.setStyleName("欧式家园");
		HomeStyleDownload data2 = new HomeStyleDownload();
		data2.setIconPath(Addresses.MY_HOME_ICON_PATH2);
		data2.setStyleId(2);
		data2.setStyleIndex(Addresses.MY_HOME_STYLE2);
		data2.setStyleName("美式家园");
		
		List<HomeStyleDownload> datas = new ArrayList<HomeStyleDownload>();
		datas.add(data);
		datas.add(data2);
		HomeStyleDownloadService.save(getApplicationContext(), datas);
	}

	
	/**
	 * Stays null until onCreate runs.
	 */
	private static EternalApp instance;

	public static int screenWidth;
	public static int screenHeight;
	public UserBean loginUser;

	/**
	 * Returns null if called before onCreate has run.
	 */
	public static EternalApp getInstance() {
		return instance;
	}

	public UserBean getLoginUser() {
		return loginUser;
	}

	public void setLoginUser(UserBean loginUser) {
		this.loginUser = loginUser;
	}

	@Override
	public void onTerminate() {
		super.onTerminate();
		AppLog.i("TT", "--activitys--"
				+ ActivityUtil.class.getName().toString());
		ActivityUtil.removeAllActivity();
	}

	/**
	 * Installs a default handler for uncaught exceptions on every thread, which logs the throwable
	 * and then stops the service.
	 */
	private void catchErr() {
		Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
			public void uncaughtException(Thread paramThread,
										  Throwable paramThrowable) {
				Log.e("err", "程序异常", paramThrowable);
				// Renders the full stack trace into a string through a PrintWriter over a
				// StringWriter, so it can be written to log.txt.
				StringWriter writer = new StringWriter();
				PrintWriter pw = new PrintWriter(writer);
				paramThrowable.printStackTrace(pw);

				Tool.Log2file(writer.toString(), "log.txt", 20);
				new Thread() {

					public void run() {
						// The new thread prepares its own Looper, and loop() then blocks that
						// thread, handling messages until the looper quits.
						Looper.prepare();

						Looper.loop();

					}

				}.start();

				Tool.StopService(getApplicationContext());
			}
		});
	}
}
