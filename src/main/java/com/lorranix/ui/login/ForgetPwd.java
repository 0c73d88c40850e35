package com.lorranix.ui.login;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.lorranix.Addresses;
import com.lorranix.BaseActivity;
import com.lorranix.R;
import com.lorranix.network.HttpRequestID;
import com.lorranix.util.ToastUtil;
import com.lorranix.util.Tool;

/**
 * 忘记密码：打开服务器的找回密码页面（Addresses.FORGET_PWD_PATH）
 */
public class ForgetPwd extends BaseActivity {

	private WebView mWebView;

	@SuppressLint("SetJavaScriptEnabled")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.screens_web_page);
		actionBar.setTitle(R.string.screens_forget_pwd_title);
		mWebView = (WebView) findViewById(R.id.screens_webview);
		if (!Tool.isHaveInternet(this)) {
			ToastUtil.shortToast(this, "没有连接网络.");
			return;
		}
		mWebView.getSettings().setJavaScriptEnabled(true);
		mWebView.setWebViewClient(new WebViewClient() {
			@Override
			public void onReceivedError(WebView view, int errorCode, String description,
					String failingUrl) {
				super.onReceivedError(view, errorCode, description, failingUrl);
				mWebView.loadUrl("file:///android_asset/error.html");
			}
		});
		mWebView.loadUrl(Addresses.FORGET_PWD_PATH);
	}

	@Override
	public void onClick(View v) {
	}

	@Override
	public void HttpResponse(String jsonString, HttpRequestID requestID) {
	}

	@Override
	public void HttpResponseError(int code, HttpRequestID requestID) {
	}
}
