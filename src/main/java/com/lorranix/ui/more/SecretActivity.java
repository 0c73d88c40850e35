/*
 * Runs the account security screen, which can change the password, toggle an open-access switch,
 * open the security-question page and request an account lock. The "from" extra picks which
 * section is hidden, and the switch state is kept in shared preferences. A password change is
 * checked locally, then the MD5 hashes of the old and new passwords are sent through
 * UpdateDataManager, and the user is logged out a second after the server accepts it. requestNet
 * fetches the lock application, HttpResponse parses it into store and posts message 1, and handler
 * redraws the lock row from it; onResume sets the same row from the stored login user.
 */
package com.lorranix.ui.more;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.LinkMovementMethod;
import android.text.method.PasswordTransformationMethod;
import android.text.style.ClickableSpan;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.actionbarsherlock.view.MenuItem;
import com.lorranix.BaseActivity;
import com.lorranix.EternalApp;
import com.lorranix.R;
import com.lorranix.data.DataManager;
import com.lorranix.data.UpdateDataManager;
import com.lorranix.db.bean.MemoryStore;
import com.lorranix.db.dao.service.UserDaoService;
import com.lorranix.network.HttpRequestID;
import com.lorranix.network.WebParameters;
import com.lorranix.ui.splash.MemoryCodeActivity;
import com.lorranix.ui.widget.SlipSwitch;
import com.lorranix.util.JsonUtils;
import com.lorranix.util.SharePreferenceUtil;
import com.lorranix.util.ToastUtil;
import com.lorranix.util.Tool;
import com.lorranix.util.VerifyUtil;
import com.lorranix.view.ClearEditText;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 安全设置页面
 */
public class SecretActivity extends BaseActivity {

	// 访问开关
	private SlipSwitch mIsOpenSweitch;
	// 密保问题
	private RelativeLayout mSecretQuestionLayout;
	// 密保问题入口
	private RelativeLayout mSecretdLayout;
	// 修改密码设置
	private RelativeLayout mModifyPasswordLayout;
	// 封存
	private RelativeLayout mLockLayout;
	// 输入旧密码
	private ClearEditText mOldPassword;
	// 输入新密码
	private ClearEditText mNewPassword;
	// 重输输入的新密码
	private ClearEditText mReNewPassword;
	// 显示密码
	private CheckBox mShowPasswordCheckBox;

	private Button mModifyPasswordSaveBtn;

	/**
	 * Created in initView on the "open_access" preferences file, so it is null until then; the
	 * switch listener reads and writes the access flag through it.
	 */
	private SharePreferenceUtil sp;

	/**
	 * Set on every onCreate from the "from" extra; initView compares it with the two keys below to
	 * decide which section to hide.
	 */
	private static String BUNDLE_KEY;
	private static final String MODIFY_PASSWORD_KEY = "modify_password";
	private static final String SECERET_QUESTION_KEY = "secret_question";
	private TextView mMomeryText;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.secret_setting);
		// The launching intent must carry extras with a "from" string, because initView calls
		// equals on this value.
		BUNDLE_KEY = getIntent().getExtras().getString("from");

		initSelf();
	}

	/**
	 * 程序初始化
	 * */
	private void initSelf() {
		// Views are looked up first because initView, initEvent and the network reply handling all
		// use these fields; requestNet runs last so the reply can only arrive after the views
		// exist.
		findViewById();
		initView();
		initEvent();
		requestNet();

	}

	private void initView() {
		actionBar.setTitle(R.string.change_pwd);
		mIsOpenSweitch.setImageRes(R.drawable.open_yes, R.drawable.open_no,
				R.drawable.open_switch);
		sp = new SharePreferenceUtil(SecretActivity.this, "open_access");
		mIsOpenSweitch.setSwitchState(sp.getOpenAccess());
		// Opening from "modify_password" hides the security-question block, and opening from
		// "secret_question" hides the password block; any other value leaves both visible.
		if (BUNDLE_KEY.equals(MODIFY_PASSWORD_KEY)) {
			mSecretQuestionLayout.setVisibility(View.GONE);

		}
		if (BUNDLE_KEY.equals(SECERET_QUESTION_KEY)) {
			mModifyPasswordLayout.setVisibility(View.GONE);
		}
	}

	// 找到控件
	private void findViewById() {
		mIsOpenSweitch = (SlipSwitch) findViewById(R.id.open_switch);

		mSecretQuestionLayout = (RelativeLayout) findViewById(R.id.secret_question_layout);

		mSecretdLayout = (RelativeLayout) findViewById(R.id.secret_layout);

		mModifyPasswordLayout = (RelativeLayout) findViewById(R.id.modify_layout);
		mLockLayout = (RelativeLayout) findViewById(R.id.lock_layout);

		mOldPassword = (ClearEditText) findViewById(R.id.old_password);

		mNewPassword = (ClearEditText) findViewById(R.id.new_password);

		mReNewPassword = (ClearEditText) findViewById(R.id.re_new_password);

		mShowPasswordCheckBox = (CheckBox) findViewById(R.id.show_password_check);

		mAuditingText = (TextView) findViewById(R.id.auditing);
		mAuditingIv = (ImageView) findViewById(R.id.auditing_jt);
		mReason = (TextView) findViewById(R.id.reson);
		mModifyPasswordSaveBtn = (Button) findViewById(R.id.modify_password_save_btn);

		mMomeryText = (TextView) findViewById(R.id.momery_text);
		// LinkMovementMethod is what passes taps on the text to the ClickableSpan below; without
		// it the span would draw but not respond.
		mMomeryText.setMovementMethod(LinkMovementMethod.getInstance());

		SpannableString sbs = new SpannableString(getResources().getString(R.string.momery_text));
		// Only characters 21 to 23 of the string resource become a link, drawn in the link colour
		// without underline; the offsets must stay inside the resource text, or setSpan throws.
		sbs.setSpan(new ClickableSpan() {

			@Override
			public void updateDrawState(TextPaint ds) {
				ds.setColor(ds.linkColor); // 要点击的文字变成什么颜色
				ds.setUnderlineText(false); // 是否有下划线
			}

			@Override
			public void onClick(View widget) {
				// The memory-code screen opens only when a network connection is present;
				// otherwise a toast is shown.
				if (!Tool.isHaveInternet(SecretActivity.this.context)) {
					ToastUtil.shortToast(SecretActivity.this.context,
							"当前无网络，请检查网络。");
				} else {
					startActivity(SecretActivity.this,
							MemoryCodeActivity.class);
				}
			}
		}, 21, 24, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

		mMomeryText.setText(sbs);
	}

	/**
	 * 设置监听事件
	 * */
	private void initEvent() {
		// The save button, the security-question row and the lock row all go to this activity's
		// onClick.
		onclick(mModifyPasswordSaveBtn, mSecretdLayout, mLockLayout);
		mShowPasswordCheckBox
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						// Each field switches between plain and masked display, then its cursor is
						// moved to the end, because changing the transformation method would
						// otherwise leave the cursor elsewhere.
						if (isChecked) {
							mOldPassword
									.setTransformationMethod(HideReturnsTransformationMethod
											.getInstance());
							mNewPassword
									.setTransformationMethod(HideReturnsTransformationMethod
											.getInstance());
							mReNewPassword
									.setTransformationMethod(HideReturnsTransformationMethod
											.getInstance());
							mOldPassword.setSelection(mOldPassword.getText()
									.toString().length());
							mNewPassword.setSelection(mNewPassword.getText()
									.toString().length());
							mReNewPassword.setSelection(mReNewPassword
									.getText().toString().length());
						} else {
							mOldPassword
									.setTransformationMethod(PasswordTransformationMethod
											.getInstance());
							mNewPassword
									.setTransformationMethod(PasswordTransformationMethod
											.getInstance());
							mReNewPassword
									.setTransformationMethod(PasswordTransformationMethod
											.getInstance());

							mOldPassword.setSelection(mOldPassword.getText()
									.toString().length());
							mNewPassword.setSelection(mNewPassword.getText()
									.toString().length());
							mReNewPassword.setSelection(mReNewPassword
									.getText().toString().length());
						}
					}
				});

		mIsOpenSweitch
				.setSlipSwitchListener(new SlipSwitch.OnSlipSwitchListener() {

					@Override
					public void onSwitched(boolean isSwitchOn) {
						// Each flip of the switch is written straight to preferences, so the next
						// initView restores it.
						sp.setOpenAccess(isSwitchOn);
					}
				});
	}

	@Override
	protected void onResume() {
		super.onResume();
		BUNDLE_KEY.equals(MODIFY_PASSWORD_KEY);
		// 初始化封存UI
		mAuditingState = UserDaoService.getLoginUser(EternalApp.getInstance())
				.getLockState() == 1;
		if (mAuditingState) {
			mAuditingText.setVisibility(View.VISIBLE);
			mAuditingIv.setVisibility(View.GONE);
		} else {
			mAuditingText.setVisibility(View.GONE);
			mAuditingIv.setVisibility(View.VISIBLE);
		}
	}

	private TextView mAuditingText;
	// 审核状态
	private boolean mAuditingState;
	private ImageView mAuditingIv;
	private TextView mReason;
	/**
	 * Filled by HttpResponse just before message 1 is sent; handleMessage reads it without a null
	 * check, so it must be set first.
	 */
	MemoryStore store;

	Handler handler = new Handler() {

		public void dispatchMessage(Message message) {

			super.dispatchMessage(message);
		};

		public void handleMessage(Message message) {
			switch (message.what) {
			case 1: // 更新封存申请状态

				// Status 0 with no positive apply id restores the arrow and makes the row
				// tappable; a positive id shows the pending text and disables taps on the row.
				if (store.getStatus() == 0) { // 未封存或审核中
					if (store.getApplyId() <= 0) {
						mAuditingText.setVisibility(View.GONE);
						mAuditingIv.setVisibility(View.VISIBLE);
						mLockLayout.setClickable(true);
					} else {
						mAuditingText.setVisibility(View.VISIBLE);
						mAuditingText.setText("审核中...");
						mAuditingIv.setVisibility(View.GONE);
						mLockLayout.setClickable(false);
					}
				} else if (store.getStatus() == 1) { // 封存
					mAuditingText.setVisibility(View.VISIBLE);
					mAuditingText.setText("已封存");
					mAuditingIv.setVisibility(View.GONE);

					// The negative button labelled "确定" is the one that logs out; the positive
					// "取消" button only closes the dialog.
					AlertDialog.Builder builder = new AlertDialog.Builder(
							SecretActivity.this.context);
					builder.setTitle("温馨提示");
					builder.setMessage("您的帐户已经封存，请用记忆码重新登录。");
					builder.setNegativeButton("确定",
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									Tool.logout(SecretActivity.this.context, 0);
								}
							});

					builder.setPositiveButton("取消",
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,
										int which) {

								}
							});

					builder.create().show();

				} else if (store.getStatus() == 2) { // 审核拒绝
					mAuditingText.setVisibility(View.VISIBLE);
					mAuditingText.setText("拒绝封存");
					// Refused and unlocked states keep the arrow and the row tappable, so a new
					// application can be made, and they show the server's reason.
					mAuditingIv.setVisibility(View.VISIBLE);
					mLockLayout.setClickable(true);
					mReason.setText("理由：" + store.getReason());
				} else if (store.getStatus() == 3) { // 解封
					mAuditingText.setText("已解封");
					mAuditingText.setVisibility(View.VISIBLE);
					mAuditingIv.setVisibility(View.VISIBLE);
					mLockLayout.setClickable(true);
					mReason.setText("理由：" + store.getReason());
				}
				break;

			}

		};
	};

	/**
	 * 修改密码
	 * */
	private void modifyPassword() {
		// Inputs are trimmed, so spaces at the ends are dropped and only inner spaces reach the
		// space check.
		String mOldPasswordStr = mOldPassword.getText().toString().trim();
		String mNewPasswordStr = mNewPassword.getText().toString().trim();
		String mReNewPasswordStr = mReNewPassword.getText().toString().trim();
		if (TextUtils.isEmpty(mOldPasswordStr)) {
			ToastUtil.shortToast(SecretActivity.this, "请您输入旧密码");
		} else if (TextUtils.isEmpty(mNewPasswordStr)) {
			ToastUtil.shortToast(SecretActivity.this, "请您输入新密码");
		} else if (TextUtils.isEmpty(mReNewPasswordStr)) {
			ToastUtil.shortToast(SecretActivity.this, "请您再次输入新密码");
		} else if (mOldPasswordStr.contains(" ")
				|| mReNewPasswordStr.contains(" ")) {
			ToastUtil.shortToast(SecretActivity.this, "密码中不能包含空格");
		} else if (mNewPasswordStr.length() < 6
				|| mReNewPasswordStr.length() < 6) {
			ToastUtil.shortToast(SecretActivity.this, "密码不能小于6位");
		} else if (!mNewPasswordStr.equals(mReNewPasswordStr)) {
			ToastUtil.shortToast(SecretActivity.this, "两次密码不一致");
		} else {// 新密码和重置密码匹配上了
			// The pattern matches any string holding at least one character from U+4E00 to U+9FA5,
			// so "abc中123" is rejected and "abc123" is accepted.
			String passWordPat = "^.*?[\u4E00-\u9FA5]+.*?$";
			Pattern chinesePattern = Pattern.compile(passWordPat);
			Matcher newMatcher = chinesePattern.matcher(mNewPasswordStr);
			Matcher reNewMatcher = chinesePattern.matcher(mReNewPasswordStr);
			boolean newHasChinese = newMatcher.matches();
			boolean reNewHasChinese = reNewMatcher.matches();
			if (newHasChinese || reNewHasChinese) { // 新密码含有汉字
				ToastUtil.shortToast(SecretActivity.this, "密码不能包含汉字");
			} else {
				if (!Tool.isHaveInternet(SecretActivity.this)) {
					ToastUtil.shortToast(SecretActivity.this, "网络不给力");
				} else {
					DataManager dm = new UpdateDataManager();
					// The hashes go in the order old then new; the update manager receives them as
					// one array under MODIFY_PASSWORD.
					String[] passwords = {
							VerifyUtil.md5(mOldPasswordStr),
							VerifyUtil.md5(mNewPasswordStr) };
					dm.updateData(SecretActivity.this, passwords, HttpRequestID.MODIFY_PASSWORD,
							new DataManager.IUpdateDataCallBack() {

								@Override
								public void onUpdateDataSuccessCallBack(
										final String message,
										HttpRequestID requestID) {
									// Callbacks are moved onto the UI thread before showing
									// toasts; after success the server message is shown and
									// logoutHandle runs one second later through the handler.
									runOnUiThread(new Runnable() {

										@Override
										public void run() {
											ToastUtil.shortToast(
													SecretActivity.this,
													message);

											handler.postDelayed(
													new Runnable() {

														@Override
														public void run() {
															Tool.logoutHandle(
																	SecretActivity.this,
																	2);
														}
													}, 1000);
										}
									});
								}

								@Override
								public void onUpdateDataErrorCallBack(
										final int code, HttpRequestID requestID) {

									runOnUiThread(new Runnable() {

										@Override
										public void run() {
											// Error code 1016 gets the wrong-old-password message;
											// every other code gets the generic failure message.
											if (code == 1016) {
												ToastUtil.shortToast(
														SecretActivity.this,
														"旧密码错误");
											} else {
												ToastUtil.shortToast(
														SecretActivity.this,
														"修改密码失败");
											}
										}
									});

								}
							});
				}
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.modify_password_save_btn:
			modifyPassword();
			break;
		case R.id.secret_layout:
			if (!Tool.isHaveInternet(SecretActivity.this)) {
				ToastUtil.shortToast(SecretActivity.this, "无网络");
			} else {

				startActivity(SecretActivity.this,
						PasswordQuestionActivity.class);
			}
			break;
		case R.id.lock_layout:
			// While mAuditingState is true the tap only shows a toast and the lock screen is not
			// opened.
			if (mAuditingState) {
				ToastUtil.longToast(SecretActivity.this, "封存申请正在审核中.");
				return;
			}
			startActivity(SecretActivity.this, LockAccessActivity.class);
			break;
		}

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first back press event finishes the activity with the slide-right animation;
		// other keys return false without calling super.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			finish();
			this.overridePendingTransition(R.anim.push_right_in,
					R.anim.push_right_out);
			return true;
		}
		return false;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		super.onOptionsItemSelected(item);
		item.getItemId();
		return true;

	}

	@Override
	public void HttpResponse(final String jsonString, final HttpRequestID requestID) {
		
		// Only GET_APPLY replies are handled; the parsed result is stored and the UI work is
		// handed to handler as message 1.
		if (requestID == HttpRequestID.GET_APPLY) {
			store = JsonUtils.parserJsonToMemoryStore(jsonString);
			
			handler.sendEmptyMessage(1);
		}


	}

	@Override
	public void HttpResponseError(final int resultCode, HttpRequestID requestID) {

	}

	/** 获取账户封存申请状态 */
	private void requestNet() {
		WebParameters params2 = new WebParameters();
		params2.add("platform", "android");
		// Both credentials come from the stored login user, which must exist when this screen
		// starts; the reply arrives in HttpResponse under GET_APPLY.
		params2.add("clienttoken", UserDaoService.getLoginUser(EternalApp.getInstance()).getClientToken());
		params2.add("serverauth",UserDaoService.getLoginUser(EternalApp.getInstance()).getServerAuth());
		HttpRequestByPost("user/getApply", params2, HttpRequestID.GET_APPLY);
	}

}
