/*
 * Shows a fixed remote guide page in a WebView with JavaScript enabled, under the user_guide
 * title. The inner WebViewClient opens a small progress dialog when a page starts loading while
 * online, and closes it when any page finishes. On a load error the client blanks the view and
 * shows a toast. The back key and the action bar home button follow the same rule: they finish
 * with a slide-out animation when offline or when there is no history, and otherwise step back one
 * page.
 */
package com.lorranix.ui.more;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.actionbarsherlock.view.MenuItem;
import com.lorranix.BaseActivity;
import com.lorranix.R;
import com.lorranix.network.HttpRequestID;
import com.lorranix.util.ToastUtil;
import com.lorranix.util.Tool;

/**
 * 操作指南
 * 
 */
public class OperatingGuideActivity extends BaseActivity {

	private Context mContext = this;
	private WebView mWebView;
	/**
	 * A fixed address: nothing in this activity changes which page is loaded first.
	 */
	private final String GUIDANCE_URL = "http://test.guide-host.example/wap/guide?platform=android";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.operating_guidance);
		initView();
		getSupportActionBar().setTitle(R.string.user_guide);
	}

	private void initView() {
		mWebView = (WebView) findViewById(R.id.operating_webview);
		mWebView.getSettings().setJavaScriptEnabled(true);
		mWebView.setWebViewClient(new MyWebViewClient());
		mWebView.loadUrl(GUIDANCE_URL);
	}

	@Override
	public void onClick(View v) {

	}

	@Override
	public void HttpResponse(String json, HttpRequestID requestID) {

	}

	@Override
	public void HttpResponseError(int errorCode, HttpRequestID requestID) {

	}

	public class MyWebViewClient extends WebViewClient {

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			super.onPageStarted(view, url, favicon);
			// The dialog opens only when online, but onPageFinished closes it in every case.
			if (Tool.isHaveInternet(mContext)) {
				Tool.ShowSmallProgressDialog(mContext, getResources().getString(R.string.family_loading), true);
			}
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
			Tool.closeSMallProgressDialog();
		}

		@Override
		public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
			// Blanking the view replaces the WebView's own error page with empty content before
			// the toast appears.
			mWebView.loadData("", "", "");
			ToastUtil.shortToast(mContext, "加载失败，请返回");
			super.onReceivedError(view, errorCode, description, failingUrl);
		}
	}

	@Override
	public void onBackPressed() {
		// network type 0: no connection
		if (Tool.getNetWorkType(this) == 0) {
			// When offline, the activity closes even if the WebView has history to go back to.
			finish();
			overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
		} else if (mWebView.canGoBack()) {
			mWebView.goBack();
		} else {
			finish();
			overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Repeats the onBackPressed rule for the home button.
		if (item.getItemId() == android.R.id.home) {
			if (Tool.getNetWorkType(this) == 0) {
				finish();
				overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
			} else if (mWebView.canGoBack()) {
				mWebView.goBack();
			} else {
				finish();
				overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
			}
		}
		// Returns true for every item, so all menu selections are treated as handled here.
		return true;
	}
}
