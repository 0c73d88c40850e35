/*
 * Logs a user in with an authorization code plus an image verification code. The verification
 * image loads in a WebView from a URL built from the device ANDROID_ID, used as client token, and
 * a check string from Tool.getCheckStr. The same token goes into the login POST, which ties the
 * typed code to the shown image. HttpResponse parses the reply into a UserBean; on errorcode
 * "8999" with success 1 it stores the user in User, EternalApp and preferences, then runs handler
 * steps 3, 1 and 2. Those save the user to the database, and if calculateDay finds a locked
 * account with time left, they open AuthCountDownActivity before finishing.
 */
package com.lorranix.ui.login;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.lorranix.Addresses;
import com.lorranix.BaseActivity;
import com.lorranix.EternalApp;
import com.lorranix.R;
import com.lorranix.User;
import com.lorranix.db.bean.UserBean;
import com.lorranix.db.dao.service.UserDaoService;
import com.lorranix.db.impl.DBHelper;
import com.lorranix.network.HttpRequestID;
import com.lorranix.network.WebParameters;
import com.lorranix.util.AppLog;
import com.lorranix.util.FileDirManager;
import com.lorranix.util.HomeStyleDownloadTool;
import com.lorranix.util.SharePreferenceUtil;
import com.lorranix.util.ToastUtil;
import com.lorranix.util.Tool;

import java.text.SimpleDateFormat;
import java.util.Calendar;

import org.json.JSONException;
import org.json.JSONObject;

public class AuthLoginActivity extends BaseActivity {
	protected static final String TAG = "AuthLoginActivity";
	/** 平台信息 */	
	private static final String PLATFORM = "android";
	/** 服务器返回的信息 */
	private String message;
	/** 用于登录操作的参数*/
	private Context mContext = AuthLoginActivity.this; 
	/**
	 * Device ANDROID_ID. It is sent both in the verification-image URL and as the clienttoken
	 * login parameter, and the two must be equal.
	 */
	private String mClientToken;
	private String VERIFY_CODE;
	private String authcode,verifycode;//授权码，验证码
	private UserBean mLoginUserBean;
	private WebView webView;
	private String url;
	private Button common_head_left_btn,bt_auth_login;
	private TextView tv_getAuthCode,tv_retrieve_authCode;
	private EditText et_auth_code,et_verify_code;
	private SharePreferenceUtil util,util2;
	private UserBean userBean;
	private long startDay,endDay,remnantDay;
	private Calendar calendar;
	private int authLimitTime;
	private boolean flag;
	private String showDay,start,end;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.auth_code_login);
		VERIFY_CODE = "http://login.server.example:" + Addresses.LOGIN_PORT_NUMBER
				+ "//api/user/codeImage?platform=" + PLATFORM + "&clienttoken=";
		AppLog.d("JML","authlogin = "+VERIFY_CODE);
		initViews();
		// initData must run before initEvent, because initEvent loads url, which initData builds.
		initData();
		initEvent();
	}

	private void initData() {
		mClientToken = Settings.Secure.getString(getContentResolver(),Settings.Secure.ANDROID_ID );

		// VERIFY_CODE ends in "clienttoken=", so the token is appended directly, followed by a
		// checkstr computed from the token and platform.
		url = VERIFY_CODE + mClientToken + 
				"&checkstr=" + Tool.getCheckStr(mClientToken, PLATFORM);
		// util keeps login state, note version and home style; util2 is used only to store the
		// uid.
		util = new SharePreferenceUtil(mContext, "enternal_user_infos");
		util2 = new SharePreferenceUtil(mContext, "uid");

		Resources res = getResources();
		Bitmap desBitmap = BitmapFactory.decodeResource(res, R.drawable.auth_login_bg);
		getWindow().setBackgroundDrawable(new BitmapDrawable(res,desBitmap));

	}
	/**
	 * 获取UserBean里的时间
	 */
	public boolean calculateDay(){		
		// Reads the user back from the database, so it only gives current data after handler case
		// 1 has saved mLoginUserBean. It returns true, and fills start, end and showDay, only when
		// lock state is 1 and the remaining time is non-zero.
		this.userBean = UserDaoService.getLoginUser(EternalApp.getInstance());

		this.startDay= userBean.getAuthStartTime();
		this.endDay = userBean.getAuthEndTime();
		this.remnantDay = userBean.getAuthLeftTime();
		this.authLimitTime=userBean.getAuthLimitTime();


		this.calendar=Calendar.getInstance();
		// Dates are formatted as year.month.day in the device's default time zone.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy.MM.dd");
		if(this.userBean.getLockState()==1&&remnantDay!=0){

			this.calendar.setTimeInMillis(startDay);
			this.start=sdf.format(calendar.getTime());
			// remnantDay is in milliseconds. Successive integer divisions give whole days,
			// truncated: 90,000,000 ms becomes 3,750,000, then 62,500, then 1,041, then "1".
			this.showDay  = String.valueOf(remnantDay/24L/60L/60L/1000L);
			this.calendar.clear();
			this.calendar.setTimeInMillis(endDay);
			this.end=sdf.format(calendar.getTime());
			return true;
		}else{
			return false;
		}
	}	


	private void initViews() {
		this.et_auth_code = (EditText) findViewById(R.id.et_auth_code);
		this.et_verify_code = (EditText) findViewById(R.id.et_verify_code);
		this.bt_auth_login = (Button) findViewById(R.id.bt_auth_login);
		this.webView = (WebView) findViewById(R.id.wv_verify_code);
		this.tv_retrieve_authCode = (TextView) findViewById(R.id.tv_retrieve_authCode);
		this.tv_getAuthCode = (TextView) findViewById(R.id.tv_getAuthCode);
		this.common_head_left_btn = (Button) findViewById(R.id.common_head_left_btn) ;


	}

	private void initEvent() {
		this.tv_getAuthCode.setOnClickListener(this);
		this.tv_retrieve_authCode.setOnClickListener(this);
		this.bt_auth_login.setOnClickListener(this);
		this.common_head_left_btn.setOnClickListener(this);


		webView.loadUrl(url);
		webView.getSettings().setJavaScriptEnabled(true);
		// On a load error, reloads the image when Tool.isHaveInternet reports a connection,
		// otherwise shows the bundled error.html asset.
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public void onReceivedError(WebView view, int errorCode,
					String description, String failingUrl) {
				super.onReceivedError(view, errorCode, description, failingUrl);
				if(Tool.isHaveInternet(mContext)){
					webView.loadUrl(url);
				}else{
					webView.loadUrl("file:///android_asset/error.html");
				}
			}
		});
		// Exposes clickOnAndroid to page JavaScript as webviewclick. Such calls arrive on a
		// background thread, so the reload is posted to the WebView's thread.
		webView.addJavascriptInterface(new Object() {
			@JavascriptInterface
			public void clickOnAndroid() {
				webView.post(new Runnable() {
					public void run() {
						if(Tool.isHaveInternet(mContext)){
							webView.loadUrl(url);
						}
					}
				});              
			}
		}, "webviewclick");

	}



	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		//返回
		case R.id.common_head_left_btn:
			finish();
			overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
			break;
			//登录
		case R.id.bt_auth_login:
			Tool.hideSoftInput(mContext, bt_auth_login);
			authLogin();
			break;
			//获取授权码 
		case R.id.tv_getAuthCode:
			startActivity(mContext, GetAuthCodeActivity.class);
			break;

			//找回授权码
		case R.id.tv_retrieve_authCode:
			startActivity(mContext, ForgetAuthCodeActivity.class);
			break;

		}
	}

	/**
	 * 
	 * 调用授权码登录方法
	 *
	 */
	public void authLogin(){
		//授权登录地址
		String url = "http://login.server.example:" + Addresses.LOGIN_PORT_NUMBER + "//api/user/authCodeLogin";
		// Both inputs are trimmed, so whitespace-only entries count as empty. The local url here
		// hides the image-URL field, leaving that field unchanged.
		authcode = et_auth_code.getText().toString().trim();
		verifycode = et_verify_code.getText().toString().trim();
		//判断授权码和验证码是否为空
		if(TextUtils.isEmpty(authcode)){
			ToastUtil.shortToast(mContext,"授权码不能为空");
		}else if(TextUtils.isEmpty(verifycode)){
			ToastUtil.shortToast(mContext,"验证码不能为空");
		}else{
			//			进度条
			Tool.ShowSmallProgressDialog(mContext, "正在登录，请稍后...", true);
			// The verification code is sent as authcodeloginrandomcode. The reply comes back
			// asynchronously to HttpResponse tagged AUTH_CODE_LOGIN.
			WebParameters params = new WebParameters();
			params.add("platform", PLATFORM);
			params.add("authcode", authcode);
			params.add("clienttoken", mClientToken);
			params.add("authcodeloginrandomcode", verifycode);
			HttpRequestByPost(url, params, HttpRequestID.AUTH_CODE_LOGIN);
		}
	}



	@Override
	public void HttpResponse(String jsonString, HttpRequestID requestID) {
		// An empty body is skipped entirely, so the progress dialog stays as it is.
		if(!"".equals(jsonString)){
			try{
				JSONObject json = new JSONObject(jsonString);
				if(HttpRequestID.AUTH_CODE_LOGIN == requestID){
					if(json!=null){
						message = json.getString("message");
						mLoginUserBean = UserBean.parserJsonToUser(mContext, jsonString);
						AppLog.i(TAG,"--"+mLoginUserBean.toString());

						// The user is set in User and EternalApp, and the uid saved in util2,
						// before the handler chain runs, since later steps read from them.
						if(1==mLoginUserBean.getSuccess() && "8999".equals(json.getString("errorcode"))){
							//储存好用户信息
							User.setLoginUser(mLoginUserBean);
							//储存uid
							util2.setUid(mLoginUserBean.getUserId());

							// Clearing and re-setting loginUser ensures User.loginUser holds
							// mLoginUserBean before the log line reads it.
							User.loginUser = null;
							EternalApp.getInstance().setLoginUser(mLoginUserBean);
							User.setLoginUser(mLoginUserBean);	
							AppLog.d("doong", "serverAuth===="+User.loginUser.getServerAuth());

							// The note version from preferences goes into the bean before case 1
							// writes the bean to the database. The style id and its index go to
							// util.
							mLoginUserBean.setNoteClientVersion(util.getClientNoteVersion());
							util.setHomeStyleId(mLoginUserBean.getStyleId());
							util.setHomeStyleIndex(HomeStyleDownloadTool.getHomeStyleIndex(mLoginUserBean.getStyleId()));

							// The handler was created with the activity, so the remaining steps
							// run in order on that thread. Case 3 rechecks success and queues case
							// 1.
							handler.sendEmptyMessage(3);


						}else if(1==mLoginUserBean.getSuccess() && "9000".equals(json.getString("errorcode"))){
							// Success 1 with "9000" only closes the dialog and shows the server
							// message.
							runOnUiThread(new Runnable(){
								@Override
								public void run(){
									Tool.closeSMallProgressDialog();
									ToastUtil.shortToast(mContext, message);
								}
							});
							return;
						}else if(mLoginUserBean.getSuccess() == 0 && "8000".equals(json.getString("errorcode"))){

							runOnUiThread(new Runnable(){
								@Override
								public void run(){
									Tool.closeSMallProgressDialog();
									ToastUtil.shortToast(mContext, message);
								}
							});
						}

						else if(mLoginUserBean.getSuccess() == 0 && "1018".equals(json.getString("errorcode"))){
							// "1018" also empties the authorization code box. This and the "8000"
							// check must stay ahead of the catch-all "not 4006" branch below,
							// which would otherwise take them.
							runOnUiThread(new Runnable(){
								@Override
								public void run(){
									Tool.closeSMallProgressDialog();
									ToastUtil.shortToast(mContext, message);
									et_auth_code.setText("");
								}
							});
						}
						else if(mLoginUserBean.getSuccess() == 0 && !"4006".equals(json.getString("errorcode"))){
							// Any other failure code except "4006" shows the message and reloads
							// the verification image through the url field, if online.
							runOnUiThread(new Runnable(){
								@Override
								public void run(){
									Tool.closeSMallProgressDialog();
									ToastUtil.shortToast(mContext, message);
									if(Tool.isHaveInternet(mContext)){//测试有无网络，有就刷新验证码。
										webView.loadUrl(url);
									}
								}
							});
						}
						else if(mLoginUserBean.getSuccess() == 0 && "4006".equals(json.getString("errorcode"))){
							// "4006" clears the typed verification code but keeps the current
							// image.
							runOnUiThread(new Runnable(){
								@Override
								public void run(){
									Tool.closeSMallProgressDialog();
									ToastUtil.shortToast(mContext, message);
									et_verify_code.setText("");
								}
							});

						}
					}
				}
			}catch(JSONException e){
				e.printStackTrace();
				// A body that is not JSON, or one lacking the "message" or "errorcode" keys, ends
				// here with a generic failure toast.
				runOnUiThread(new Runnable(){
					@Override
					public void run(){
						Tool.closeSMallProgressDialog();
						ToastUtil.shortToast(mContext, "登录失败，请稍后重试");
					}
				});
			}

		}
	}


	/**
	 * Step 3 checks success, step 1 marks the login and saves the user, and step 2 clears the
	 * "code" preferences, opens the countdown if needed, and finishes. Step 4 reports a failure.
	 */
	private Handler handler = new Handler(){

		public void handleMessage(Message msg){
			switch(msg.what){
			case 1:
				util.setIsNeedLogin(false);
				DBHelper.isClosed = false;
				AppLog.d("DB", "login DATABASE_NAME =ETMemory.db");
				UserDaoService.AddOrUpdata(mContext, mLoginUserBean);
				handler.sendEmptyMessage(2);
				// Message 2 is only queued, so this runs first, using the user id read back from
				// the database just written.
				new FileDirManager(UserDaoService.getLoginUser(EternalApp.getInstance()).getUserId());
				break;
			case 2:
				// Wipes every entry in the "code" preferences file.
				SharedPreferences sp =mContext.getSharedPreferences("code", 1);
				SharedPreferences.Editor edit = sp.edit();
				edit.clear();
				edit.commit();
				// When calculateDay returns false, no countdown screen opens and the activity just
				// finishes.
				flag = calculateDay();

				if(flag==true){
					Intent intent = new Intent(mContext,AuthCountDownActivity.class);
					intent.putExtra("showDay", showDay);
					intent.putExtra("start", start);
					intent.putExtra("end", end);
					startActivity(intent);
					overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
				}
				finish();
				Tool.closeSMallProgressDialog();
				break;
			case 3:

				if(mLoginUserBean.getSuccess() == 1){
					util.setIsNeedLogin(false);
					util.setLoginSucess(true);
					handler.sendEmptyMessage(1);
				}else{
					handler.sendEmptyMessage(4);
				}
				break;
			// Closes the dialog, shows the server message, and empties the verification code box.
			case 4:
				Tool.closeSMallProgressDialog();
				ToastUtil.shortToast(mContext, message);
				et_verify_code.setText("");
				break;

			}
		}
	};



	@Override
	public void HttpResponseError(int errcode, HttpRequestID requestID) {

	}


	/**
	 * 返回键关闭页面并播放退出动画
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean onKeyDown;
		// Only the first back-key event, with repeat count 0, finishes with the right-push
		// animation. Every other key returns false without passing through super.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			finish();
			overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
			onKeyDown = true;
		} else {
			onKeyDown =  false;
		}
		return onKeyDown;
	}

}
