package com.lorranix.ui.login;

import com.lorranix.R;
import com.lorranix.ui.register.ProtocolActivity;

/**
 * 获取授权码说明
 */
public class GetAuthCodeActivity extends ProtocolActivity {

	public GetAuthCodeActivity() {
		super(R.string.screens_get_auth_code_title, R.string.screens_get_auth_code_text);
	}
}
