/*
 * Loads a security-question page in a WebView. Its address is Addresses.SECURTY_QUESTION_PATH with
 * the logged-in user's client token and server auth added as query parameters. A progress dialog
 * opens before anything loads. When there is no connection, only a toast is shown and nothing is
 * loaded. The back key and the head-left button both finish the activity.
 */
package com.lorranix.ui.more;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.lorranix.Addresses;
import com.lorranix.BaseActivity;
import com.lorranix.EternalApp;
import com.lorranix.R;
import com.lorranix.db.bean.UserBean;
import com.lorranix.db.dao.service.UserDaoService;
import com.lorranix.network.HttpRequestID;
import com.lorranix.util.AppLog;
import com.lorranix.util.ToastUtil;
import com.lorranix.util.Tool;

public class PasswordQuestionActivity extends BaseActivity{
	private WebView mWebView;
	/**
	 * Holds the built address. It stays null when there is no connection, and onPageFinished
	 * compares finished URLs against it.
	 */
	private StringBuilder sb;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.password_question);
		initSelf();
	
	}
	
	private void initSelf(){
		// This dialog is closed in onPageFinished, for a page whose URL starts with the built
		// URL, or at once when there is no network connection.
		Tool.ShowSmallProgressDialog(this, "正在加载密保问题...", true);
		findViewById();
		initWebView();
	}
	private void findViewById(){
		mWebView = (WebView) findViewById(R.id.webview);
	}
	
	private void initWebView(){
		if (!Tool.isHaveInternet( this)) {
				ToastUtil.shortToast( this, "没有连接网络.");
				Tool.closeSMallProgressDialog();
			}else{
				UserBean bean = UserDaoService.getLoginUser(EternalApp.getInstance());
				sb = new StringBuilder(Addresses.SECURTY_QUESTION_PATH);
				// With token T and auth S this yields PATH?clienttoken=T&serverauth=S, with the
				// values appended as stored.
				sb.append("?").append("clienttoken=").append(bean.getClientToken())
				.append("&").append("serverauth=").append(bean.getServerAuth());
				AppLog.d("note", "sb.toString===" + Addresses.SECURTY_QUESTION_PATH);
				mWebView.getSettings().setJavaScriptEnabled(true);
				mWebView.setWebViewClient(new MyWebViewClient());
				mWebView.loadUrl(sb.toString());
			}		
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.common_head_left_btn:
			finish();
			break;

		default:
			break;
		}
	}

	@Override
	public void HttpResponse(String json, HttpRequestID requestID) {
		
	}

	@Override
	public void HttpResponseError(int errorCode, HttpRequestID requestID) {
		
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first back key-down, the one with repeat count 0, finishes the activity. Every
		// other key returns false, so this method does not consume it.
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getRepeatCount() == 0) {
             finish();
			return true;
		}
		return false;
	}
	private class MyWebViewClient extends WebViewClient
	{

		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
			// Uses a prefix match, so a URL that only adds text after the built address also
			// closes the dialog. Pages at other addresses leave it open.
			if (url.startsWith(sb.toString())) {
				Tool.closeSMallProgressDialog();
			}
		}
	}
}
