package com.lorranix.ui.login;

import com.lorranix.R;
import com.lorranix.ui.register.ProtocolActivity;

/**
 * 找回授权码说明
 */
public class ForgetAuthCodeActivity extends ProtocolActivity {

	public ForgetAuthCodeActivity() {
		super(R.string.screens_forget_auth_code_title, R.string.screens_forget_auth_code_text);
	}
}
