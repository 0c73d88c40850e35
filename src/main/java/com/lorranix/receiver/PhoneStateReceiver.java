/*
 * Pauses media playback and stops the sound meter whenever a call starts. That happens on an
 * outgoing-call broadcast, or on any other broadcast when the telephony call state is ringing or
 * off-hook. The player and the meter come in through the constructor and either may be null.
 * Because the class has no no-arg constructor, it can only be registered in code.
 */
package com.lorranix.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.telephony.TelephonyManager;

import com.lorranix.ui.widget.SoundMeter;
import com.lorranix.util.AppLog;

public class PhoneStateReceiver extends BroadcastReceiver {
	private MediaPlayer mediaPlayer;
	private SoundMeter soundMeter;
	private TelephonyManager manager;

	public PhoneStateReceiver(MediaPlayer mPlayer, SoundMeter mSoundMeter) {
		mediaPlayer = mPlayer;
		soundMeter = mSoundMeter;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		if (intent.getAction().equals(Intent.ACTION_NEW_OUTGOING_CALL)) {
			AppLog.i("TT", "-- 外拨电话 --");// 去电时　电话是挂起状态的
			pausePlayOrRecord();
		} else {// 非去电即来电

			// 获取电话管理者对象
			manager = (TelephonyManager) context
					.getSystemService(Context.TELEPHONY_SERVICE);
			// 获取当前通话状态
			switch (manager.getCallState()) {
			// Idle does nothing, so playback is not resumed when a call ends.
			case TelephonyManager.CALL_STATE_IDLE:// 电话闲置的时候
				AppLog.i("TT", "-- CALL_STATE_IDLE --");

				break;
			case TelephonyManager.CALL_STATE_RINGING:// 来电的时候
				AppLog.i("TT", "-- CALL_STATE_RINGING --");

				pausePlayOrRecord();
				break;
			case TelephonyManager.CALL_STATE_OFFHOOK:// 接通电话（要么去电，要么来电接通）
				AppLog.i("TT", "-- CALL_STATE_OFFHOOK--");
				pausePlayOrRecord();
				break;
			default:
				break;
			}
		}
	}
	/**
	 * 来电或是去电时，藐视一下有没有在播放，如果有就暂停
	 */
	private void pausePlayOrRecord() {
		AppLog.i("TT", "-- receiver --mediaplay pause");
		if (mediaPlayer != null && mediaPlayer.isPlaying()) {
			mediaPlayer.pause();
			AppLog.i("TT", "-- receiver --mediaplay pause");
		}

		// The meter is stopped whenever it is non-null, whether or not it was recording.
		if (soundMeter!=null) {
			soundMeter.stop();
			AppLog.i("TT", "-- receiver --soundMeter pause");
		}

	}

}
