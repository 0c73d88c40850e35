/*
 * Login screen that either sends typed credentials or, when the stored flag says no login is
 * needed, re-authenticates the saved user with its stored tokens. Each request goes out through
 * HttpRequestByPost tagged with an HttpRequestID, and HttpResponse parses the reply into
 * mLoginUserBean and posts code 3 (manual success), 4 (failure) or 5 (auto-login success) to the
 * Handler. The Handler does the screen, database and navigation work. State is shared across these
 * steps through mLoginUserBean, message and three preference stores.
 */
package com.lorranix.ui.login;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.baidu.android.pushservice.PushService;
import com.lorranix.Addresses;
import com.lorranix.BaseActivity;
import com.lorranix.Constant;
import com.lorranix.EternalApp;
import com.lorranix.R;
import com.lorranix.User;
import com.lorranix.db.bean.UserBean;
import com.lorranix.db.dao.service.UserDaoService;
import com.lorranix.db.impl.DBHelper;
import com.lorranix.network.HttpRequestID;
import com.lorranix.network.WebParameters;
import com.lorranix.ui.CircleMainActivity;
import com.lorranix.ui.account.PerfectInfosActivity;
import com.lorranix.ui.register.FragmentManagerActivity;
import com.lorranix.ui.splash.SplashActivity;
import com.lorranix.util.AppLog;
import com.lorranix.util.FileDirManager;
import com.lorranix.util.HomeStyleDownloadTool;
import com.lorranix.util.ScreenManager;
import com.lorranix.util.SharePreferenceUtil;
import com.lorranix.util.ToastUtil;
import com.lorranix.util.Tool;
import com.lorranix.util.VerifyUtil;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 说明：用户登录
 * 
 */
@SuppressLint("HandlerLeak")
public class LoginActivity extends BaseActivity
{
	private Button mLoginBtn;
	private EditText mNameEdit;
	private EditText mPassWordEdit;
	private String mUserNameStr;
	private String mPassWordStr;
	/**
	 * Static, so a value set on the class outlives this instance; initData copies it into the
	 * account field whenever it is non-null.
	 */
	public static String myUname;
	private Context mContext = this;
	private TextView mForgetPwdTv;
	/**
	 * Filled by autoLogin from the local database, then replaced by HttpResponse with the parsed
	 * server reply; the Handler reads it after messages 3 and 5.
	 */
	private UserBean mLoginUserBean;
	/**
	 * Device ANDROID_ID, sent as clienttoken on manual login; auto-login sends the token stored
	 * with the user instead.
	 */
	private String mTokenStr;
	/**
	 * The placeholder is 18 characters long; autoLogin shows a prefix of it matching the saved
	 * password length, so the real password is never kept.
	 */
	private static final String DEFAOUT_PASSWORD = "123456789123456789";// 保存登录信息时，给密码赋一个长度和默认密码一致的字符，以便获取
	/**
	 * util keeps login flags, password length and home style, uidUtil keeps the uid, and
	 * preferenceUtil keeps a per-user login count.
	 */
	private SharePreferenceUtil util, uidUtil, preferenceUtil;
	private static final String PLATFORM = "android";
	/**
	 * Taken from the "message" field of each parsed reply and shown by Handler case 4.
	 */
	private String message;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.login);
		initView();
		initData();
		initEvents();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// With extras present, initData has already focused the password field, so the keyboard is
		// only raised on a plain login-required start.
		if (util.getIsNeedLogin() && getIntent().getExtras() == null) {
			Tool.autoShowSoftInput(mContext, mNameEdit);
		}
	}

	private void fetchDomain(String domain) {
		AppLog.d("JML", "Addresses.LOGIN_DOMAIN_SUCESS = login.example");
		WebParameters params = new WebParameters();
		params.add("platform", PLATFORM);
		params.add("appversion", Tool.getVersionName());
		// The FECH_DOMAIN reply is handled in HttpResponse by calling login(), which checks the
		// typed fields again.
		HttpRequestByPost("http://login.example:" + Addresses.LOGIN_PORT_NUMBER + "/getconfig.js", params,
				HttpRequestID.FECH_DOMAIN);
	}

	private void initEvents() {
		onclick(mLoginBtn, mForgetPwdTv);
	}

	private void initData() {
		util = new SharePreferenceUtil(mContext, "enternal_user_infos");
		uidUtil = new SharePreferenceUtil(mContext, "uid");
		preferenceUtil = new SharePreferenceUtil(mContext, "show");
		// Read once here and reused for every manual login from this screen.
		mTokenStr = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
		if (myUname != null)
			mNameEdit.setText(myUname);

		// Extras mean the caller passed a name, so it is prefilled and auto-login is skipped.
		if (getIntent().getExtras() != null) {

			String name = getIntent().getExtras().getString("name");
			mNameEdit.setText(TextUtils.isEmpty(name) ? "" : name);
			mPassWordEdit.requestFocus();
		} else {
			AppLog.d("JML", "util.getIsNeedLogin() = " + util.getIsNeedLogin());
			if (!util.getIsNeedLogin()) {
				// The dialog is only shown when online, because autoLogin goes straight to the
				// main screen when offline and never closes it.
				if (Tool.isHaveInternet(mContext)) {
					Tool.ShowSmallProgressDialog(mContext, "正在登录，请稍后...", true);
				}
				autoLogin();
			}
		}

	}

	@SuppressLint("NewApi")
	private void initView() {
		actionBar.setTitle(R.string.login);

		mLoginBtn = (Button) findViewById(R.id.login_in);

		mNameEdit = (EditText) findViewById(R.id.login_account);
		mPassWordEdit = (EditText) findViewById(R.id.login_pwd);

		mForgetPwdTv = (TextView) findViewById(R.id.forget_pwd);

	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.login_in:
			login();
			break;
		case R.id.forget_pwd:
			Tool.hideSoftInput(mContext, mLoginBtn);
			startActivity(mContext, ForgetPwd.class);
			break;

		default:
			break;
		}
	}

	private void login() {
		mUserNameStr = mNameEdit.getText().toString().trim();
		mPassWordStr = mPassWordEdit.getText().toString().trim();
		// Checks run in order: empty name, empty password, then fewer than 6 characters. For
		// example, " abcde " trims to length 5 and only gets a toast; no request is sent.
		if (TextUtils.isEmpty(mUserNameStr)) {
			ToastUtil.shortToast(mContext, "帐户不能为空");
		} else if (TextUtils.isEmpty(mPassWordStr)) {
			ToastUtil.shortToast(mContext, "密码不能为空");
		} else if (mPassWordStr.length() < 6) {
			ToastUtil.shortToast(mContext, "密码最少为6位");
		} else {
			// Saved before the request so a later autoLogin can show a placeholder of the same
			// length.
			util.setLoginPwdLength(mPassWordStr.length());
			Tool.ShowSmallProgressDialog(mContext, "正在登录，请稍后...", true);
			Tool.hideSoftInput(mContext, mLoginBtn);
			WebParameters params = new WebParameters();
			params.add("platform", PLATFORM);
			params.add("username", mUserNameStr);
			// Only the MD5 of the trimmed password is sent.
			params.add("password", VerifyUtil.md5(mPassWordStr));
			params.add("clienttoken", mTokenStr);
			HttpRequestByPost("http://login.example:" + Addresses.LOGIN_PORT_NUMBER + "/api/user/login", params,
					HttpRequestID.USER_LOGIN);
		}
	}

	public void autoLogin() {
		// Reset before reading the database, as is also done before the DAO calls in the Handler.
		DBHelper.isClosed = false;
		mLoginUserBean = UserDaoService.getLoginUser(mContext);
		// No stored user, so login is marked as needed and the dialog opened in initData is
		// closed, leaving the user on this screen.
		if (mLoginUserBean == null) {
			ToastUtil.shortToast(mContext, "登录信息已失效请重新登录");
			mPassWordEdit.setText("");
			util.setIsNeedLogin(true);
			Tool.closeSMallProgressDialog();
			return;
		}
		// Offline, the stored user goes to the main screen without any server check, and this
		// activity is not finished.
		if (!Tool.isHaveInternet(mContext)) {
			startActivity(mContext, CircleMainActivity.class);
			return;
		}

		mNameEdit.setText(mLoginUserBean.getUserName());
		// the placeholder only has DEFAOUT_PASSWORD.length() characters
		mPassWordEdit.setText(DEFAOUT_PASSWORD.substring(0,
				Math.min(util.getLoginPwdLength(), DEFAOUT_PASSWORD.length())));
		AppLog.d("JML", "length = " + mPassWordEdit.getText().toString().length());
		WebParameters params = new WebParameters();
		params.add("platform", PLATFORM);
		// Auto-login authenticates with the stored client token and server auth value, not with a
		// password.
		params.add("clienttoken", mLoginUserBean.getClientToken());
		params.add("serverauth", mLoginUserBean.getServerAuth());
		HttpRequestByPost("http://login.example:" + Addresses.LOGIN_PORT_NUMBER + "/api/user/authlogin", params,
				HttpRequestID.AUTO_LOGIN);
	}

	/**
	 * Created on the activity's thread, so work posted by HttpResponse runs there. Code 3 is
	 * manual success, 4 is failure from either request, and 5 is auto-login success.
	 */
	private Handler handler = new Handler() {

		@SuppressLint("WorldReadableFiles")
		@Override
		public void handleMessage(Message msg) {
			Intent intent;
			switch (msg.what) {
			case 3:
				try {
					Thread.sleep(500);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				// User must be set before photoSortAlert and FileDirManager below, since both read
				// User.getLoginUser().getUserId().
				User.setLoginUser(mLoginUserBean);
				EternalApp.getInstance().setLoginUser(mLoginUserBean);
				util.setIsNeedLogin(false);
				util.setLoginSucess(true);
				photoSortAlert();
				util.setIsNeedLogin(false);
				DBHelper.isClosed = false;
				// Looks up the user by uid, updating the existing row if found and inserting a new
				// one otherwise.
				UserBean user = UserDaoService.getUserByUid(mContext, mLoginUserBean.getUserId());
				if (user == null) {
					UserDaoService.AddUser(mContext, mLoginUserBean);
				} else {
					UserDaoService.updateLoginUser(mContext, mLoginUserBean);
				}
				new FileDirManager(User.getLoginUser().getUserId());
				SharedPreferences preference = mContext.getSharedPreferences("code", Context.MODE_WORLD_READABLE);
				SharedPreferences.Editor edit = preference.edit();
				edit.clear().commit();

				AppLog.d("JML", "mLoginUserBean.getUserId() = " + mLoginUserBean.getUserId() + "login time = "
						+ preferenceUtil.getLoginTime(mLoginUserBean.getUserId()));
				// PerfectInfosActivity opens only for an unverified user with no mobile whose
				// login count is 1; HttpResponse sets that count from 0 to 1 on the first login of
				// that uid.
				if (mLoginUserBean.getVerified() == 0 && TextUtils.isEmpty(mLoginUserBean.getMobile())
						&& preferenceUtil.getLoginTime(mLoginUserBean.getUserId()) == 1) {
					intent = new Intent(mContext, PerfectInfosActivity.class);
					intent.putExtra("flag", "LoginActivity");
					startActivity(intent);
				} else {
					intent = new Intent(mContext, CircleMainActivity.class);
					startActivity(intent);
				}
				Tool.saveBugLog(context);
				loginPushService();
				// Finished after the next screen starts, with a left-push transition.
				finish();
				overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);

				Tool.closeSMallProgressDialog();
				break;
			// The server message is shown and the password cleared so the user retypes it.
			case 4:
				Tool.closeSMallProgressDialog();
				ToastUtil.shortToast(mContext, message);
				mPassWordEdit.setText("");
				Tool.autoShowSoftInput(mContext, mPassWordEdit);
				break;

			case 5:
				try {
					Thread.sleep(2000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				photoSortAlert();
				DBHelper.isClosed = false;
				User.setLoginUser(mLoginUserBean);
				startActivity(mContext, CircleMainActivity.class);
				Tool.closeSMallProgressDialog();
				finish();
				break;

			}
		}
	};

	/**
	 * Sets the first-sort flag to true when the ETMemory/<uid> directory on external storage does
	 * not exist yet, and to false otherwise.
	 */
	private void photoSortAlert() {
		String path = Environment.getExternalStorageDirectory().getAbsolutePath() + "/ETMemory/"
				+ User.getLoginUser().getUserId();
		File file = new File(path);
		if (!file.exists()) {
			EternalApp.getInstance().sharePerference.setIsFirstSort(true);
		} else {
			EternalApp.getInstance().sharePerference.setIsFirstSort(false);
		}
	}

	@Override
	public void HttpResponse(String jsonString, final HttpRequestID requestID) {

		try {
			JSONObject json = new JSONObject(jsonString);
			// Every reply must contain "message"; if it is missing, a JSONException skips the
			// Handler and shows the generic failure toast instead.
			message = json.getString("message");
			if (requestID == HttpRequestID.USER_LOGIN) {
				// The uid, home style and login count are stored even when success is not 1.
				mLoginUserBean = UserBean.parserJsonToUser(mContext, jsonString);
				uidUtil.setUid(mLoginUserBean.getUserId());
				mLoginUserBean.setNoteClientVersion(util.getClientNoteVersion());
				// 第一次登录，默认就给首页样式的id和索引赋值
				util.setHomeStyleId(mLoginUserBean.getStyleId());
				util.setHomeStyleIndex(HomeStyleDownloadTool.getHomeStyleIndex(mLoginUserBean.getStyleId()));
				if (preferenceUtil.getLoginTime(mLoginUserBean.getUserId()) == 0) {
					AppLog.d("JML", "mLoginUserBean.getUserId() = " + mLoginUserBean.getUserId());
					preferenceUtil.setLoginTime(mLoginUserBean.getUserId(), 1);
				}
				handler.sendEmptyMessage(mLoginUserBean.getSuccess() == 1 ? 3 : 4);

			} else if (requestID == HttpRequestID.AUTO_LOGIN) {
				mLoginUserBean = UserBean.parserJsonToUser(mContext, jsonString);
				uidUtil.setUid(mLoginUserBean.getUserId());
				mLoginUserBean.setNoteClientVersion(util.getClientNoteVersion());
				UserBean user = UserDaoService.getLoginUser(mContext);
				// The server reply does not carry file size, style id or zip path, so they are
				// copied from the stored user before updating it.
				mLoginUserBean.setFileSize(user.getFileSize());
				mLoginUserBean.setStyleId(user.getStyleId());
				mLoginUserBean.setZipPath(user.getZipPath());
				long styleId = mLoginUserBean.getFavoriteStyle();
				// On auto-login the home style comes from favoriteStyle, narrowed to int.
				util.setHomeStyleId((int) styleId);
				util.setHomeStyleIndex(HomeStyleDownloadTool.getHomeStyleIndex((int) styleId));
				if (mLoginUserBean.getSuccess() == 1) {
					UserDaoService.updateLoginUser(mContext, mLoginUserBean);
					util.setLoginSucess(true);
					handler.sendEmptyMessage(5);
				} else {
					handler.sendEmptyMessage(4);
				}
			} else if (requestID == HttpRequestID.FECH_DOMAIN) {
				login();
			}
		} catch (JSONException e) {
			e.printStackTrace();
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					Tool.closeSMallProgressDialog();
					ToastUtil.shortToast(mContext, "登录失败，请稍后重试");
				}
			});
		}
	}

	@Override
	public void HttpResponseError(int code, final HttpRequestID requestID) {
		// A failed FECH_DOMAIN request retries fetchDomain when online and a domain constant
		// equals login.example; the dialog is closed in every case.
		if (requestID == HttpRequestID.FECH_DOMAIN) {
			if (Tool.isHaveInternet(mContext) && "login.example".equals(Addresses.LOGIN_DOMAIN1)) {
				fetchDomain(Addresses.LOGIN_DOMAIN2);
			}
		}
		if (requestID == HttpRequestID.FECH_DOMAIN) {
			if (Tool.isHaveInternet(mContext) && "login.example".equals(Addresses.LOGIN_DOMAIN2)) {
				fetchDomain(Addresses.LOGIN_DOMAIN1);
			}
		}
		Tool.closeSMallProgressDialog();
	}

	public void loginPushService() {
		// 开启push服务
		Intent intent = new Intent(this, PushService.class);
		// Starts the push service once login has succeeded.
		startService(intent);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Adds the register action to the action bar, shown when there is room.
		menu.add(0, Constant.ACTIONBAR_ITEM_ID_1, 0, getResources().getString(R.string.register)).setShowAsAction(
				MenuItem.SHOW_AS_ACTION_IF_ROOM);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		// 注   册
		case Constant.ACTIONBAR_ITEM_ID_1:
			// Register opens FragmentManagerActivity with key 1 and tag "login", then closes this
			// screen.
			Bundle bundle = new Bundle();
			bundle.putInt("key", 1);
			bundle.putString("tag", "login");
			startActivity(mContext, FragmentManagerActivity.class, bundle);
			finish();
			break;
		case android.R.id.home:
			Tool.hideSoftInput(mContext, mNameEdit);
			// When this is the only activity in ScreenManager's stack, SplashActivity is started
			// first so finishing does not leave the stack empty.
			if (ScreenManager.activityStack.size() == 1) {
				startActivity(mContext, SplashActivity.class);
			}
			finish();
			break;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is consumed (returns true), clears the password and follows the same splash rule;
		// other keys go to the superclass.
		boolean result = true;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			mPassWordEdit.setText("");
			if (ScreenManager.activityStack.size() == 1) {
				startActivity(mContext, SplashActivity.class);
			}
			finish();
		} else {
			result = super.onKeyDown(keyCode, event);
		}
		return result;

	};
}
