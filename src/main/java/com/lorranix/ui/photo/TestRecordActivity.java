/*
 * Plays one audio recording, whose source is named in the launching intent's extras, through a
 * MediaPlayer and shows elapsed time against an expected length. The screen closes when playback
 * completes or the pause image is tapped. onCreate builds the views, then the player (initDate),
 * then the click handler, and then registers a PhoneStateReceiver that is handed the player.
 * Preparation is asynchronous: the prepared listener starts both the player and a CountDownTimer
 * sized to the player's duration. The player and timer fields are shared by the listeners,
 * lifecycle callbacks and onClick, and teardown paths null them so later null checks skip them.
 */
package com.lorranix.ui.photo;

import android.content.Intent;
import android.content.IntentFilter;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.media.MediaPlayer.OnErrorListener;
import android.media.MediaPlayer.OnPreparedListener;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorranix.BaseActivity;
import com.lorranix.EternalApp;
import com.lorranix.R;
import com.lorranix.db.dao.service.UserDaoService;
import com.lorranix.network.HttpRequestID;
import com.lorranix.receiver.PhoneStateReceiver;
import com.lorranix.util.Tool;

import java.io.IOException;

public class TestRecordActivity extends BaseActivity {

	private ImageView mPause;

	private TextView mTimeTv;

	private MediaPlayer mediaPlayer;

	private CountDownTimer countDownTimer;

	private PhoneStateReceiver phoneStateReceiver;

	private String mRecordName;

	/**
	 * Whole seconds elapsed, recomputed on each timer tick.
	 */
	private int mCount;
	/**
	 * 秒
	 */
	private int mSecond;
	/**
	 * 时长
	 */
	private int duration;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.test_record);
		initView();
		initDate();
		initEvent();
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(TelephonyManager.ACTION_PHONE_STATE_CHANGED);
		intentFilter.addAction(Intent.ACTION_NEW_OUTGOING_CALL);
		// Created after initDate so the receiver gets the built player rather than null.
		phoneStateReceiver = new PhoneStateReceiver(mediaPlayer, null);
		this.registerReceiver(phoneStateReceiver, intentFilter);
	}

	private void initEvent() {
		onclick(mPause);
	}

	@Override
	public void HttpResponse(String jsonString, HttpRequestID requestID) {

	}

	@Override
	public void HttpResponseError(int errorcode, HttpRequestID requestID) {

	}

	@Override
	protected void onPause() {
		super.onPause();
		// The timer is cancelled only when the player is not playing, so during playback it keeps
		// counting while paused.
		if (null != mediaPlayer && !mediaPlayer.isPlaying()) {
			if (null != countDownTimer) {
				countDownTimer.cancel();
				countDownTimer = null;
			}
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (null != phoneStateReceiver) {
			this.unregisterReceiver(phoneStateReceiver);
			phoneStateReceiver = null;
		}
		if (null != mediaPlayer) {
			mediaPlayer.stop();
			mediaPlayer.release();
			mediaPlayer = null;
		}
		if (null != countDownTimer) {
			countDownTimer.cancel();
			countDownTimer = null;
		}
	}

	private void initDate() {
		if (null != getIntent().getExtras()) {
			mRecordName = getIntent().getExtras().getString("mRecordName");
			// For http sources the login user's client token and server auth are appended as query
			// parameters.
			if (mRecordName.contains("http://")) {
				mRecordName = mRecordName + "?clienttoken="
						+ UserDaoService.getLoginUser(EternalApp.getInstance())
								.getClientToken()
						+ "&serverauth="
						+ UserDaoService.getLoginUser(EternalApp.getInstance())
								.getServerAuth();
			}
			mSecond = getIntent().getExtras().getInt("mSecond");
		}
		mediaPlayer = new MediaPlayer();
		try {
			mediaPlayer.reset();
			mediaPlayer.setDataSource(mRecordName);
			mediaPlayer.prepareAsync();
			// The dialog stays up until the prepared or error listener closes it.
			Tool.ShowSmallProgressDialog(TestRecordActivity.this, "数据加载中...",
					true);
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
			finish();
		} catch (SecurityException e) {
			e.printStackTrace();
			finish();
		} catch (IllegalStateException e) {
			e.printStackTrace();
			finish();
		} catch (IOException e) {
			e.printStackTrace();
			finish();
		}
		mediaPlayer.setOnPreparedListener(new OnPreparedListener() {
			@Override
			public void onPrepared(MediaPlayer mp) {
				Tool.closeSMallProgressDialog();
				duration = mediaPlayer.getDuration();
				// With a 999 ms interval, duration 5000 and millisUntilFinished 3900 give (5000 -
				// 3900) / 1000 = 1.1, rounded up to mCount 2.
				countDownTimer = new CountDownTimer(duration, 999) {
					@Override
					public void onTick(long millisUntilFinished) {
						mCount = (int) Math.ceil((double) (duration - millisUntilFinished)
								/ (double) 1000);
						mTimeTv.setText(Tool.getRecordTime(mCount) + " / "
								+ Tool.getRecordTime(mSecond));
					}
					@Override
					public void onFinish() {
						// Shows the expected length on both sides, whatever time actually elapsed.
						mTimeTv.setText(Tool.getRecordTime(mSecond) + " / "
								+ Tool.getRecordTime(mSecond));
					}
				};
				mediaPlayer.start();
				countDownTimer.start();
			}
		});
		mediaPlayer.setOnErrorListener(new OnErrorListener() {
			@Override
			public boolean onError(MediaPlayer mp, int what, int extra) {
				Tool.closeSMallProgressDialog();
				if (null != countDownTimer) {
					countDownTimer.cancel();
					countDownTimer = null;
				}
				mSecond = 0;
				// Returning false makes MediaPlayer then call the completion listener, which
				// closes the screen.
				return false;
			}
		});
		mediaPlayer.setOnCompletionListener(new OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer mp) {
				if (null != countDownTimer) {
					countDownTimer.cancel();
					countDownTimer = null;
				}
				mSecond = 0;
				// finish only schedules teardown, so the player is still valid to pause here;
				// onDestroy later stops and releases it.
				finish();
				if (null != mp) {
					mp.pause();
				}
			}
		});
	}

	private void initView() {
		mPause = (ImageView) findViewById(R.id.test_record_pause);
		mTimeTv = (TextView) findViewById(R.id.test_record_time);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.test_record_pause:
			// A player that is not playing is left for onDestroy to stop and release.
			if (null != mediaPlayer && mediaPlayer.isPlaying()) {
				mediaPlayer.stop();
				mediaPlayer.release();
				mediaPlayer = null;
			}
			if (null != countDownTimer) {
				countDownTimer.cancel();
				countDownTimer = null;
			}
			mSecond = 0;
			finish();
			break;
		default:
			break;
		}
	}

	@Override
	public void onBackPressed() {
		// super already finishes the activity; the rest repeats the pause button's cleanup.
		super.onBackPressed();
		if (null != mediaPlayer && mediaPlayer.isPlaying()) {
			mediaPlayer.stop();
			mediaPlayer.release();
			mediaPlayer = null;
		}
		if (null != countDownTimer) {
			countDownTimer.cancel();
			countDownTimer = null;
		}
		finish();
	}
}
