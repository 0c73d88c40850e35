package com.zbar.lib;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

/**
 * Stand-in for the camera QR scanner (com.zbar.lib.CaptureActivity). There is no camera here:
 * the screen takes the code as typed text and, on confirm, hands it back the way the callers read
 * a scan (FamilyTreeDetailMemberConnectionAdd: result code 0, extra "authcode").
 */
public class CaptureActivity extends Activity implements View.OnClickListener {

	private EditText mCodeEt;
	private Button mOkBtn;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LinearLayout root = new LinearLayout(this);
		root.setOrientation(LinearLayout.VERTICAL);
		mCodeEt = new EditText(this);
		mCodeEt.setHint("扫描结果");
		mOkBtn = new Button(this);
		mOkBtn.setText("确定");
		mOkBtn.setOnClickListener(this);
		root.addView(mCodeEt);
		root.addView(mOkBtn);
		setContentView(root);
	}

	@Override
	public void onClick(View v) {
		Intent data = new Intent();
		data.putExtra("authcode", mCodeEt.getText().toString());
		setResult(0, data);
		finish();
	}
}
