/*
 * Edits one account value chosen by the "flag" extra: real name, email, phone, inviter,
 * introduction or ID card. onCreate sets the title, input type, length filter and either a
 * prefilled value or a hint for that flag. check() validates the trimmed text with per-flag rules
 * and shows a toast at the first failure. Saving writes the value into the launching intent under
 * a flag-specific key and result code (2005 name, 2002 email, 2001 phone, 2006 inviter, 2007
 * introduction) and finishes.
 */
package com.lorranix.ui.account;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.actionbarsherlock.view.MenuItem;
import com.lorranix.BaseActivity;
import com.lorranix.Constant;
import com.lorranix.EternalApp;
import com.lorranix.R;
import com.lorranix.db.dao.service.UserDaoService;
import com.lorranix.network.HttpRequestID;
import com.lorranix.util.ToastUtil;
import com.lorranix.util.Tool;

public class AccountOneItemActivity extends BaseActivity {

	private Context mContext;
	/**
	 * Launch flag; null when the intent has no extras, in which case none of the per-flag branches
	 * run.
	 */
	private String FLAG;
	private String text;

	private EditText et_input;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.account_single_item);
		mContext = this;

		et_input = (EditText) findViewById(R.id.et_input);

		if (null != getIntent().getExtras()) {

			FLAG = getIntent().getExtras().getString("flag");

			if ("REALNAME".equals(FLAG)) {
				actionBar.setTitle(R.string.change_real_name);
				text = getIntent().getExtras().getString("realName");
				et_input.setSingleLine();
				// The prefilled name is cut to the same 16-character limit the filter sets, e.g. a
				// 20-character name shows its first 16.
				et_input.setFilters(new InputFilter[] { new InputFilter.LengthFilter(16) });
				if (TextUtils.isEmpty(text)) {
					et_input.setHint(getResources().getString(R.string.entry_name_hint));
				} else {
					if (text.length() > 16) {
						text = text.substring(0, 16);
					}
					et_input.setText(text);
					et_input.setSelection(text.length());
				}
			}
			if ("EMAIL".equals(FLAG)) {
				text = getIntent().getExtras().getString("email");
				actionBar.setTitle(R.string.refactor_email);
				et_input.setFilters(new InputFilter[] { new InputFilter.LengthFilter(50) });
				et_input.setSingleLine();
				if (TextUtils.isEmpty(text)) {
					et_input.setHint(getResources().getString(R.string.email_hint));
				} else {
					if (text.length() > 50) {
						text = text.substring(0, 50);
					}
					et_input.setText(text);
					et_input.setSelection(text.length());
				}
			}
			if ("PHONE".equals(FLAG)) {
				actionBar.setTitle(R.string.refactor_phone);
				text = getIntent().getExtras().getString("phone");
				et_input.setSingleLine();
				// Phone gets no length filter; only single-line mode and the phone input type are
				// set.
				et_input.setInputType(InputType.TYPE_CLASS_PHONE);
				if (TextUtils.isEmpty(text)) {
					et_input.setHint(getResources().getString(R.string.phone_hint));
				} else {
					et_input.setText(text);
					et_input.setSelection(text.length());
				}
			}

			if ("INVITER".equals(FLAG)) {
				text = getIntent().getExtras().getString("inviter");
				actionBar.setTitle(R.string.refactor_inviter);
				et_input.setInputType(InputType.TYPE_CLASS_TEXT);
				et_input.setFilters(new InputFilter[] { new InputFilter.LengthFilter(16) });
				if (TextUtils.isEmpty(text)) {
					et_input.setHint(getResources().getString(R.string.invited_hint));
				} else {
					if (text.length() > 16) {
						text = text.substring(0, 16);
					}
					et_input.setText(text);
					et_input.setSelection(text.length());
				}
			}

			if ("INTRODUCTION".equals(FLAG)) {
				actionBar.setTitle(R.string.refactor_introduction);
				text = getIntent().getExtras().getString("intro");
				et_input.setFilters(new InputFilter[] { new InputFilter.LengthFilter(500) });
				if (TextUtils.isEmpty(text)) {
					et_input.setHint(getResources().getString(R.string.entry_self_introduction));
				} else {
					if (text.length() > 500) {
						text = text.substring(0, 500);
					}
					et_input.setText(text);
					et_input.setSelection(text.length());
				}
			}

			// IDCARD sets only a hint: no title, filter or prefilled value.
			if ("IDCARD".equals(FLAG)) {
				et_input.setHint(R.string.entry_idcard);
			}

		}

	}

	/**
	 * Validates text against the rules of the current FLAG; only the block for that flag can
	 * reject, and any other flag, including null, returns true.
	 */
	private boolean check(String text) {

		if ("REALNAME".equals(FLAG)) {

			if (TextUtils.isEmpty(text)) {
				ToastUtil.shortToast(mContext, getResources().getString(R.string.entry_name_hint));
				return false;
			} else {
				// A real name must be 2 to 16 characters inclusive, e.g. 1 or 17 characters is
				// rejected.
				if (text.length() < 2 || text.length() > 16) {
					ToastUtil.shortToast(mContext, getResources().getString(R.string.invalid_digit_realname));
					return false;
				}
			}
		}

		if ("EMAIL".equals(FLAG)) {

			if (TextUtils.isEmpty(text)) {
				ToastUtil.shortToast(mContext, getResources().getString(R.string.email_cannot_empty));
				return false;
			} else {
				if (!Tool.checkEmail(text)) {
					ToastUtil.shortToast(context, getResources().getString(R.string.error_email_format));
					return false;
				}
			}
		}
		if ("PHONE".equals(FLAG)) {
			// 判断手机格式
			if (TextUtils.isEmpty(text)) {
				ToastUtil.shortToast(mContext, getResources().getString(R.string.phone_cannot_empty));
				return false;
			} else {
				// The phone is checked with Tool.matchPhone only, not the landline matcher the
				// address screen also accepts.
				if (!Tool.matchPhone(text)) {
					ToastUtil.shortToast(this, getResources().getString(R.string.bad_format_phone));
					return Tool.matchPhone(text);
				}

			}
		}
		if ("INVITER".equals(FLAG)) {

			// 检查邀请人是否有效
			if (!TextUtils.isEmpty(text)) {
				if (text.length() > 16) {
					ToastUtil.shortToast(mContext, getResources().getString(R.string.invalid_digit_count));
					return false;
				} else {
					if (UserDaoService.getLoginUser(EternalApp.getInstance()).getUserName().equals(text)) {
						ToastUtil.shortToast(mContext, getResources().getString(R.string.inviter_cannot_yourself));
						return false;
					}

				}
			}
		}

		return true;

	}

	@Override
	public void HttpResponse(String response, HttpRequestID requestID) {

	}

	@Override
	public void HttpResponseError(int errorCode, HttpRequestID httpRequestID) {

	}

	@Override
	public void onClick(View v) {

	}

	@Override
	public boolean onCreateOptionsMenu(com.actionbarsherlock.view.Menu menu) {
		menu.add(0, Constant.ACTIONBAR_ITEM_ID_1, 0, R.string.save).setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case Constant.ACTIONBAR_ITEM_ID_1:
			// The field is re-read and trimmed on every save, so the returned value is what is
			// shown now, not the prefilled text.
			text = et_input.getText().toString().trim();
			Intent intent = getIntent();
			// Each branch validates only when its flag matches, via &&; on failure the toast is
			// shown and the screen stays open.
			if ("REALNAME".equals(FLAG) && check(text)) {
				// replaceBackSpace runs after the 2 to 16 length check, so that rule applies to
				// the trimmed text before replacement.
				text = Tool.replaceBackSpace(text);
				intent.putExtra("userName", text);
				setResult(2005, intent);
				this.finish();
			}
			if ("EMAIL".equals(FLAG) && check(text)) {
				intent.putExtra("EMAIL", text);
				setResult(2002, intent);
				this.finish();
			}
			if ("PHONE".equals(FLAG) && check(text)) {
				intent.putExtra("PHONE", text);
				setResult(2001, intent);
				this.finish();
			}
			if ("INVITER".equals(FLAG) && check(text)) {
				intent.putExtra("inviter", text);
				setResult(2006, intent);
				this.finish();
			}
			// The introduction is returned without check(); its only limit is the 500-character
			// filter set in onCreate.
			if ("INTRODUCTION".equals(FLAG)) {
				intent.putExtra("introduction", text);
				setResult(2007, intent);
				this.finish();
			}

			break;
		default:
			break;
		}
		return super.onOptionsItemSelected(item);
	}

}
