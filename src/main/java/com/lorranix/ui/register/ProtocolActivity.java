/*
 * Shows one title and one block of text, both from string resources, in the screens_text_page
 * layout. The public constructor picks the protocol strings, and subclasses pass their own through
 * the protected constructor. Clicks and HTTP callbacks are ignored.
 */
package com.lorranix.ui.register;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.lorranix.BaseActivity;
import com.lorranix.R;
import com.lorranix.network.HttpRequestID;

/**
 * 注册用户协议；其他只显示一段说明文字的页面也由它显示
 */
public class ProtocolActivity extends BaseActivity {

	/**
	 * Resource ids fixed at construction; being final, they cannot be changed later.
	 */
	private final int mTitle, mText;

	public ProtocolActivity() {
		this(R.string.screens_protocol_title, R.string.screens_protocol_text);
	}

	protected ProtocolActivity(int title, int text) {
		mTitle = title;
		mText = text;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.screens_text_page);
		actionBar.setTitle(mTitle);
		((TextView) findViewById(R.id.screens_page_text)).setText(mText);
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
