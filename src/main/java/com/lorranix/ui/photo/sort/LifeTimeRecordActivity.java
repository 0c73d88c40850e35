/*
 * Records a voice clip of at most 120 seconds, then either returns it to the caller or attaches it
 * to a message and uploads it. onCreate starts recording at once through initData, which owns a
 * one-second Timer and a Handler-driven amplitude poll. A tap on the record area stops recording;
 * a second tap opens a popup to delete or play back the clip. The OK button stops everything and
 * ends with RESULT_OK, while discarding through the confirm dialog deletes the file and ends with
 * RESULT_CANCELED. The timer thread and the UI share mSecond, isRecord and mSoundMeter, and every
 * cross-thread UI change goes through mHandler.
 */
package com.lorranix.ui.photo.sort;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lorranix.R;
import com.lorranix.User;
import com.lorranix.data.AddDataManager;
import com.lorranix.data.DataManager;
import com.lorranix.data.DataManager.IAddDataCallBack;
import com.lorranix.db.bean.MessageBean;
import com.lorranix.db.dao.service.MessageService;
import com.lorranix.db.dao.service.UserDaoService;
import com.lorranix.network.HttpRequestID;
import com.lorranix.receiver.PhoneStateReceiver;
import com.lorranix.ui.photo.TestRecordActivity;
import com.lorranix.ui.widget.SoundMeter;
import com.lorranix.util.AppLog;
import com.lorranix.util.FileDirManager;
import com.lorranix.util.ToastUtil;
import com.lorranix.util.Tool;
import com.lorranix.view.CenterDialog;
import com.lorranix.view.CenterDialog.OnCenterDialogListener;

import java.io.File;
import java.util.Timer;
import java.util.TimerTask;

public class LifeTimeRecordActivity extends Activity implements
		OnClickListener {
	private TextView tv_record_times;
	private ImageView iv_back;
	private TextView tv_record;
	private ImageView iv_ok;
	private ImageView iv_icon;
	private RelativeLayout rl_record_bg;
	private RelativeLayout rl_bottom;

	private RelativeLayout rl_record_animation;
	private PhoneStateReceiver phoneStateReceiver;

	private ImageView mSoundWave;

	/**
	 * 开始录音时间
	 */
	private Long mStartTime;

	/**
	 * 计时秒数
	 */
	private int mSecond;

	/**
	 * 是否正在录音
	 */
	private boolean isRecord;

	/**
	 * 存放录音的sd卡路径名字
	 */
	private String mRecordName;

	/**
	 * 声音检测类
	 */
	private SoundMeter mSoundMeter;

	/**
	 * Message passed in under the "bean" extra; when it is null, the OK button returns only a
	 * duration and a path.
	 */
	private MessageBean bean;

	private TimerTask mTimerTask;
	private Timer mTimer;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.photo_record);
		this.initViews();
		this.initData();
		this.initEvents();
		// 来电状态检测
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("android.intent.action.PHONE_STATE");
		intentFilter.addAction("android.intent.action.NEW_OUTGOING_CALL");
		// Registered here and unregistered in onDestroy, so the two calls must stay paired.
		phoneStateReceiver = new PhoneStateReceiver(null, mSoundMeter);
		registerReceiver(phoneStateReceiver, intentFilter);
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Runs only when the meter still exists but its recorder is already gone. In that case it
		// stops the timer and freezes the label at the recorded length.
		if (mSoundMeter != null && mSoundMeter.getmRecorder() == null) {
			if (mTimerTask != null) {
				mTimerTask.cancel();
				mTimerTask = null;
			}
			if (mTimer != null) {
				mTimer.cancel();
				mTimer = null;
			}
			isRecord = false;
			rl_record_animation.setVisibility(View.GONE);
			tv_record.setText("已录" + Tool.getRecordTime(mSecond) + "''");
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Without this, mPollTask would keep reposting itself every 2 ms after the activity is
		// gone.
		mHandler.removeCallbacks(mPollTask);
		unregisterReceiver(phoneStateReceiver);
		if (mSoundMeter != null && mSoundMeter.getmRecorder() != null) {
			mSoundMeter.stop();
			mSoundMeter = null;
		}

		if (mTimerTask != null) {
			mTimerTask.cancel();
			mTimerTask = null;
		}
		if (mTimer != null) {
			mTimer.cancel();
			mTimer = null;
		}
	}

	private void initEvents() {
		iv_back.setOnClickListener(this);
		iv_ok.setOnClickListener(this);
		rl_record_bg.setOnClickListener(this);
	}

	private void initViews() {
		tv_record_times = (TextView) findViewById(R.id.tv_record_times);
		iv_back = (ImageView) findViewById(R.id.iv_back);
		tv_record = (TextView) findViewById(R.id.tv_record);
		iv_ok = (ImageView) findViewById(R.id.iv_ok);
		iv_icon = (ImageView) findViewById(R.id.iv_icon);
		rl_record_bg = (RelativeLayout) findViewById(R.id.rl_record_bg);
		rl_bottom = (RelativeLayout) findViewById(R.id.rl_bottom);
		rl_record_animation = (RelativeLayout) findViewById(R.id.rl_record_animation);
		mSoundWave = (ImageView) findViewById(R.id.sound_wave);
	}

	/**
	 * Starts recording immediately. mStartTime serves as the file name, so each session writes a
	 * new .amr file under the login user's voice directory, and mRecordName holds that full path.
	 */
	private void initData() {
		if (getIntent().getExtras() != null) {
			bean = getIntent().getExtras().getParcelable("bean");
		}
		mStartTime = System.currentTimeMillis();
		mRecordName = new FileDirManager(
				UserDaoService.getLoginUser(this).getUserId()).getVoice()
				+ mStartTime + ".amr";
		mSoundMeter = new SoundMeter();
		AppLog.i("TT", "--filePath " + mStartTime + ".amr");
		mSoundMeter.start(mStartTime + ".amr");

		// Runs on the Timer's thread, so it only changes counters and posts what codes 2 and 3 to
		// mHandler for UI work.
		mTimerTask = new TimerTask() {
			@Override
			public void run() {
				mSecond++;
				mHandler.sendEmptyMessage(2);
				// Sets the 120-second cap. The tick that reaches 121 steps back to 120, so
				// duration and display both show 120, then stops the timer, the poll and the
				// recorder.
				if (mSecond == 121) {
					mSecond--;
					mHandler.sendEmptyMessage(3);
					mHandler.removeCallbacks(mPollTask);
					if (mTimerTask != null) {
						mTimerTask.cancel();
						mTimerTask = null;
					}
					if (mTimer != null) {
						mTimer.cancel();
						mTimer.purge();
						mTimer = null;
					}
					if (mSoundMeter != null
							&& mSoundMeter.getmRecorder() != null) {
						AppLog.i("TT", "--销毁--MediaRecord");
						mSoundMeter.stop();
					}
				}
			}
		};
		// The daemon timer starts with no delay, so the first tick sets mSecond to 1 at once and
		// then adds one each second.
		mTimer = new Timer(true);
		mTimer.schedule(mTimerTask, 0, 1000);
		mHandler.postDelayed(mPollTask, 2);
		isRecord = true;
		tv_record.setText("停止录音");
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_back:
			if (isRecord) {
				showDialog();
			} else {
				showDialog();
			}
			break;
		case R.id.rl_record_bg:
			// While recording, the tap stops the timer, the poll and the meter and shows the final
			// length. After that, taps open the delete/test popup instead.
			if (isRecord) {
				if (mTimerTask != null) {
					mTimerTask.cancel();
					mTimerTask = null;
				}
				if (mTimer != null) {
					mTimer.cancel();
					mTimer.purge();
					mTimer = null;
				}
				mHandler.removeCallbacks(mPollTask);
				mSoundMeter.stop();
				mSoundMeter = null;
				rl_record_animation.setVisibility(View.GONE);
				tv_record_times.setText("已录音" + Tool.getRecordTime(mSecond) + "''");
				tv_record.setText("已录音" + Tool.getRecordTime(mSecond) + "''");
				iv_icon.setImageResource(R.drawable.photo_play_select);
				isRecord = false;
			} else {
				showUpWindow();
			}
			break;
		// Stops all recording work before reading mSecond and mRecordName, so the saved duration
		// matches the file.
		case R.id.iv_ok:
			if (mTimerTask != null) {
				mTimerTask.cancel();
				mTimerTask = null;
			}
			if (mTimer != null) {
				mTimer.cancel();
				mTimer.purge();
				mTimer = null;
			}
			mHandler.removeCallbacks(mPollTask);
			if (mSoundMeter != null) {
				mSoundMeter.stop();
				mSoundMeter = null;
			}
			// With no message bean, the duration and local path go back in a "data" Bundle added
			// to the launching intent.
			if (bean == null) {
				Bundle data = new Bundle();
				data.putInt("duration", mSecond);
				data.putString("localPath", mRecordName);
				Intent intent = (getIntent().putExtra("data", data));
				setResult(Activity.RESULT_OK, intent);
				finish();
				break;
			}
			bean.setVoiceURL(mRecordName);
			bean.setDuration(mSecond);
			// When offline, an ADD status stays ADD and any other status becomes UPDATE. needSyn
			// is set so the message can be synced later.
			if (!Tool.isHaveInternet(getApplicationContext())) {
				bean.setStatus(MessageBean.MESSAGEBEAN_STATUS_ADD == bean
						.getStatus() ? MessageBean.MESSAGEBEAN_STATUS_ADD
						: MessageBean.MESSAGEBEAN_STATUS_UPDATE);
				bean.setNeedSyn(1);
			}
			AppLog.d("III", "bean = " + bean.getContent());
			MessageService.updateMessage(getApplicationContext(), bean);

			DataManager addDataManager = new AddDataManager();
			addDataManager.addData(this, bean, HttpRequestID.UPLOAD_VOICE,
					new IAddDataCallBack() {

						@Override
						public void onAddDataSuccessCallBack(String message,
								HttpRequestID requestID) {
							mCallBackMessage = getResources().getString(
									R.string.audio_upload_sucess);
							mHandler.sendEmptyMessage(1);
						}

						@Override
						public void onAddDataErrorCallBack(Object code,
								HttpRequestID requestID) {
							// Each error code picks a toast text. For "3008" the local file is
							// deleted and the toast shows whatever message was set before. Any
							// other code also marks the bean for later sync and saves it again.
							if ("3014".equals(code)) {
								mCallBackMessage = "空间不足，录音未上传服务器";
							} else if ("3008".equals(code)) {
								File file = new File(bean.getVoiceURL());
								if (file.exists()) {
									file.delete();
								}
							} else {
								mCallBackMessage = "网络异常，录音未上传服务器";
								bean.setStatus(MessageBean.MESSAGEBEAN_STATUS_ADD == bean
										.getStatus() ? MessageBean.MESSAGEBEAN_STATUS_ADD
										: MessageBean.MESSAGEBEAN_STATUS_UPDATE);
								bean.setNeedSyn(1);
								MessageService.updateMessage(
										getApplicationContext(), bean);
							}
							mHandler.sendEmptyMessage(1);
						}
					});
			// 弹toast
			if (!Tool.isHaveInternet(getApplicationContext())) {
				ToastUtil.shortToast(getApplicationContext(), "网络异常，录音未上传服务器");
			} else {
				// When total minus used space is under 2048, the returned bean has its voice size
				// and URL cleared. Otherwise an "uploading" toast is shown.
				if (User.getLoginUser().getSpaceTotal()
						- User.getLoginUser().getSpaceUsed() < 2048L) {
					bean.setVoiceSize(0L);
					bean.setVoiceURL(null);
				} else {
					ToastUtil.shortToast(getApplicationContext(), "正在上传录音...");
				}
			}
			Bundle bundle = new Bundle();
			bundle.putParcelable("messageBean", bean);
			Intent data = new Intent();
			data.putExtras(bundle);
			setResult(Activity.RESULT_OK, data);
			finish();
			break;
		default:
			break;
		}
	}

	/**
	 * Asks whether to discard the clip. Confirming deletes it and ends with RESULT_CANCELED and a
	 * fade; cancelling leaves everything as it was.
	 */
	private void showDialog() {
		CenterDialog centerDialog = new CenterDialog(LifeTimeRecordActivity.this, getResources().getString(R.string.audio_abandon_or_not));
		centerDialog.setOnCenterDialogListener(new OnCenterDialogListener() {
			
			@Override
			public void onClickPositiveButton() {
				dialogPressOk();
				setResult(Activity.RESULT_CANCELED, null);
				finish();
				overridePendingTransition(android.R.anim.fade_in,
						android.R.anim.fade_out);
			}

			@Override
			public void onClickNegativeButton() {
			}
		});
		centerDialog.show();
	}

	/**
	 * Stops the meter, deletes the file and clears the name and count, so nothing of this session
	 * is returned.
	 */
	private void dialogPressOk() {
		if (mSoundMeter != null) {
			mSoundMeter.stop();
		}
		File file = new File(mRecordName);
		if (file.exists()) {
			file.delete();
		}
		mRecordName = "";
		mSecond = 0;
		mHandler.removeCallbacks(mPollTask);
		if (mTimer != null) {
			mTimerTask.cancel();
			mTimerTask = null;
			mTimer.cancel();
			mTimer.purge();
			mTimer = null;
		}
	}

	/**
	 * The amplitude is cut to an int, so 2.7 becomes 2 and shows voice3. Values 0 to 3 map to
	 * voice1 to voice4, and anything else, including 4 or more, shows voice5.
	 */
	private void updateDisplay(double signalEMA) {
		switch ((int) signalEMA) {
		case 0:
			mSoundWave.setImageResource(R.drawable.voice1);
			break;
		case 1:
			mSoundWave.setImageResource(R.drawable.voice2);
			break;
		case 2:
			mSoundWave.setImageResource(R.drawable.voice3);
			break;
		case 3:
			mSoundWave.setImageResource(R.drawable.voice4);
			break;
		default:
			mSoundWave.setImageResource(R.drawable.voice5);
			break;
		}
	}

	/**
	 * Set by the upload callbacks just before they post what 1, which shows it as a toast.
	 */
	private String mCallBackMessage;
	/**
	 * what 1 shows the upload result, what 2 refreshes the running time on each tick, and what 3
	 * applies the stopped state once the time limit is reached.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				ToastUtil.shortToast(getApplicationContext(), mCallBackMessage);
				break;
			case 2:
				tv_record_times.setText(Tool.getRecordTime(mSecond));
				break;
			case 3:
				tv_record_times.setText(Tool.getRecordTime(mSecond));
				rl_record_animation.setVisibility(View.GONE);
				iv_icon.setImageResource(R.drawable.photo_play_select);
				tv_record.setText("已录" + Tool.getRecordTime(mSecond) + "''");
				isRecord = false;
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Reposts itself every 2 ms and updates the wave image only while a recorder exists. It stops
	 * only when removeCallbacks is called.
	 */
	private Runnable mPollTask = new Runnable() {
		@Override
		public void run() {
			if (mSoundMeter != null && mSoundMeter.getmRecorder() != null) {
				double amp = mSoundMeter.getAmplitude();
				updateDisplay(amp);
			}
			mHandler.postDelayed(mPollTask, 2);
		}
	};

	private void showUpWindow() {
		LayoutInflater mLayoutInflater = (LayoutInflater) getApplicationContext()
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View mContentView = mLayoutInflater.inflate(R.layout.record_up, null);
		Button deleteRecord = (Button) mContentView
				.findViewById(R.id.delete_record);
		Button testRecord = (Button) mContentView
				.findViewById(R.id.test_record);
		Button cancel = (Button) mContentView.findViewById(R.id.record_cancel);
		// The popup is full width and a fixed 900 pixels tall, anchored at the bottom.
		final PopupWindow pop = new PopupWindow(mContentView,
				LayoutParams.MATCH_PARENT, 900);
		pop.setBackgroundDrawable(new BitmapDrawable());
		pop.setAnimationStyle(R.anim.push_up_in);
		pop.setOutsideTouchable(true);
		pop.setFocusable(true);
		int[] location = new int[2];
		rl_bottom.getLocationOnScreen(location);
		pop.showAtLocation(rl_bottom, Gravity.BOTTOM, 0, 0);
		cancel.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				pop.dismiss();
			}
		});
		deleteRecord.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				CenterDialog centerDialog = new CenterDialog(LifeTimeRecordActivity.this, getResources().getString(R.string.is_delete));
				centerDialog.setOnCenterDialogListener(new OnCenterDialogListener() {
					
					@Override
					public void onClickPositiveButton() {
						// The activity finishes only if the file existed and was deleted;
						// otherwise a failure toast is shown and the screen stays.
						File file = new File(mRecordName);
						if (file.exists()) {
							file.delete();
							ToastUtil.shortToast(getApplicationContext(), getResources().getString(R.string.delete_sucess));
							mSecond = 0;
							finish();
						} else {
							ToastUtil
							.shortToast(getApplicationContext(), getResources().getString(R.string.delete_failed));
						}
						pop.dismiss();
						
					}
					
					@Override
					public void onClickNegativeButton() {
						pop.dismiss();
						
					}
				});
				centerDialog.show();
			}
		});
		testRecord.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Hands the file path and length in seconds to the playback screen; this activity
				// stays open underneath.
				Bundle bundle = new Bundle();
				bundle.putString("mRecordName", mRecordName);
				bundle.putInt("mSecond", mSecond);// 秒
				Intent intent = new Intent(getApplicationContext(),
						TestRecordActivity.class);
				intent.putExtras(bundle);
				startActivity(intent);

				pop.dismiss();
			}
		});

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back asks for confirmation while recording or once anything has been recorded. With
		// nothing recorded, no dialog is shown. The method always returns false.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			if (isRecord) {
				showDialog();
			} else {
				if (mSecond > 0) {
					showDialog();
				}
			}
		}
		return false;
	}
}
