/*
 * Wraps one MediaRecorder at a time. start builds the file path in the logged-in user's voice
 * directory, sets up AMR-NB recording from the microphone and starts it. Any failure releases the
 * recorder and leaves it null, so stop then does nothing and getAmplitude returns 0. stop releases
 * the recorder even when MediaRecorder.stop throws.
 */
package com.lorranix.ui.widget;

import android.media.MediaRecorder;

import com.lorranix.EternalApp;
import com.lorranix.db.dao.service.UserDaoService;
import com.lorranix.util.AppLog;
import com.lorranix.util.FileDirManager;

import java.io.IOException;

/**
 * 录音并读取音量：start 把麦克风录成 amr 文件，放在登录用户的语音目录下，
 * getAmplitude 给出当前音量的级别（约 0~12），stop 结束录音并释放。
 */
public class SoundMeter {

	/** getMaxAmplitude 的值除以它得到级别 */
	private static final double AMPLITUDE_STEP = 2700.0;

	private MediaRecorder mRecorder = null;

	/**
	 * @param name 文件名，如 "1400000000000.amr"
	 */
	public void start(String name) {
		// A second start while recording is ignored, so the first file keeps recording.
		if (mRecorder != null) {
			return;
		}
		String path = new FileDirManager(UserDaoService.getLoginUser(EternalApp.getInstance())
				.getUserId()).getVoice() + name;
		mRecorder = new MediaRecorder();
		try {
			mRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
			mRecorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
			mRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
			mRecorder.setOutputFile(path);
			mRecorder.prepare();
			mRecorder.start();
		} catch (IOException e) {
			AppLog.w("SoundMeter", "prepare failed: " + e.getMessage());
			mRecorder.release();
			mRecorder = null;
		} catch (RuntimeException e) {
			AppLog.w("SoundMeter", "start failed: " + e.getMessage());
			mRecorder.release();
			mRecorder = null;
		}
	}

	public void stop() {
		if (mRecorder == null) {
			return;
		}
		try {
			mRecorder.stop();
		} catch (RuntimeException e) {
			// 刚开始就停止时没有有效数据
			AppLog.w("SoundMeter", "stop failed: " + e.getMessage());
		}
		mRecorder.release();
		mRecorder = null;
	}

	public double getAmplitude() {
		if (mRecorder == null) {
			return 0;
		}
		try {
			// getMaxAmplitude gives the peak since the last call, up to 32767, so the level tops
			// out near 12.1.
			return mRecorder.getMaxAmplitude() / AMPLITUDE_STEP;
		} catch (RuntimeException e) {
			return 0;
		}
	}

	public MediaRecorder getmRecorder() {
		return mRecorder;
	}
}
