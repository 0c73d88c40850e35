/*
 * Shows a sex-choice screen that is started for a result and returns the user's pick. The incoming
 * intent's "flag" extra switches the title to the change-sex text when it equals "EDIT". That same
 * intent object is reused as the result data, so any extras the caller sent come back together
 * with "sex". The three choices, and a touch above the selection panel, all close with the same
 * slide-up animation.
 */
package com.lorranix.ui.register;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lorranix.R;
import com.lorranix.util.AppLog;

/**
 * 选择性别界面
 */
public class SelectSexActivity extends Activity implements View.OnClickListener {

	private RelativeLayout rl_man;
	private RelativeLayout rl_woman;		
	private RelativeLayout rl_cancle;
	private RelativeLayout rl_select;
	
	private TextView tv_3;
	private TextView tv_2;
	private TextView tv_1;
	private TextView tv_0;
	
	/**
	 * Read from the "sex" extra but only logged; it does not preselect a row.
	 */
	private int sex;
	private String FLAG;
	
	private Intent intent;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.select_sex);
		
		intent=getIntent();
		// Without extras, sex stays 0 and FLAG stays null, so the default title is kept.
		if(intent.getExtras()!=null){
			sex=intent.getExtras().getInt("sex");
			FLAG=intent.getExtras().getString("flag");
			AppLog.i("TT", "--sex--"+sex);
		}
		
		rl_man = (RelativeLayout) this.findViewById(R.id.rl_man);
		rl_woman = (RelativeLayout)this.findViewById(R.id.rl_woman);
		rl_cancle = (RelativeLayout)this.findViewById(R.id.rl_cancle);
		rl_select = (RelativeLayout)this.findViewById(R.id.rl_select);
		
		tv_0 = (TextView) findViewById(R.id.tv_0);
		tv_1 = (TextView) findViewById(R.id.tv_1);
		tv_2 = (TextView) findViewById(R.id.tv_2);
		
		rl_man.setOnClickListener(this);
		rl_woman.setOnClickListener(this);
		rl_cancle.setOnClickListener(this);
		
		if("EDIT".equals(FLAG)){
			tv_0.setText(R.string.change_sex);
		}
		
	}
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Only touches no child view consumed reach here. A press whose Y lies above the top of
		// rl_select, taken from getLocationOnScreen, closes the screen without setting a result,
		// so the caller sees RESULT_CANCELED.
		switch (event.getAction()){
    	case MotionEvent.ACTION_DOWN:
    		// 点击选择区域上方时关闭界面
    		int location[] = new int[2];
    		rl_select.getLocationOnScreen(location);
    		if(event.getY() < location[1]){
        		finish();
        		overridePendingTransition(0, R.anim.push_up_out_2);
        	}
    		default:
    			break;
    		}
		return super.onTouchEvent(event);
	}

	@Override
	public void onClick(View v) {
		// Man returns result code 1 with sex 1, woman returns 2 with sex 2, and cancel returns 3
		// with sex 0, so callers can branch on either value.
		switch (v.getId()) {
		case R.id.rl_man:
			this.intent.putExtra("sex", 1);
			setResult(1, intent);
			finish();
			// Called after finish so the closing screen slides up instead of using the default
			// transition.
			overridePendingTransition(0, R.anim.push_up_out_2);
			
			break;
			
		case R.id.rl_woman:
			this.intent.putExtra("sex", 2);
			setResult(2, intent);
			finish();
			overridePendingTransition(0, R.anim.push_up_out_2);
			
			break;
		case R.id.rl_cancle:
			this.intent.putExtra("sex", 0);
			setResult(3, intent);
			finish();
			overridePendingTransition(0, R.anim.push_up_out_2);
			
			break;
		default:
			break;
		}
	}
}
