/*
 * Shows a full-screen, swipeable photo viewer with two modes: an album mode that auto-advances
 * through one album's photos and plays that album's voice recording, and an all-photos mode where
 * each photo has its own recording. onCreate reads the launch extras and wires the views, then
 * getDateFromeDB loads local messages and may ask for network data. Results come back as Handler
 * messages (3 for the album, 4 for all photos), and those messages build the ViewPager. The pager
 * reports an almost endless page count and maps each position onto the list by modulo, so swiping
 * wraps around. startAudio and stopAudio share the MediaPlayer, Timer, TimerTask and animation
 * fields and set them to null together.
 */
package com.lorranix.ui.photo;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.text.method.ScrollingMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.actionbarsherlock.view.MenuItem;
import com.lorranix.BaseActivity;
import com.lorranix.EternalApp;
import com.lorranix.R;
import com.lorranix.cache.BigImageLoader;
import com.lorranix.db.bean.AlbumBean;
import com.lorranix.db.bean.MessageBean;
import com.lorranix.db.dao.service.AlbumBeanService;
import com.lorranix.db.dao.service.MessageService;
import com.lorranix.db.dao.service.UserDaoService;
import com.lorranix.network.HttpRequestID;
import com.lorranix.photoview.PhotoView;
import com.lorranix.photoview.PhotoViewAttacher;
import com.lorranix.ui.CircleMainActivity;
import com.lorranix.ui.widget.HackyViewPager;
import com.lorranix.util.AppLog;
import com.lorranix.util.ToastUtil;
import com.lorranix.util.Tool;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 这个类用于轮播照骗和所有照片
 */
public class LifetimeInHomeActivity extends BaseActivity {

	private Context context;
	private String uid;

	private RelativeLayout homeTopBarLayout;
	private LinearLayout topLayout; // 顶部布局
	private Button lifetimeButton; // 照骗
	private Button allPhotoButton; // 所有照片

	private MediaPlayer mediaPlayer; // 纪念录音播放
	private ImageView audioImageView; // 显示播放的图片
	private TextView timeTextView; // 显示播放的时间
	private AnimationDrawable someAnimation; // 播放动画

	private TextView imageInfoView;
	private String imageInfo; // 当前图片的文字描述

	private List<MessageBean> messageBeans;

	/**
	 * Returned by the adapter as its page count; Integer.MAX_VALUE means swiping never runs out of
	 * pages, because each position is mapped onto messageBeans by modulo.
	 */
	private int pageCount;
	private BigImageLoader imageLoader; // 大图片加载
	private SamplePagerAdapter mAdapter;
	private HackyViewPager mViewPager;
	private LifetimeService lifetimeService;

	// 纪念小相册
	private int groupId;// 相册ID
	// 显示播放录音详细
	private String audioPath; // 音乐url
	/**
	 * Zero means there is no recording: the top bar is hidden and startAudio does nothing.
	 * Otherwise it is the total time shown in the label.
	 */
	private int audioDuration;// 音乐长度
	// 录音时间显示
	private int mSecond; // 录音时间
	/**
	 * timer and task are created together once playback is prepared, and each cleanup path cancels
	 * task before it sets timer to null, so the two must stay paired.
	 */
	private Timer timer;
	private TimerTask task;
	private MenuItem editItem;

	// 自动播放
	private int myPositon = 0;// 当前界面的位置
	/**
	 * While true, handler message 1 keeps rescheduling itself every 5 seconds, and page changes
	 * leave the caption hidden.
	 */
	private boolean autoPlayFlag; // 自动播放标志
	private boolean isFistReminder = true;// 让文字提示 点击图片可继续播放只显示一次，为用户着想
	/**
	 * Defaults to true when the extra is absent. When true, the album is the user's first stored
	 * album and is refreshed from the network.
	 */
	private boolean isFromHome;// 是否是从自己的主页切进来的
	private boolean isLifetime = true;// 是否点击的是照骗

	private LinearLayout no_picLayout;

	/**
	 * All loading results and timing run through this main-thread handler: 1 is the auto-advance
	 * tick, 2 loads the album whose id is in arg1, 3 shows the album list, 4 shows the list
	 * carried in obj, 5 starts the recording, 900 shows a network error and 800 closes the
	 * progress dialog.
	 */
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 1:// 自动播放
				// The tick always schedules the next one, so the loop ends only when autoPlayStop
				// removes the pending message. onPageSelected sets myPositon to the shown page p,
				// so the first tick stays on p and later ticks move to p+1, p+2 and so on.
				if (!autoPlayFlag) {
					handler.removeMessages(1);
				}
				AppLog.d("long", "handleMessage 1");
				mViewPager.setCurrentItem(myPositon);
				myPositon++;
				handler.sendEmptyMessageDelayed(1, 5000);
				break;
			case 2:// 从本地加载数据
				// Takes the album id from arg1, filters the album's messages through
				// filterCartoons, then hands off to case 3.
				groupId = msg.arg1;
				messageBeans = lifetimeService.filterCartoons(MessageService
						.getMessageByGroupId(context, groupId, uid));
				handler.sendEmptyMessage(3);
				break;
			case 3:
				AppLog.d("long", "messagebeans:" + messageBeans);
				// An empty list shows the no-photo layout. Otherwise the pager is built,
				// auto-advance starts and the recording is started 500 ms later through message 5,
				// after the pager is set up.
				if (messageBeans == null || messageBeans.size() == 0) {
					no_picLayout.setVisibility(View.VISIBLE);
				} else {
					no_picLayout.setVisibility(View.INVISIBLE);
					initViewpager();
					autoPlayStart();
					ToastUtil.shortToast(context,
							getResources().getString(R.string.auto_play));
					handler.sendEmptyMessageDelayed(5, 500);
				}
				Tool.closeSMallProgressDialog();
				break;
			case 4:// 获取所有相片成功
				// Unlike case 3, this case neither starts auto-advance nor plays a recording.
				messageBeans = (List<MessageBean>) msg.obj;
				AppLog.d("long", "messagebeans:" + messageBeans);
				Tool.closeSMallProgressDialog();
				if (messageBeans == null || messageBeans.size() == 0) {
					no_picLayout.setVisibility(View.VISIBLE);
				} else {
					no_picLayout.setVisibility(View.INVISIBLE);
					initViewpager();
				}
				break;
			case 5:// 播放录音
				startAudio(audioPath);
				break;
			case 900:
				ToastUtil.shortToast(context,
						getResources().getString(R.string.network_error));
				break;
			case 800: // 关闭对话框
				Tool.closeSMallProgressDialog();
				break;
			}
			super.handleMessage(msg);
		};
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The order matters: context must be set before initOpenDate builds LifetimeService, the
		// views must exist before setViewDagte attaches listeners, and loading comes last because
		// the handler writes to those views.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.lifetime_inhome);
		context = this;
		initOpenDate();
		initview();
		setViewDagte();
		getDateFromeDB();
	}

	@SuppressLint("NewApi")
	private void initOpenDate() {
		Bundle bundle = getIntent().getExtras();
		// uid falls back to the logged-in user's id when the extra is missing.
		isFromHome = bundle.getBoolean("isFromHome", true);
		groupId = bundle.getInt("groupId");
		uid = bundle.getString("uid", UserDaoService.getLoginUser(
				EternalApp.getInstance()).getUserId());
		lifetimeService = new LifetimeService(context);
		pageCount = Integer.MAX_VALUE;
	}

	// 从数据库获取数据
	private void getDateFromeDB() {
		// There are three paths. In album mode from home, the first stored album is shown at once
		// from local data and then refreshed if online; when offline with no data, message 3 shows
		// the empty layout. In album mode from elsewhere, the passed groupId is used without
		// filtering. In all-photos mode, type-1 messages are shown through message 4 and then
		// refreshed from the network.
		if (isLifetime) {
			if (isFromHome) {
				Tool.ShowSmallProgressDialog(context, getResources()
						.getString(R.string.loading_album), true);
				// Cleared so that a list left over from the other mode is not taken for cached
				// album data.
				messageBeans = null;
				List<AlbumBean> albumBeans = AlbumBeanService.getAlbumBeans(
						context, uid);
				if (albumBeans != null && albumBeans.size() != 0) {
					groupId = albumBeans.get(0).getGroupId();
					messageBeans = lifetimeService.filterCartoons(MessageService
							.getMessageByGroupId(context, groupId, uid));
				}
				if (messageBeans != null && messageBeans.size() != 0) {
					handler.sendEmptyMessage(3);
				}
				if (Tool.isHaveInternet(context)) {
					lifetimeService.getLifetimeFromNet(handler, uid);
				} else if (messageBeans == null || messageBeans.size() == 0) {
					handler.sendEmptyMessage(3);
				}
			} else {
				messageBeans = MessageService.getMessageByGroupId(context,
						groupId, uid);
				handler.sendEmptyMessage(3);
			}
		} else {
			Tool.ShowSmallProgressDialog(context, getResources().getString(
					R.string.loading_album), true);
			messageBeans = MessageService.getMessagesByType(context, 1, uid);
			AppLog.d("JML", "messageBeans life = " + messageBeans.size()
					+ "   uid = " + uid);
			lifetimeService.getOtherPhoto(messageBeans);
			if (messageBeans != null && messageBeans.size() != 0) {
				Message message = new Message();
				message.what = 4;
				message.obj = messageBeans;
				handler.sendMessage(message);
			}
			if (Tool.isHaveInternet(context)) {
				lifetimeService.getAllPhotosFromNet(handler, uid);
			}
		}
	}

	private void initview() {
		imageInfoView = (TextView) findViewById(R.id.image_info_home);
		timeTextView = (TextView) findViewById(R.id.lifetime_time);
		// 纪念语音动画
		audioImageView = (ImageView) findViewById(R.id.audio_image);
		// Frame 2 of the sound-wave animation is the idle image, and each stop path returns to it.
		audioImageView.setImageResource(R.anim.sound_wave);
		someAnimation = (AnimationDrawable) audioImageView.getDrawable();
		someAnimation.selectDrawable(2);
		topLayout = (LinearLayout) findViewById(R.id.memory_topbar);
		lifetimeButton = (Button) findViewById(R.id.lifetimeBtn);
		allPhotoButton = (Button) findViewById(R.id.allPhotoBtn);
		homeTopBarLayout = (RelativeLayout) findViewById(R.id.homeTopBar);
		no_picLayout = (LinearLayout) findViewById(R.id.no_pic);

		// Lets a long caption scroll inside the view.
		imageInfoView.setMovementMethod(ScrollingMovementMethod.getInstance());
	}

	private void setViewDagte() {
		// Pauses the main activity's music while this screen is open; onDestroy resumes it.
		if (CircleMainActivity.activity != null) {
			CircleMainActivity.activity.pauseMusic();
		}

		lifetimeButton.setBackgroundResource(R.drawable.selected_left); // 设置成选中
		allPhotoButton.setBackgroundResource(R.drawable.bg_right);
		// An alpha of 100 out of 255 makes the caption and top bar backgrounds semi-transparent.
		imageInfoView.getBackground().setAlpha(100);
		topLayout.getBackground().setAlpha(100);

		lifetimeButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Acts only when switching from all-photos mode. It detaches the adapter so the
				// old pages are dropped, resets the position and reloads; auto-advance restarts
				// later through message 3.
				if (!isLifetime) {
					pageCount = Integer.MAX_VALUE;
					topLayout.setVisibility(View.GONE);
					if (mViewPager != null) {
						mViewPager.setAdapter(null);
					}

					stopAudio();
					myPositon = 0;
					isLifetime = true;
					lifetimeButton.setBackgroundResource(R.drawable.selected_left); // 设置成选中
					allPhotoButton.setBackgroundResource(R.drawable.bg_right);
					getDateFromeDB();
				}
			}
		});

		allPhotoButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Also stops auto-advance, because the all-photos mode never runs it.
				if (isLifetime) {
					topLayout.setVisibility(View.GONE);
					stopAudio();
					autoPlayStop();
					if (mViewPager != null) {
						mViewPager.setAdapter(null);
					}
					isLifetime = false;
					lifetimeButton.setBackgroundResource(R.drawable.bg_left);
					allPhotoButton
							.setBackgroundResource(R.drawable.selected_right); // 设置成选中
					myPositon = 0;
					getDateFromeDB();
				}
			}
		});
		if (isFromHome) {
			homeTopBarLayout.setVisibility(View.VISIBLE);
		}
	}

	private void initViewpager() {
		// A new loader and adapter are created each time a list arrives, replacing any earlier
		// ones.
		imageLoader = new BigImageLoader(context);
		mAdapter = new SamplePagerAdapter();
		mViewPager = (HackyViewPager) findViewById(R.id.image_wall_viewpager);
		mViewPager.setAdapter(mAdapter);
		mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {
				AppLog.d("long", "onPageSelected:" + position);
				initTopAndBottom(position);
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {

			}

			@Override
			public void onPageScrollStateChanged(int position) {

			}
		});

		// Any touch on the pager ends auto-advance.
		mViewPager.setMyOntouchListener(new HackyViewPager.MyOntouchListener() {
			@Override
			public void onTouch() {
				autoPlayStop();
			}
		});

		// Starts 100 laps into the endless range so the user can also swipe backwards. With 4
		// photos and myPositon 0, the pager opens at item 400, and 400 % 4 = 0 is the first photo.
		mViewPager.setCurrentItem(messageBeans.size() * 100 + myPositon);

	}

	// 顶部的变化
	private void initTopAndBottom(int position) {
		if (!isLifetime) {
			// In all-photos mode each page has its own recording, so turning the page stops the
			// one playing.
			stopAudio();
		}
		if (messageBeans == null || messageBeans.size() == 0) {
			return;
		}

		myPositon = position;
		// With 5 photos, position 503 maps to index 503 % 5 = 3.
		int itemPosition = position % messageBeans.size();
		MessageBean item = messageBeans.get(itemPosition);
		// In album mode the recording belongs to the album and is looked up by groupId. A local
		// file path is preferred; otherwise the voice URL gets the logged-in user's client token
		// and server auth appended as query parameters.
		if (isLifetime) {
			// 更新顶部
			AlbumBean albumBean = AlbumBeanService.getAlbumBean(context,
					groupId, uid);
			if (albumBean != null) {
				audioDuration = albumBean.getDuration();
				audioPath = Tool.getVoiceIsLocal(albumBean);
				if (audioPath == null) {
					audioPath = albumBean.getVoiceURL();
					audioPath += "?clienttoken="
							+ UserDaoService.getLoginUser(
									EternalApp.getInstance()).getClientToken()
							+ "&serverauth="
							+ UserDaoService.getLoginUser(
									EternalApp.getInstance()).getServerAuth();
				}
			}
		} else {
			audioPath = Tool.getVoiceIsLocal(item);
			if (audioPath == null) {
				audioPath = item.getVoiceURL();
				audioPath += "?clienttoken="
						+ UserDaoService.getLoginUser(EternalApp.getInstance())
								.getClientToken()
						+ "&serverauth="
						+ UserDaoService.getLoginUser(EternalApp.getInstance())
								.getServerAuth();
			}
			audioDuration = item.getDuration();
		}

		if (!isLifetime) {
			timeTextView.setText(Tool.getRecordTime(audioDuration));// 默认显示时间
		}

		// Keeps the top bar, which holds the audio controls, visible only when there is a
		// recording.
		if (audioDuration == 0 || audioPath.equals("")) {
			topLayout.setVisibility(View.GONE);
		} else {
			topLayout.setVisibility(View.VISIBLE);
		}

		imageInfo = item.getContent();
		// The caption is refreshed only while auto-advance is off; autoPlayStop restores it when
		// auto-advance ends.
		if (!autoPlayFlag) {
			if (TextUtils.isEmpty(imageInfo)) {
				imageInfoView.setText("");
				imageInfoView.setVisibility(View.GONE);
			} else {
				imageInfoView.setVisibility(View.VISIBLE);
				imageInfoView.setText(imageInfo);
			}
		}
	}

	// 自动播放开始
	private void autoPlayStart() {
		// Pending ticks are removed before a new one is sent, so only one auto-advance loop runs
		// at a time.
		if (messageBeans == null || messageBeans.size() == 0) {
			return;
		}
		autoPlayFlag = true;
		handler.removeMessages(1);
		handler.sendEmptyMessage(1);
		imageInfoView.setVisibility(View.GONE);
	}

	// 自动播放停止
	private void autoPlayStop() {
		// Shows the caption of the last selected page, which was saved in imageInfo by
		// initTopAndBottom.
		if (TextUtils.isEmpty(imageInfo)) {
			imageInfoView.setText("");
			imageInfoView.setVisibility(View.GONE);
		} else {
			imageInfoView.setVisibility(View.VISIBLE);
			imageInfoView.setText(imageInfo);
		}
		autoPlayFlag = false;
		handler.removeMessages(1);
	}

	@Override
	public void onClick(View v) {
	}

	@Override
	public void onBackPressed() {
		finish();
		// Called after finish so the screen slides out to the right.
		overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
		super.onBackPressed();
	}

	@Override
	protected void onDestroy() {
		// removeCallbacksAndMessages(null) drops pending ticks and the label updates posted by the
		// timer, so none of them runs after the activity is destroyed.
		if (CircleMainActivity.activity != null) {
			CircleMainActivity.activity.playMusic();
		}
		autoPlayStop();
		stopAudio();
		if (mediaPlayer != null) {
			if (mediaPlayer.isPlaying()) {
				mediaPlayer.stop();
			}
			mediaPlayer.reset();
			mediaPlayer.release();
			mediaPlayer = null;
		}
		handler.removeCallbacksAndMessages(null);
		super.onDestroy();
	}

	@Override
	public void HttpResponse(String jsonString, HttpRequestID requestID) {
	}

	@Override
	public void HttpResponseError(int code, HttpRequestID requestID) {
	}

	// 语音播放
	private void startAudio(String audioPath) {
		// 如果时长为0表示没有数据
		AppLog.d("JML", "audioPath = " + audioPath);
		// stopAudio runs first to release any earlier player and timer, so only one recording
		// plays at a time. prepareAsync returns at once, and playback begins in onPrepared.
		if (audioDuration == 0 || audioPath.equals("")) {
			topLayout.setVisibility(View.GONE);
			return;
		} else {
			topLayout.setVisibility(View.VISIBLE);
			stopAudio();
			mediaPlayer = new MediaPlayer();

			// 时长大于0时加载录音
			if (audioDuration > 0) {
				try {
					mediaPlayer.setDataSource(audioPath);
					mediaPlayer.prepareAsync();
					// 显示进度条提示用户正在加载录音文件
					Tool.ShowSmallProgressDialog(context, "正在加载录音文件请稍后...",
							true);
				} catch (Exception e) {
					e.printStackTrace();
					stopAudio();
					ToastUtil.shortToast(context,
							getResources().getString(R.string.audio_laoding_error));
					return;
				}
			}

			// 设置播放报错的监听
			mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
				@Override
				public boolean onError(MediaPlayer mp, int what, int extra) {
					// Releases the player and resets the animation, time and timer. Returning
					// false makes MediaPlayer also call the completion listener, which finds
					// mediaPlayer already null.
					AppLog.d("long", "音频加载失败");
					// 释放
					if (mediaPlayer != null) {
						if (mediaPlayer.isPlaying()) {
							mediaPlayer.stop();
						}
						mediaPlayer.reset();
						mediaPlayer.release();
						mediaPlayer = null;
					}

					// 停止动画
					if (someAnimation.isRunning()) {
						someAnimation.stop();
						someAnimation.selectDrawable(2);
						// 时间
						mSecond = 0;
						String time = Tool.getRecordTime(audioDuration);
						AppLog.d("JML", "setOnErrorListener");
						timeTextView.setText(time);
						if (timer != null) {
							task.cancel();
							task = null;
							timer.cancel();
							timer.purge();
							timer = null;
						}
					}
					ToastUtil.shortToast(context,
							getResources().getString(R.string.audio_laoding_error));
					Tool.closeSMallProgressDialog();
					return false;
				}
			});

			mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
				@Override
				public void onPrepared(MediaPlayer mp) {
					// Closes the loading dialog, starts the animation and a daemon timer that
					// ticks every second from delay 0, so mSecond reaches 1 at once.
					Tool.closeSMallProgressDialog();
					// 播放、录音动画
					someAnimation.start();

					if (task == null) {
						task = new TimerTask() {
							@Override
							public void run() {
								// The timer thread counts seconds but updates the label through
								// handler.post, because views may only be changed on the main
								// thread. The label reads "elapsed / total", or only the total
								// once the player is released.
								mSecond++;
								// 显示时间
								handler.post(new Runnable() {
									@Override
									public void run() {
										AppLog.d("JML", "setOnPreparedListener");
										if (mediaPlayer == null) {
											timeTextView.setText(Tool
													.getRecordTime(audioDuration));
										} else {
											timeTextView.setText(Tool
													.getRecordTime(mSecond)
													+ " / "
													+ Tool.getRecordTime(audioDuration));
										}
									}
								});
							}
						};
					}

					if (timer == null) {
						timer = new Timer(true);
						timer.schedule(task, 0, 1000);
					}
					// The error listener may have released the player before it was prepared.
					if (mediaPlayer != null) {
						mediaPlayer.start();
					}

				}
			});

			mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
				@Override
				public void onCompletion(MediaPlayer mp) {
					// 释放
					if (mediaPlayer != null) {
						// When the recording finishes, the player is released, the idle frame and
						// total time are restored, and the timer is stopped; the timer cleanup
						// runs only while the animation is running.
						mediaPlayer.release();
					}
					mediaPlayer = null;
					if (someAnimation.isRunning()) {
						someAnimation.stop();
						someAnimation.selectDrawable(2);
						// 显示时间
						mSecond = 0;
						timeTextView.setText(Tool.getRecordTime(audioDuration));
						if (timer != null) {
							task.cancel();
							task = null;
							timer.cancel();
							timer.purge();
							timer = null;
						}
					}
				}
			});
		}
	}

	// 关闭播放
	private void stopAudio() {
		// 释放
		if (mediaPlayer != null) {
			if (mediaPlayer.isPlaying()) {
				mediaPlayer.stop();
			}
			mediaPlayer.reset();
			mediaPlayer.release();
			mediaPlayer = null;
		}
		// 停止定时器
		if (timer != null) {
			task.cancel();
			task = null;
			timer.cancel();
			timer.purge();
			timer = null;
		}
		// 停止动画
		if (someAnimation.isRunning()) {
			someAnimation.stop();
			someAnimation.selectDrawable(2);
			// 时间
			mSecond = 0;
			timeTextView.setText(Tool.getRecordTime(audioDuration));
		}
	}

	/**
	 * 播放
	 * 
	 * @param view
	 */
	public void audio_play(View view) {
		// Toggles playback: it starts the current page's recording when no player exists and stops
		// it otherwise. Both modes do the same.
		AppLog.d("long", "audio_play");
		if (isLifetime) {
			if (mediaPlayer == null) {
				startAudio(audioPath);
			} else {
				stopAudio();
			}
		} else {
			if (mediaPlayer == null) {
				startAudio(audioPath);
			} else {
				stopAudio();
			}
		}
	}

	/**
	 * 关闭窗口
	 * 
	 * @param view
	 */
	public void close_window(View view) {
		finish();
	}

	class SamplePagerAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			// pageCount stays at Integer.MAX_VALUE; the pages are wrapped onto messageBeans by
			// modulo in instantiateItem.
			return pageCount;
		}

		@Override
		public View instantiateItem(ViewGroup container, int position) {
			View convertView = null;
			// An empty list produces no page and returns null.
			if (messageBeans.size() != 0) {
				// Only position 0 refreshes the top bar and caption from here; every other
				// position relies on onPageSelected.
				if (position == 0) {
					initTopAndBottom(position);
				}
				int index = position % messageBeans.size();
				MessageBean message = messageBeans.get(index);
				convertView = LayoutInflater.from(context).inflate(
						R.layout.lifetime_item, null);

				ProgressBar mProgressBar = (ProgressBar) convertView
						.findViewById(R.id.life_time_pb);
				PhotoView imageView = (PhotoView) convertView
						.findViewById(R.id.gallery_image);
				// In album mode a tap toggles auto-advance, and the first time it stops, a
				// one-time hint says that tapping resumes it.
				imageView.setOnViewTapListener(new PhotoViewAttacher.OnViewTapListener() {
					@Override
					public void onViewTap(View view, float x, float y) {
						if (isLifetime) {
							if (autoPlayFlag) {
								autoPlayStop();
								if (isFistReminder) {
									ToastUtil.shortToast(context, "点击图片可继续播放");
									isFistReminder = false;
								}
							} else {
								autoPlayStart();
							}
						}
					}
				});

				imageView.setMyOnDoubleTapListener(new PhotoViewAttacher.MyOnDoubleTapListener() {

					@Override
					public void onDouble() {
					}
				});

				// A change to the image matrix, such as a zoom, stops auto-advance.
				imageView.setMyOnMatrixListener(new PhotoViewAttacher.MyOnMaxtChangeListener() {
					@Override
					public void onMaxt() {
						autoPlayStop();
					}
				});
				// A placeholder is shown first, then the small image, then the full image with its
				// progress bar.
				imageView.setImageResource(R.drawable.browser_photo_default_pic);
				imageLoader.DisplayImage(message.getSurl(), imageView, false);
				imageLoader.DisplayImage(message.getUrl(), imageView, false,
						mProgressBar);
				// A fresh page is inflated for every position and is not recycled; destroyItem
				// removes it from the container.
				container.addView(convertView, ViewGroup.LayoutParams.MATCH_PARENT,
						ViewGroup.LayoutParams.MATCH_PARENT);
			}

			return convertView;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			// 移除不再显示的页面
			container.removeView((View) object);
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// Pages are identified by the inflated view itself, which instantiateItem returns as
			// the key.
			return view == object;
		}
	}

}
