package com.zbar.lib;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

/**
 * Stand-in for the scanner's camera and decoder (a device). There is no camera here: the screen
 * takes the code as typed text and, on confirm, hands it to onScanned as a decoded code. What the
 * app does with a decoded code is its own logic, in CaptureActivity (main code).
 */
public abstract class ScanScreen extends Activity implements View.OnClickListener {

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
		onScanned(mCodeEt.getText().toString());
	}

	/** A decoded code. */
	protected abstract void onScanned(String result);
}
