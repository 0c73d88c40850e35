/*
 * Shows an authorization countdown: a day count split across three digit views, plus a start--end
 * date line, all taken from the "showDay", "start" and "end" Intent extras. onCreate binds the
 * views before reading the extras, because setDataToView writes straight into those TextViews.
 * Tapping the storage-instructions image opens AuthCountDownInstructionActivity with a left-push
 * transition.
 */
package com.lorranix.ui.login;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorranix.R;

public class AuthCountDownActivity extends Activity implements View.OnClickListener{
	private Context mContext;
	private Button common_right_btn;
	private TextView tv_one,tv_two,tv_three,tv_auth_data;
	private ImageView iv_storage_instructions;
	private String showDay,start,end;



	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.auth_code_countdown);
		mContext = this;
		initViews();
		initDatas();
		initEvents();
	}



	private void initViews() {
		common_right_btn = (Button)findViewById(R.id.common_right_btn);
		tv_one = (TextView)findViewById(R.id.tv_one);
		tv_two = (TextView)findViewById(R.id.tv_two);
		tv_three = (TextView)findViewById(R.id.tv_three);
		tv_auth_data = (TextView)findViewById(R.id.tv_auth_data);
		iv_storage_instructions = (ImageView)findViewById(R.id.iv_storage_instructions);
	}

	private void initEvents() {
		common_right_btn.setOnClickListener(this);
		iv_storage_instructions.setOnClickListener(this);
	}

	private void initDatas() {
		// When the Intent has no extras, the three fields keep their null defaults.
		if(AuthCountDownActivity.this.getIntent().getExtras()!=null){
			showDay  = AuthCountDownActivity.this.getIntent().getExtras().getString("showDay");
			start  = AuthCountDownActivity.this.getIntent().getExtras().getString("start");
			end  = AuthCountDownActivity.this.getIntent().getExtras().getString("end");
		}
		setDataToView(showDay);
		// Joins the start and end dates with "--" on one line.
		tv_auth_data.setText(new StringBuilder().append(start).append("--").append(end));
	}

	/**
	 * Fills tv_one with the units digit, tv_two with the tens and tv_three with the hundreds,
	 * padding missing places with "0". For example, "45" gives tv_one "5", tv_two "4" and tv_three
	 * "0". A length of 0 or more than 3 leaves all three views unchanged. showDay must be
	 * non-null, since its length is read first.
	 */
	public void setDataToView(String  showDay){
		int len = showDay.length();
		switch (showDay.length()) {
		case 1:
			tv_one.setText(String.valueOf(showDay.charAt(0)));
			tv_two.setText("0");
			tv_three.setText("0");
			break;
		case 2:
			tv_one.setText(String.valueOf(showDay.charAt(1)));
			tv_two.setText(String.valueOf(showDay.charAt(0)));
			tv_three.setText("0");
			break;
		case 3:
			tv_one.setText(String.valueOf(showDay.charAt(2)));
			tv_two.setText(String.valueOf(showDay.charAt(1)));
			tv_three.setText(String.valueOf(showDay.charAt(0)));
			break;
		default:
			break;
		}
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_storage_instructions:
			Intent intent = new Intent(mContext,AuthCountDownInstructionActivity.class);
			startActivity(intent);
			this.overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
			break;

		default:
			break;
		}

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return super.onKeyDown(keyCode, event);
	}

	public static void main(String[] args) {


	}



}
