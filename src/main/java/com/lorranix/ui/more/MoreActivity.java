/*
 * Builds the settings screen for the logged-in user. It shows the name, app version, last login
 * time, storage use and home style, and sends taps on each row to other screens or actions.
 * onCreate binds views, then listeners, then data, so every view field exists before anything uses
 * it. onResume refreshes the style name and storage figures each time the screen comes to the
 * front. Cache clearing runs on a worker thread and reports back through the handler. The back key
 * and the action bar home item share one exit path, which opens the circle screen first when the
 * launching intent carries the UPGRADE_PAY flag.
 */
package com.lorranix.ui.more;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.lorranix.BaseActivity;
import com.lorranix.EternalApp;
import com.lorranix.R;
import com.lorranix.db.bean.NewFamilyMember;
import com.lorranix.db.bean.UserBean;
import com.lorranix.db.dao.service.NewFamilyMemberService;
import com.lorranix.db.dao.service.UserDaoService;
import com.lorranix.network.HttpRequestID;
import com.lorranix.ui.CircleMainActivity;
import com.lorranix.ui.TestAreaActivity;
import com.lorranix.ui.family.NewFamilyTreeActivity;
import com.lorranix.ui.person.PersonalInformationActivity;
import com.lorranix.ui.upload.NewUploadOrDownloadActivity;
import com.lorranix.ui.widget.SlipSwitch;
import com.lorranix.util.AppLog;
import com.lorranix.util.FileDirManager;
import com.lorranix.util.SharePreferenceUtil;
import com.lorranix.util.ToastUtil;
import com.lorranix.util.Tool;
import com.lorranix.view.CenterDialog;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;

public class MoreActivity extends BaseActivity {

	private RelativeLayout mPersonalLayout, mHomeStyleLayout,
			mBackgroudMusicLayout,

	mPrivateSettingLayout,

	mModifyPasswordLayout, mClearLayout,

	mUploadListLayout, mFamilyTreeLayout, mCheckUpdateLayout,

	mAboutLayout;
	
	/* 添加下载家居风格layout */
	private RelativeLayout homeStyleDownloadLayout;

	/**
	 * Shown and hidden together with halfTransView, which dims the screen behind the popup.
	 */
	private RelativeLayout mExitPopupWindow;

	private View halfTransView;

	/**
	 * Its on/off state is stored in the "open_access" preferences through sp.
	 */
	private SlipSwitch mIsOpenSweitch;
	private SharePreferenceUtil sp;

	private Context context = this;

	private Button mExitBtn, mCancelBtn;

	/**
	 * Bytes in one megabyte; initSpaceTotal divides by it to turn byte counts into whole MB.
	 */
	private static final int ONE_M = 1024 * 1024;

	private TextView mExitLoginBtn;

	private ProgressBar mSpaceProgressBar;
	private TextView mVersion, mUserNameTv;
	private TextView mSpaceLabel;
	// homeStyle
	private TextView mHomeStyleName;
	/**
	 * Read once in initData and used only for the user name; storage and last login time reload
	 * the login user on every call.
	 */
	private UserBean mUserBean;
	private TextView tv_last_login;
	private RelativeLayout test_layout;

	/** 完成清空 handler通知 */
	private static final int CLEAN_OVER_NOTICE = 1;

	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		@SuppressLint("NewApi")
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case CLEAN_OVER_NOTICE:
				Tool.closeSMallProgressDialog();
				ToastUtil.shortToast(context, getResources().getString(R.string.clean_over));
				break;
			default:
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.more);
		initSelf();
	}

	/**
	 * 设置家居风格 从家居风格选择回来的更新 
	 */
	@Override
	protected void onResume() {
		super.onResume();
		// Re-read here as well as in initData, so a style picked on another screen shows after
		// returning.
		mHomeStyleName.setText(new SharePreferenceUtil(context, "enternal_user_infos").getHomeStyleName());
		AppLog.i("TT","--more onResume --");
		initSpaceTotal();
	}

	/**
	 * The order matters: initEvents and initData both dereference the view fields filled by
	 * findViewsById.
	 */
	private void initSelf() {

		findViewsById();

		initEvents();

		initData();
	}

	protected void findViewsById() {

		tv_last_login = (TextView) findViewById(R.id.tv_last_login);

		mExitLoginBtn = (TextView) findViewById(R.id.exit_login);

		mPersonalLayout = (RelativeLayout) findViewById(R.id.personal_info_layout);
		mHomeStyleLayout = (RelativeLayout) findViewById(R.id.home_style_layout);
		mBackgroudMusicLayout = (RelativeLayout) findViewById(R.id.background_music_layout);
		mPrivateSettingLayout = (RelativeLayout) findViewById(R.id.private_setting_layout);
		mModifyPasswordLayout = (RelativeLayout) findViewById(R.id.modify_password_layout);
		halfTransView = findViewById(R.id.hanftrans_view);
		if ("auth".equals(EternalApp.getInstance().sharePerference.getVersionType())) {
			// 隐藏修改密码
			mModifyPasswordLayout.setVisibility(View.GONE);
		} else {
			// 隐藏修改密码
			mModifyPasswordLayout.setVisibility(View.GONE);
		}
		mClearLayout = (RelativeLayout) findViewById(R.id.clear_layout);
		mUploadListLayout = (RelativeLayout) findViewById(R.id.upload_list_layout);
		mFamilyTreeLayout = (RelativeLayout) findViewById(R.id.family_tree_layout);
		mCheckUpdateLayout = (RelativeLayout) findViewById(R.id.check_update_layout);
		mAboutLayout = (RelativeLayout) findViewById(R.id.about_layout);
		mSpaceProgressBar = (ProgressBar) findViewById(R.id.space_progress);

		mSpaceLabel = (TextView) findViewById(R.id.space_label);

		mVersion = (TextView) findViewById(R.id.version);
		mUserNameTv = (TextView) findViewById(R.id.userName);

		mHomeStyleName = (TextView) findViewById(R.id.home_style_name);

		mExitPopupWindow = (RelativeLayout) findViewById(R.id.exit_popuwindow);
		mExitBtn = (Button) findViewById(R.id.exit);
		mCancelBtn = (Button) findViewById(R.id.cancel);

		homeStyleDownloadLayout = (RelativeLayout) findViewById(R.id.home_style_download_rl);
		
		mIsOpenSweitch = (SlipSwitch) findViewById(R.id.open_switch);

	}

	/**
	 * The switch listener set in initEvents uses sp, which is only assigned here. This works
	 * because the listener fires only on a later user action, after initSelf has finished.
	 */
	protected void initData() {
		mIsOpenSweitch.setImageRes(R.drawable.open_yes, R.drawable.open_no,
				R.drawable.open_switch);
		sp = new SharePreferenceUtil(this,
				"open_access");
		mIsOpenSweitch.setSwitchState(sp.getOpenAccess());

		mUserBean = UserDaoService.getLoginUser(EternalApp.getInstance());

		mUserNameTv.setText(mUserBean.getUserName());

		mVersion.setText("当前版本：" + Tool.getVersionName());

		mHomeStyleName.setText(new SharePreferenceUtil(context, "enternal_user_infos").getHomeStyleName());
		// 获取对应的空间总量和空间占用量
		initSpaceTotal();
		// 显示最近登录
		tv_last_login.setText(getResources().getString(R.string.last_login_time) + formatTime());
	}

	@SuppressLint("SimpleDateFormat")
	private String formatTime() {
		DateFormat format = new SimpleDateFormat("yyyy.MM.dd HH:mm");
		Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis(UserDaoService.getLoginUser(EternalApp.getInstance()).getLastLoginTime());
		return  format.format(calendar.getTime());
	}

	protected void initEvents() {
		onclick(mExitLoginBtn,
				mPersonalLayout,
				mBackgroudMusicLayout,
				mPrivateSettingLayout,
				mModifyPasswordLayout,
				mUploadListLayout,
				mFamilyTreeLayout,
				mClearLayout,
				mCheckUpdateLayout,
				mAboutLayout,
				mHomeStyleLayout, 
				mExitBtn,
				mCancelBtn,
				homeStyleDownloadLayout);

		// Returns true, so every touch on the popup area is consumed and closes the popup instead
		// of reaching views underneath.
		mExitPopupWindow.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {

				hideUploadVideoView();
				return true;
			}
		});
		mIsOpenSweitch
				.setSlipSwitchListener(new SlipSwitch.OnSlipSwitchListener() {
					@Override
					public void onSwitched(boolean isSwitchOn) {
						sp.setOpenAccess(isSwitchOn);
					}
				});
	}

	/**
	 * Reloads the login user so the figures match what is stored now. Integer division truncates
	 * each value. Example: total 524288000 bytes gives 500 MB. Used 512000 bytes is 500 KB, below
	 * 1024, so the label reads "500KB/500MB". Used 3145728 bytes is 3072 KB, so it reads
	 * "3MB/500MB".
	 */
	private void initSpaceTotal() {
		UserBean userBean = UserDaoService.getLoginUser(this);
		long total = userBean.getSpaceTotal();
		// 空间大小总数
		int spaceTotal = (int) (total / ONE_M);
		long spaceUsed = userBean.getSpaceUsed();
		AppLog.d("已用空间=spaceUsed======", spaceUsed + "");
		if (spaceUsed / 1024 < 1024) {
			mSpaceLabel.setText(spaceUsed / (1024) + "KB/" + spaceTotal + "MB");
		} else {
			mSpaceLabel.setText(spaceUsed / (ONE_M) + "MB/" + spaceTotal + "MB");
		}
		// 空间进度条
		mSpaceProgressBar.setMax((int) (total / 1024));
		mSpaceProgressBar.setProgress((int) (spaceUsed / 1024));
	}

	@Override
	public void onClick(View v) {
		// Every tap first passes the 600 ms fast-click check; any tap it rejects does nothing.
		if (Tool.avoidFastClick(600)) {
			return;
		}
		switch (v.getId()) {
		case R.id.common_head_left_btn:
			finish();
			overridePendingTransition(R.anim.push_right_in,
					R.anim.push_right_out);
			break;
		case R.id.exit:
			// Logs out and also closes this screen, while the exit_login row below only calls
			// logout.
			Tool.logout(context, 0);
			finish();
			break;
		case R.id.cancel:
			hideUploadVideoView();
			break;

		case R.id.personal_info_layout:
			startActivity(context, PersonalInformationActivity.class);
			break;
		case R.id.home_style_layout:
			startActivity(context, HomeStyleActivity.class);
			break;
		case R.id.home_style_download_rl:
			startActivity(context, HomeStyleSelectActivity.class);
			break;
		case R.id.modify_password_layout:
			// 判断当前是否在上传或下载，如果是，先提示停止，取消之前的上传或下载
			if (Tool.isService(context)) {
				CenterDialog dialog = new CenterDialog(context, "有文件正在传输中，确定要停止并进行密码修改吗？");

				// 设置按钮监听
				dialog.setOnCenterDialogListener(new CenterDialog.OnCenterDialogListener() {
					@Override
					public void onClickPositiveButton() {
						Tool.StopService(context);
						// 跳转到修改登录密码主页
						Bundle bundle = new Bundle();
						bundle.putString("from", "modify_password");
						startActivity(context, SecretActivity.class, bundle);
					}

					@Override
					public void onClickNegativeButton() {
					}
				});
				dialog.show();
			} else {
				// 跳转到修改登录密码主页
				Bundle bundle = new Bundle();
				bundle.putString("from", "modify_password");
				startActivity(context, SecretActivity.class, bundle);
			}
			break;
		case R.id.upload_list_layout:
			Intent intent = new Intent(context, NewUploadOrDownloadActivity.class);
			// Passes the boolean extra "tag" set to true to the transfer list screen.
			intent.putExtra("tag", true);
			startActivity(intent);
			overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);

			break;
		case R.id.clear_layout:
			CenterDialog cd = new CenterDialog(context, getResources().getString(
					R.string.dialog_tip), getResources().getString(
					R.string.clean_cache_notice));
			cd.setOnCenterDialogListener(new CenterDialog.OnCenterDialogListener() {
				@Override
				public void onClickPositiveButton() {
					clear();
				}

				@Override
				public void onClickNegativeButton() {
				}
			});
			cd.show();
			// Called after show(), on the dialog that CenterDialog exposes, so a tap outside
			// dismisses the prompt without clearing.
			cd.getAlertDialog().setCanceledOnTouchOutside(true);

			break;
		case R.id.family_tree_layout:
			startActivity(context, NewFamilyTreeActivity.class);
			break;
		case R.id.check_update_layout:
			// A second, longer 3000 ms check on top of the 600 ms one at the top of onClick, so
			// update checks cannot be fired in quick succession.
			if (Tool.avoidFastClick(3000)) {
				return;
			}
			if (!Tool.isHaveInternet(context)) {
				ToastUtil.shortToast(this, getResources().getString(
						R.string.network_error));
				return;
			}
			ToastUtil.shortToast(this, getResources().getString(
					R.string.check_version));
			Tool.checkAppUpdate(this);
			break;
		case R.id.about_layout:
			startActivity(context, HelpActivity.class);
			break;
		case R.id.exit_login:
			Tool.logout(context, 0);
			break;
		default:
			break;
		}
	}

	/** 清空图片及缓存 */
	private void clear() {
		// The progress dialog opened here is closed only by the CLEAN_OVER_NOTICE handler case
		// once the worker thread finishes.
		Tool.ShowSmallProgressDialog(context, getResources().getString(R.string.cleaning), false);
		new Thread(new Runnable() {
			@Override
			public void run() {
				// 删除我的文件夹
				List<NewFamilyMember> familyMembers = NewFamilyMemberService.getNewFamilyMembersByConnection(MoreActivity.this, UserDaoService.getLoginUser(MoreActivity.this).getUserId());
				AppLog.d("dingdong", "size===" + familyMembers.size());
				for (NewFamilyMember newFamilyMember : familyMembers) {
					AppLog.d("dingdong", "userId===" + newFamilyMember.getAssociateUserId());
					FileDirManager manager = new FileDirManager(newFamilyMember.getAssociateUserId());
					manager.deleteUserDir();
				}
				// 删除图片缓存
				FileDirManager fileDirMgr = new FileDirManager(UserDaoService.getLoginUser(MoreActivity.this).getUserId());
				fileDirMgr.deleteImageDir();
				// 删除用户下载目录
				fileDirMgr.deleteUserDir();
				// 清除家居风格
				fileDirMgr.deleteStyleDir();
				// 通知清除完成
				handler.sendEmptyMessage(CLEAN_OVER_NOTICE);
			}
		}).start();
	}

	private void showUploadVideoView() {
		// The isShown guard stops the slide-in animation from restarting while the popup is
		// already visible.
		if (!mExitPopupWindow.isShown()) {
			this.halfTransView.setVisibility(View.VISIBLE);
			this.mExitPopupWindow.setVisibility(View.VISIBLE);
			this.mExitPopupWindow.setAnimation(AnimationUtils.loadAnimation(
					this, R.anim.push_up_in_2));
		}
	}

	private void hideUploadVideoView() {
		AppLog.d("xiaomi", "xinxin.....");
		// Hides the dim view and the popup together only when the popup is visible, so repeated
		// calls from the touch listener and the cancel button are harmless.
		if (mExitPopupWindow.isShown()) {
			this.halfTransView.setVisibility(View.GONE);
			this.mExitPopupWindow.setVisibility(View.GONE);
			this.mExitPopupWindow.setAnimation(AnimationUtils.loadAnimation(
					this, R.anim.push_up_out_2));
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// With the popup open, back hides it and closes the screen at once, skipping the
			// UPGRADE_PAY check below.
			if (mExitPopupWindow.isShown()) {
				hideUploadVideoView();
				finish();
				overridePendingTransition(R.anim.push_right_in,
						R.anim.push_right_out);
				return true;
			}
			// 如果是接受到UPGRADE_PAY消息的话，就到圈主页
			Bundle data = getIntent().getExtras();
			if (data != null) {
				String flag = data.getString("flag");
				if ("UPGRADE_PAY".equals(flag)) {
					startActivity(this, CircleMainActivity.class);
				}
			}
			// After finishing, the key event still goes on to the superclass, because the method
			// falls through to the final return.
			finish();
			overridePendingTransition(R.anim.push_right_in,
					R.anim.push_right_out);
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void HttpResponse(String result, HttpRequestID requestID) {

	}

	@Override
	public void HttpResponseError(int statusCode, HttpRequestID requestID) {
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		
		switch(item.getItemId()){
		
		// Menu item id 100 opens TestAreaActivity.
		case 100:
			startActivity(new Intent(context,TestAreaActivity.class));
			break;
		// Repeats the back-key exit path: go to the circle screen when the UPGRADE_PAY flag is
		// set, then close with the right-slide animation.
		case android.R.id.home:

			// 如果是接受到UPGRADE_PAY消息的话，就到圈主页
			Bundle data = getIntent().getExtras();
			if (data != null) {
				String flag = data.getString("flag");
				if ("UPGRADE_PAY".equals(flag)) {
					startActivity(this, CircleMainActivity.class);
				}
			}
			finish();
			overridePendingTransition(R.anim.push_right_in,
					R.anim.push_right_out);

			break;
		}
		return super.onOptionsItemSelected(item);
	}

}
