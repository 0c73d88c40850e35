/*
 * Edits the account's phone number or email, switched by the "tag" extra, "PHONE" or "EMAIL". The
 * tag sets the title, fills the first field from the "phone" or "email" extra and shows the
 * verification-code row only for phones. Saving runs checkInfos, which stores the trimmed input in
 * firstStr, passWord and verifyCode. The phone path then sends these to the server in changePhone
 * and returns result 2001. The email path returns the address with result 2002 without contacting
 * the server. Tapping the code link validates the field with verifyCode() and, for phones, asks
 * the server to send a code.
 */
package com.lorranix.ui.account;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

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
import com.lorranix.util.VerifyUtil;

public class AccountTwoItemActivity extends BaseActivity {

 	/**
 	 * TAG holds the mode from the "tag" extra; firstStr, passWord and verifyCode are rewritten by
 	 * each validation and read by the request methods.
 	 */
 	private String TAG,firstStr,passWord,secondStr,verifyCode;
 	private EditText et_pwd,et_first,et_second;
 	private boolean isSendEmail =false;
 	private TextView tv_get_verify_code;
 	private Context mContext;
 	private RelativeLayout rl_verify_code;

 	@Override
 	protected void onCreate(Bundle savedInstanceState) {
 		super.onCreate(savedInstanceState);
 		setContentView(R.layout.account_two_item);
 		mContext = this;
 		
 		et_pwd = (EditText) findViewById(R.id.et_pwd);
 		rl_verify_code = (RelativeLayout) findViewById(R.id.rl_verify_code);
 		et_first = (EditText) findViewById(R.id.et_first);
 		// Without extras TAG stays null: no title or prefill is set, and checkInfos then only
 		// requires a password.
 		if (getIntent().getExtras() != null) {
			TAG = getIntent().getExtras().getString("tag");
			if ("PHONE".equals(TAG)) {
				rl_verify_code.setVisibility(View.VISIBLE);
				firstStr = getIntent().getExtras().getString("phone");
				actionBar.setTitle(R.string.title_phone_number);
				if (TextUtils.isEmpty(firstStr)) {
					et_first.setHint(getResources().getString(R.string.phone_hint));
				} else {
					et_first.setText(firstStr);
					// Moves the cursor to the end of the prefilled value.
					et_first.setSelection(firstStr.length());
				}
			}else if ("EMAIL".equals(TAG)) {
				rl_verify_code.setVisibility(View.GONE);
				firstStr = getIntent().getExtras().getString("email");
				actionBar.setTitle(R.string.title_email);
				if (TextUtils.isEmpty(firstStr)) {
					et_first.setHint(getResources().getString(R.string.email_hint));
				} else {
					et_first.setText(firstStr);
					et_first.setSelection(firstStr.length());
				}
			}
 		}
 		
 		
 		tv_get_verify_code = (TextView) findViewById(R.id.tv_get_verify_code);
 		tv_get_verify_code.setOnClickListener(this);
 		et_second =(EditText) findViewById(R.id.et_second);
 	}
 	
 	
 	/**
 	 * Checks in a fixed order, password first and then the first field. An empty password fails
 	 * before the phone or email is even read. Each failure shows one toast and returns false.
 	 */
 	public boolean checkInfos(){
 		passWord = et_pwd.getText().toString().trim();
 		if (TextUtils.isEmpty(passWord)) {
 			ToastUtil.shortToast(mContext, getResources().getString(R.string.entry_pw));
 			return false;
		}else{
			firstStr = et_first.getText().toString().trim();
			if("PHONE".equals(TAG)){
				if(TextUtils.isEmpty(firstStr)){
					ToastUtil.shortToast(mContext, getResources().getString(R.string .phone_cannot_empty));
		 			return false;
				}else if(!Tool.matchPhone(firstStr)){
					ToastUtil.shortToast(this, getResources().getString(R.string.bad_format_phone));
					return Tool.matchPhone(firstStr);
				}
				// The field named verifyCode is filled here; it shares its name with the method
				// verifyCode() and is sent as "mobilecode" by changePhone.
				verifyCode = et_second.getText().toString().trim();
				if(TextUtils.isEmpty(verifyCode)){
					ToastUtil.shortToast(mContext, getResources().getString(R.string.entry_verify_code));
		 			return false;
				}
				return true;
			}
			if ("EMAIL".equals(TAG)) {
				if (TextUtils.isEmpty(firstStr)) {
					ToastUtil.shortToast(mContext, getResources().getString(R.string.email_cannot_empty));
					return false;
				} else if (!Tool.checkEmail(firstStr)) {
					ToastUtil.shortToast(context,getResources().getString(R.string.error_email_format));
					return false;
				}
				return true;
			}
			// Reached only for a tag other than PHONE or EMAIL, where a non-empty password alone
			// passes.
			return true;
		}
 	}
 	
 	/**
 	 * Validates only the phone or email field, with the same messages as checkInfos, and stores it
 	 * in firstStr for getVerifyCode.
 	 */
 	private boolean verifyCode() {
		firstStr = et_first.getText().toString().trim();
		if ("PHONE".equals(TAG)) {
			if (TextUtils.isEmpty(firstStr)) {
				ToastUtil.shortToast(mContext, getResources().getString(R.string.phone_cannot_empty));
				return false;
			} else if (!Tool.matchPhone(firstStr)) {
				ToastUtil.shortToast(this, getResources().getString(R.string.bad_format_phone));
				return Tool.matchPhone(firstStr);
			}
		}
		if ("EMAIL".equals(TAG)) {
			if (TextUtils.isEmpty(firstStr)) {
				ToastUtil.shortToast(mContext, getResources().getString(R.string.email_cannot_empty));
				return false;
			} else if (!Tool.checkEmail(firstStr)) {
				ToastUtil.shortToast(context,getResources().getString(R.string.error_email_format));
				return false;
			}
		}
		return true;
	}

 	@Override
 	public void HttpResponse(String resultString, HttpRequestID httpRequestID) {

 	}

 	@Override
 	public void HttpResponseError(int iStatusCode, HttpRequestID httpRequestFlag) {

 	}
 	
 	@Override
 	public boolean onCreateOptionsMenu(Menu menu) {
 		// Adds the single "save" action, shown in the action bar when there is room.
 		menu.add(0, Constant.ACTIONBAR_ITEM_ID_1, 0, R.string.save).setShowAsAction(
 				MenuItem.SHOW_AS_ACTION_IF_ROOM);
 		return super.onCreateOptionsMenu(menu);
 	}

 	@Override
 	public boolean onOptionsItemSelected(MenuItem item) {
 		switch (item.getItemId()) {
 		case Constant.ACTIONBAR_ITEM_ID_1:
 			// After the outer check passes, each branch runs checkInfos again on the same input
 			// before acting.
 			if (checkInfos()) {
				if("PHONE".equals(TAG)){
					if(checkInfos()){
						changePhone(firstStr);
					}
				}
				if("EMAIL".equals(TAG)){
					if(checkInfos()){
						Intent intent = getIntent();
						// The email goes back to the caller in the "EMAIL" extra with result code
						// 2002, and no request is sent.
						intent.putExtra("EMAIL", firstStr);
						// 设置结果，并进行传送
						setResult(2002, intent);
						finish();
					}
				}
			}
 			break;
 		default:
 			break;
 		}
 		return super.onOptionsItemSelected(item);
 	}

 	@Override
 	public void onClick(View v) {
 		
		if(v.getId() == R.id.tv_get_verify_code){
			if (!Tool.isHaveInternet(mContext)) {
				ToastUtil.shortToast(mContext, getResources().getString(R.string.network_error));
			}else {
				if("EMAIL".equals(TAG)){
					// In email mode the link only validates the address and sends no request.
					verifyCode();
				}
				if("PHONE".equals(TAG)){
					// A code is requested only after the phone number passes the empty and format
					// checks.
					if(verifyCode()){
						getVerifyCode();
					}
				}
			}
		}
 	}
 	
 	
 	/** 修改绑定邮箱 */
	private void changeEmail(final String mEmail){
		DataManager dataManager = new SearchDataManager();
		Bundle b = new Bundle();
		b.putString("op", "update");
		b.putString("email",mEmail);
		b.putString("password", VerifyUtil.md5(passWord));
		dataManager.getData(mContext, b, HttpRequestID.IMPROVE_CHECK_EMAIL, new DataManager.IDataCallBack() {
			
			@Override
			public void onServerDataErrorCallBack(int iStatusCode, HttpRequestID httpRequestFlag) {
				
			}
			
			@Override
			public void onServerDataCallBack(Object object, HttpRequestID httpRequestFlag) {
				Bundle b = (Bundle)object;
				int success = b.getInt("success");
				final String message  = b.getString("message");
				runOnUiThread(new Runnable() {
					public void run() {
						ToastUtil.shortToast(mContext, message);
					}
				});
				if(success == 1){
					
					Intent intent = getIntent();
					intent.putExtra("EMAIL", firstStr);
					// 设置结果，并进行传送
					setResult(2002, intent);
					finish();
				}
			}
			
			@Override
			public void onDBDataCallBack(Object dbOperation) {
				
			}
		});
	}
	
	/** 获取验证码 */
	private void getVerifyCode() {
		// Asks the server for a code for firstStr with flag "get" and the logged-in user's tokens,
		// then toasts the server message; transport errors show nothing.
		DataManager dataManager = new SearchDataManager();
		Bundle b = new Bundle();
		b.putString("clienttoken", UserDaoService
				.getLoginUser(EternalApp.getInstance()).getClientToken());
		b.putString("serverauth", UserDaoService
				.getLoginUser(EternalApp.getInstance()).getServerAuth());
		b.putString("flag", "get");
		b.putString("mobile", firstStr);
		dataManager.getData(mContext, b, HttpRequestID.VERIFY_PHONE,
				new DataManager.IDataCallBack() {

					@Override
					public void onServerDataErrorCallBack(int iStatusCode,
							HttpRequestID httpRequestFlag) {

					}

					@Override
					public void onServerDataCallBack(Object object,
							HttpRequestID httpRequestFlag) {
						Bundle b = (Bundle) object;
						final String message = b.getString("message");
						runOnUiThread(new Runnable() {
							public void run() {

								ToastUtil.shortToast(mContext, message);
							}
						});
					}

					@Override
					public void onDBDataCallBack(Object dbOperation) {

					}
				});
	}

	/**
	 * 修改手机号
	 * @param mobile
	 */
	private void changePhone(final String mobile) {
		// Sends flag "update", the new mobile, the MD5 of passWord, the entered code and an empty
		// checkstr with the user's tokens. The caller must run checkInfos first so passWord and
		// verifyCode are current.
		DataManager dataManager = new SearchDataManager();
		Bundle b = new Bundle();
		b.putString("flag", "update");
		b.putString("clienttoken", UserDaoService
				.getLoginUser(EternalApp.getInstance()).getClientToken());
		b.putString("serverauth", UserDaoService
				.getLoginUser(EternalApp.getInstance()).getServerAuth());
		b.putString("mobile", mobile);
		b.putString("password", VerifyUtil
				.md5(passWord));
		b.putString("mobilecode", verifyCode);
		b.putString("checkstr", "");
		dataManager.getData(mContext, b, HttpRequestID.VERIFY_PHONE,
				new DataManager.IDataCallBack() {

					@Override
					public void onServerDataErrorCallBack(int iStatusCode,
							HttpRequestID httpRequestFlag) {
						runOnUiThread(new Runnable() {
							public void run() {
								ToastUtil.shortToast(mContext, getResources().getString(R.string.network_error));
							}
						});
					}

					@Override
					public void onServerDataCallBack(Object object,
							HttpRequestID httpRequestFlag) {
						Bundle b = (Bundle) object;
						final String message = b.getString("message");
						runOnUiThread(new Runnable() {
							public void run() {
								ToastUtil.shortToast(mContext, message);
							}
						});
						// Only success 1 returns firstStr in the "PHONE" extra with result 2001
						// and closes the screen; any other value leaves the user on the form after
						// the toast.
						int success = b.getInt("success");
							if (success == 1) {
								Intent intent = getIntent();
								intent.putExtra("PHONE", firstStr);
								// 设置结果，并进行传送
								setResult(2001, intent);
								finish();
							}
					}

					@Override
					public void onDBDataCallBack(Object dbOperation) {

					}
				});
	}

}
