/*
 * Shows a photo passed in through the "imageFileUri" extra, lets the user rotate it and attach one
 * voice recording, then sends the image path and recording details to UploadPhotosActivity.
 * onCreate binds the views, then initDate decodes the image, writes an upright copy on a worker
 * thread, and then initEvents wires the buttons. Recording moves through three states kept in
 * isRecord and the visibility of mPlayIv: idle, recording and recorded. A one-second Timer posts
 * message 2 to mHandler, and mPollTask polls SoundMeter for the wave icon. Each stop path repeats
 * the same teardown: cancel the timer, remove the poll and stop the meter.
 */
package com.lorranix.ui.photo;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lorranix.BaseActivity;
import com.lorranix.EternalApp;
import com.lorranix.R;
import com.lorranix.db.dao.service.UserDaoService;
import com.lorranix.network.BitmapHelper;
import com.lorranix.network.HttpRequestID;
import com.lorranix.ui.widget.SoundMeter;
import com.lorranix.util.AppLog;
import com.lorranix.util.FileDirManager;
import com.lorranix.util.ImageUtil;
import com.lorranix.util.ToastUtil;
import com.lorranix.util.Tool;
import com.lorranix.view.CenterDialog;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.Timer;
import java.util.TimerTask;

@SuppressLint("HandlerLeak") public class PhotoPreviewActivity extends BaseActivity {

    private FrameLayout mSoundWaveLayout;
    private TextView mRecordPressTv;
    private ImageView mSoundWave;
    private Timer mTimer;
    /**
     * Seconds recorded so far: one is added for each message 2, and the value is copied into
     * mDuration when recording stops.
     */
    private int mSecond;
    private TimerTask mTimerTask;
    /**
     * True only between starting and stopping a recording; together with mPlayIv being shown it
     * decides what the back, record and OK buttons do.
     */
    private boolean isRecord = false;
    private RelativeLayout mRlLayout;
    private ImageView mMicrophoneIv;
    /**
     * Full path of the recording file; an empty string means there is no recording, and that is
     * what previewOK then sends.
     */
    private String mRecordName = "";//录音路径
    private int mDuration = 0;//录音长度
    private TextView mRecordTimeTv;
    private ImageView previewBack;
    private ImageView previewOK;
    private ImageView previewRotate;
    private ImageView imageView;
    private Uri imageFileUri;
    private Bundle bundle;
    private LinearLayout mRecordPressLayout;
    private ImageView mPlayIv;
    /**
     * Image path forwarded to the upload screen; the rotation worker threads replace it with
     * whatever ImageUtil.getRotation returns.
     */
    private String path;

    private Bitmap bitmap;

    private SoundMeter mSoundMeter;
    /**
     * Start time in milliseconds, used both as the recording file name and to log the elapsed time
     * on a manual stop.
     */
    private Long mStart;
    private int mFrom;
    private int mType;

    /**
     * Created with no looper argument while the activity is constructed, so it runs on the main
     * thread; the TimerTask calls it from the timer thread so the label can be updated safely. At
     * 300 ticks, one per 1000 ms, it stops the recording itself and switches to the recorded
     * state, just as a manual stop would.
     */
    private Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 2:
                    mSecond++;
                    mRecordTimeTv.setText(Tool.getRecordTime(mSecond));//显示录音时长
                    if (mSecond == 300) {
                        if (mTimer != null) {
                            mTimerTask.cancel();
                            mTimerTask = null;
                            mTimer.cancel();
                            mTimer.purge();
                            mTimer = null;
                        }
                        mSoundWaveLayout.setVisibility(View.GONE);
                        mHandler.removeCallbacks(mPollTask);
                        mSoundMeter.stop();
                        mSoundWave.setImageResource(R.drawable.voice1);
                        mDuration = mSecond;//录满五分钟自动停止录制
                        isRecord = false;
                        mMicrophoneIv.setVisibility(View.GONE);
                        mPlayIv.setVisibility(View.VISIBLE);
                        mRecordPressTv.setText("已录音" + Tool.getRecordTime(mSecond) + "''");
                    }
                    break;
            }
        }
    };

    /**
     * Reposts itself every 2 ms to refresh the wave icon from the current amplitude; the loop ends
     * only through removeCallbacks, so each stop path must remove it.
     */
    private Runnable mPollTask = new Runnable() {
        public void run() {
            updateDisplay(mSoundMeter.getAmplitude());
            mHandler.postDelayed(mPollTask, 2);
        }
    };

    /**
     * initView must run first because initDate puts the bitmap into imageView and initEvents
     * attaches listeners to the views it finds.
     */
    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.camera_pic_preview);
        initView();
        initDate();
        initEvents();
    }

    /**
     * The touch listener only swaps the pressed and normal look, and it returns false so the event
     * is not consumed and the tap still reaches onClick. Because the click fires after ACTION_UP,
     * the stop_record label set here is overwritten by the recorded label when that same tap stops
     * a recording.
     */
    private void initEvents() {
        onclick(previewBack, previewOK, previewRotate, mRecordPressLayout);
        mRecordPressLayout.setOnTouchListener(new View.OnTouchListener() {
            @Override public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN://手指按下
                        mMicrophoneIv.setImageResource(R.drawable.bt_recorded);
                        mRecordPressLayout.setBackgroundResource(R.drawable.bt_record_p);
                        mRecordPressTv.setTextColor(getResources().getColor(R.color.white));
                        break;
                    case MotionEvent.ACTION_UP://抬起
                        mMicrophoneIv.setImageResource(R.drawable.bt_recording);
                        mRecordPressLayout.setBackgroundResource(R.drawable.bt_record_n);
                        mRecordPressTv.setTextColor(getResources().getColor(R.color.light_gray));
                        if (!mPlayIv.isShown()) {
                            mRecordPressTv.setText(R.string.stop_record);
                        }
                        break;
                }
                return false;
            }
        });
    }

    /**
     * With no "imageFileUri" extra the whole block is skipped: bitmap stays null, imageView is
     * cleared, and mFrom and mType remain 0.
     */
    private void initDate() {
        if (getIntent().getParcelableExtra("imageFileUri") != null) {
            imageFileUri = getIntent().getParcelableExtra("imageFileUri");
            mFrom = getIntent().getExtras().getInt("from");
            mType = getIntent().getExtras().getInt("type");
            //Uri convert to bitmap
            AppLog.d("JML", "imageFileUri = " + imageFileUri + " from = " + mFrom);
            try {
                // Decoded against the screen size; on FileNotFoundException bitmap stays null.
                bitmap = ImageUtil.getBitmapByUri(imageFileUri, ImageUtil.getOptions(imageFileUri, PhotoPreviewActivity.this), EternalApp.screenWidth, EternalApp.screenHeight, PhotoPreviewActivity.this);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }
            //Uri to filePath
            if (imageFileUri.toString().startsWith("file://")) {
                // A file URI is kept as its full string, scheme included; other URIs are resolved
                // to a file path through Tool.getPathFromUri.
                path = imageFileUri.toString();
            } else {
                path = Tool.getPathFromUri(context, imageFileUri);
            }
            Tool.ShowSmallProgressDialog(PhotoPreviewActivity.this, "图片处理中...", true);
            //图片旋转
            int angle = Tool.readPictureDegree(path);
            // Any angle other than zero, negative ones included, rotates the decoded bitmap in
            // memory; at 90 degrees a 4000x3000 image becomes 3000x4000.
            if (Math.abs(angle) > 0 && bitmap != null) {
                Matrix matrix = new Matrix();
                matrix.postRotate(angle);
                bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
            }
            // Writing the rotated image happens off the main thread; path is replaced there and
            // later read by previewOK, while the progress dialog shown above is closed back on the
            // UI thread.
            new Thread(new Runnable() {
                @Override public void run() {
                    path = ImageUtil.getRotation(path, bitmap);
                    runOnUiThread(new Runnable() {
                        @Override public void run() {
                            Tool.closeSMallProgressDialog();
                        }
                    });
                }
            }).start();
        }
        imageView.setImageBitmap(bitmap);
        //初始化录音对象
        mSoundMeter = new SoundMeter();
    }

    private void initView() {
        imageView = (ImageView) findViewById(R.id.preview_pic);
        previewBack = (ImageView) findViewById(R.id.preview_pic_back);
        previewOK = (ImageView) findViewById(R.id.preview_pic_ok);
        previewRotate = (ImageView) findViewById(R.id.preview_pic_rotate);
        mRlLayout = (RelativeLayout) findViewById(R.id.rl);
        mRecordPressTv = (TextView) findViewById(R.id.record_press_tv);
        mSoundWave = (ImageView) findViewById(R.id.record_wave);
        mSoundWaveLayout = (FrameLayout) findViewById(R.id.sound_wave_layout);
        mRecordTimeTv = (TextView) findViewById(R.id.record_time_long);
        mPlayIv = (ImageView) findViewById(R.id.play_image);
        mMicrophoneIv = (ImageView) findViewById(R.id.microphone_icon);
        mRecordPressLayout = (LinearLayout) findViewById(R.id.record_press_layout);
    }

    /**
     * All four views passed to onclick in initEvents arrive here, and the switch picks the action
     * by view id.
     */
    @Override public void onClick(View v) {
        switch (v.getId()) {
            case R.id.preview_pic_back:
                // A finished recording always asks for confirmation first and returns, so none of
                // the checks below run.
                if (mPlayIv.isShown()) {
                    showDialog("您要放弃图片及录好的语音吗？");
                    return;
                }
                // While recording, only the dialog is shown; the check that follows is false, so
                // there is no navigation until the dialog is confirmed.
                if (isRecord) {
                    showDialog("您有正在录制的语音，是否放弃录音？");
                }
                if (!isRecord) {
                    Intent intent = new Intent(getApplicationContext(), UploadPhotosActivity.class);
                    intent.putExtra("from", mFrom);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                    finish();
                }
                break;
            // Each tap moves one step through the states: idle starts recording, recording stops
            // it, and recorded opens the delete, test or cancel popup.
            case R.id.record_press_layout:
                if (!isRecord && !mPlayIv.isShown()) {
                    isRecord = true;
                    mSecond = 0;
                    mTimerTask = new TimerTask() {
                        @Override public void run() {
                            mHandler.sendEmptyMessage(2);
                        }
                    };
                    // A daemon timer with period 1000 ms and no delay fires at once, so mSecond is
                    // 1 right after the start. After 3.5 s it has fired at 0, 1, 2 and 3 s, giving
                    // 4.
                    mTimer = new Timer(true);
                    mStart = System.currentTimeMillis();
                    mSoundMeter.start(mStart + ".amr");
                    // SoundMeter.start gets only the millisecond file name, while mRecordName
                    // joins the user's voice directory from FileDirManager with the same name;
                    // later deletion and playback use this path.
                    mRecordName = new FileDirManager(UserDaoService.getLoginUser(EternalApp.getInstance()).getUserId()).getVoice() + mStart + ".amr";
                    mSoundWaveLayout.setVisibility(View.VISIBLE);
                    mTimer.schedule(mTimerTask, 0, 1000);//计数
                    mHandler.postDelayed(mPollTask, 2);
                } else if (isRecord && !mPlayIv.isShown()) {
                    isRecord = false;
                    // Stopping the timer first means no more message 2 arrives after mDuration is
                    // taken from mSecond.
                    if (mTimer != null) {
                        mTimerTask.cancel();
                        mTimerTask = null;
                        mTimer.cancel();
                        mTimer.purge();
                        mTimer = null;
                    }
                    mSoundWaveLayout.setVisibility(View.GONE);
                    mHandler.removeCallbacks(mPollTask);
                    mSoundMeter.stop();

                    long end = System.currentTimeMillis();
                    AppLog.d("JML", "time ============ " + (end - mStart) / 1000);
                    mSoundWave.setImageResource(R.drawable.voice1);
                    mDuration = mSecond;//没超过五分钟手动停止录制
                    mMicrophoneIv.setVisibility(View.GONE);
                    mPlayIv.setVisibility(View.VISIBLE);
                    mRecordPressTv.setText("已录音" + Tool.getRecordTime(mSecond) + "''");
                } else if (mPlayIv.isShown() && !isRecord) {
                    mSoundWaveLayout.setVisibility(View.GONE);
                    showUpWindow();
                }
                break;
            case R.id.preview_pic_ok:
                // A recording still in progress is stopped first, so mDuration and the recorded
                // state are final before previewOK packages them.
                if (isRecord) {
                    isRecord = false;
                    if (mTimer != null) {
                        mTimerTask.cancel();
                        mTimerTask = null;
                        mTimer.cancel();
                        mTimer.purge();
                        mTimer = null;
                    }
                    mSoundWaveLayout.setVisibility(View.GONE);
                    mHandler.removeCallbacks(mPollTask);
                    mSoundMeter.stop();

                    mSoundWave.setImageResource(R.drawable.voice1);
                    mDuration = mSecond;//没超过五分钟手动停止录制
                    mMicrophoneIv.setVisibility(View.GONE);
                    mPlayIv.setVisibility(View.VISIBLE);
                    mRecordPressTv.setText("已录音" + Tool.getRecordTime(mSecond) + "''");
                }
                previewOK();
                // The bitmap is released only after previewOK has started the next screen, which
                // gets the path, not the bitmap.
                BitmapHelper.relaseBitmap(bitmap);
                finish();
                break;
            case R.id.preview_pic_rotate:
                // With no decoded image there is nothing to rotate, so the tap is ignored.
                if (bitmap == null) {
                    break;
                }
                Tool.ShowSmallProgressDialog(PhotoPreviewActivity.this, "图片旋转中...", true);
                // The button stays disabled until the background write finishes, so a second
                // rotation cannot start while path and bitmap are being replaced.
                previewRotate.setFocusable(false);
                previewRotate.setClickable(false);
                // Each tap turns the current bitmap a further 90 degrees, so four taps bring it
                // back to the start; the file at path is rewritten each time.
                Matrix matrix = new Matrix();
                matrix.postRotate(90);
                bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
                System.gc();
                new Thread(new Runnable() {
                    @Override public void run() {
                        path = ImageUtil.getRotation(path, bitmap);
                        runOnUiThread(new Runnable() {
                            @Override public void run() {
                                imageView.setImageBitmap(bitmap);
                                previewRotate.setFocusable(true);
                                previewRotate.setClickable(true);
                                Tool.closeSMallProgressDialog();
                            }
                        });
                    }
                }).start();
                break;
            default:
                break;
        }
    }

    /**
     * Confirm throws away any recording and returns to UploadPhotosActivity with only "from" and
     * no preview bundle; cancel leaves every state unchanged.
     */
    private void showDialog(String message) {
        CenterDialog centerDialog = new CenterDialog(PhotoPreviewActivity.this, message);
        centerDialog.setOnCenterDialogListener(new CenterDialog.OnCenterDialogListener() {
            @Override public void onClickPositiveButton() {
                //点击确定
                dialogPressOk();
                Intent intent = new Intent(getApplicationContext(), UploadPhotosActivity.class);
                intent.putExtra("from", mFrom);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
                finish();
                mSoundWaveLayout.setVisibility(View.GONE);
                mRecordPressTv.setText("按下录音");
                isRecord = false;
            }

            @Override public void onClickNegativeButton() {
                //点击取消
            }
        });
        centerDialog.show();
    }

    /**
     * Deletes the recording file and resets the counters; mSoundMeter.stop is called even when
     * recording has already ended, as in the recorded state.
     */
    private void dialogPressOk() {
        //录音时放弃录音
        mSoundMeter.stop();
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
     * The amplitude is cut to an int toward zero: 2.7 gives 2 and voice3, and -0.5 gives 0 and
     * voice1. Values of 4 or more, or -1 and below, all give voice5.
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
     * The popup fills the width and is 700 px tall. It is placed so its bottom edge meets the top
     * of mRlLayout: if mRlLayout starts at y 1500, the popup starts at y 800.
     */
    private void showUpWindow() {
        View view = View.inflate(getApplicationContext(), R.layout.record_up, null);
        Button deleteRecord = (Button) view.findViewById(R.id.delete_record);
        Button testRecord = (Button) view.findViewById(R.id.test_record);
        Button cancel = (Button) view.findViewById(R.id.record_cancel);
        final PopupWindow pop = new PopupWindow(view, ViewGroup.LayoutParams.FILL_PARENT, 700);
        // A background drawable set together with outside-touchable and focusable lets a tap
        // outside the popup dismiss it.
        pop.setBackgroundDrawable(new BitmapDrawable());
        pop.setAnimationStyle(R.anim.push_up_in);
        pop.setOutsideTouchable(true);
        pop.setFocusable(true);
        int[] loc = new int[2];
        mRlLayout.getLocationOnScreen(loc);
        pop.showAtLocation(mRlLayout, Gravity.NO_GRAVITY, loc[0], loc[1] - pop.getHeight());

        cancel.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                pop.dismiss();
            }
        });
        deleteRecord.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                // The button labelled with R.string.cancel is the positive one and only closes;
                // the one labelled with R.string.ok is the negative one and deletes.
                AlertDialog dialog = new AlertDialog.Builder(PhotoPreviewActivity.this).setTitle("你确定要删除该录音？").setPositiveButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                        pop.dismiss();
                    }
                }).setNegativeButton(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override public void onClick(DialogInterface dialog, int which) {
                        // Deleting returns to the idle state: the name and duration are cleared
                        // and the microphone icon replaces the play icon, while mSecond is reset
                        // only when the next recording starts.
                        File file = new File(mRecordName);
                        if (file.exists()) {
                            file.delete();
                            ToastUtil.shortToast(getApplicationContext(), "删除录音");
                        } else {
                            ToastUtil.shortToast(getApplicationContext(), "删除录音失败");
                        }
                        mRecordPressTv.setText(R.string.record_press);
                        mRecordName = "";
                        mDuration = 0;
                        if (mPlayIv.isShown()) {
                            mMicrophoneIv.setVisibility(View.VISIBLE);
                            mPlayIv.setVisibility(View.GONE);
                        }
                        dialog.cancel();
                        pop.dismiss();
                    }
                }).create();
                // Both flags make the user choose a button; tapping outside or pressing back does
                // not close this dialog.
                dialog.setCanceledOnTouchOutside(false);
                dialog.setCancelable(false);
                dialog.show();
            }
        });
        testRecord.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                // The path and second count go to TestRecordActivity for playback; this activity
                // stays beneath it with its state unchanged.
                Bundle bundle = new Bundle();
                bundle.putString("mRecordName", mRecordName);
                bundle.putInt("mSecond", mSecond);
                Intent testrecord = new Intent(getApplicationContext(), TestRecordActivity.class);
                testrecord.putExtras(bundle);
                startActivity(testrecord);
                pop.dismiss();
            }
        });
    }

    /**
     * The "preview" bundle carries the image path, the recording path and its duration in seconds;
     * with no recording these are an empty string and 0, as set in the field defaults or after
     * deletion.
     */
    private void previewOK() {
        bundle = new Bundle();
        bundle.putString("path", path);
        bundle.putString("recordname", mRecordName);
        bundle.putInt("duration", mDuration);
        Intent intent = new Intent(getApplicationContext(), UploadPhotosActivity.class);
        intent.putExtra("preview", bundle);
        intent.putExtra("from", mFrom);
        intent.putExtra("type", mType);
        startActivity(intent);
        overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
    }

    /**
     * Reads the DATA column of the first row the query returns; managedQuery ties the cursor to
     * the activity's lifecycle.
     */
    protected String getAbsoluteImagePath(Uri uri) {
        String[] projection = { MediaStore.Images.Media.DATA };
        @SuppressWarnings("deprecation") Cursor cursor = managedQuery(uri, projection, // Which columns to return
                null, // WHERE clause; which rows to return (all rows)
                null, // WHERE clause selection arguments (none)
                null);

        int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
        cursor.moveToFirst();
        return cursor.getString(column_index);
    }

    /**
     * Both network callbacks are required by BaseActivity and do nothing on this screen.
     */
    @Override public void HttpResponse(String response, HttpRequestID requestID) {

    }

    @Override public void HttpResponseError(int errorCode, HttpRequestID requestID) {

    }

    /**
     * Removing message 2 and the poll keeps the handler from touching views after destruction. The
     * meter is stopped only while a recording is in progress, and a finished recording file stays
     * on disk.
     */
    @Override protected void onDestroy() {
        if (mTimer != null) {
            mTimerTask.cancel();
            mTimerTask = null;
            mTimer.cancel();
            mTimer.purge();
            mTimer = null;
        }
        mHandler.removeCallbacks(mPollTask);
        mHandler.removeMessages(2);
        if (isRecord) {
            mSoundMeter.stop();
            isRecord = false;
        }
        super.onDestroy();
    }

    /**
     * Mirrors the back button: idle closes with a slide animation, while recording and recorded
     * both go through showDialog, whose confirm deletes the recording.
     */
    @Override public void onBackPressed() {
        if (!isRecord && !mPlayIv.isShown()) {
            finish();
            overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
        } else if (isRecord){
            showDialog("您有正在录制的语音，是否放弃录音？");
        } else if (mPlayIv.isShown()){
            showDialog("您要放弃图片及录好的语音吗？");
        }
    }
}
