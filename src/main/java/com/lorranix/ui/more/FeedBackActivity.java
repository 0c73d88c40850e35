/*
 * Collects a feedback message and an optional email, and checks them when the submit item in the
 * action bar is pressed. It then posts them, with details of the logged-in user, through
 * SearchDataManager. The data callback closes the progress dialog on the UI thread, shows the
 * server's message, and finishes the screen when success is 1. HttpResponse instead parses a
 * success flag and passes it to the handler. The back key and the home item both finish with a
 * right-slide transition.
 */
package com.lorranix.ui.more;

import android.annotation.SuppressLint;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.lorranix.BaseActivity;
import com.lorranix.Constant;
import com.lorranix.EternalApp;
import com.lorranix.R;
import com.lorranix.data.DataManager;
import com.lorranix.data.SearchDataManager;
import com.lorranix.db.dao.service.UserDaoService;
import com.lorranix.network.HttpRequestID;
import com.lorranix.util.ToastUtil;
import com.lorranix.util.Tool;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("HandlerLeak")
public class FeedBackActivity extends BaseActivity {

	private EditText editText;
	private EditText et_your_email;
	/**
	 * Holds the trimmed email text, which may be empty. It is set during submit validation and
	 * then read by requestNet as linkemail, so it must be set before requestNet runs.
	 */
	private String email;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.feed_back);
		initView();
		initEvent();
	}
	private void initView() {
		editText =(EditText) findViewById(R.id.feedback_message);
		et_your_email = (EditText) findViewById(R.id.et_your_email);
		Tool.autoShowSoftInput(FeedBackActivity.this, editText);
		actionBar.setTitle(R.string.feedback);
	}

	private void initEvent(){
		
	}
	
	@Override
	public void onClick(View v) {	
	}
	/**
	 * Created during construction on the main thread, so the toast and finish in handleMessage run
	 * on the UI thread. Only what == 1 is handled.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			
				switch(msg.what) {
				case 1: 
					ToastUtil.shortToast(context, "提交成功");
					finish();
					overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
					break;
				}
			}  
	};
	@Override
	public void HttpResponse(String jsonString, HttpRequestID requestID) {
		try {
			
			// Only success == 1 posts message 1. Any other value is ignored, and a missing key or
			// bad JSON is only logged.
			JSONObject jsonObject = new JSONObject(jsonString);
			int code = jsonObject.getInt("success");
			if (code == 1) {
				handler.sendEmptyMessage(1);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	@Override
	public void HttpResponseError(int errorType, HttpRequestID requestID) {
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// The item is added under Constant.ACTIONBAR_ITEM_ID_1, which is the id that
		// onOptionsItemSelected switches on to submit.
		MenuItem finish = menu.add(0, Constant.ACTIONBAR_ITEM_ID_1, 0,
				R.string.submit);
		finish.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);	
		return super.onCreateOptionsMenu(menu);
	
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Starts as true so that each early return below consumes the press.
		boolean status = true;
		switch (item.getItemId()) {
		case Constant.ACTIONBAR_ITEM_ID_1:
			// The keyboard is hidden before any check, so it closes even when validation then
			// stops the submit.
			Tool.hideSoftInput(this, editText);
			// When Tool.avoidFastClick(600) returns true, the press is consumed and nothing is
			// sent.
			if (Tool.avoidFastClick(600)) {
				return status;
			}
			// The checks run in order: empty message, no network, more than 500 by
			// Tool.getBytesSize, then email format. The first failure shows a toast and stops the
			// submit.
			String feedBackMessage = editText.getText().toString().trim();
			if (TextUtils.isEmpty(feedBackMessage)) {
				ToastUtil.shortToast(this, "请您填写意见");
				return status;
			}
			if (!Tool.isHaveInternet(this)) {
				ToastUtil.shortToast(this, "网络不给力");
				return status;
			}
			if (Tool.getBytesSize(feedBackMessage) > 500) {
				ToastUtil.shortToast(this, "意见文字不能多于500个字符");
				return status;
			}
			
			email = et_your_email.getText().toString().trim();
			// Email is optional and is only format-checked when non-empty. This failure returns
			// false, not status.
			if (!TextUtils.isEmpty(email)) {
				if (!Tool.checkEmail(email)) {
					ToastUtil.shortToast(context, getResources().getString(R.string.error_email_format));
					return false;
				}
			}
			// After requestNet the case falls through to super.onOptionsItemSelected, whose result
			// becomes the return value.
			requestNet();
			break;

		case android.R.id.home:
			Tool.hideSoftInput(this, getCurrentFocus());
			finish();
			
			overridePendingTransition(R.anim.push_right_in,
					R.anim.push_right_out);
			break;

		default:
			break;

		}
		
		status = super.onOptionsItemSelected(item);
		return status;
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean status = false;
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			finish();
			overridePendingTransition(R.anim.push_right_in,
					R.anim.push_right_out);
			status = true;
		}
		return status;
	}
	
	private void requestNet() {
		// The progress dialog opened here is closed in both the error and success callbacks.
		Tool.ShowSmallProgressDialog(FeedBackActivity.this, getResources().getString(R.string.data_processing), true);
			DataManager util = new SearchDataManager();
			Bundle parameters = new Bundle();
			parameters.putString("platform", "android");
			// Each field comes from a fresh UserDaoService.getLoginUser call, so a logged-in user
			// must exist for the token, auth, name, mobile and address.
			parameters.putString("clienttoken", UserDaoService.getLoginUser(EternalApp.getInstance()).getClientToken());
			parameters.putString("serverauth", UserDaoService.getLoginUser(EternalApp.getInstance()).getServerAuth());
			parameters.putString("title", "android意见反馈");
			parameters.putString("content", editText.getText().toString());
			// The value has the form SDK,RELEASE;MODEL, for example "19,4.4.2;" followed by
			// Build.MODEL.
			parameters.putString("osversion", getSDKversion() + ";" + getMobileVersion());
			parameters.putString("appversion", Tool.getVersionName());
			parameters.putString("nickname", UserDaoService.getLoginUser(EternalApp.getInstance()).getUserName());
			parameters.putString("linktel", UserDaoService.getLoginUser(EternalApp.getInstance()).getMobile());
			parameters.putString("linkemail", email);
			parameters.putString("linkaddress", UserDaoService.getLoginUser(EternalApp.getInstance()).getAddressDetail());
			parameters.putString("extra", "暂无其他信息");
			parameters.putString("notice", "notice");
			
			util.getData(FeedBackActivity.this, parameters, HttpRequestID.FEED_BACK, new DataManager.IDataCallBack() {

				@Override
				public void onServerDataErrorCallBack(int errorCode, HttpRequestID requestID) {
					// The dialog and toast are wrapped in runOnUiThread so they run on the UI
					// thread wherever the callback is delivered.
					runOnUiThread(new Runnable() {

						@Override
						public void run() {
							Tool.closeSMallProgressDialog();
							ToastUtil.shortToast(FeedBackActivity.this, getResources().getString(R.string.network_error));
						}
					});
				}

				@Override
				public void onServerDataCallBack(Object obj,
						HttpRequestID requestID) {
					// The dialog is closed and the server's message shown whatever success value
					// came back. The screen finishes only when success is 1.
					Bundle bundle = (Bundle) obj;
					final String message = bundle.getString("message");
					final int success = bundle.getInt("success");
						runOnUiThread(new Runnable() {

							@Override
							public void run() {
								Tool.closeSMallProgressDialog();
								ToastUtil.shortToast(FeedBackActivity.this, message);
								if (success == 1) {
									finish();
								}
								}
							});
				}
				
				@Override
				public void onDBDataCallBack(Object obj) {
				}
			});
		}
	
	/**
	 * Joins the Build.VERSION.SDK string and the release name with a comma.
	 */
	public static String getSDKversion() {
		return Build.VERSION.SDK + "," + Build.VERSION.RELEASE;
	}
	
	@SuppressLint("HandlerLeak")
	public static String getMobileVersion() {
		return Build.MODEL;	
	}
	
}
