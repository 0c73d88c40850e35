package com.lorranix.service;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.MediaPlayer;
import android.os.Binder;
import android.os.Build;
import android.os.IBinder;
import android.text.TextUtils;

import com.lorranix.db.bean.UserBean;
import com.lorranix.db.bean.VideoBean;
import com.lorranix.db.dao.service.UserDaoService;
import com.lorranix.db.dao.service.VideoService;
import com.lorranix.util.AppLog;
import com.lorranix.util.FileDirManager;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 首页背景音乐服务：由CircleMainActivity、MyHomeActivity绑定，绑定后startMusic开始播放登录用户的音乐，
 * 广播"com.lorranix.music"的state控制：0播放 1暂停 2上一首 3下一首。
 */
public class HomeMusicService extends Service implements MediaPlayer.OnPreparedListener,
		MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener {

	public static final String ACTION_MUSIC = "com.lorranix.music";

	private final MyBinder mBinder = new MyBinder();
	private MediaPlayer mPlayer;
	private List<VideoBean> mMusics = new ArrayList<VideoBean>();
	private int mIndex = 0;
	// 已准备好可以直接继续播放
	private boolean mPrepared = false;

	public class MyBinder extends Binder {
		public HomeMusicService getService() {
			return HomeMusicService.this;
		}
	}

	private BroadcastReceiver mMusicReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			int state = intent.getIntExtra("state", -1);
			AppLog.d("MMM", "HomeMusicService state = " + state);
			switch (state) {
			case 0:
				startMusic();
				break;
			case 1:
				pauseMusic();
				break;
			case 2:
				playAt(mIndex - 1);
				break;
			case 3:
				playAt(mIndex + 1);
				break;
			default:
				break;
			}
		}
	};

	@Override
	public void onCreate() {
		super.onCreate();
		if (Build.VERSION.SDK_INT >= 33) {
			registerReceiver(mMusicReceiver, new IntentFilter(ACTION_MUSIC), Context.RECEIVER_NOT_EXPORTED);
		} else {
			registerReceiver(mMusicReceiver, new IntentFilter(ACTION_MUSIC));
		}
	}

	@Override
	public IBinder onBind(Intent intent) {
		return mBinder;
	}

	/**
	 * 开始播放，暂停中则继续
	 */
	public void startMusic() {
		if (mPlayer != null && mPrepared) {
			if (!mPlayer.isPlaying()) {
				mPlayer.start();
			}
			return;
		}
		loadMusics();
		playAt(mIndex);
	}

	public void pauseMusic() {
		if (mPlayer != null && mPrepared && mPlayer.isPlaying()) {
			mPlayer.pause();
		}
	}

	private void loadMusics() {
		mMusics.clear();
		UserBean user = UserDaoService.getLoginUser(this);
		if (user == null) {
			return;
		}
		List<VideoBean> musics = VideoService.getMusics(this, user.getUserId());
		if (musics != null) {
			for (VideoBean bean : musics) {
				if (!TextUtils.isEmpty(getSource(bean))) {
					mMusics.add(bean);
				}
			}
		}
	}

	/**
	 * 本地有完整文件就播本地文件，否则播服务器地址
	 */
	private String getSource(VideoBean bean) {
		if (!TextUtils.isEmpty(bean.getUrl())) {
			if (VideoService.isMusicLocal(this, bean)) {
				return new File(new FileDirManager(bean.getUid()).getMUSIC(), bean.getName())
						.getAbsolutePath();
			}
			return bean.getUrl();
		}
		return bean.getPath();
	}

	private void playAt(int index) {
		if (mMusics.isEmpty()) {
			loadMusics();
		}
		if (mMusics.isEmpty()) {
			return;
		}
		mIndex = (index % mMusics.size() + mMusics.size()) % mMusics.size();
		releasePlayer();
		mPlayer = new MediaPlayer();
		mPlayer.setOnPreparedListener(this);
		mPlayer.setOnCompletionListener(this);
		mPlayer.setOnErrorListener(this);
		try {
			mPlayer.setDataSource(getSource(mMusics.get(mIndex)));
			mPlayer.prepareAsync();
		} catch (Exception e) {
			AppLog.d("MMM", "HomeMusicService play error " + e);
			releasePlayer();
		}
	}

	@Override
	public void onPrepared(MediaPlayer mp) {
		mPrepared = true;
		mp.start();
	}

	@Override
	public void onCompletion(MediaPlayer mp) {
		playAt(mIndex + 1);
	}

	@Override
	public boolean onError(MediaPlayer mp, int what, int extra) {
		AppLog.d("MMM", "HomeMusicService onError what = " + what);
		releasePlayer();
		return true;
	}

	private void releasePlayer() {
		mPrepared = false;
		if (mPlayer != null) {
			mPlayer.release();
			mPlayer = null;
		}
	}

	@Override
	public void onDestroy() {
		unregisterReceiver(mMusicReceiver);
		releasePlayer();
		super.onDestroy();
	}
}
