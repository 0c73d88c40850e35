package com.lorranix.ui.login;

import com.lorranix.R;
import com.lorranix.ui.register.ProtocolActivity;

/**
 * 授权倒计时说明
 */
public class AuthCountDownInstructionActivity extends ProtocolActivity {

	public AuthCountDownInstructionActivity() {
		super(R.string.screens_auth_instruction_title, R.string.screens_auth_instruction_text);
	}
}
