package com.lorranix.ui.login;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.lorranix.BaseActivity;
import com.lorranix.R;
import com.lorranix.network.HttpRequestID;

/**
 * 找回授权码说明
 */
public class ForgetAuthCodeActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.screens_text_page);
		actionBar.setTitle(R.string.screens_forget_auth_code_title);
		((TextView) findViewById(R.id.screens_page_text)).setText(R.string.screens_forget_auth_code_text);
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
