/*
 * Plays the splash video on a SurfaceView and, once it has finished, slides in a bottom layout of
 * login buttons whose labels and targets depend on the stored version type. initData runs on each
 * resume and sets up the surface callback and completion listener. The surface callback starts
 * playback, and the completion listener reveals the buttons and records a persisted play-complete
 * flag. Because the flag is saved, later surface creations seek to just before the end and show
 * the buttons at once. Failed config fetches are retried against the other login domain.
 */
package com.lorranix.ui.splash;

import android.content.Context;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.LinearLayout;

import com.lorranix.Addresses;
import com.lorranix.BaseActivity;
import com.lorranix.EternalApp;
import com.lorranix.R;
import com.lorranix.network.HttpRequestID;
import com.lorranix.network.WebParameters;
import com.lorranix.ui.login.AuthLoginActivity;
import com.lorranix.ui.login.LoginActivity;
import com.lorranix.util.AppLog;
import com.lorranix.util.SharePreferenceUtil;
import com.lorranix.util.Tool;
import com.zbar.lib.CaptureActivity;

import java.io.IOException;

public class SplashActivity extends BaseActivity {
	private Button mLogin, mFirstVisit;

	private Context mContext = this;
	private SurfaceView mSurfaceView;
	private SurfaceHolder surfaceHolder;
	private MediaPlayer mediaPlayer;
	/**
	 * Static, so the position is shared across instances of this activity; surfaceDestroyed writes
	 * it, surfaceCreated resumes from it while the play-complete flag is unset, and onDestroy
	 * resets it to 0.
	 */
	private static int mCurrentPosition = 0;
	private LinearLayout mSplashBottomLayout, mScanLoginLayout;
	private SharePreferenceUtil util;
	private String versionType;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.splash);
		initView();
		initEvent();
		// 检查是否需要更新
		Tool.checkAppUpdate(this);
	AppLog.d("JML", "splash=============================");
	}

	@Override
	protected void onResume() {
		super.onResume();
	AppLog.d("JML", "splash=============================");
		// Runs on every resume; the MediaPlayer and surface callback are built only on the
		// first one.
		initData();
	}

	private void fetchDomain(String address) {
	AppLog.d("JML", "Addresses.LOGIN_DOMAIN_SUCESS = "+Addresses.LOGIN_DOMAIN_SUCESS);
		WebParameters Parameters = new WebParameters();
		Parameters.add("platform", "android");
		Parameters.add("appversion", Tool.getVersionName());
		// Posts platform and app version to getconfig.js on LOGIN_DOMAIN_SUCESS and
		// LOGIN_PORT_NUMBER; failures come back to HttpResponseError tagged FECH_DOMAIN.
		HttpRequestByPost("http://" + Addresses.LOGIN_DOMAIN_SUCESS + ":" + Addresses.LOGIN_PORT_NUMBER
				+ "/getconfig.js", Parameters, HttpRequestID.FECH_DOMAIN);
	}

	private void initData() {
		versionType = EternalApp.getInstance().sharePerference.getVersionType();
		// The "play" preferences hold the play-complete flag read by the surface callback and the
		// login flag read by onKeyDown.
		util = new SharePreferenceUtil(mContext, "play");
		surfaceHolder = mSurfaceView.getHolder();
		// versionType and util are refreshed before this check, and the listeners read these
		// fields when they fire, so listeners registered on an earlier resume see the latest
		// values.
		if (mediaPlayer != null) {
			return;
		}
		mediaPlayer = new MediaPlayer();
		surfaceHolder.addCallback(new SurfaceHolder.Callback() {
			@Override
			public void surfaceDestroyed(SurfaceHolder holder) {
				if (mediaPlayer != null) {
					prepareMediaPlayer(mediaPlayer);
					// Keeps the playback position so a recreated surface can restart from the same
					// point.
					mCurrentPosition = mediaPlayer.getCurrentPosition();
				}
			}

			@Override
			public void surfaceCreated(SurfaceHolder holder) {

				AppLog.d("SSS", "isplaycomplete = " + util.getIsPlayComplete());
				// Flag set by an earlier completion: jump to 500 ms before the end, e.g. an 8000
				// ms video seeks to 7500, so only the tail plays and the buttons appear almost at
				// once.
				if (util.getIsPlayComplete()) {
					prepareMediaPlayer(mediaPlayer);
					int total = mediaPlayer.getDuration();
					play(mediaPlayer, total - 500);
				} else {
					play(mediaPlayer, mCurrentPosition);
				}
				// The isShown check keeps the slide-in animation from replaying when the surface
				// is recreated while the layout is already visible; an empty version type is
				// treated like common.
				if (("common".equals(versionType) || ("").equals(versionType)) && !mSplashBottomLayout.isShown() && util.getIsPlayComplete()) {
					util.setIsPlayComplete(true);
					mSplashBottomLayout.setVisibility(View.VISIBLE);
					mSplashBottomLayout.startAnimation(AnimationUtils.loadAnimation(getApplicationContext(),
							R.anim.splash_bottom));
				}

				 // For auth builds the first button is restyled into the authorization-code login
				 // entry and the other relabelled as QR-code login before the layout shows.
				 if ("auth".equals(versionType) && !mSplashBottomLayout.isShown() && util.getIsPlayComplete()) {
		                util.setIsPlayComplete(true);
						mFirstVisit.setBackgroundResource(R.drawable.login_btn);
						mFirstVisit.setTextColor(Color.parseColor("#FFFFFF"));
						mFirstVisit.setText("授权码登录");
						mLogin.setText("二维码登录");
							mSplashBottomLayout.setVisibility(View.VISIBLE);
							mSplashBottomLayout.startAnimation(AnimationUtils.loadAnimation(getApplicationContext(),
									R.anim.splash_bottom));
		            
		            }
			}

			@Override
			public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {

			}
		});

		mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer mp) {
				AppLog.d("JML", "OnCompletionListener=======");
				
				// Completion is the first-run path: it sets the persisted flag so later surface
				// creations skip to the end.
				if ("common".equals(versionType) || ("").equals(versionType)) {
					if (!mSplashBottomLayout.isShown()) {
						util.setIsPlayComplete(true);
						mSplashBottomLayout.setVisibility(View.VISIBLE);
						mSplashBottomLayout.startAnimation(AnimationUtils.loadAnimation(getApplicationContext(),
								R.anim.splash_bottom));
					}
				}
				 if ("auth".equals(versionType)) {
                     if (!mSplashBottomLayout.isShown()) {
                         util.setIsPlayComplete(true);
                         mFirstVisit.setBackgroundResource(R.drawable.login_btn);
                         mFirstVisit.setTextColor(Color.parseColor("#FFFFFF"));
                         mFirstVisit.setText("授权码登录");
                         mLogin.setText("二维码登录");
                             mSplashBottomLayout.setVisibility(View.VISIBLE);
                             mSplashBottomLayout.startAnimation(AnimationUtils.loadAnimation(getApplicationContext(),
                                     R.anim.splash_bottom));
                     }
                     // Auth builds set the flag again even when the layout was already visible.
                     util.setIsPlayComplete(true);
                 }
			}
		});

	}

	private void initEvent() {
		onclick(mLogin, mFirstVisit, mScanLoginLayout);
	}

	private void initView() {
		mLogin = (Button) findViewById(R.id.splash_login);
		mFirstVisit = (Button) findViewById(R.id.splash_first);
		mSurfaceView = (SurfaceView) findViewById(R.id.sf);
		mSplashBottomLayout = (LinearLayout) findViewById(R.id.splash_bottom_layout);
		mScanLoginLayout = (LinearLayout) findViewById(R.id.scan_login_layout);
	}

	public void play(MediaPlayer mediaPlayer, int postion) {
		try {
			// Errors inside prepareMediaPlayer are only logged there, so seekTo and start still
			// run and any IllegalStateException they throw is caught and printed here.
			prepareMediaPlayer(mediaPlayer);
			mediaPlayer.setDisplay(surfaceHolder);
			mediaPlayer.seekTo(postion);
			mediaPlayer.start();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (IllegalStateException e) {
			e.printStackTrace();
		}
	}

	private void prepareMediaPlayer(MediaPlayer mediaPlayer) {
		try {
			// The source is always Addresses.VIDEO_SPLASH; prepare is synchronous, so the calling
			// thread waits until the player is ready.
			mediaPlayer.setDataSource(mContext, Uri.parse(Addresses.VIDEO_SPLASH));
			mediaPlayer.setDisplay(surfaceHolder);
			mediaPlayer.prepare();

		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (SecurityException e) {
			e.printStackTrace();
		} catch (IllegalStateException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.splash_first:
            // Version types other than auth, common or empty leave both buttons without an action.
            if ("auth".equals(versionType)) {
                startActivity(SplashActivity.this, AuthLoginActivity.class);
            }
            
            if ("common".equals(versionType) || ("").equals(versionType)) {
             startActivity(this, VideoDirectionActivity.class);
            }
			break;
		case R.id.splash_login:
	        AppLog.d("dingdong","登录1");
        
            if ("auth".equals(versionType)) {
                AppLog.d("dingdong","登录auth");
                startActivity(mContext, CaptureActivity.class);
            }
            
            if ("common".equals(versionType) || ("").equals(versionType)) {
                AppLog.d("dingdong","登录common");
                startActivity(this, LoginActivity.class);
                overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
            }
			break;
		case R.id.scan_login_layout:
			// The scan layout opens the capture screen regardless of version type.
			startActivity(mContext, CaptureActivity.class);
			break;
		}
	}

	@Override
	public void HttpResponse(String jsonString, HttpRequestID requestID) {

	}

	@Override
	public void HttpResponseError(int errorCode, HttpRequestID requestID) {
		if (requestID == HttpRequestID.FECH_DOMAIN) {
			// 获取配置文件失败，尝试另一节点
			if (Tool.isHaveInternet(mContext)&&Addresses.LOGIN_DOMAIN_SUCESS.equals(Addresses.LOGIN_DOMAIN1)) {
				fetchDomain(Addresses.LOGIN_DOMAIN2);
			}
		}
		
		if (requestID == HttpRequestID.FECH_DOMAIN) {
			// 获取配置文件失败，尝试另一节点
			if (Tool.isHaveInternet(mContext)&&Addresses.LOGIN_DOMAIN_SUCESS.equals(Addresses.LOGIN_DOMAIN2)) {
				fetchDomain(Addresses.LOGIN_DOMAIN1);
			}
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean hasEvent = false;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Back finishes the splash only once the video has stopped, or while it plays if the
			// login flag is set; otherwise the press is logged and not consumed.
			if (!mediaPlayer.isPlaying() || (mediaPlayer.isPlaying() && util.getIsNeedLogin())) {
				finish();
				hasEvent = true;
			} else {
				AppLog.d("RAM", "splashactivity back没返回成功 util.getIsNeedLogin() = " + util.getIsNeedLogin());
			}
		} else {
			// Non-back keys keep the default handling from BaseActivity.
			hasEvent = super.onKeyDown(keyCode, event);
		}
		return hasEvent;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (mediaPlayer != null) {
			mediaPlayer.release();
			mediaPlayer = null;
		}
		// Resets the static position so the next instance starts the video from the beginning.
		mCurrentPosition = 0;
	}
}
