/*
 * Gathers static helpers used across the app: network state checks, one shared progress dialog,
 * click throttling, soft keyboard control, text and date formatting, birthday alarms, update
 * checks, member-linking dialogs, logout, crash logging and file and image utilities. Several
 * helpers read the logged-in user from UserDaoService and attach its client token and server auth
 * to requests. Static state is shared between calls. progressDialog holds the one dialog that
 * ShowSmallProgressDialog opens and closeSMallProgressDialog dismisses. lastClickTimes holds one
 * timestamp per throttle interval, and exceptionInited stops the crash handler from being
 * installed twice. Logout runs logoutHandle, which calls StopService before returning to the login
 * screen. Crash traces go through Log2file into a file that saveBugLog later uploads and deletes.
 */
package com.lorranix.util;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.media.ThumbnailUtils;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.IBinder;
import android.provider.MediaStore;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.lorranix.BaseActivity;
import com.lorranix.Constant;
import com.lorranix.EternalApp;
import com.lorranix.User;
import com.lorranix.data.AddDataManager;
import com.lorranix.data.DataManager;
import com.lorranix.data.DeleteDataManager;
import com.lorranix.data.SearchDataManager;
import com.lorranix.db.bean.AlbumBean;
import com.lorranix.db.bean.MessageBean;
import com.lorranix.db.bean.NewFamilyMember;
import com.lorranix.db.bean.UserBean;
import com.lorranix.db.dao.service.UserDaoService;
import com.lorranix.network.AsyncWebRunner;
import com.lorranix.network.HttpRequestID;
import com.lorranix.network.RequestListener;
import com.lorranix.network.WebParameters;
import com.lorranix.network.WeiboException;
import com.lorranix.receiver.DoubleLogin;
import com.lorranix.ui.family.FamilyTreeDetail;
import com.lorranix.ui.family.FamilyTreeDetailMemberConnectionAdd;
import com.lorranix.service.DownloadService;
import com.lorranix.service.DownloadTaskService;
import com.lorranix.service.UploadMusicService;
import com.lorranix.service.UploadService;
import com.lorranix.ui.login.LoginActivity;
import com.lorranix.ui.more.MyHomeActivity;
import com.lorranix.ui.upload.DownloadTaskQueue;
import com.lorranix.ui.upload.TaskQueue;
import com.lorranix.ui.widget.SmallProgressDialog;
import com.lorranix.view.CenterDialog;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Map;

/**
 * 通用工具：网络状态、对话框、输入法、格式校验、时间格式、登录退出、服务、文件与图片
 */
public class Tool {

	private static final String TAG = "Tool";

	/** 网络出错标记，恢复联网时由InternetReceiver置为false */
	public static boolean isNetErr = false;

	/**
	 * Only one progress dialog is tracked at a time. Opening a new one closes the previous one
	 * first, so callers never need to hold a reference.
	 */
	private static SmallProgressDialog progressDialog;
	/**
	 * Keyed by the interval itself, so callers using different intervals keep separate timers and
	 * do not block each other.
	 */
	private static final java.util.Map<Long, Long> lastClickTimes = new java.util.HashMap<Long, Long>();
	/**
	 * Guards initException so the crash handler wraps the system handler only once per process.
	 */
	private static boolean exceptionInited = false;

	/** 传输文件的服务 */
	private static final Class<?>[] TRANSFER_SERVICES = { UploadService.class,
			UploadMusicService.class, DownloadService.class, DownloadTaskService.class };

	// ---------------- 网络 ----------------

	/**
	 * 是否有可用网络
	 */
	public static boolean isHaveInternet(Context context) {
		NetworkInfo info = getActiveNetwork(context);
		return info != null && info.isConnected();
	}

	/**
	 * 网络类型：0 无网络，1 2G，2 3G，3 其他移动网络，4 WiFi
	 */
	public static int getNetWorkType(Context context) {
		NetworkInfo info = getActiveNetwork(context);
		if (info == null || !info.isConnected()) {
			return 0;
		}
		// WiFi is checked before the subtype, because the mobile subtype codes below only describe
		// cellular connections.
		if (info.getType() == ConnectivityManager.TYPE_WIFI) {
			return 4;
		}
		// Any mobile subtype not listed, such as LTE, falls through to 3.
		switch (info.getSubtype()) {
		case TelephonyManager.NETWORK_TYPE_GPRS:
		case TelephonyManager.NETWORK_TYPE_EDGE:
		case TelephonyManager.NETWORK_TYPE_CDMA:
		case TelephonyManager.NETWORK_TYPE_1xRTT:
		case TelephonyManager.NETWORK_TYPE_IDEN:
			return 1;
		case TelephonyManager.NETWORK_TYPE_UMTS:
		case TelephonyManager.NETWORK_TYPE_EVDO_0:
		case TelephonyManager.NETWORK_TYPE_EVDO_A:
		case TelephonyManager.NETWORK_TYPE_HSDPA:
		case TelephonyManager.NETWORK_TYPE_HSUPA:
		case TelephonyManager.NETWORK_TYPE_HSPA:
			return 2;
		default:
			return 3;
		}
	}

	/**
	 * 网络连接状态：0 无网络，1 WiFi，2 移动网络
	 */
	public static int checkNetStateType(Context context) {
		// The codes differ from getNetWorkType: WiFi is 1 here but 4 there.
		NetworkInfo info = getActiveNetwork(context);
		if (info == null || !info.isConnected()) {
			return 0;
		}
		return info.getType() == ConnectivityManager.TYPE_WIFI ? 1 : 2;
	}

	private static NetworkInfo getActiveNetwork(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// A missing ConnectivityManager yields null, which every caller treats as no network.
		return cm == null ? null : cm.getActiveNetworkInfo();
	}

	public static void showNetErr(Context context) {
		isNetErr = true;
		ToastUtil.shortToast(context, "网络不给力，请检查网络");
	}

	/**
	 * 下载地址拼上登录用户的clienttoken和serverauth
	 */
	public static String getJointUrl(String url) {
		// Returns the url unchanged when there is no logged-in user. Otherwise it appends with "?"
		// or, when the url already has a query, with "&". For example, "a?x=1" becomes
		// "a?x=1&clienttoken=...&serverauth=...".
		UserBean user = UserDaoService.getLoginUser(EternalApp.getInstance());
		if (url == null || user == null) {
			return url;
		}
		return url + (url.contains("?") ? "&" : "?") + "clienttoken=" + user.getClientToken()
				+ "&serverauth=" + user.getServerAuth();
	}

	/**
	 * 验证码地址的校验串
	 */
	public static String getCheckStr(String clientToken, String platform) {
		// The hash covers clientToken followed directly by platform with no separator, so the
		// other side must join them in the same order.
		return VerifyUtil.md5(clientToken + platform);
	}

	// ---------------- 对话框 ----------------

	public static void ShowSmallProgressDialog(Context context, String message, boolean cancelable) {
		// Closing first means a second call replaces the visible dialog instead of stacking
		// windows. A finishing Activity is skipped because a window cannot be added to it.
		closeSMallProgressDialog();
		if (context instanceof Activity && ((Activity) context).isFinishing()) {
			return;
		}
		// If creating or showing the dialog throws, the field is reset to null, so a later close
		// call has nothing to dismiss.
		try {
			progressDialog = new SmallProgressDialog(context);
			progressDialog.setCancelable(cancelable);
			progressDialog.setCanceledOnTouchOutside(false);
			if (cancelable) {
				// 有监听时右上角的取消图标才可关闭对话框
				progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
					@Override
					public void onCancel(DialogInterface dialog) {
					}
				});
			}
			progressDialog.show();
			progressDialog.setText(message);
		} catch (Exception e) {
			AppLog.d(TAG, "ShowSmallProgressDialog: " + e);
			progressDialog = null;
		}
	}

	public static void closeSMallProgressDialog() {
		// The field is cleared before dismissing, so a dismiss that throws or re-enters still
		// leaves no stale reference behind.
		SmallProgressDialog dialog = progressDialog;
		progressDialog = null;
		if (dialog != null && dialog.isShowing()) {
			try {
				dialog.dismiss();
			} catch (Exception e) {
				AppLog.d(TAG, "closeSMallProgressDialog: " + e);
			}
		}
	}

	/**
	 * 帐号在别处登录：打开重新登录的提示页
	 */
	public static void showDoubleLoginDialog(Context context) {
		// A null context falls back to the application context.
		if (context == null) {
			context = EternalApp.getInstance();
		}
		Intent intent = new Intent(context, DoubleLogin.class);
		// Starting an Activity from a non-Activity context requires FLAG_ACTIVITY_NEW_TASK, or
		// Android throws.
		if (!(context instanceof Activity)) {
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		context.startActivity(intent);
	}

	/**
	 * 防止连续点击：距上次同一间隔的检查通过不足interval毫秒时返回true（本次点击应忽略）。
	 * 各间隔分开计时，检查更新在通用的600毫秒检查之后再查3000毫秒
	 */
	public static synchronized boolean avoidFastClick(long interval) {
		long now = System.currentTimeMillis();
		Long lastClickTime = lastClickTimes.get(interval);
		// With interval 600, suppose a click at time 1000 is stored. A click at 1400 (400 ms
		// later) returns true and does not reset the timer. A click at 1700 (700 ms later) returns
		// false and stores 1700. A negative difference, after the clock moves back, is treated as
		// a fresh click.
		if (lastClickTime != null && now - lastClickTime >= 0 && now - lastClickTime < interval) {
			return true;
		}
		lastClickTimes.put(interval, now);
		return false;
	}

	// ---------------- 输入法 ----------------

	public static void hideSoftInput(Context context, View view) {
		// A null view is ignored, so callers can pass views that may not exist yet.
		if (view != null) {
			hideSoftInput(context, view.getWindowToken());
		}
	}

	public static void hideSoftInput(Context context, IBinder token) {
		InputMethodManager imm = (InputMethodManager) context
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		// Without a window token, such as for a view not yet attached, nothing is hidden.
		if (imm != null && token != null) {
			imm.hideSoftInputFromWindow(token, InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}

	/**
	 * 输入框获得焦点并弹出输入法（等界面布局完成后）
	 */
	public static void autoShowSoftInput(final Context context, final View view) {
		view.setFocusable(true);
		view.setFocusableInTouchMode(true);
		view.requestFocus();
		// The runnable holds the context and view until it fires on the view's UI thread.
		view.postDelayed(new Runnable() {
			@Override
			public void run() {
				InputMethodManager imm = (InputMethodManager) context
						.getSystemService(Context.INPUT_METHOD_SERVICE);
				if (imm != null) {
					imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
				}
			}
		}, 300);
	}

	// ---------------- 格式校验 ----------------

	public static boolean isStrEmpty(String str) {
		// The literal text "null" also counts as empty, but only as an exact match. For example, "
		// null " with spaces returns false because only the length check trims.
		return str == null || str.trim().length() == 0 || "null".equals(str);
	}

	/** 手机号：1开头的11位数字 */
	public static boolean matchPhone(String phone) {
		// The second digit must be 3 to 9, so an 11-digit number starting with 12 fails.
		return phone != null && phone.matches("^1[3-9]\\d{9}$");
	}

	public static boolean isTelphone(String phone) {
		return matchPhone(phone);
	}

	/** 固定电话：区号(3-4位，0开头)可带“-”，号码7-8位 */
	public static boolean matchLinePhone(String phone) {
		// The dash is optional, so this accepts 10 to 12 digits starting with 0, with or without a
		// separator after the area code.
		return phone != null && phone.matches("^0\\d{2,3}-?\\d{7,8}$");
	}

	public static boolean checkEmail(String email) {
		return email != null
				&& email.matches("^[A-Za-z0-9._%+-]+@[A-Za-z0-9-]+(\\.[A-Za-z0-9-]+)*\\.[A-Za-z]{2,}$");
	}

	/** 去掉所有空白字符 */
	public static String replaceBackSpace(String str) {
		// Java's \s matches only ASCII whitespace, so a full-width space U+3000 is kept.
		return str == null ? null : str.replaceAll("\\s", "");
	}

	public static boolean isLong(String str) {
		if (str == null) {
			return false;
		}
		try {
			// The text is trimmed first, and a leading + or - is allowed. Values outside the long
			// range throw and return false.
			Long.parseLong(str.trim());
			return true;
		} catch (NumberFormatException e) {
			return false;
		}
	}

	/** 字符串的字节数(UTF-8) */
	public static int getBytesSize(String str) {
		if (str == null) {
			return 0;
		}
		try {
			// Counts UTF-8 bytes, so "ab中" gives 5. The catch covers UnsupportedEncodingException
			// and falls back to the character count.
			return str.getBytes("UTF-8").length;
		} catch (IOException e) {
			return str.length();
		}
	}

	// ---------------- 时间 ----------------

	/** 录音时长：不足一分钟显示秒数，如 12；否则 分'秒，如 1'05 */
	public static String getRecordTime(int second) {
		if (second < 60) {
			return String.valueOf(second);
		}
		// 65 gives "1'05" and 600 gives "10'00". Values below 60, including negative ones, are
		// returned as plain numbers.
		return second / 60 + "'" + String.format("%02d", second % 60);
	}

	/** yyyy-MM-dd */
	public static String getDateStr(long time) {
		// A new formatter is made for each call because SimpleDateFormat is not thread-safe. It
		// uses the device's default time zone.
		return new SimpleDateFormat("yyyy-MM-dd").format(new Date(time));
	}

	public static String getDate(long time) {
		return getDateStr(time);
	}

	/** 图片拍摄时间 yyyy-MM-dd */
	public static String formatMillionTime(long time) {
		return getDateStr(time);
	}

	/** yyyy-MM-dd 转毫秒，空串或格式不对时为0 */
	public static long formatTime2Million(String time) {
		if (TextUtils.isEmpty(time)) {
			return 0;
		}
		try {
			// Parsing is lenient, so an out-of-range month rolls over instead of failing, and text
			// after a valid date is ignored. The result is local midnight of that day.
			return new SimpleDateFormat("yyyy-MM-dd").parse(time).getTime();
		} catch (ParseException e) {
			return 0;
		}
	}

	/** 记事列表的时间 yyyy-MM-dd HH:mm */
	public static String formatContentTiem(long time) {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(time));
	}

	/** 日期的月(1-12)和日 */
	public static int[] calMonthAndDay(long time) {
		Calendar c = Calendar.getInstance();
		c.setTimeInMillis(time);
		// Calendar.MONTH counts from 0, hence the +1.
		return new int[] { c.get(Calendar.MONTH) + 1, c.get(Calendar.DAY_OF_MONTH) };
	}

	/** 今年的month(1-12)月day日，按format格式化 */
	public static String calculateDate(String format, int month, int day) {
		Calendar c = Calendar.getInstance();
		// Uses the current year. Lenient rollover turns a day too large for the month into a day
		// of the next month, and the time of day stays the current time.
		c.set(Calendar.MONTH, month - 1);
		c.set(Calendar.DAY_OF_MONTH, day);
		return new SimpleDateFormat(format).format(c.getTime());
	}

	/**
	 * 生日/忌日提醒：在下一个month月day日的早上8点发出ALARM_CLOCK广播
	 */
	public static void setAlarm(Context context, Class<?> receiver, int kid, String name,
			String relation, int month, int day) {
		Calendar now = Calendar.getInstance();
		Calendar c = Calendar.getInstance();
		c.set(Calendar.MONTH, month - 1);
		c.set(Calendar.DAY_OF_MONTH, day);
		c.set(Calendar.HOUR_OF_DAY, 8);
		c.set(Calendar.MINUTE, 0);
		c.set(Calendar.SECOND, 0);
		c.set(Calendar.MILLISECOND, 0);
		// The target starts as this year's month and day at 8:00. If that moment is not after now,
		// for example when called at 9:00 on that same day, it moves to next year. A call at 7:00
		// that day schedules for the same morning.
		if (!c.after(now)) {
			c.add(Calendar.YEAR, 1);
		}
		Intent intent = new Intent(context, receiver);
		intent.setAction("ALARM_CLOCK");
		intent.putExtra("kid", kid);
		intent.putExtra("name", name);
		intent.putExtra("relation", relation);
		intent.putExtra("month", month);
		intent.putExtra("day", day);
		// The "interval" extra carries the absolute trigger time in milliseconds, not a duration.
		intent.putExtra("interval", c.getTimeInMillis());
		// kid is the request code, so each kid gets its own PendingIntent. Scheduling the same kid
		// again matches the earlier intent and replaces its extras and alarm. FLAG_IMMUTABLE is
		// required on newer Android releases.
		PendingIntent pi = PendingIntent.getBroadcast(context, kid, intent,
				PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
		AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		// RTC_WAKEUP wakes the device. On newer Android versions set may deliver the alarm
		// somewhat late.
		am.set(AlarmManager.RTC_WAKEUP, c.getTimeInMillis(), pi);
	}

	// ---------------- 应用、版本 ----------------

	public static String getVersionName() {
		Context context = EternalApp.getInstance();
		try {
			String name = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
			// An empty string instead of null lets callers call equals on the result directly.
			return name == null ? "" : name;
		} catch (Exception e) {
			return "";
		}
	}

	/**
	 * 检查新版本：与服务器版本不同时提示下载
	 */
	public static void checkAppUpdate(final Activity activity) {
		final String version = getVersionName();
		DataManager dm = new SearchDataManager();
		dm.getData(activity, version, HttpRequestID.CHECK_UPDATE, new DataManager.IDataCallBack() {
			@Override
			public void onDBDataCallBack(Object params) {
			}

			@SuppressWarnings("unchecked")
			@Override
			public void onServerDataCallBack(Object params, HttpRequestID requestID) {
				final Map<String, String> map = (Map<String, String>) params;
				// Any difference from the server value triggers the prompt, including an older
				// server version, because the comparison is string inequality, not ordering.
				if (map == null || version.equals(map.get("versions"))) {
					return;
				}
				// runOnUiThread lets the dialog be built whichever thread delivers the callback.
				activity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						// The activity may have finished while the request was in flight, and a
						// dialog cannot be shown on it.
						if (activity.isFinishing()) {
							return;
						}
						final String url = map.get("fullURL");
						AlertDialog.Builder builder = new AlertDialog.Builder(activity);
						builder.setTitle("版本升级提示");
						builder.setMessage("最新版本为" + map.get("versions") + "是否更新?");
						// The positive slot holds the dismiss-only 取消 button and the negative slot
						// opens the download link, so button roles follow the labels, not the
						// slots.
						builder.setPositiveButton("取消", null);
						builder.setNegativeButton("立即更新", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
							}
						});
						builder.create().show();
					}
				});
			}

			@Override
			public void onServerDataErrorCallBack(int errorcode, HttpRequestID requestID) {
			}
		});
	}

	/**
	 * 银联支付控件：本工程不带支付控件，订单保持未支付
	 */
	public static void startSecurityUniformControls(Activity activity, String tn) {
		// No payment is attempted; tn is only logged.
		AppLog.d(TAG, "pay tn = " + tn);
		ToastUtil.shortToast(activity, "未检测到支付控件，订单未支付");
	}

	/**
	 * 进入自己的家园
	 */
	public static void enterMyHome(Context context) {
		Intent intent = new Intent(context, MyHomeActivity.class);
		// Marks the home as the user's own and adds the user id only when someone is logged in.
		intent.putExtra("type", "self");
		UserBean user = UserDaoService.getLoginUser(EternalApp.getInstance());
		if (user != null) {
			intent.putExtra("uid", user.getUserId());
		}
		if (!(context instanceof Activity)) {
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		context.startActivity(intent);
	}

	/**
	 * 把当前选中的家园风格记录到服务器
	 */
	public static void setHomeStyle2Net(Context context) {
		UserBean user = UserDaoService.getLoginUser(EternalApp.getInstance());
		if (user == null) {
			return;
		}
		// The style id comes from the same "enternal_user_infos" preferences that logoutHandle
		// writes.
		SharePreferenceUtil util = new SharePreferenceUtil(context, "enternal_user_infos");
		WebParameters params = new WebParameters();
		params.add("clienttoken", user.getClientToken());
		params.add("serverauth", user.getServerAuth());
		params.add("operation", "set");
		params.add("favoriteStyle", String.valueOf(util.getHomeStyleId()));
		// The result is ignored, so a failed save is neither retried nor shown.
		AsyncWebRunner.request(Constant.SET_HOME_STYLE, params, AsyncWebRunner.HTTPMETHOD_POST,
				new SilentListener());
	}

	/**
	 * 首页风格包的版本变化后，删除已下载的旧风格包，使用时重新下载
	 */
	public static void checkUpdateHomeStyle() {
		SharePreferenceUtil sp = EternalApp.getInstance().sharePerference;
		// Any mismatch, up or down, deletes the whole style directory, including the directory
		// itself. The new version is stored so this runs once per change.
		if (sp.getInteger(Constant.HOME_STYLE_DOWNLOAD_VERSION_KEY) != Constant.HOME_STYLE_DOWNLOAD_VERSION) {
			deleteDir(new File(Constant.HOME_STYLE_PATH));
			sp.saveInteger(Constant.HOME_STYLE_DOWNLOAD_VERSION_KEY, Constant.HOME_STYLE_DOWNLOAD_VERSION);
		}
	}

	/**
	 * 应用版本变化后，用assets中的新数据文件覆盖拷贝到手机上的旧文件
	 */
	public static void checkUpdateXmlData() {
		EternalApp app = EternalApp.getInstance();
		SharePreferenceUtil sp = app.sharePerference;
		String version = getVersionName();
		String saved = sp.getString(Constant.VERSIONSFILE, null);
		// Unchanged version: nothing to do. Because getVersionName never returns null, the equals
		// call cannot throw.
		if (version.equals(saved)) {
			return;
		}
		// 首次运行时文件刚由writeFile2phone拷贝，只记下版本
		if (saved != null) {
			// The existing database file must be deleted first, because writeFile2phone skips a
			// target that already exists.
			File db = app.getDatabasePath(FINAL_DB);
			db.delete();
			writeFile2phone(app, db.getAbsolutePath());
		}
		// The version is recorded after the copy, so the next start with the same version skips
		// this block.
		sp.saveString(Constant.VERSIONSFILE, version);
	}

	/**
	 * Must match the asset name, because writeFile2phone looks up the asset by this file name.
	 */
	private static final String FINAL_DB = "finaldb.db";

	/**
	 * 把assets中与path同名的文件拷贝到本应用的数据库目录（已存在时不拷贝）
	 */
	public static void writeFile2phone(Context context, String path) {
		// Only the file name of path is used, for both the asset lookup and the target in the
		// database directory.
		String name = new File(path).getName();
		File target = context.getDatabasePath(name);
		if (target.exists()) {
			return;
		}
		// The database directory may not exist yet on a fresh install.
		target.getParentFile().mkdirs();
		InputStream in = null;
		OutputStream out = null;
		try {
			in = context.getAssets().open(name);
			out = new FileOutputStream(target);
			copyStream(in, out);
		} catch (IOException e) {
			AppLog.d(TAG, "writeFile2phone " + name + ": " + e);
			// A partial copy is removed so the next call retries instead of finding an existing
			// file.
			target.delete();
		} finally {
			closeQuietly(in);
			closeQuietly(out);
		}
	}

	// ---------------- 记忆码、关联 ----------------

	/**
	 * 输入记忆码进入家园
	 */
	public void showMemoryCodeDialog(final Context context) {
		// context should be an Activity: it hosts the dialog and starts MyHomeActivity without
		// FLAG_ACTIVITY_NEW_TASK.
		final EditText input = new EditText(context);
		input.setHint("请输入记忆码");
		input.setSingleLine(true);
		new AlertDialog.Builder(context).setTitle("记忆码").setView(input)
				.setPositiveButton("进入家园", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						String code = input.getText().toString().trim();
						// AlertDialog buttons dismiss the dialog after the click, so an empty code
						// closes it with only the toast.
						if (code.length() == 0) {
							ToastUtil.shortToast(context, "记忆码不能为空");
							return;
						}
						Intent intent = new Intent(context, MyHomeActivity.class);
						intent.putExtra("type", "self");
						intent.putExtra("memoryCode", code);
						context.startActivity(intent);
					}
				}).setNegativeButton("取消", null).create().show();
	}

	/**
	 * 输入记忆码关联家庭成员，成功后关闭成员详情和添加关联页
	 */
	public void showMemoryCodeConnectionDialog(final Activity activity, final String memberId) {
		final EditText input = new EditText(activity);
		input.setHint("请输入记忆码");
		input.setSingleLine(true);
		new AlertDialog.Builder(activity).setTitle("记忆码关联").setView(input)
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						String code = input.getText().toString().trim();
						if (code.length() == 0) {
							ToastUtil.shortToast(activity, "记忆码不能为空");
							return;
						}
						// The request carries only the member id and the code.
						NewFamilyMember member = new NewFamilyMember();
						member.setMemberId(memberId);
						member.setLinkCode(code);
						// The progress dialog opened here is closed by ConnectionCallBack on both
						// success and error.
						ShowSmallProgressDialog(activity, "数据处理中，请稍后", true);
						// true tells the callback to also close the connection-add page after
						// linking succeeds.
						new AddDataManager().addData(activity, member,
								HttpRequestID.FAMILY_MEMBER_MEMORY_CODE_CONNECTION,
								new ConnectionCallBack(activity, true));
					}
				}).setNegativeButton("取消", null).create().show();
	}

	/**
	 * 确认后取消家庭成员的关联，成功后关闭成员详情页
	 */
	public void showCancleConnectionDialog(final Activity activity, final String memberId) {
		CenterDialog dialog = new CenterDialog(activity, "确定要取消关联吗？");
		dialog.setOnCenterDialogListener(new CenterDialog.OnCenterDialogListener() {
			@Override
			public void onClickPositiveButton() {
				NewFamilyMember member = new NewFamilyMember();
				member.setMemberId(memberId);
				ShowSmallProgressDialog(activity, "数据处理中，请稍后", true);
				// Cancelling uses the same add call with a different request id. false leaves the
				// connection-add page open.
				new AddDataManager().addData(activity, member,
						HttpRequestID.FAMILY_MEMBER_CANCLE_CONNECTION,
						new ConnectionCallBack(activity, false));
			}

			@Override
			public void onClickNegativeButton() {
			}
		});
		dialog.show();
	}

	/** 关联、取消关联的结果：在主线程提示，成功后刷新家谱 */
	private static class ConnectionCallBack implements DataManager.IAddDataCallBack {
		private final Activity activity;
		private final boolean closeConnectionAdd;

		ConnectionCallBack(Activity activity, boolean closeConnectionAdd) {
			this.activity = activity;
			this.closeConnectionAdd = closeConnectionAdd;
		}

		@Override
		public void onAddDataSuccessCallBack(final String message, HttpRequestID requestID) {
			activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					closeSMallProgressDialog();
					ToastUtil.shortToast(activity, message);
					// Refresh flags are set before the pages finish, so the screens revealed
					// underneath reload. Each static instance is finished only if one is held.
					BaseActivity.isRefresh = true;
					if (FamilyTreeDetail.instance != null) {
						FamilyTreeDetail.instance.finish();
					}
					if (closeConnectionAdd && FamilyTreeDetailMemberConnectionAdd.instance != null) {
						FamilyTreeDetailMemberConnectionAdd.isRefresh = true;
						FamilyTreeDetailMemberConnectionAdd.instance.finish();
					}
				}
			});
		}

		@Override
		public void onAddDataErrorCallBack(final Object code, HttpRequestID requestID) {
			activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					closeSMallProgressDialog();
					// A String error code is shown as is; any other code gets a generic message.
					ToastUtil.shortToast(activity, code instanceof String ? (String) code : "操作失败，请稍后再试");
				}
			});
		}
	}

	// ---------------- 登录、退出 ----------------

	/**
	 * 退出登录：通知服务器注销本机的登录（推送），再清除本地登录状态
	 * @param type 0 主动退出，1 帐户锁定
	 */
	public static void logout(Context context, int type) {
		UserBean user = UserDaoService.getLoginUser(EternalApp.getInstance());
		// The server is told to drop push registration only when someone is logged in and the
		// device is online. The request has no callback, and the local logout below runs at once
		// without waiting.
		if (user != null && isHaveInternet(context)) {
			new DeleteDataManager().deleteData(context, null, HttpRequestID.DELETE_PUSH, null);
		}
		logoutHandle(context, type);
	}

	/**
	 * 清除登录状态：停止传输，关闭所有界面并回到登录页（带上帐号名，不自动登录）。
	 * 在别处登录、密码已修改时直接调用，此时服务器已不认本机的登录
	 * @param type 0 主动退出或在别处登录，1 帐户锁定，2 密码已修改
	 */
	public static void logoutHandle(Context context, int type) {
		AppLog.d(TAG, "logout type = " + type);
		// The user is read before the login state is cleared, so the account name can be passed to
		// the login page.
		UserBean user = UserDaoService.getLoginUser(EternalApp.getInstance());
		// Transfers stop first, while the tasks can still be paused.
		StopService(context);
		SharePreferenceUtil util = new SharePreferenceUtil(context, "enternal_user_infos");
		util.setIsNeedLogin(true);
		util.setLoginSucess(false);
		User.setLoginUser(null);
		EternalApp.getInstance().setLoginUser(null);
		ActivityUtil.removeAllActivity();
		Intent intent = new Intent(EternalApp.getInstance(), LoginActivity.class);
		// The Activity is started from the application context, so NEW_TASK is required.
		// CLEAR_TASK ensures the login page is the only screen left. type is used here only for
		// the log line.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
		intent.putExtra("name", user == null ? "" : user.getUserName());
		EternalApp.getInstance().startActivity(intent);
	}

	// ---------------- 服务 ----------------

	/**
	 * 是否有上传或下载的服务在运行
	 */
	public static boolean isService(Context context) {
		ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		// Checks at most 100 running services and matches them by class name against
		// TRANSFER_SERVICES.
		List<ActivityManager.RunningServiceInfo> list = am.getRunningServices(100);
		if (list == null) {
			return false;
		}
		for (ActivityManager.RunningServiceInfo info : list) {
			for (Class<?> cls : TRANSFER_SERVICES) {
				if (cls.getName().equals(info.service.getClassName())) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * 暂停所有上传下载任务并停止传输服务
	 */
	public static void StopService(Context context) {
		// Keys are copied first, so the loop does not iterate a map that the pause or stop calls
		// may modify.
		for (String id : new ArrayList<String>(TaskQueue.uploadTaskMap.keySet())) {
			TaskQueue.pauseUploadTask(id);
		}
		for (String id : new ArrayList<String>(TaskQueue.uploadMusicHttpTaskMap.keySet())) {
			TaskQueue.pauseUploadMusicHttpTask(id);
		}
		for (String id : new ArrayList<String>(DownloadTaskQueue.downloadTaskMap.keySet())) {
			DownloadTaskQueue.stopDownloadTak(id, false);
		}
		for (String id : new ArrayList<String>(DownloadTaskQueue.downloadTaskUtilMap.keySet())) {
			DownloadTaskQueue.stopDownloadTaskUtil(id, false);
		}
		for (Class<?> cls : TRANSFER_SERVICES) {
			// stopService on a service that is not running just returns false, so all four can be
			// stopped unconditionally.
			context.stopService(new Intent(context, cls));
		}
	}

	// ---------------- 日志 ----------------

	/**
	 * 未捕获的异常写入日志文件，再交给系统原来的处理
	 */
	public static synchronized void initException(Context context) {
		if (exceptionInited) {
			return;
		}
		exceptionInited = true;
		// The application context is captured so the handler does not keep an Activity alive.
		final Context appContext = context.getApplicationContext();
		final Thread.UncaughtExceptionHandler old = Thread.getDefaultUncaughtExceptionHandler();
		Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
			@Override
			public void uncaughtException(Thread thread, Throwable ex) {
				StringWriter writer = new StringWriter();
				ex.printStackTrace(new PrintWriter(writer));
				// The trace is written synchronously before the original handler runs, because
				// that handler normally ends the process.
				Log2file(writer.toString(), LOG_FILE, 20);
				StopService(appContext);
				if (old != null) {
					old.uncaughtException(thread, ex);
				}
			}
		});
	}

	private static final String LOG_FILE = "log.txt";

	private static File getLogFile(String fileName) {
		return new File(new FileDirManager().getRootFilePath() + "ETMemory/log/", fileName);
	}

	/**
	 * 追加写日志，文件超过maxSizeKB时重新写
	 */
	public static void Log2file(String text, String fileName, int maxSizeKB) {
		File file = getLogFile(fileName);
		file.getParentFile().mkdirs();
		// 20 KB means 20480 bytes. While the file is smaller it is appended to; once it reaches
		// the limit, the next write truncates it and starts over with that entry. A missing file
		// has length 0 and is created.
		boolean append = file.length() < maxSizeKB * 1024L;
		FileWriter writer = null;
		try {
			writer = new FileWriter(file, append);
			// Each entry is a timestamp line followed by the text.
			writer.write(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()) + "\n");
			writer.write(text + "\n");
		} catch (IOException e) {
			AppLog.d(TAG, "Log2file: " + e);
		} finally {
			closeQuietly(writer);
		}
	}

	/**
	 * 登录后把本地的异常日志提交到服务器，提交后删除
	 */
	public static void saveBugLog(Context context) {
		final File file = getLogFile(LOG_FILE);
		UserBean user = UserDaoService.getLoginUser(EternalApp.getInstance());
		// Nothing is sent without a log file or a logged-in user. The whole file is read into
		// memory as UTF-8.
		if (!file.exists() || user == null) {
			return;
		}
		String content;
		try {
			content = new String(readFile(file), "UTF-8");
		} catch (IOException e) {
			return;
		}
		WebParameters params = new WebParameters();
		params.add("clienttoken", user.getClientToken());
		params.add("serverauth", user.getServerAuth());
		params.add("platform", "android");
		params.add("appversion", getVersionName());
		params.add("content", content);
		AsyncWebRunner.request(Constant.SAVE_BUG_LOG, params, AsyncWebRunner.HTTPMETHOD_POST,
				new SilentListener() {
					@Override
					public void onComplete(String response) {
						// The log is deleted only on completion, so an IO or server error keeps it
						// for the next attempt.
						file.delete();
					}
				});
	}

	/** 不关心结果的请求 */
	private static class SilentListener implements RequestListener {
		@Override
		public void onComplete(String response) {
		}

		@Override
		public void onIOException(IOException e) {
		}

		@Override
		public void onError(WeiboException e) {
		}

		@Override
		public void onDoubleLogin() {
		}
	}

	// ---------------- 文件、图片 ----------------

	/**
	 * 本地有已下载的语音文件时返回其路径，否则null
	 */
	public static String getVoiceIsLocal(AlbumBean bean) {
		return getLocalVoice(bean == null ? null : bean.getVoiceURL());
	}

	public static String getVoiceIsLocal(MessageBean bean) {
		return getLocalVoice(bean == null ? null : bean.getVoiceURL());
	}

	private static String getLocalVoice(String voiceUrl) {
		UserBean user = UserDaoService.getLoginUser(EternalApp.getInstance());
		if (TextUtils.isEmpty(voiceUrl) || user == null) {
			return null;
		}
		// 本地语音文件与服务器地址的文件名相同，存放在用户的语音目录
		String path = new FileDirManager(user.getUserId()).getVoice()
				+ voiceUrl.substring(voiceUrl.lastIndexOf("/") + 1);
		return new File(path).exists() ? path : null;
	}

	public static void copyFile(String fromPath, String toPath) {
		InputStream in = null;
		OutputStream out = null;
		try {
			File to = new File(toPath);
			if (to.getParentFile() != null) {
				// Parent directories are created and an existing target is overwritten. Failures
				// are only logged, so callers get no signal.
				to.getParentFile().mkdirs();
			}
			in = new FileInputStream(fromPath);
			out = new FileOutputStream(to);
			copyStream(in, out);
		} catch (IOException e) {
			AppLog.d(TAG, "copyFile: " + e);
		} finally {
			closeQuietly(in);
			closeQuietly(out);
		}
	}

	/**
	 * 图片的旋转角度
	 */
	public static int readPictureDegree(String path) {
		try {
			ExifInterface exif = new ExifInterface(path);
			// Only the three pure rotations map to angles. Flipped or transposed orientations, a
			// missing tag and any exception give 0.
			switch (exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL)) {
			case ExifInterface.ORIENTATION_ROTATE_90:
				return 90;
			case ExifInterface.ORIENTATION_ROTATE_180:
				return 180;
			case ExifInterface.ORIENTATION_ROTATE_270:
				return 270;
			default:
				return 0;
			}
		} catch (Exception e) {
			return 0;
		}
	}

	public static Bitmap rotaingImageView(int angle, Bitmap bitmap) {
		// The same instance is returned when nothing changes. Otherwise a new filtered bitmap is
		// created and the original is left to the caller.
		if (bitmap == null || angle == 0) {
			return bitmap;
		}
		Matrix matrix = new Matrix();
		matrix.postRotate(angle);
		return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
	}

	/**
	 * 拍照的图片按其旋转角度转正后保存，返回保存后的路径
	 */
	public static String changeOrientation(String path, Context context) {
		int degree = readPictureDegree(path);
		if (degree == 0) {
			return path;
		}
		Bitmap bitmap = BitmapFactory.decodeFile(path);
		if (bitmap == null) {
			return path;
		}
		Bitmap rotated = rotaingImageView(degree, bitmap);
		OutputStream out = null;
		try {
			// The rotated image overwrites the original file as JPEG at quality 100. The
			// re-encoded file has no EXIF orientation, so the rotation is not applied twice, and
			// the returned path is always the input path.
			out = new FileOutputStream(path);
			rotated.compress(Bitmap.CompressFormat.JPEG, 100, out);
		} catch (IOException e) {
			AppLog.d(TAG, "changeOrientation: " + e);
		} finally {
			closeQuietly(out);
		}
		return path;
	}

	public static Bitmap getVideoThumbnail(ContentResolver resolver, String uriStr) {
		String path = uriStr;
		if (uriStr != null && uriStr.startsWith("content://")) {
			path = queryData(resolver, Uri.parse(uriStr));
		}
		if (path == null) {
			return null;
		}
		return ThumbnailUtils.createVideoThumbnail(path, MediaStore.Images.Thumbnails.MINI_KIND);
	}

	public static String getPathFromUri(Context context, Uri uri) {
		return getPath(context, uri);
	}

	/**
	 * Uri转为文件路径：file直接取路径，content查MediaStore的_data
	 */
	public static String getPath(Context context, Uri uri) {
		if (uri == null) {
			return null;
		}
		// Only the file scheme is read directly. Any other scheme, or none, is looked up through
		// the content resolver.
		if ("file".equalsIgnoreCase(uri.getScheme())) {
			return uri.getPath();
		}
		return queryData(context.getContentResolver(), uri);
	}

	private static String queryData(ContentResolver resolver, Uri uri) {
		Cursor cursor = null;
		try {
			// Only the _data column is requested and only the first row is read. If the column is
			// missing, getColumnIndexOrThrow throws and the result is null. The finally block
			// closes the cursor even after an early return.
			cursor = resolver.query(uri, new String[] { MediaStore.MediaColumns.DATA }, null, null, null);
			if (cursor != null && cursor.moveToFirst()) {
				return cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.DATA));
			}
		} catch (Exception e) {
			AppLog.d(TAG, "queryData: " + e);
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return null;
	}

	public static int dip2px(Context context, float dp) {
		// Same rounding as DensityUtil.dip2px: 10dp at density 2.0 is 20.5 and truncates to 20.
		return (int) (TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
				context.getResources().getDisplayMetrics()) + 0.5f);
	}

	private static byte[] readFile(File file) throws IOException {
		// Reads the whole file into memory. The input stream is closed even if copying fails.
		InputStream in = new FileInputStream(file);
		try {
			java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
			copyStream(in, out);
			return out.toByteArray();
		} finally {
			in.close();
		}
	}

	static void copyStream(InputStream in, OutputStream out) throws IOException {
		byte[] buffer = new byte[8192];
		int len;
		// Copies in 8 KB chunks until read returns -1. Neither stream is closed here; the caller
		// owns both.
		while ((len = in.read(buffer)) != -1) {
			out.write(buffer, 0, len);
		}
	}

	static void closeQuietly(java.io.Closeable c) {
		// Null is accepted and close errors are swallowed, so finally blocks can pass streams that
		// were never opened.
		if (c != null) {
			try {
				c.close();
			} catch (IOException e) {
				// ignore
			}
		}
	}

	private static void deleteDir(File dir) {
		// Children are deleted before their parent because File.delete fails on a non-empty
		// directory. listFiles returns null for a plain file or a missing path, so a file is
		// simply deleted.
		File[] files = dir.listFiles();
		if (files != null) {
			for (File f : files) {
				deleteDir(f);
			}
		}
		dir.delete();
	}
}
