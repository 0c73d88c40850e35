/*
 * A form with two single-line fields, account name and real name, shown inside an activity that is
 * finished with the entered values as its result. The "flag" argument read in onCreate sets the
 * starting state. For "ONESELF", both fields are filled from the logged-in user and locked, but an
 * empty real name stays editable and shows a required hint. A Save action-bar item runs check().
 * Only when it passes are both values written into the activity's intent, result code 2000 set,
 * and the activity finished.
 */
package com.lorranix.ui.account;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.actionbarsherlock.app.SherlockFragment;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.lorranix.Constant;
import com.lorranix.EternalApp;
import com.lorranix.R;
import com.lorranix.db.dao.service.UserDaoService;
import com.lorranix.util.AppLog;
import com.lorranix.util.ToastUtil;
import com.lorranix.util.Tool;

public class MemoryStickCustomizedFragment extends SherlockFragment {

	private EditText et_account_name;

	private EditText et_real_name;

	private String FLAG = "";

	private String accountName;

	private String realName;

	private Bundle bundle;

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setHasOptionsMenu(true);
		AppLog.i("TT", "--MemoryStickCustomizedActivity----onCreate----");
		bundle = getArguments();
		// Without arguments, or without a "flag" entry, neither branch in onCreateView matches, so
		// both fields start blank and editable.
		if (bundle != null) {
			FLAG = bundle.getString("flag");
			AppLog.i("TT", "--flag--" + FLAG);
		}
	}

	
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.memory_stick_customized_info,
				container, false);

		et_account_name = (EditText) view.findViewById(R.id.et_account_name);
		et_account_name.setSingleLine();
		et_real_name = (EditText) view.findViewById(R.id.et_real_name);
		et_real_name.setSingleLine();
		if ("ONESELF".equals(FLAG)) {
			accountName = UserDaoService.getLoginUser(EternalApp.getInstance())
					.getUserName();
			realName = UserDaoService.getLoginUser(EternalApp.getInstance())
					.getRealName();

			et_account_name.setText(accountName);
			et_account_name.setEnabled(false);
			// The real name is locked only when the stored user already has one; otherwise the
			// user must type it.
			if (TextUtils.isEmpty(realName)) {
				et_real_name.setHint(R.string.must_filed);
			} else {
				et_real_name.setEnabled(false);
				et_real_name.setText(realName);
			}
		}
		if ("OTHERS".equals(FLAG)) {

		}

		return view;
	}

	public void onCreateOptionsMenu(com.actionbarsherlock.view.Menu menu,
			com.actionbarsherlock.view.MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);

		MenuItem oneItem = menu.add(Menu.NONE, Constant.ACTIONBAR_ITEM_ID_1, 0, R.string.save);
		oneItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
	}

	/**
	 * Returns true only when both fields pass; each failure shows one toast and stops, so only the
	 * first problem is reported. Example: " a b c " trims to "a b c", and the regex then removes
	 * inner whitespace, including Unicode space separators, giving "abc" of length 3, which is
	 * accepted.
	 */
	private boolean check() {
		boolean flag = false;
		accountName = et_account_name.getText().toString().trim();
		accountName = accountName.replaceAll("[\\s\\t\\n\\x0B\\f\\r\\p{Zs}]+",
				"");
		if (TextUtils.isEmpty(accountName)) {
			ToastUtil.shortToast(
					getActivity(),
					getResources()
							.getString(R.string.entry_name));
		} else if (accountName.length() > 16) {
			ToastUtil.shortToast(getActivity(),
					getResources().getString(R.string.invalid_digit_count));
		} else {
			realName = et_real_name.getText().toString().trim();
			if (TextUtils.isEmpty(realName)) {
				ToastUtil.shortToast(
						getActivity(),
						getResources().getString(
								R.string.entry_real_name));
			} else {
				realName = Tool.replaceBackSpace(realName);
				// The length is counted after replaceBackSpace, so the range of 2 to 16 applies to
				// the cleaned name.
				if (realName.length() >= 2 && realName.length() <= 16) {
					flag = true;
				} else {
					ToastUtil.shortToast(
							getActivity(),
							getResources().getString(
									R.string.invalid_digit_realname));
				}
			}
		}
		return flag;
	}

	public boolean onOptionsItemSelected(MenuItem menuItem) {
		if (menuItem.getItemId() == Constant.ACTIONBAR_ITEM_ID_1) {
			if (check()) {
				// The extras are put on the activity's own launching intent, which then goes back
				// to the caller with result code 2000.
				Intent data = getActivity().getIntent();
				data.putExtra("accountName", accountName);
				data.putExtra("realName", realName);
				getActivity().setResult(2000, data);

				getActivity().finish();
			}
		}
		return super.onOptionsItemSelected(menuItem);
	}

}
