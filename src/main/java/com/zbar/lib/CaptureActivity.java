/*
 * Acts on each scanned code. When started with "from" 1, it hands the code back to the caller.
 * Otherwise it sends the code in a scan-login request and handles the server's reply, which
 * arrives through DataManager.IDataCallBack and is passed to the UI thread. A successful reply
 * stores the user in preferences, app state and the local database, may open the authorization
 * countdown, and closes the screen.
 */
package com.zbar.lib;

import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;

import com.lorranix.EternalApp;
import com.lorranix.User;
import com.lorranix.data.DataManager;
import com.lorranix.data.SearchDataManager;
import com.lorranix.db.bean.UserBean;
import com.lorranix.db.dao.service.UserDaoService;
import com.lorranix.db.impl.DBHelper;
import com.lorranix.network.HttpRequestID;
import com.lorranix.ui.login.AuthCountDownActivity;
import com.lorranix.util.FileDirManager;
import com.lorranix.util.HomeStyleDownloadTool;
import com.lorranix.util.SharePreferenceUtil;
import com.lorranix.util.ToastUtil;

import java.text.SimpleDateFormat;

/**
 * 扫码界面：the app's own handling of a decoded code. The camera and the decoding are a device;
 * ScanScreen in stubs/ stands in for them and hands each decoded code to onScanned. Started with
 * "from" 1 (FamilyTreeDetailMemberConnectionAdd), the code goes back as "authcode" with result
 * code 0; otherwise it is an authorization code and logs its user in (扫码登录).
 */
public class CaptureActivity extends ScanScreen implements DataManager.IDataCallBack {

	@Override
	protected void onScanned(String result) {
		// This branch returns the code without checking it, so an empty code also goes back to the
		// caller.
		if (getIntent().getIntExtra("from", 0) == 1) {
			Intent data = new Intent();
			data.putExtra("authcode", result);
			setResult(0, data);
			finish();
		} else if (TextUtils.isEmpty(result)) {
			ToastUtil.shortToast(this, "授权码不能为空");
		} else {
			Bundle bundle = new Bundle();
			bundle.putString("platform", "android");
			bundle.putString("authcode", result);
			bundle.putString("flag", "");
			bundle.putString("checkstr", "");
			// The device's ANDROID_ID is sent as the client token.
			bundle.putString("clienttoken", Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID));
			new SearchDataManager().getData(this, bundle, HttpRequestID.SCAN_LOGIN, this);
		}
	}

	@Override
	public void onServerDataCallBack(Object params, HttpRequestID requestID) {
		// The cast expects every server reply here to be a UserBean. SCAN_LOGIN is the only
		// request this screen sends.
		final UserBean user = (UserBean) params;
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (user.getSuccess() == 1) {
					loggedIn(user);
				} else {
					ToastUtil.shortToast(CaptureActivity.this, user.getMessage());
				}
			}
		});
	}

	/** 登录成功后与授权码登录相同：保存用户，锁定期内显示剩余天数 */
	private void loggedIn(UserBean user) {
		SharePreferenceUtil util = new SharePreferenceUtil(this, "enternal_user_infos");
		// The user id is kept in its own "uid" preferences, apart from the other user settings.
		new SharePreferenceUtil(this, "uid").setUid(user.getUserId());
		user.setNoteClientVersion(util.getClientNoteVersion());
		util.setHomeStyleId(user.getStyleId());
		util.setHomeStyleIndex(HomeStyleDownloadTool.getHomeStyleIndex(user.getStyleId()));
		User.setLoginUser(user);
		EternalApp.getInstance().setLoginUser(user);
		util.setIsNeedLogin(false);
		util.setLoginSucess(true);
		// The flag is cleared before UserDaoService writes the user to the database.
		DBHelper.isClosed = false;
		UserDaoService.AddOrUpdata(this, user);
		new FileDirManager(user.getUserId());
		getSharedPreferences("code", 1).edit().clear().commit();
		// The countdown opens only for a locked user with some authorization time left.
		if (user.getLockState() == 1 && user.getAuthLeftTime() != 0) {
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy.MM.dd");
			Intent intent = new Intent(this, AuthCountDownActivity.class);
			// Integer division turns milliseconds into whole days. For example, 216000000 ms,
			// which is 2.5 days, shows as "2".
			intent.putExtra("showDay", String.valueOf(user.getAuthLeftTime() / 24L / 60L / 60L / 1000L));
			intent.putExtra("start", sdf.format(user.getAuthStartTime()));
			intent.putExtra("end", sdf.format(user.getAuthEndTime()));
			startActivity(intent);
		}
		// The screen finishes whether or not the countdown was started.
		finish();
	}

	@Override
	public void onDBDataCallBack(Object params) {
	}

	@Override
	public void onServerDataErrorCallBack(int errorcode, HttpRequestID requestID) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				ToastUtil.shortToast(CaptureActivity.this, "登录失败，请重试");
			}
		});
	}
}
