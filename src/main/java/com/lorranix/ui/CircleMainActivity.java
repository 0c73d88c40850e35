/*
 * Hosts the home screen, a circular menu whose item clicks open the app's other screens, and
 * manages a bound background music service. onCreate sets up the menu, advances a per-user login
 * counter that may show a profile-completion dialog, binds the music service and starts two data
 * requests. Music is driven by broadcasts on one action rather than by direct calls: onResume and
 * onDestroy pause it through stopMusicService, and setChromeMusic resumes it. The static activity
 * field is set during creation and cleared in onDestroy, so it is non-null only while this screen
 * exists. The back key is intercepted to ask before exiting.
 */
package com.lorranix.ui;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.view.KeyEvent;
import android.view.View;

import com.lorranix.BaseActivity;
import com.lorranix.EternalApp;
import com.lorranix.R;
import com.lorranix.User;
import com.lorranix.data.DataManager;
import com.lorranix.data.SearchDataManager;
import com.lorranix.db.bean.AlbumBean;
import com.lorranix.db.dao.service.AlbumBeanService;
import com.lorranix.db.dao.service.UserDaoService;
import com.lorranix.network.HttpRequestID;
import com.lorranix.service.HomeMusicService;
import com.lorranix.ui.account.AccountActivity;
import com.lorranix.ui.account.ThreeTabFragmentActivity;
import com.lorranix.ui.account.TwoTabFragmentActivity;
import com.lorranix.ui.more.MoreActivity;
import com.lorranix.ui.splash.VideoDirectionActivity;
import com.lorranix.ui.widget.CircleImageView;
import com.lorranix.ui.widget.CircleLayout;
import com.lorranix.util.AppLog;
import com.lorranix.util.SharePreferenceUtil;
import com.lorranix.util.ToastUtil;
import com.lorranix.util.Tool;
import com.lorranix.view.CenterDialog;

import java.util.List;

public class CircleMainActivity extends BaseActivity implements
		CircleLayout.OnItemClickListener {
	private CircleLayout circleMenu;
	/**
	 * Holds the live instance for static access. It is set at the end of initData and cleared in
	 * onDestroy.
	 */
	public static CircleMainActivity activity;
	private SharePreferenceUtil sharePerUtil;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.circle_main);
		initView();
		initData();
		solvePicMoves();
		String model = Build.MODEL;
		String release = Build.VERSION.RELEASE;
		AppLog.d("ddk", "model==" + model + "release==" + release);
	}

	private void initData() {
		sharePerUtil = new SharePreferenceUtil(this, "show");

		// The counter is stored per user and moves forward one step per launch. The value 2 is
		// checked before 1, so a stored 1 becomes only 2 here, and the tip dialog waits for a
		// later launch that reads 2 and then writes 3. Users at 3 or above see nothing.
		if (2 == sharePerUtil.getLoginTime(UserDaoService
				.getLoginUser(CircleMainActivity.this).getUserId())) {
			this.showTipDialog();
			sharePerUtil.setLoginTime(UserDaoService.getLoginUser(
					CircleMainActivity.this).getUserId(), 3);
		}
		if (1 == sharePerUtil.getLoginTime(UserDaoService.getLoginUser(
				CircleMainActivity.this).getUserId())) {
			sharePerUtil.setLoginTime(UserDaoService.getLoginUser(
					CircleMainActivity.this).getUserId(), 2);
		}
		// Binding runs onServiceConnected on conn, and that callback starts the music.
		initMusicService();
		activity = this;
	}

	// 监听返回到界面的
	@Override
	protected void onResume() {
		super.onResume();
		// Runs on every return to this screen as well as on first show, so any music already
		// playing is paused when the menu is visible.
		stopMusicService();
	}

	// 监听activity里是否存在该服务
	private boolean MusicServiceIsStart(List<ActivityManager.RunningServiceInfo> mServiceList,
			String className) {
		// Compares fully qualified class names one by one. It returns false on an empty list.
		for (int i = 0; i < mServiceList.size(); i++) {
			if (className.equals(mServiceList.get(i).service.getClassName()) == true) {
				return true;
			}
		}
		return false;
	}

	private void solvePicMoves() {
		SharePreferenceUtil sp = new SharePreferenceUtil(
				getApplicationContext(), "enternal_user_infos");
		// Users who still have to log in get no album sync.
		if (sp.getIsNeedLogin()) {
			return;
		}

		List<AlbumBean> list = null;

		int maxVersion = 0;
		list = AlbumBeanService.getAlbumBeans(getApplicationContext(), User
				.getLoginUser().getUserId());
		// If the user has no stored albums, neither server request below is sent.
		if (list == null || list.size() == 0) {
			return;
		}
		maxVersion = list.get(0).getVersions();
		for (int i = 1; i < list.size(); i++) {
			if (maxVersion < list.get(i).getVersions()) {
				maxVersion = list.get(i).getVersions();
			}
		}

		DataManager dm = new SearchDataManager();
		dm.getData(getApplicationContext(), null, HttpRequestID.GET_PHOTOLIST,
				new DataManager.IDataCallBack() {

					@Override
					public void onServerDataErrorCallBack(int errorCode,
							HttpRequestID requestID) {
					}

					@Override
					public void onServerDataCallBack(Object e,
							HttpRequestID requestID) {
					}

					@Override
					public void onDBDataCallBack(Object e) {
					}
				});

		// This second request passes -100 as its parameter, while the photo-list request passes
		// null.
		dm.getData(getApplicationContext(), -100, HttpRequestID.GET_COLLECTION,
				new DataManager.IDataCallBack() {

					@Override
					public void onServerDataErrorCallBack(int errorCode,
							HttpRequestID requestID) {
					}

					@Override
					public void onServerDataCallBack(Object e,
							HttpRequestID requestID) {
					}

					@Override
					public void onDBDataCallBack(Object e) {
					}
				});
	}

	private void initView() {
		circleMenu = (CircleLayout) findViewById(R.id.main_circle_layout);
		// The listener is registered before the sixth child is turned toward the centre.
		CircleImageView image = (CircleImageView) circleMenu.getChildAt(5);
		circleMenu.setOnItemClickListener(this);
		circleMenu.rotateViewToCenter(image, false);
	}

	@Override
	public void onClick(View v) {
	}

	@Override
	public void HttpResponse(String responseString, HttpRequestID requestID) {

	}

	@Override
	public void HttpResponseError(int errorCode, HttpRequestID requestID) {

	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		AppLog.i("TT", "--Circl--" + intent.getFlags());
	}

	private void showTipDialog() {
		// The dialog appears when the login user has an empty mobile number or a verified value of
		// 0.
		if (UserDaoService.getLoginUser(EternalApp.getInstance()) != null
				&& Tool.isStrEmpty(UserDaoService.getLoginUser(
						EternalApp.getInstance()).getMobile())
				|| (UserDaoService.getLoginUser(EternalApp.getInstance())
						.getVerified() == 0)) {
			CenterDialog dlg = new CenterDialog(this, getResources().getString(
					R.string.complete_infor), true);
			dlg.show();
		}
	}

	@Override
	public void onItemClick(View v, String name) {
		// Dispatches on the clicked view's id, and the name argument is not read. Each branch acts
		// only when Tool.avoidFastClick(800) returns false.
		switch (v.getId()) {
		case R.id.main_video:
			if (!Tool.avoidFastClick(800)) {
				Bundle extras = new Bundle();
				extras.putInt("about", 2);
				startActivity(this, VideoDirectionActivity.class, extras);
			}
			break;
		case R.id.main_my_account:
			if (!Tool.avoidFastClick(800)) {
				Intent intent = new Intent(CircleMainActivity.this,
						AccountActivity.class);
				startActivity(intent);
			}
			break;
		case R.id.main_library_tool:
			if (!Tool.avoidFastClick(800)) {
				Intent intent = new Intent(CircleMainActivity.this,
						SudokuActivity.class);
				startActivity(intent);
			}
			break;
		case R.id.main_my_library:
			if (!Tool.avoidFastClick(800)) {
				SharePreferenceUtil sp = new SharePreferenceUtil(this,
						"enternal_user_infos");
				// Records "myhome" as the entry point before Tool.enterMyHome opens the
				// family-member screen.
				sp.setFamilyMemberFrom("myhome");
				
				Tool.enterMyHome(this);
			
			
			}

			break;
		case R.id.main_memory_stick:
			if (!Tool.avoidFastClick(800)) {
				Intent intent = new Intent(CircleMainActivity.this,
						ThreeTabFragmentActivity.class);
				Bundle extras = new Bundle();
				extras.putString("flag", "MEMORY_STICK");
				intent.putExtras(extras);
				startActivity(intent);
			}
			break;
		case R.id.main_business_service:
			if (!Tool.avoidFastClick(800)) {
				Intent intent = new Intent(CircleMainActivity.this,
						TwoTabFragmentActivity.class);
				Bundle extras = new Bundle();
				extras.putString("flag", "SERVICE");
				intent.putExtras(extras);
				startActivity(intent);
			}
			break;
		case R.id.main_download:
			if (!Tool.avoidFastClick(800)) {
				// Both checks return early with a toast and open no screen. The offline screen
				// opens only with a network connection and no transfer running per Tool.isService.
				if (!Tool.isHaveInternet(context)) {
					ToastUtil.shortToast(context, "网络不给力！");
					return;
				}

				if (Tool.isService(this)) {
					ToastUtil.shortToast(activity, "有文件正在上传或者下载，请稍后");
					return;
				}
				Intent intent = new Intent(CircleMainActivity.this,
						OffLineLoadActivity.class);
				startActivity(intent);

			}

			break;
		case R.id.main_more:
			if (!Tool.avoidFastClick(800)) {
				Intent intent = new Intent(CircleMainActivity.this,
						MoreActivity.class);
				startActivity(intent);
			}
			break;
		}
	}

	/**
	 * Binds first, so the service may exist and start its own music, then broadcasts the play
	 * state 3000 ms later on the menu view's handler thread.
	 */
	public void setChromeMusic() {
		initMusicService();
		circleMenu.postDelayed(new Runnable() {
			@Override
			public void run() {
				Intent intent = new Intent(
						"com.lorranix.music");
				intent.putExtra("state", 0);
				sendBroadcast(intent);
			}
		}, 3000);

	}

	/**
	 * Action "com.lorranix.music" carries state 0 to play and state 1 to pause.
	 */
	public void playMusic() {
		Intent intent = new Intent("com.lorranix.music");
		intent.putExtra("state", 0);
		sendBroadcast(intent);

	}

	public void pauseMusic() {
	    AppLog.d("MMM", "musicPause");
		Intent intent = new Intent(
				"com.lorranix.music");
		intent.putExtra("state", 1);
		sendBroadcast(intent);

	}

	/**
	 * Shared by every bind and unbind in this class. Each successful connection calls startMusic
	 * on the service.
	 */
	private ServiceConnection conn = new ServiceConnection() {

		@Override
		public void onServiceDisconnected(ComponentName name) {

		}

		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			HomeMusicService.MyBinder myBinder = (HomeMusicService.MyBinder) service;
			HomeMusicService musicService = myBinder.getService();
			// 启动音乐
			musicService.startMusic();
		}
	};

	private void initMusicService() {
		// 开启音乐
		Intent intent = new Intent(CircleMainActivity.this, HomeMusicService.class);
		bindService(intent, conn, BIND_AUTO_CREATE);
	}

	private void stopMusicService() {
		// getRunningServices(50) returns at most 50 entries, so the name check only sees those.
		ActivityManager myManager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningServiceInfo> runningService = myManager
				.getRunningServices(50);
		boolean MusicServiceIsStart = MusicServiceIsStart(runningService,
				"com.lorranix.service.HomeMusicService");
		if (MusicServiceIsStart == true) {
			// 停止音乐
			Intent i = new Intent(CircleMainActivity.this, HomeMusicService.class);
			// Binding is used only to confirm the service can be reached. The pause broadcast is
			// sent and the binding is dropped right away, and only when bindService returns true.
			boolean bindService = bindService(i, conn, BIND_AUTO_CREATE);
			if (bindService == true) {
				pauseMusic();
				// 取消绑定
				unbindService(conn);
				AppLog.d("dingding", "停止了音乐服务");
			}
		}
	}

	@Override
	protected void onDestroy() {
		// Music is paused before the static reference is cleared, so code that reads activity
		// during teardown still finds this instance.
		stopMusicService();
		activity = null;
		super.onDestroy();
	}

	private void showExitDialog() {

		String msg = "您要退出永恒记忆吗？";

		// The warning message replaces the plain exit prompt while a transfer is running.
		if (Tool.isService(this)) {
			msg = "有传输文件，确定退出吗?";
		}

		CenterDialog exitCenterDialog = new CenterDialog(context, msg);
		/* 设置确认按钮的回调 */
		exitCenterDialog
				.setOnCenterDialogListener(new CenterDialog.OnCenterDialogListener() {

					@Override
					public void onClickPositiveButton() {
						// On confirm, the transfer service is stopped and the application's
						// onTerminate is called before this activity finishes.
						Tool.StopService(context);
						EternalApp.getInstance().onTerminate();
						finish();
					}

					@Override
					public void onClickNegativeButton() {

					}
				});
		exitCenterDialog.show();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is consumed and does not close the screen. Leaving only happens through the exit
		// dialog; other keys fall through to the default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			showExitDialog();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
