/*
 * Plays one of two fixed videos full-screen on a SurfaceView, with overlay panels and a skip bar
 * drawn over it. An integer extra "about" picks the mode: 1 or 2 play a single video and close the
 * activity when it ends, while 0 (the default when no extras are given) plays the case video first
 * and then shows the direction panel. onResume builds a fresh MediaPlayer and surface callback
 * each time, and the callback starts playback through play(), which prepares the data source and
 * seeks before starting. A static playback position survives surface loss and is shared by every
 * instance until onDestroy sets it back to 0.
 */
package com.lorranix.ui.splash;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.lorranix.Addresses;
import com.lorranix.BaseActivity;
import com.lorranix.R;
import com.lorranix.network.HttpRequestID;
import com.lorranix.ui.register.FragmentManagerActivity;
import com.lorranix.util.AppLog;

import java.io.IOException;

/**
 * 功能: 视频介绍
 */
public class VideoDirectionActivity extends BaseActivity {

    private LinearLayout mSkipLayout;
    private Button mVideoCaseOkBtn;
    private FrameLayout mVideoCaseLayout, mVideoDirectionLayout;
    private SurfaceView mSurfaceView;
    /**
     * Static, so the saved position is shared by all instances of this activity; surfaceDestroyed
     * writes it, surfaceCreated reads it back and onDestroy zeroes it.
     */
    private static int mCurrentPosition = 0;
    private SurfaceHolder surfaceHolder;
    private MediaPlayer mediaPlayer;
    /**
     * The URL last handed to play(). It decides which video surfaceCreated resumes and how
     * completion and taps behave, and it stays null until the first surface is created.
     */
    private String mCurrentUrl;
    /**
     * Mode from the "about" extra: 1 plays only the direction video, 2 only the case video, and 0
     * (no extras) the case video followed by the direction panel.
     */
    private int about;
    private LinearLayout mRegistLayout;
    private Context mContext = this;
    private SurfaceHolder.Callback mSurfaceCallback;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.video_direction);
        // Keeps the display awake for as long as this window is showing, so the screen does not
        // dim during playback.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
                WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        initView();
        initEvent();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, so each resume releases the previous player and replaces the
        // surface callback on the same holder.
        initData();
    }

    private void initEvent() {
        // The three views passed here are the ones whose ids onClick switches on.
        onclick(mSkipLayout, mVideoCaseOkBtn, mRegistLayout);
    }

    private void initData() {
        // Releasing the old player before creating a new one frees its decoder. The surface
        // callback and completion listener below read the mediaPlayer field at call time, so they
        // act on the newest player.
        if (null != mediaPlayer) {
            mediaPlayer.release();
        }
        mediaPlayer = new MediaPlayer();
        surfaceHolder = mSurfaceView.getHolder();
        if (null != mSurfaceCallback) {
            surfaceHolder.removeCallback(mSurfaceCallback);
        }
        surfaceHolder.addCallback(mSurfaceCallback = new SurfaceHolder.Callback() {

            // Stores the playback position before the surface goes away, so the next
            // surfaceCreated can seek back to it instead of restarting.
            @Override
            public void surfaceDestroyed(SurfaceHolder holder) {
                try {
                    if (null != mediaPlayer) {
                        mediaPlayer.prepare();
                    } else {
                        mediaPlayer = new MediaPlayer();
                    }
                } catch (IllegalStateException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                mCurrentPosition = mediaPlayer.getCurrentPosition();
            }

            @Override
            public void surfaceCreated(SurfaceHolder holder) {
                // Branch order matters: a known current URL wins over the mode, and mode 2 is
                // checked before mode 1. Example: on the first creation with about 0, mCurrentUrl
                // is null, so neither condition holds and the case video starts at 0. With about
                // 1, the second branch resumes the direction video from the saved position.
                if (Addresses.VIDEO_CASE.equals(mCurrentUrl) || about == 2) {
                    AppLog.d("JML", "mCurrentPosition111111 = " + mCurrentPosition);
                    play(mediaPlayer, mCurrentPosition, Addresses.VIDEO_CASE);
                } else if (Addresses.VIDEO_DERICTION.equals(mCurrentUrl) || about == 1) {
                    play(mediaPlayer, mCurrentPosition, Addresses.VIDEO_DERICTION);
                } else {
                    play(mediaPlayer, 0, Addresses.VIDEO_CASE);
                }
            }

            @Override
            public void surfaceChanged(SurfaceHolder holder, int format, int width,
                                       int height) {
            }

        });

        mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

            // Modes 1 and 2 close the activity once their single video ends. In mode 0 only the
            // end of the case video acts: playback is stopped and reset, the direction panel
            // slides in and the skip bar is hidden. The end of the direction video does nothing.
            @Override
            public void onCompletion(MediaPlayer mp) {
                try {
                    mediaPlayer.prepare();
                } catch (IllegalStateException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                mCurrentPosition = mediaPlayer.getCurrentPosition();
                int duration = mediaPlayer.getDuration();
                if (about == 1 || about == 2)
                    finish();
                else {
                    if (Addresses.VIDEO_CASE.equals(mCurrentUrl)) {
                        stopPlay();
                        showVideoDirectionLayout();
                        goneSkipBtn();

                    }
                }
            }
        });

        mSurfaceView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Taps are ignored while the single video of mode 1 or 2 is playing, or while
                // either overlay panel is visible. Otherwise each tap toggles the skip bar.
                if ((about == 1 && Addresses.VIDEO_DERICTION.equals(mCurrentUrl))
                        || (about == 2 && Addresses.VIDEO_CASE.equals(mCurrentUrl))
                        || mVideoCaseLayout.isShown()
                        || mVideoDirectionLayout.isShown()) {
                    return;
                }
                if (mSkipLayout.isShown()) {
                    mSkipLayout.setVisibility(View.GONE);
                    mSkipLayout.startAnimation(AnimationUtils.loadAnimation(
                            getApplicationContext(), R.anim.layout_gone));
                } else {
                    showSkipBtn();
                }
            }
        });
    }

    private void initView() {
        // Without extras, about keeps its default of 0.
        if (this.getIntent().getExtras() != null) {
            about = this.getIntent().getExtras().getInt("about");
        }
        mSkipLayout = (LinearLayout) findViewById(R.id.video_direction_skip_layout);
        mVideoCaseOkBtn = (Button) findViewById(R.id.video_case_ok_btn);
        mVideoCaseLayout = (FrameLayout) findViewById(R.id.video_case_layout);
        mVideoDirectionLayout = (FrameLayout) findViewById(R.id.video_direction_layout);
        mSurfaceView = (SurfaceView) findViewById(R.id.video_direction_sf);
        mRegistLayout = (LinearLayout) findViewById(R.id.regist_layout);

        // Mode 2 never shows the skip bar. Other modes hide it with an animation 5000 ms after the
        // views are found.
        if (2 == about) {
            mSkipLayout.setVisibility(View.GONE);
        } else {
            mSkipLayout.postDelayed(new Runnable() {

                @Override
                public void run() {
                    mSkipLayout.setVisibility(View.GONE);
                    mSkipLayout.startAnimation(AnimationUtils.loadAnimation(getApplicationContext(), R.anim.layout_gone));
                }
            }, 5 * 1000);
        }
    }

    @Override
    public void HttpResponse(String jsonString, HttpRequestID requestID) {

    }

    @Override
    public void HttpResponseError(int code, HttpRequestID requestID) {

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.video_direction_skip_layout:
                // Skipping applies only to the case video. It seeks to one second before the end
                // (for example, a 60000 ms video resumes at 59000 ms), then shows the direction
                // panel and hides the skip bar at once.
                if (Addresses.VIDEO_CASE.equals(mCurrentUrl)) {
                    prepareMediaPlayer(mediaPlayer, mCurrentUrl);
                    int duration = mediaPlayer.getDuration();
                    play(mediaPlayer, duration - 1000, Addresses.VIDEO_CASE);
                    showVideoDirectionLayout();
                    goneSkipBtn();
                }
                break;
            case R.id.video_case_ok_btn:
                // Dismisses the case panel and starts the direction video from the beginning.
                // play() stops and resets the player first if a different video is still playing.
                goneVideoCaseLayout();
                play(mediaPlayer, 0, Addresses.VIDEO_DERICTION);
                if (mSkipLayout.isShown()) {
                    mSkipLayout.setVisibility(View.GONE);
                    mSkipLayout.startAnimation(AnimationUtils.loadAnimation(getApplicationContext(), R.anim.layout_gone));
                }
                break;
            case R.id.regist_layout:
                // Opens the quick-register screen, tagging the request "video", and finishes this
                // activity so back does not return to the video.
                Bundle bundle = new Bundle();
                bundle.putInt("key", FragmentManagerActivity.KEY_QUICKREGISTER);
                bundle.putString("tag", "video");
                startActivity(mContext, FragmentManagerActivity.class, bundle);
                finish();
                break;
            default:
                break;
        }
    }

    private void stopPlay() {
        // stop() then reset() returns the player to the idle state, which setDataSource needs
        // before it can be called again.
        if (null != mediaPlayer) {
            mediaPlayer.stop();
            mediaPlayer.reset();
        }
    }

    private void showSkipBtn() {
        mSkipLayout.setVisibility(View.VISIBLE);
        mSkipLayout.startAnimation(AnimationUtils.loadAnimation(
                getApplicationContext(), R.anim.splash_bottom));
    }

    private void goneSkipBtn() {
        // isShown also requires every ancestor to be visible, so the exit animation runs only when
        // the bar is actually on screen, and repeated calls do nothing.
        if (mSkipLayout.isShown()) {
            mSkipLayout.setVisibility(View.GONE);
            mSkipLayout.startAnimation(AnimationUtils.loadAnimation(
                    getApplicationContext(), R.anim.layout_gone));
        }
    }

    private void showVideoDirectionLayout() {
        if (!mVideoDirectionLayout.isShown()) {
            mVideoDirectionLayout.setVisibility(View.VISIBLE);
            mVideoDirectionLayout.startAnimation(AnimationUtils.loadAnimation(
                    getApplicationContext(), R.anim.splash_bottom));
        }
    }

    private void goneVideoDirectionLayout() {
        if (mVideoDirectionLayout.isShown()) {
            mVideoDirectionLayout.setVisibility(View.GONE);
            mVideoDirectionLayout.startAnimation(AnimationUtils.loadAnimation(
                    getApplicationContext(), R.anim.layout_gone));
        }
    }

    private void showVideoCaseLayout() {
        mVideoCaseLayout.setVisibility(View.VISIBLE);
        mVideoCaseLayout.startAnimation(AnimationUtils.loadAnimation(
                getApplicationContext(), R.anim.splash_bottom));
    }

    private void goneVideoCaseLayout() {
        if (mVideoCaseLayout.isShown()) {
            mVideoCaseLayout.setVisibility(View.GONE);
            mVideoCaseLayout.startAnimation(AnimationUtils.loadAnimation(
                    getApplicationContext(), R.anim.layout_gone));

        }
    }

    /**
     * Switches the player to addressUrl and starts it at postion milliseconds. A running player is
     * stopped and reset only when the URL differs, and a player that is not playing gets its data
     * source set and prepared synchronously. Playback begins in onSeekComplete rather than here.
     * Example: calling play with the URL already playing skips both the reset and the preparation
     * and just seeks.
     */
    public void play(MediaPlayer mediaPlayer, int postion, String addressUrl) {
        if (null != mediaPlayer && mediaPlayer.isPlaying() && !addressUrl.equals(mCurrentUrl)) {
            mediaPlayer.stop();
            mediaPlayer.reset();
        }
        mCurrentUrl = addressUrl;
        try {
            if (null != mediaPlayer && !mediaPlayer.isPlaying()) {
                prepareMediaPlayer(mediaPlayer, addressUrl);
            }
            mediaPlayer.seekTo(postion);
            // 定位完成后开始播放
            mediaPlayer.setOnSeekCompleteListener(new MediaPlayer.OnSeekCompleteListener() {

                @Override
                public void onSeekComplete(MediaPlayer mp) {
                    mp.start();
                }
            });
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }
    }

    private void prepareMediaPlayer(MediaPlayer mediaPlayer, String addressUrl) {
        try {
            // The display is the surfaceHolder captured in initData, and prepare() blocks until
            // the source is ready. Errors are only printed, which leaves the player in whatever
            // state it reached.
            mediaPlayer.setDataSource(getApplicationContext(),
                    Uri.parse(addressUrl));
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
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean handled = false;
        // Only the first back-key event finishes the activity with a slide-out transition and
        // consumes the key. Auto-repeated back events and every other key return false without
        // reaching the superclass handler.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            this.finish();
            this.overridePendingTransition(R.anim.push_right_in,
                    R.anim.push_right_out);
            handled = true;
        }
        return handled;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releasing and nulling the player, then zeroing the shared static position, makes the
        // next instance start from the beginning.
        if (null != mediaPlayer) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
        mCurrentPosition = 0;
    }
}
