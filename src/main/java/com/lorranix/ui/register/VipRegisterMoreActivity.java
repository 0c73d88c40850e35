/*
 * Runs the second step of VIP registration. It collects email, phone, an image check code, a
 * province/city/district picked on a wheel, a detail address, an invitation and an introduction,
 * and submits them together with the real name, username and password carried in from the previous
 * screen. onCreate reads the incoming "bundle" extra, builds the views, wires the handlers,
 * restores earlier input, sets up the area wheel and loads the check-code image into a WebView.
 * Submitting calls checkInfos first, because it fills the string fields that the request and the
 * success bundle read. On success the user is stored as logged in and order confirmation opens;
 * back or home navigation calls save to keep typed input app-wide.
 */
package com.lorranix.ui.register;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.actionbarsherlock.view.MenuItem;
import com.lorranix.Addresses;
import com.lorranix.BaseActivity;
import com.lorranix.EternalApp;
import com.lorranix.R;
import com.lorranix.User;
import com.lorranix.data.DataManager;
import com.lorranix.data.SearchDataManager;
import com.lorranix.db.area.NewAreaService;
import com.lorranix.db.bean.ProInfoBean;
import com.lorranix.db.bean.UserBean;
import com.lorranix.db.dao.service.UserDaoService;
import com.lorranix.network.HttpRequestID;
import com.lorranix.ui.account.AccountConfirmOrderActivity;
import com.lorranix.ui.account.DisplayProtocolActivity;
import com.lorranix.util.AppLog;
import com.lorranix.util.SharePreferenceUtil;
import com.lorranix.util.ToastUtil;
import com.lorranix.util.Tool;

public class VipRegisterMoreActivity extends BaseActivity {
	/**
	 * Default ids handed to the area wheel before the user picks anything. onSelectId overwrites
	 * them, and they are sent as provinceid, cityid and districtid on submit.
	 */
	private int provinceid = 1, cityid = 2, districtid = 3;
	private EditText et_email, et_phone, et_check_code, et_introduction, et_detail_adress;
	private TextView tv_change, tv_adress;
	private Context mContext;
	private RelativeLayout rl_protocl, rl_adress;
	private WebView mWebView;
	private Bundle registerBundle;
	/**
	 * Filled by initData, save, checkInfos or the area callbacks, and read by onClick and the
	 * server callbacks. postAdress is deliveryAdress followed directly by detail_adress.
	 */
	private String email, phone, adress, postAdress, verify_code, provinceStr, invitation,
			cityStr, deliveryAdress, districtStr, detail_adress, intro;
	private Button bt_goto_order;
	private NewAreaService areaService;
	private EditText et_invited;
	private LinearLayout rl_area_wheel;
	private String realName;
	private String userName;
	private String passWord;
	private static final String PLATFORM = "android";
	private static final String CHECKSTR = "&checkstr=";
	/**
	 * Built once in initWebView and reused for the refresh link, the error-page retry and the
	 * reload after a rejected registration.
	 */
	private String AUTH_CODE_PATH_BASE;
	private String mAuthUrl, mClientToken;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.vip_register_more);
		mContext = this;
		// Without extras registerBundle stays null. Nothing is restored then, and save creates a fresh
		// bundle.
		if ((((getIntent()).getExtras()) != null)) {
			registerBundle = getIntent().getExtras().getBundle("bundle");
			realName = registerBundle.getString("realname");
			userName = registerBundle.getString("username");
			passWord = registerBundle.getString("pwd");
		}
		// initViews must run first because the other three dereference the views it looks up.
		// initData needs rl_area_wheel and initWebView needs mWebView.
		initViews();
		initEvents();
		initData();
		initWebView();
	}

	/**
	 * 数据恢复
	 */
	private void initData() {
		if (registerBundle != null) {
			// Only non-empty values are restored, so a field with nothing saved keeps its layout
			// text and its string field stays null. These keys match what save writes; submit
			// stores the phone under "mobile", which is not read back here.
			if (!TextUtils.isEmpty(registerBundle.getString("email"))) {
				email = registerBundle.getString("email");
				et_email.setText(email);
			}
			if (!TextUtils.isEmpty(registerBundle.getString("phone"))) {
				phone = registerBundle.getString("phone");
				et_phone.setText(phone);
			}
			if (!TextUtils.isEmpty(registerBundle.getString("detail_adress"))) {
				detail_adress = registerBundle.getString("detail_adress");
				et_detail_adress.setText(detail_adress);
			}
			if (!TextUtils.isEmpty(registerBundle.getString("invitation"))) {
				invitation = registerBundle.getString("invitation");
				et_invited.setText(invitation);
			}
			if (!TextUtils.isEmpty(registerBundle.getString("intro"))) {
				intro = registerBundle.getString("intro");
				et_introduction.setText(intro);
			}
		}
		// NewAreaService drives the wheel inside rl_area_wheel and reports each selection twice,
		// as names and as ids. The names are joined without separators for deliveryAdress but with
		// spaces on screen, e.g. A, B, C gives "ABC" and "A B C".
		areaService = new NewAreaService(mContext, rl_area_wheel);
		areaService.setOnSelectArea(new NewAreaService.OnSelectArea() {

			@Override
			public void onSelectName(String province, String city, String counties) {
				provinceStr = province;
				cityStr = city;
				districtStr = counties;
				deliveryAdress = province + city + counties;
				tv_adress.setText(province + " " + city + " " + counties);
				AppLog.i("TT", "--provinceStr--" + provinceStr + "--cityStr --" + cityStr
						+ "-- districtStr--" + districtStr);
			}

			@Override
			public void onSelectId(int provinceId, int cityId, int countiesId) {
				provinceid = provinceId;
				cityid = cityId;
				districtid = countiesId;
			}
		});
		// Ids are never restored from the bundle, so at this point the wheel always starts from
		// the defaults 1, 2, 3.
		areaService.setData(provinceid, cityid, districtid);
	}

	private void initEvents() {
		onclick(tv_change, mWebView, rl_protocl, bt_goto_order, rl_adress);
		/**
		 * 设置各EditText的触摸事件：触摸时收起地址选择器
		 */
		et_email.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (rl_area_wheel.getVisibility() == View.VISIBLE) {
					rl_area_wheel.setVisibility(View.GONE);
				}
				return false;
			}
		});
		et_phone.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (rl_area_wheel.getVisibility() == View.VISIBLE) {
					rl_area_wheel.setVisibility(View.GONE);
				}
				return false;
			}
		});
		et_check_code.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (rl_area_wheel.getVisibility() == View.VISIBLE) {
					rl_area_wheel.setVisibility(View.GONE);
				}
				return false;
			}
		});
		et_detail_adress.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (rl_area_wheel.getVisibility() == View.VISIBLE) {
					rl_area_wheel.setVisibility(View.GONE);
				}
				return false;
			}
		});
		et_invited.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (rl_area_wheel.getVisibility() == View.VISIBLE) {
					rl_area_wheel.setVisibility(View.GONE);
				}
				return false;
			}
		});
		et_introduction.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (rl_area_wheel.getVisibility() == View.VISIBLE) {
					rl_area_wheel.setVisibility(View.GONE);
				}
				return false;
			}
		});
	}

	private void initViews() {
		et_email = (EditText) findViewById(R.id.et_email);
		et_phone = (EditText) findViewById(R.id.et_phone);
		et_check_code = (EditText) findViewById(R.id.et_check_code);
		rl_adress = (RelativeLayout) findViewById(R.id.rl_adress);
		rl_adress.setOnClickListener(this);
		tv_change = (TextView) findViewById(R.id.tv_change);
		tv_adress = (TextView) findViewById(R.id.tv_adress);
		et_detail_adress = (EditText) findViewById(R.id.et_detail_adress);
		et_invited = (EditText) findViewById(R.id.et_invited);
		et_introduction = (EditText) findViewById(R.id.et_introduction);
		bt_goto_order = (Button) findViewById(R.id.bt_goto_order);
		rl_area_wheel = (LinearLayout) findViewById(R.id.rl_area_wheel);
		rl_protocl = (RelativeLayout) findViewById(R.id.rl_protocl);
		mWebView = (WebView) findViewById(R.id.register_webview);
	}

	@SuppressLint("SetJavaScriptEnabled")
	private void initWebView() {
		// 获取验证码的地址
		AUTH_CODE_PATH_BASE = "http://test.example:" + Addresses.LOGIN_PORT_NUMBER
				+ "/api/user/codeImage?platform=android&clienttoken=";
		// 获取android的手机id
		mClientToken = Settings.Secure.getString(
				mContext.getContentResolver(), Settings.Secure.ANDROID_ID);
		// The URL is the base, the device ANDROID_ID as client token, "&checkstr=" and
		// Tool.getCheckStr(token, "android"). The same token identifies this device's image when
		// the typed code is later sent as regrandomcode.
		mAuthUrl = AUTH_CODE_PATH_BASE + mClientToken + CHECKSTR
				+ Tool.getCheckStr(mClientToken, PLATFORM);
		// JavaScript is needed so the error page can call the "webviewclick" bridge registered
		// below.
		mWebView.getSettings().setJavaScriptEnabled(true);
		mWebView.loadUrl(mAuthUrl);
		mWebView.setWebViewClient(new WebViewClient() {
			@Override
			public void onReceivedError(WebView view, int errorCode, String description,
					String failingUrl) {
				super.onReceivedError(view, errorCode, description, failingUrl);
				AppLog.d("JML", "onReceivedError");
				// Any load failure replaces the content with the bundled error page.
				mWebView.loadUrl("file:///android_asset/error.html");
			}

			@Override
			public void onLoadResource(WebView view, String url) {
				super.onLoadResource(view, url);
				AppLog.d("JML", "onLoadResource");
				// onLoadResource fires for every resource. When offline it switches to the error
				// page, and the asset prefix check keeps the error page's own resources from
				// reloading it over and over.
				if (!Tool.isHaveInternet(mContext) && !url.startsWith("file:///android_asset/")) {
					mWebView.loadUrl("file:///android_asset/error.html");
				}
			}
		});
		// Exposed to page script as "webviewclick". The error page can call clickOnAndroid to
		// retry, and it reloads only when online. Below API 17 page script can reach any public
		// method through the bridge, so it is only added where @JavascriptInterface limits it.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
			mWebView.addJavascriptInterface(new Object() {
				@JavascriptInterface
				public void clickOnAndroid() {
					// Bridge methods are called off the UI thread, so loadUrl is posted to the
					// WebView's own thread.
					mWebView.post(new Runnable() {
						public void run() {
							if (Tool.isHaveInternet(mContext)) {
								mWebView.loadUrl(mAuthUrl);
							}
						}
					});
				}
			}, "webviewclick");
		}
		AppLog.d(
				"JML",
				"auth code url = "
						+ AUTH_CODE_PATH_BASE
						+ mClientToken
						+ CHECKSTR
						+ Tool.getCheckStr(mClientToken, PLATFORM));
	}

	/**
	 * 信息检查
	 */

	public boolean checkInfos() {
		// Checks email, phone, check code, area and detail address in that order, and stops at the
		// first failure with a toast. Each field string is assigned as its check is reached, and
		// invitation and intro are read only when everything passes. The check code must be
		// exactly 4 characters: "12a4" passes, "123" fails.
		boolean result = true;
		email = et_email.getText().toString().trim();
		if (TextUtils.isEmpty(email)) {
			ToastUtil.shortToast(mContext, getResources().getString(R.string.email_notice));
			result = false;
		} else if (!Tool.checkEmail(email)) {
			ToastUtil.shortToast(context, getResources().getString(R.string.error_email_format));
			result = false;

		} else {
			phone = et_phone.getText().toString().trim();
			if (TextUtils.isEmpty(phone)) {
				ToastUtil.shortToast(mContext, getResources().getString(R.string.conection_phone));
				result = false;
			} else if (!Tool.matchPhone(phone)) {
				ToastUtil.shortToast(this, getResources().getString(R.string.bad_format_phone));
				result = Tool.matchPhone(phone);
			} else {
				verify_code = et_check_code.getText().toString().trim();
				if (TextUtils.isEmpty(verify_code)) {
					ToastUtil.shortToast(this,
							getResources().getString(R.string.entry_verify_code));
					result = false;

				} else if (verify_code.length() != 4) {
					ToastUtil.shortToast(this, getResources().getString(R.string.count_enough));
					result = false;
				} else {
					// Tests the text shown in tv_adress, which onSelectName sets, rather than the
					// stored names or ids.
					adress = tv_adress.getText().toString().trim();
					if (TextUtils.isEmpty(adress)) {
						ToastUtil.shortToast(this,
								getResources().getString(R.string.select_post_adress));
						result = false;
					} else {
						detail_adress = et_detail_adress.getText().toString().trim();
						if (TextUtils.isEmpty(detail_adress)) {
							ToastUtil.shortToast(this,
									getResources().getString(R.string.detail_adress_cannot_empty));
							result = false;
						} else {
							// Example: deliveryAdress "ABC" and detail "Room 5" give postAdress
							// "ABCRoom 5", which is passed on as deliveryAdress to order
							// confirmation.
							postAdress = deliveryAdress + detail_adress;
							invitation = et_invited.getText().toString().trim();
							intro = et_introduction.getText().toString().trim();
						}
					}
				}
			}
		}
		return result;
	}

	@Override
	public void onClick(View v) {
		/* 判断是不是点击过快（在600毫秒内点击2次以上） */
		if (Tool.avoidFastClick(600)) {
			return;
		}
		/**
		 * 点击跳转到会员协议界面
		 */
		if (v.getId() == R.id.rl_protocl) {
			Tool.hideSoftInput(mContext, rl_protocl.getWindowToken());
			Intent intent = new Intent(mContext, DisplayProtocolActivity.class);
			intent.putExtra("flag", "FORMAL_USER");
			startActivity(intent);
		}
		/**
		 * 刷新webview图片
		 */
		if (v.getId() == R.id.tv_change) {
			// Loads a new check-code image and clears the old code, which no longer matches it.
			mWebView.loadUrl(mAuthUrl);
			et_check_code.setText("");
		}
		/**
		 * 选择地址，弹出地址选择器
		 */
		if (v.getId() == R.id.rl_adress) {
			Tool.hideSoftInput(mContext, rl_adress);
			// Toggles the wheel. When showing it, setData is called with the current ids so the
			// wheel opens on the last selection.
			if (rl_area_wheel.getVisibility() == View.VISIBLE) {
				rl_area_wheel.setVisibility(View.GONE);
			} else {
				rl_area_wheel.setVisibility(View.VISIBLE);
				areaService.setData(provinceid, cityid, districtid);
			}
		}
		/**
		 * 会员注册数据请求
		 */
		if (v.getId() == R.id.bt_goto_order) {
			Tool.hideSoftInput(mContext, bt_goto_order);
			// Connectivity is checked before validation, so no request and no progress dialog
			// happen while offline.
			if (!Tool.isHaveInternet(mContext)) {
				ToastUtil.shortToast(mContext, "网络不给力");
			} else {
				if (checkInfos()) {
					Tool.ShowSmallProgressDialog(mContext,
							getResources().getString(R.string.progress_dialog), true);
					// Reuses the incoming bundle, so the request also carries realname, username
					// and pwd from the previous screen along with any keys restored or saved
					// earlier. The country is a fixed string resource with countryid 86.
					if (registerBundle == null) {
						registerBundle = new Bundle();
					}
					registerBundle.putString("flag", "");
					registerBundle.putString("email", email);
					registerBundle.putString("mobile", phone);
					registerBundle.putString("mobilecode", "");
					registerBundle.putString("regrandomcode", verify_code);
					registerBundle.putString("country", getResources().getString(R.string.country_china));
					registerBundle.putString("province", provinceStr);
					registerBundle.putString("city", cityStr);
					registerBundle.putString("district", districtStr);
					registerBundle.putInt("countryid", 86);
					registerBundle.putInt("provinceid", provinceid);
					registerBundle.putInt("cityid", cityid);
					registerBundle.putInt("districtid", districtid);
					registerBundle.putString("addressdetail", detail_adress);
					registerBundle.putString("invitation", invitation);
					registerBundle.putString("intro", intro);
					DataManager manager = new SearchDataManager();
					// The callbacks post all UI work through runOnUiThread, and every UI branch
					// closes the progress dialog opened above.
					manager.getData(mContext, registerBundle, HttpRequestID.VIP_REGISTRATION,
							new DataManager.IDataCallBack() {

								@Override
								public void onServerDataCallBack(Object obj, HttpRequestID request) {
									final UserBean userBean = (UserBean) obj;
									final String message = userBean.getMessage();
									// Success 1 records the user in memory, in the database and in
									// the "uid" preference. Success 0 loads a fresh check-code
									// image and shows the server message.
									if (userBean.getSuccess() == 1) {
										User.setLoginUser(userBean);
										User.loginUser = userBean;
										UserDaoService.AddOrUpdata(context, userBean);
										SharePreferenceUtil util = new SharePreferenceUtil(mContext, "uid");
										util.setUid(userBean.getUserId());
										// Goods, amount and all prices are zero here. queryPrice
										// builds the same keys using values returned by the
										// server.
										final Bundle bundle = new Bundle();
										bundle.putString("flag", "APPLY_MEMBER_PAY");
										bundle.putString("detail_adress", detail_adress);
										bundle.putString("addresseeName", realName);
										bundle.putString("deliveryAdress", postAdress);
										bundle.putString("goodsName", "");
										bundle.putInt("goodsAmount", 0);
										bundle.putFloat("price", 0);
										bundle.putFloat("postPrice", 0);
										bundle.putFloat("discount", 0);
										bundle.putString("phone", phone);
										bundle.putString("userName", userName);
										bundle.putString("passWord", passWord);
										// Clears the app-wide bundle kept by save, so a later
										// visit does not refill the registered details.
										if (EternalApp.getInstance().getBundle() != null) {
											EternalApp.getInstance().getBundle().clear();
										}
										runOnUiThread(new Runnable() {

											@Override
											public void run() {
												Tool.closeSMallProgressDialog();
												// Finishes this screen and, if present,
												// FragmentManagerActivity before opening order
												// confirmation, so back does not lead into the
												// registration flow again.
												finish();
												if (FragmentManagerActivity.instance != null) {
													FragmentManagerActivity.instance.finish();
												}
												VipRegisterMoreActivity.startActivity(mContext,
														AccountConfirmOrderActivity.class, bundle);
											}
										});

									} else if (userBean.getSuccess() == 0) {
										runOnUiThread(new Runnable() {

											@Override
											public void run() {
												Tool.closeSMallProgressDialog();
												mWebView.loadUrl(mAuthUrl);
												ToastUtil.shortToast(mContext, message);
											}
										});
									}
								}

								@Override
								public void onServerDataErrorCallBack(int error, HttpRequestID request) {
									runOnUiThread(new Runnable() {

										@Override
										public void run() {
											Tool.closeSMallProgressDialog();
											ToastUtil.shortToast(mContext,
													getResources().getString(R.string.network_error));
										}
									});
								}

								@Override
								public void onDBDataCallBack(Object data) {

								}

							});

				}
			}
		}

	}

	/**
	 * Left empty; requests from this screen get their results through DataManager callbacks
	 * instead.
	 */
	@Override
	public void HttpResponse(String jsonString, HttpRequestID requestID) {

	}

	@Override
	public void HttpResponseError(int error, HttpRequestID requestID) {

	}

	/**
	 * get price, goods name, postprice, discount according to real time status
	 */
	public void queryPrice() {
		// Requests the member goods ("special"/"member") and, when success is 1, opens order
		// confirmation with the returned name, amount, price, post price and discount. It reads
		// detail_adress, postAdress and phone, so it depends on checkInfos having already filled
		// them.
		Bundle bundle = new Bundle();
		bundle.putString("flag", "special");
		bundle.putString("gtype", "member");

		DataManager manager = new SearchDataManager();
		manager.getData(mContext, bundle, HttpRequestID.QUERY_GOODS, new DataManager.IDataCallBack() {

			@Override
			public void onServerDataErrorCallBack(int error, HttpRequestID requestID) {
				runOnUiThread(new Runnable() {

					@Override
					public void run() {
						ToastUtil.shortToast(mContext,
								getResources().getString(R.string.network_error));
					}
				});

			}

			@Override
			public void onServerDataCallBack(Object obj, HttpRequestID requestID) {
				final ProInfoBean data = (ProInfoBean) obj;
				final String message = data.getMessage();
				int success = data.getSuccess();
				// Success 1 opens confirmation, finishes this screen and clears the app-wide
				// bundle. Success 0 shows the server message.
				if (success == 1) {
					Bundle bundle = new Bundle();
					bundle.putString("flag", "APPLY_MEMBER_PAY");
					bundle.putString("detail_adress", detail_adress);
					bundle.putString("addresseeName", realName);
					bundle.putString("deliveryAdress", postAdress);
					bundle.putString("goodsName", data.getName());
					bundle.putInt("goodsAmount", data.getAmount());
					bundle.putFloat("price", data.getPrice());
					bundle.putFloat("postPrice", data.getPostprice());
					bundle.putFloat("discount", data.getDiscount());
					bundle.putString("phone", phone);
					bundle.putString("userName", userName);
					bundle.putString("passWord", passWord);
					VipRegisterMoreActivity.startActivity(mContext,
							AccountConfirmOrderActivity.class, bundle);
					finish();
					if (EternalApp.getInstance().getBundle() != null) {
						EternalApp.getInstance().getBundle().clear();
					}
				} else if (success == 0) {
					runOnUiThread(new Runnable() {

						@Override
						public void run() {

							ToastUtil.shortToast(mContext, message);
						}
					});
				}
			}

			@Override
			public void onDBDataCallBack(Object data) {

			}

		});

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onBackPressed() {
		// save runs after the default back handling, reading the EditTexts, which still hold their
		// text.
		super.onBackPressed();
		save();
	}

	/**
	 * Snapshots email, phone, detail address, invitation and intro into registerBundle and stores it app-wide
	 * for initData to restore. The selected area and the check code are not saved.
	 */
	public void save() {
		// Needed when the screen was opened without extras. Otherwise the incoming bundle is
		// updated, so its realname, username and pwd are kept alongside the saved input.
		if (registerBundle == null) {
			registerBundle = new Bundle();
		}
		email = et_email.getText().toString().trim();
		registerBundle.putString("email", email);
		phone = et_phone.getText().toString().trim();
		registerBundle.putString("phone", phone);
		detail_adress = et_detail_adress.getText().toString().trim();
		registerBundle.putString("detail_adress", detail_adress);
		invitation = et_invited.getText().toString().trim();
		registerBundle.putString("invitation", invitation);
		intro = et_introduction.getText().toString().trim();
		registerBundle.putString("intro", intro);
		EternalApp.getInstance().setBundle(registerBundle);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			// The up/home button gets the same treatment as back: the keyboard is hidden and the
			// input saved before default handling.
			Tool.hideSoftInput(mContext, this.getCurrentFocus());
			save();
		}
		return super.onOptionsItemSelected(item);
	}

}
