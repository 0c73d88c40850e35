/*
 * Records a voice clip from the moment the screen opens, then lets the user play it back, delete
 * it or save it into a message and upload it. initData starts SoundMeter, a 1000 ms Timer whose
 * task posts message 2 to mHandler, and mPollTask, which re-posts itself every 2 ms to redraw the
 * level picture from the current amplitude. Stopping, by button or at the time limit, cancels the
 * timer and the poll and shows the playback, delete and save controls. Saving writes the file path
 * and duration into the MessageBean passed in as "bean", stores it, starts an upload whose
 * callbacks report through handler message 1, and returns the bean to the caller.
 */
package com.lorranix.ui.photo;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lorranix.BaseActivity;
import com.lorranix.EternalApp;
import com.lorranix.R;
import com.lorranix.data.AddDataManager;
import com.lorranix.data.DataManager;
import com.lorranix.db.bean.MessageBean;
import com.lorranix.db.dao.service.MessageService;
import com.lorranix.db.dao.service.UserDaoService;
import com.lorranix.network.HttpRequestID;
import com.lorranix.ui.widget.SoundMeter;
import com.lorranix.util.AppLog;
import com.lorranix.util.FileDirManager;
import com.lorranix.util.ToastUtil;
import com.lorranix.util.Tool;
import com.lorranix.view.CenterDialog;

import java.io.File;
import java.io.IOException;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 录音
 */
@SuppressLint("HandlerLeak")
public class RecordActivity extends BaseActivity {
	
	private ImageView mCloseBtn;
	private ImageView mSoundWave;	//声音图片
	private TextView mRecordTime, mTestRecordTv;	//录音时间
	private Button mStopRecordBtn;	//停止录音
	private Button mDeleteRecordBtn;	//删除录音
	private Button mFinishRecordBtn;	//保存录音
	
	private ImageView mRecordIcon;	//停止录音后的
	private LinearLayout mLayout;
	
	private Long mStartTime;	//录音开始时间戳
	private String mRecordName;	//录音名称
	private int mSecond;		//录音时长
	
	private String mCallBackMessage;
	private MessageBean bean;		//消息数据
	
	private Timer mTimer;
	private TimerTask mTimerTask;
	
	private MediaPlayer mediaPlayer;
	
	/**
	 * Created on the main thread, so both cases may touch views. Message 1 shows mCallBackMessage
	 * set by the upload callbacks. Message 2 is the once-a-second tick from mTimerTask.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				//提示音频上传情况
				ToastUtil.shortToast(getApplicationContext(), mCallBackMessage);
				break;
				
			case 2:
				mSecond++;
				mRecordTime.setText(Tool.getRecordTime(mSecond));
				// 5*60 = 300 ticks of 1000 ms, so recording is capped at five minutes. The block
				// repeats the stop_record steps so the screen ends in the same state either way.
				if (mSecond == 5*60) {
					if (mTimer != null) {
						mTimerTask.cancel();
						mTimerTask = null;
						mTimer.cancel();
						mTimer.purge();
						mTimer = null;
					}
					//取消轮询
					mHandler.removeCallbacks(mPollTask);
					
					if (null != mSoundMeter) {
						mSoundMeter.stop();
					}
					mRecordTime.setText(Tool.getRecordTime(mSecond)+"''");
					mStopRecordBtn.setVisibility(View.GONE);
					mTestRecordTv.setVisibility(View.VISIBLE);
					mLayout.setVisibility(View.VISIBLE);
				}
				break;

			default:
				break;
			}
		};
	};
	
	
	private SoundMeter mSoundMeter;
	/**
	 * Runs on the main thread and keeps re-posting itself until removeCallbacks(mPollTask) is
	 * called by the stop button, the time limit or a back press.
	 */
	private Runnable mPollTask = new Runnable() {

        public void run() {
               updateDisplay(mSoundMeter.getAmplitude());
               mHandler.postDelayed(mPollTask, 2);

        }
    };
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.record);
		initView();
		initData();
		initEvent();
	}

	private void initView() {
		this.mSoundWave = (ImageView) findViewById(R.id.sound_wave);
		this.mRecordTime = (TextView) findViewById(R.id.sound_time);
		this.mStopRecordBtn = (Button) findViewById(R.id.stop_record);
		this.mDeleteRecordBtn = (Button) findViewById(R.id.delete_record);
		this.mFinishRecordBtn = (Button) findViewById(R.id.finish_record);
		this.mCloseBtn = (ImageView) findViewById(R.id.record_close);
		
		this.mLayout = (LinearLayout) findViewById(R.id.re_record_layout);
		this.mRecordIcon = (ImageView) findViewById(R.id.record_icon);
		this.mTestRecordTv = (TextView) findViewById(R.id.test_record_tv);
	}

	private void initEvent() {
		onclick(mStopRecordBtn, mDeleteRecordBtn, mFinishRecordBtn, mCloseBtn, mRecordIcon);
	}

	/**
	 * Recording starts here, not on a button press. mRecordName and the name given to
	 * SoundMeter.start both come from the same mStartTime, so for a start time t both end in
	 * t.amr.
	 */
	private void initData() {
		mStartTime = System.currentTimeMillis();
		mediaPlayer = new MediaPlayer();
		mSoundMeter = new SoundMeter();
		
		
		mRecordName = new FileDirManager(UserDaoService.getLoginUser(EternalApp.getInstance()).getUserId()).getVoice()+""+mStartTime+".amr";
		mSoundMeter.start(mStartTime+".amr");
		
		mTimerTask = new TimerTask() {
			@Override
			public void run() {
				mHandler.sendEmptyMessage(2);
			}
		};
		// A daemon timer thread cannot touch views, so the task only sends message 2. With a delay
		// of 0 the first tick fires at once, so mSecond is already 1 just after the screen opens.
		mTimer = new Timer(true);
        mTimer.schedule(mTimerTask, 0, 1000);
		mHandler.postDelayed(mPollTask, 2);
		
		// bean stays null without extras. finish_record calls methods on bean, so callers that
		// allow saving must pass a MessageBean under "bean".
		if (null != getIntent().getExtras()) {
			bean = getIntent().getExtras().getParcelable("bean");
		}
	}
	
	/**
	 * 根据振幅显示界面效果
	 * @param signalEMA
	 */
    private void updateDisplay(double signalEMA) {
        // Truncates the amplitude. For example, 2.7 becomes 2 and shows voice3. Values 0 to 3 pick
        // voice1 to voice4, and anything else, such as 4 or more, picks voice5.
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
	 
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.record_close:
			//关闭
			if (null != mediaPlayer && mediaPlayer.isPlaying()) {
				mediaPlayer.stop();
				mediaPlayer.release();
				mediaPlayer = null;
			}
			if (null != mediaPlayer && !mediaPlayer.isPlaying()) {
				mediaPlayer.release();
				mediaPlayer = null;
			}
			finish();
			break;
			
		// Toggles playback of mRecordName. It acts only while mTestRecordTv is shown, which is
		// after recording has stopped.
		case R.id.record_icon:
			mTestRecordTv.setText("点击麦克风停止试听");
			// Reset on every tap so that getBackground() below returns the wave animation.
			mSoundWave.setBackgroundResource(R.anim.record_wave);
			final AnimationDrawable someAnimation = (AnimationDrawable) mSoundWave.getBackground();
			// If the clip is playing, the tap stops it and resets the prompt. Otherwise the player
			// is reset, loaded, prepared synchronously and started. Failures are only printed, and
			// the animation still starts.
			if (mTestRecordTv.isShown()) {
				if (null != mediaPlayer && mediaPlayer.isPlaying()) {
					mediaPlayer.stop();
					mediaPlayer.reset();
					someAnimation.stop();
					
					mTestRecordTv.setText("点击麦克风试听");
					mSoundWave.setImageResource(R.drawable.voice1);
				}else {
					//播放录音
					mediaPlayer.stop();
					mediaPlayer.reset();
					try {
						//防止还没有缓冲完成就播放
						mediaPlayer.setDataSource(mRecordName);
						mediaPlayer.prepare();
						mediaPlayer.start();
					} catch (IllegalArgumentException e) {
						e.printStackTrace();
					} catch (SecurityException e) {
						e.printStackTrace();
					} catch (IllegalStateException e) {
						e.printStackTrace();
					} catch (IOException e) {
						e.printStackTrace();
					}
			
					mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			            public void onCompletion(MediaPlayer arg0) {
			                someAnimation.stop();
			                mSoundWave.setBackgroundResource(R.drawable.voice1);
			                mTestRecordTv.setText("点击麦克风试听");
			            }
			        });
			        someAnimation.start();
				}
			}
			
		
			break;
			
		// Stops the amplitude poll before the meter, so mPollTask no longer reads amplitude once
		// the meter has stopped.
		case R.id.stop_record:
			
			//根据振幅动画播放关闭
			mHandler.removeCallbacks(mPollTask);
			mSoundMeter.stop();
			
			// Shows the final length followed by the '' suffix. mSecond is not reset, so a later
			// save reports this duration.
			mRecordTime.setText(Tool.getRecordTime(mSecond)+"''");
			if (mTimer != null) {
				mTimerTask.cancel();
				mTimerTask = null;
				mTimer.cancel();
				mTimer.purge();
				mTimer = null;
			}
			
			mTestRecordTv.setText("点击麦克风试听");
			mStopRecordBtn.setVisibility(View.GONE);
			mTestRecordTv.setVisibility(View.VISIBLE);
			mLayout.setVisibility(View.VISIBLE);
			break;
			
		case R.id.delete_record:
			//删除
			deleteDialog();
			break;
			
		// Releases the player before the file is handed over for storage and upload.
		case R.id.finish_record:
			//完成录音
			if (null != mediaPlayer && mediaPlayer.isPlaying()) {
				mediaPlayer.stop();
				mediaPlayer.release();
				mediaPlayer = null;
			}
			if (null != mediaPlayer && !mediaPlayer.isPlaying()) {
				mediaPlayer.release();
				mediaPlayer = null;
			}
			
			bean.setVoiceURL(mRecordName);
			bean.setDuration(mSecond);
			// When offline, the status stays ADD for a new message and becomes UPDATE otherwise.
			// needSyn is set to 1 so the message can be sent later.
			if (!Tool.isHaveInternet(getApplicationContext())) {
				bean.setStatus((MessageBean.MESSAGEBEAN_STATUS_ADD == bean.getStatus()) ? MessageBean.MESSAGEBEAN_STATUS_ADD : MessageBean.MESSAGEBEAN_STATUS_UPDATE);
	 	 		bean.setNeedSyn(1);
	 	 		
	 	 	}
			AppLog.d("III", "bean = "+bean.getContent());
			// The message is stored locally before the upload starts, whether online or not.
			MessageService.updateMessage(getApplicationContext(), bean);
			
			DataManager addDataManager = new AddDataManager();
			addDataManager.addData(this, bean, HttpRequestID.UPLOAD_VOICE, new DataManager.IAddDataCallBack() {
				@Override
				public void onAddDataSuccessCallBack(String message,
						HttpRequestID requestID) {
			    	mCallBackMessage = getResources().getString(R.string.audio_upload_sucess);
			    	mHandler.sendEmptyMessage(1);
				}
				
				@Override
				public void onAddDataErrorCallBack(Object object,
						HttpRequestID requestID) {
					// Error codes arrive as strings. "3014" means no space and "3008" deletes the
					// local file. Any other error marks the message for sync, as the offline
					// branch does, and stores it again.
					if ("3014".equals(object)) {
						mCallBackMessage = "空间不足，录音未上传服务器";
					}else if ("3008".equals(object)) {
						//删除录音文件
						File voiceFile = new File(bean.getVoiceURL());
						if (voiceFile.exists()) {
							voiceFile.delete();
						}
						
					}else {
						mCallBackMessage = "网络异常，录音未上传服务器";
						bean.setStatus((MessageBean.MESSAGEBEAN_STATUS_ADD == bean.getStatus()) ? MessageBean.MESSAGEBEAN_STATUS_ADD : MessageBean.MESSAGEBEAN_STATUS_UPDATE);
						bean.setNeedSyn(1);
						MessageService.updateMessage(getApplicationContext(), bean);
					}
					
					mHandler.sendEmptyMessage(1);
				}
			});
			
			
			// The toast depends on connectivity at this moment, not on the upload result, which
			// arrives later through message 1.
			if (!Tool.isHaveInternet(getApplicationContext())) {
				ToastUtil.shortToast(getApplicationContext(), "网络异常，录音未上传服务器");
			}else {
				ToastUtil.shortToast(getApplicationContext(), "正在上传录音...");
			}
			
			// The caller receives the updated bean under the key "messageBean".
			Bundle bundle = new Bundle();
            bundle.putParcelable("messageBean", bean);
			Intent intent = new Intent();
			intent.putExtras(bundle);
			setResult(RESULT_OK, intent);
			finish();
			break;
			
		default:
			break;
		}
	}

	@Override
	public void onBackPressed() {
		// Once the controls shown after recording are visible, back asks whether to delete the
		// clip instead of leaving.
		if (mLayout.isShown()) {
			deleteDialog();
		}else {
			if (null != mediaPlayer && mediaPlayer.isPlaying()) {
				mediaPlayer.stop();
				mediaPlayer.release();
				mediaPlayer = null;
			}
			if (null != mediaPlayer && !mediaPlayer.isPlaying()) {
				mediaPlayer.release();
				mediaPlayer = null;
			}
			
			// The meter is stopped and nulled only when the stop button's label equals that
			// string. The poll is removed in the same step, so it cannot read the nulled meter.
			if ("停止录音".equals(mStopRecordBtn.getText().toString())) {
				mSoundMeter.stop();
				mSoundMeter = null;
				mHandler.removeCallbacks(mPollTask);
			}
			if (mTimer != null) {
				mTimerTask.cancel();
				mTimerTask = null;
				mTimer.cancel();
				mTimer.purge();
				mTimer = null;
			}
			
			finish();
			setResult(RESULT_CANCELED);
		}
		
	}
	
	
	/**
	 * Confirming releases the player and deletes mRecordName. The screen closes only if the file
	 * existed. Cancelling does nothing.
	 */
	private void deleteDialog() {
		CenterDialog mCenterDialog = new CenterDialog(RecordActivity.this, getResources().getString(R.string.is_delete));
		mCenterDialog.setOnCenterDialogListener(new CenterDialog.OnCenterDialogListener() {
			@Override
			public void onClickPositiveButton() {
				if (null != mediaPlayer && mediaPlayer.isPlaying()) {
					mediaPlayer.stop();
					mediaPlayer.release();
					mediaPlayer = null;
				}
				if (null != mediaPlayer && !mediaPlayer.isPlaying()) {
					mediaPlayer.release();
					mediaPlayer = null;
				}
				
				File file = new File(mRecordName);
				if(file.exists()){
					file.delete();
					ToastUtil.shortToast(getApplicationContext(), "删除成功");
					finish();
				}
				
			}
			@Override
			public void onClickNegativeButton() {}
		});
		mCenterDialog.show();
	}
	

	@Override
	public void HttpResponse(String jsonString, HttpRequestID requestID) {}
	@Override
	public void HttpResponseError(int statusCode, HttpRequestID requestID) {}

	
}
