/*
 * Shows a title-less, blur-behind screen with one button that calls Tool.logoutHandle to make the
 * user log in again. Back is consumed, so the button is the only way off this screen.
 */
package com.lorranix.receiver;

import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;

import com.lorranix.R;
import com.lorranix.util.Tool;

public class DoubleLogin extends Activity{
	
	private Button mDoubleLogin;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestWindowFeature has to run before setContentView, or Android throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
	    getWindow().setFlags(WindowManager.LayoutParams.FLAG_BLUR_BEHIND,WindowManager.LayoutParams.FLAG_BLUR_BEHIND);
		setContentView(R.layout.double_login);
		
		mDoubleLogin = (Button) findViewById(R.id.double_login);
		mDoubleLogin.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Tool.logoutHandle(DoubleLogin.this, 0);//点击重新登录
			}
		});
	}
	
	//使Back键不起作用
	@Override  
    public boolean onKeyDown(int keyCode, KeyEvent event) {  
		// Returning true consumes Back so the activity is not finished; other keys keep the
		// default handling.
		if(keyCode==KeyEvent.KEYCODE_BACK){
			return true;
		}
        return super.onKeyDown(keyCode, event);  
    } 
}
