/*
 * Shows a registration form whose captcha image is a web page in a WebView, checks the typed
 * fields locally, and sends them to the server. onCreateView sets up the views, the click handlers
 * and the WebView in that order. The captcha URL is built once from the device's ANDROID_ID and
 * reloaded whenever the code must be refreshed: on request, after a failed local check, or after a
 * server error. verifyRegister copies valid input into fields, Register packs them into
 * RegisterInfo for AddDataManager, and its callbacks return to the UI thread to show a toast and,
 * on success, open the login screen with the new credentials.
 */
package com.lorranix.ui.register;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockFragment;
import com.actionbarsherlock.view.MenuItem;
import com.lorranix.Addresses;
import com.lorranix.R;
import com.lorranix.data.AddDataManager;
import com.lorranix.data.DataManager;
import com.lorranix.network.HttpRequestID;
import com.lorranix.ui.login.LoginActivity;
import com.lorranix.util.AppLog;
import com.lorranix.util.ToastUtil;
import com.lorranix.util.Tool;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 通过验证码注册Fragment
 */
public class QuickRegisterFragment extends SherlockFragment implements View.OnClickListener {
	private EditText mCountEt; // 账号
	private EditText mPassWordEt; // 密码
	private EditText mConfirmPassWordEt; // 确认密码
	private EditText mVerifyCodeEt; // 验证码
	private Button mRegisterBtn; // 注册按钮
	private WebView mWebView; // 展示浏览器
	private LinearLayout mProtocolLayout; // 用户协议布局
	private TextView mChangeCodeTv;		// 更换验证码

	/**
	 * verifyRegister fills these from the inputs, and Register and its success callback read them
	 * later, so they hold whatever the last check stored.
	 */
	private String mCountStr; // 获取用户名
	private String mPassWordStr; // 获取密码
	private String mConfirmPassWordStr; // 确认密码
	private String mVerifyCodeStr;		// 验证码

	/** 验证码url地址 */
	private String AUTH_CODE_PATH_BASE;
	private static final String PLATFORM = "android"; // 平台

	private static final String CHECKSTR = "&checkstr="; // checkStr拼接的字符串

	/**
	 * Built once in initWebView and reused for every captcha reload in this class.
	 */
	private String mAuthUrl; // 验证码地址
	/**
	 * The device's Settings.Secure.ANDROID_ID, sent both inside the captcha URL and as the
	 * clienttoken of RegisterInfo.
	 */
	private String mClientToken;		// 客户token

	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Without this the fragment gets no options callbacks, so onOptionsItemSelected would
		// never see the home item.
		this.setHasOptionsMenu(true);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.quick_register, container, false);

		// initView must run first, because initEvent and initWebView dereference the view fields
		// it assigns.
		this.initView(v);
		this.initEvent();
		this.initWebView();
		
		return v;
	}

	@SuppressLint("SetJavaScriptEnabled")
	private void initWebView() {
		// The base ends in "clienttoken=", so the ANDROID_ID appended next becomes that
		// parameter's value, followed by the checkstr parameter from Tool.getCheckStr.
		this.AUTH_CODE_PATH_BASE = "http://sandbox.example:" + Addresses.LOGIN_PORT_NUMBER + "/api/user/codeImage?platform=" 
				 + QuickRegisterFragment.PLATFORM + "&clienttoken=";

		// 获取唯一标识符
		this.mClientToken = Settings.Secure.getString(this.getActivity().getContentResolver(),
		                Settings.Secure.ANDROID_ID);

		//得到验证码地址
		this.mAuthUrl = this.AUTH_CODE_PATH_BASE + this.mClientToken + CHECKSTR
		+ Tool.getCheckStr(this.mClientToken, QuickRegisterFragment.PLATFORM); // 验证码地址

		// JavaScript must be on for page script to reach the webviewclick bridge added below.
		this.mWebView.getSettings().setJavaScriptEnabled(true);
		// First captcha load; every later refresh reloads this same URL.
		this.mWebView.loadUrl(this.mAuthUrl);

		// 请求网络失败提示页面
		this.mWebView.setWebViewClient(new WebViewClient() {
			@Override
			public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
				// 重写此方法可以让webview处理http错误，默认情况下是空
				super.onReceivedError(view, errorCode, description, failingUrl);
				AppLog.d("JML", "onReceivedError");
				// Any load error swaps the page for the bundled error.html asset.
				mWebView.loadUrl("file:///android_asset/error.html");
			}

			@Override
			public void onLoadResource(WebView view, String url) {
				super.onLoadResource(view, url);
				AppLog.d("JML", "onLoadResource");
				if(!Tool.isHaveInternet(getActivity()) && !url.startsWith("file:///android_asset/")) {
					mWebView.loadUrl("file:///android_asset/error.html");
				}
			}
		});
		// 本地方法触发点击事件
		// Below API 17 page script can reach any public method through the bridge, so it is only
		// added where @JavascriptInterface limits it to clickOnAndroid.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
			// Page script calls webviewclick.clickOnAndroid(), which arrives on a background
			// thread, so the reload is posted to the WebView's thread.
			this.mWebView.addJavascriptInterface(new Object() {
				@JavascriptInterface
				public void clickOnAndroid() {
					mWebView.post(new Runnable() {

						@Override
						public void run() {
							// 判断网络状态
							if (Tool.isHaveInternet(QuickRegisterFragment.this.getActivity())) {
								mWebView.loadUrl(mAuthUrl);						
							}
						}

					});
				}
			}, "webviewclick");
		}

		// Logs the same URL that was just loaded.
		AppLog.d("JML", "auth code url = " + AUTH_CODE_PATH_BASE + this.mClientToken + CHECKSTR
				+ Tool.getCheckStr(this.mClientToken, QuickRegisterFragment.PLATFORM));
		
		// 注册页面软键盘弹出
		Tool.autoShowSoftInput(QuickRegisterFragment.this.getActivity(), mCountEt);
	}

	private void initEvent() {
		this.mProtocolLayout.setOnClickListener(this);
		this.mRegisterBtn.setOnClickListener(this);
		this.mWebView.setOnClickListener(this);
		this.mChangeCodeTv.setOnClickListener(this);
	}

	/**
	 * 初始化控件
	 * @param v
	 */
	private void initView(View v) {
		this.mCountEt = (EditText) v.findViewById(R.id.count_et);
		mPassWordEt = (EditText) v.findViewById(R.id.password_et);
		mConfirmPassWordEt = (EditText) v.findViewById(R.id.confirm_password_et);
		mVerifyCodeEt = (EditText) v.findViewById(R.id.verify_code_et);
		mWebView = (WebView) v.findViewById(R.id.quick_register_webview);
		mRegisterBtn = (Button) v.findViewById(R.id.quick_register_btn);
		mProtocolLayout = (LinearLayout) v.findViewById(R.id.protocol_layout);
		mChangeCodeTv = (TextView) v.findViewById(R.id.change_tv);
	}


	@Override
	public void onClick(View v) {

		// Cases are picked by view id; the WebView is registered as a listener but has no case, so
		// its clicks fall to default.
		switch (v.getId()) {
		// 更换验证码
		case R.id.change_tv:
			// A new image makes the typed code stale, so the code field is cleared with it.
			mWebView.loadUrl(mAuthUrl);
			mVerifyCodeEt.setText("");
			break;

		// 用户协议
		case R.id.protocol_layout:
			// The keyboard is hidden before leaving for the protocol screen.
			Tool.hideSoftInput(getActivity(), mProtocolLayout);
			Intent i = new Intent(this.getActivity(), ProtocolActivity.class);
			startActivity(i);
			break;

		// 注册
		case R.id.quick_register_btn:
			// A failed check refreshes the captcha and clears the code, just like a server error
			// does.
			if (this.verifyRegister()) { // 校验注册信息
				this.Register();
			} else {
				mWebView.loadUrl(mAuthUrl);
				mVerifyCodeEt.setText("");
			}
			break;

		default:
			break;
		}

	}

	/**
	 * 注册用户
	 */
	private void Register() {
		// "fast" is the registration-method flag; the other five values come from the constant
		// platform, the ANDROID_ID and the fields verifyRegister just filled.
		RegisterInfo registerInfo = new RegisterInfo("fast", // 注册方式
				QuickRegisterFragment.PLATFORM, // 平台
				mClientToken, // 用户唯一标识
				mCountStr, // 用户名
				mPassWordStr, // 密码
				mVerifyCodeStr); // 验证码

		Context context = this.getActivity();

		AddDataManager am = new AddDataManager();
		// Each callback reads getActivity() once before posting and again inside the Runnable. The
		// fragment can be detached while the request or the posted Runnable is pending, and
		// getActivity() then returns null.
		am.addData(context, registerInfo, HttpRequestID.REGISTER, new DataManager.IAddDataCallBack() {
			@Override
			public void onAddDataSuccessCallBack(String obj, HttpRequestID HttpRequestID) {
				final Activity activity = QuickRegisterFragment.this.getActivity();
				if (activity == null) return;
				activity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						if (QuickRegisterFragment.this.getActivity() == null) return;
						ToastUtil.shortToast(QuickRegisterFragment.this.getActivity(), "恭喜您 注册成功");
						// 注册成功后，跳转到登录页面中
						Bundle bundle = new Bundle();
						// The login screen receives the new name and password plus the
						// "QuickRegister" flag under the keys "name", "pwd" and "flag".
						bundle.putString("name", mCountStr);
						bundle.putString("pwd", mPassWordStr);
						bundle.putString("flag", "QuickRegister");
						Intent intent = new Intent(QuickRegisterFragment.this.getActivity(), LoginActivity.class);
						intent.putExtras(bundle);
						startActivity(intent);
						((FragmentManagerActivity) QuickRegisterFragment.this.getActivity()).finish();
						// 添加动画
						QuickRegisterFragment.this.getActivity().overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
					}
				});
			}

			@Override
			public void onAddDataErrorCallBack(final Object Code, HttpRequestID HttpRequestID) {
				final Activity activity = QuickRegisterFragment.this.getActivity();
				if (activity == null) return;
				activity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						if (QuickRegisterFragment.this.getActivity() == null) return;
						// 请求网络失败code
						if("999".equals(String.valueOf(Code))) {
							ToastUtil.shortToast(QuickRegisterFragment.this.getActivity(), "注册失败，请检查网络");
						}else {
							ToastUtil.shortToast(QuickRegisterFragment.this.getActivity(), String.valueOf(Code));
						}
						// The server refused this attempt, so a new captcha is loaded and the old
						// code cleared.
						mWebView.loadUrl(mAuthUrl);
						mVerifyCodeEt.setText("");
					}
				});
			}
		});
	}
	/**
	 * 验证输入栏信息
	 * 
	 * @return 判断返回值
	 */
	private boolean verifyRegister() {
		// Checks run in order and stop at the first failure, which shows exactly one toast;
		// isValid becomes true only in the innermost branch, after every field passes. As a side
		// effect the trimmed values are stored in the fields Register reads.
		boolean isValid = false;
		// 获取输入信息
		this.mCountStr = this.mCountEt.getText().toString().trim();
		this.mPassWordStr = this.mPassWordEt.getText().toString().trim();
		this.mConfirmPassWordStr = this.mConfirmPassWordEt.getText().toString().trim();
		this.mVerifyCodeStr = this.mVerifyCodeEt.getText().toString().trim();

		// 判断用户名
		if (TextUtils.isEmpty(this.mCountStr)) {
			ToastUtil.shortToast(this.getActivity(), this.getResources().getString(R.string.entry_name));
		} else 
		{
			this.mCountStr = Tool.replaceBackSpace(this.mCountStr);
			// Length is checked after replaceBackSpace but before inner spaces are removed, so
			// "abcdefgh ijklmnop" (17 chars) is rejected even though it is 16 without the space.
			if (this.mCountStr.length() > 16) {
				ToastUtil.shortToast(this.getActivity(), this.getResources().getString(R.string.invalid_digit_count));
			} else 
			{
				if (this.mCountStr.contains(" ")) {
					// Inner spaces are then stripped, e.g. "ab cd" is submitted as "abcd".
					this.mCountStr = this.mCountStr.replace(" ", "");
				}

				// 判断密码是否为空
				if (TextUtils.isEmpty(this.mPassWordStr)) {
					ToastUtil.shortToast(this.getActivity(), this.getResources().getString(R.string.entry_pw));
				} else if (6 > this.mPassWordStr.length() || this.mPassWordStr.length() > 16) {
					ToastUtil.shortToast(this.getActivity(), this.getResources().getString(R.string.invalid_digit_pw));
				} else {
					
					if(this.mPassWordStr.contains(" ")) {
						ToastUtil.shortToast(this.getActivity(), "密码中不能含有空格");
					}else {
						
						// 判断密码是否含有中文
						String cnRegEx = "^.*?[\u4e00-\u9fa5]+.*?$";
						Pattern p = Pattern.compile(cnRegEx);
						Matcher m = p.matcher(this.mPassWordStr);
						if (m.matches()) {
							ToastUtil.shortToast(this.getActivity(), this.getResources().getString(R.string.invalid_format_pw));
							return isValid;
						}

						// 判断确认密码
						if (TextUtils.isEmpty(this.mConfirmPassWordStr)) {
							ToastUtil.shortToast(this.getActivity(), this.getResources().getString(R.string.confirm_pw));
						}
						// 判断密码与确认密码是否一致
						else if (!this.mPassWordStr.equals(this.mConfirmPassWordStr)) {
							// Both values were trimmed, so differences only in leading or trailing
							// spaces still count as a match.
							ToastUtil.shortToast(this.getActivity(), this.getResources().getString(R.string.pwd_confirm_not_same));
						} else if(TextUtils.isEmpty(mVerifyCodeStr)) {
							ToastUtil.shortToast(this.getActivity(), "请填写验证码");
						} else {
							// Only reached when name, password, confirmation and code have all
							// passed.
							isValid = true;
						}
					}
				}
			}
		}
		return isValid;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			// Home only hides the keyboard here; returning super's result leaves the navigation
			// itself to the parent handling.
			Tool.hideSoftInput(this.getActivity(), this.mRegisterBtn);
			break;
		default:
			break;
		}

		return super.onOptionsItemSelected(item);
	}
	
	/**
	 * 注册信息类
	 */
	public class RegisterInfo {
		private String flag;
		private String platform;
		private String clienttoken;
		private String username;
		private String password;
		private String regrandomcode;

		public RegisterInfo(String flag, String platform, String clienttoken, String username, String password,
				String regrandomcode) {
			this.flag = flag;
			this.platform = platform;
			this.clienttoken = clienttoken;
			this.username = username;
			this.password = password;
			this.regrandomcode = regrandomcode;
		}

		public String getFlag() {
			return flag;
		}

		public void setFlag(String flag) {
			this.flag = flag;
		}

		public String getPlatform() {
			return platform;
		}

		public void setPlatform(String platform) {
			this.platform = platform;
		}

		public String getClienttoken() {
			return clienttoken;
		}

		public void setClienttoken(String clienttoken) {
			this.clienttoken = clienttoken;
		}


		public String getUsername() {
			return username;
		}

		public void setUsername(String username) {
			this.username = username;
		}

		public String getPassword() {
			return password;
		}

		public void setPassword(String password) {
			this.password = password;
		}

		public String getRegrandomcode() {
			return regrandomcode;
		}

		public void setRegrandomcode(String regrandomcode) {
			this.regrandomcode = regrandomcode;
		}
	}

}
