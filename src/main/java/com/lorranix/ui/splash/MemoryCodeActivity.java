/*
 * Shows a screen with one button that opens a memory-code dialog through Tool and then toggles the
 * soft keyboard. The click posts message 1 to a main-thread Handler instead of toggling directly,
 * so the toggle runs after the click handler returns and the dialog has been asked to show. The
 * first back press and the header's left button both finish with a slide-right transition, and the
 * HTTP callbacks do nothing.
 */
package com.lorranix.ui.splash;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;

import com.lorranix.BaseActivity;
import com.lorranix.R;
import com.lorranix.network.HttpRequestID;
import com.lorranix.util.Tool;

public class MemoryCodeActivity extends BaseActivity{

	private Button enterHome;
	private Context context = this;

	// 弹出记忆码对话框后切换软键盘
	private Handler handler = new Handler() {
		// Only what == 1 is handled; toggleSoftInput shows the keyboard if hidden and hides it if
		// shown, so a second message would undo the first.
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				InputMethodManager inputMethodManager =
				         (InputMethodManager) context.getSystemService(INPUT_METHOD_SERVICE);
				inputMethodManager.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.memory_code);
		initView();
		initEvents();
		initData();
	}
	private void initData() {

	}
	private void initEvents() {
		onclick(enterHome);
	}
	private void initView() {
		enterHome = (Button) findViewById(R.id.enter_memory_code);
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.common_head_left_btn:
			finish();
			overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
			break;
		case R.id.enter_memory_code:
			Tool tool = new Tool();
			tool.showMemoryCodeDialog(context);
			// Sent after showMemoryCodeDialog so the keyboard change is queued behind the dialog
			// call.
			handler.sendEmptyMessage(1);
		}
	}
	@Override
	public void HttpResponse(String jsonString, HttpRequestID requestID) {
		
	}
    @Override
    public void HttpResponseError(int errorCode, HttpRequestID requestID) {
        
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean hasEvent = true;
        if (keyCode == KeyEvent.KEYCODE_BACK
                && event.getRepeatCount() == 0) {
            finish();
            overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
        } else {
            // Keys other than a first back press are reported as unhandled, without calling super.
            hasEvent = false;
        }
        return hasEvent;
    }

}
