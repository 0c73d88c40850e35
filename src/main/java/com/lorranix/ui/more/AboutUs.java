package com.lorranix.ui.more;

import android.os.Bundle;
import android.text.Html;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.lorranix.BaseActivity;
import com.lorranix.R;
import com.lorranix.network.HttpRequestID;
import com.lorranix.util.Tool;

public class AboutUs extends BaseActivity{
	
	private TextView tv_copyright;
	private TextView tv_copyringht_en;
	private TextView tv_copyringht_end;
	private TextView tv_copyringht_last;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.about_us);
		TextView versionNum = (TextView) findViewById(R.id.versionNum);
		tv_copyright = (TextView) findViewById(R.id.tv_copyright);
		tv_copyringht_en = (TextView) findViewById(R.id.tv_copyringht_en);
		tv_copyringht_end = (TextView) findViewById(R.id.tv_copyringht_end);
		tv_copyringht_last = (TextView) findViewById(R.id.tv_copyringht_last);
		// Html.fromHtml turns each &#160; into a non-breaking space, so the runs of spaces survive
		// instead of collapsing into one.
		String copyright = "<font color = #999999 size = 16>示例科技有限公司&#160;&#160;&#160;&#160;版权所有</font>";
		tv_copyright.setText(Html.fromHtml(copyright));
		String copyright_en = "Copyright&copy;&#160;2013&#160;exampletech.example";
		tv_copyringht_en.setText(Html.fromHtml(copyright_en));
		tv_copyringht_end.setText(Html.fromHtml("Example&#160;Tech&#160;Corporation"));
		tv_copyringht_last.setText(Html.fromHtml("AllRight&#160;Reserved"));
		// The label is the literal prefix followed by the version name, so a version name of 1.2
		// shows as "版本：V1.2".
		versionNum.setText("版本：V" + Tool.getVersionName());
	}

	/**
	 * Left empty because this screen registers no click targets and makes no requests.
	 */
	@Override
	public void onClick(View v) {
	
	}

	@Override
	public void HttpResponse(String jsonString, HttpRequestID requestID) {
		
	}

	@Override
	public void HttpResponseError(int errorType, HttpRequestID requestID) {
		
	}
	
	 @Override
	 public boolean onKeyDown(int keyCode, KeyEvent event) {
			boolean status = false;
			// Only the first press of the back key closes the screen. Held-key repeats and all
			// other keys return false and are not handled here.
			if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
				finish();
				overridePendingTransition(R.anim.push_right_in,
						R.anim.push_right_out);
				status = true;
			}
			return status;
		}

}
