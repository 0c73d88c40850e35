/*
 * Shows a swipeable, full-screen browser over a list of message beans passed in the launching
 * intent, with a page counter, a description panel and voice-clip controls for the current page.
 * initDate reads the extras, builds the fragment adapter and sets up the first page. After that,
 * mChosePosition is the shared index that playback, editing and deletion all act on, and the page
 * listener keeps it current. One MediaPlayer is reused for every clip, and a Timer posts a
 * per-second counter update through mHandler; clearTime and the various stop paths undo this
 * state. The options menu opens a popup for editing, deleting the photo or deleting the voice, and
 * the result callbacks and delete callbacks write the updated bean back into the shared list and
 * refresh the panels.
 */
package com.lorranix.ui.photo;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.text.method.ScrollingMovementMethod;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.lorranix.BaseActivity;
import com.lorranix.Constant;
import com.lorranix.EternalApp;
import com.lorranix.R;
import com.lorranix.data.DataManager;
import com.lorranix.data.DeleteDataManager;
import com.lorranix.db.bean.AlbumBean;
import com.lorranix.db.bean.MessageBean;
import com.lorranix.db.dao.service.AlbumBeanService;
import com.lorranix.db.dao.service.MessageService;
import com.lorranix.db.dao.service.UserDaoService;
import com.lorranix.network.HttpRequestID;
import com.lorranix.ui.family.FamilyOffSet;
import com.lorranix.ui.photo.sort.LifeTimeRecordActivity;
import com.lorranix.ui.widget.HackyViewPager;
import com.lorranix.util.ToastUtil;
import com.lorranix.util.Tool;
import com.lorranix.view.CenterDialog;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * <p>
 * 功能：查看图片
 * </p>
 */
@SuppressLint("HandlerLeak")
public class BrowsingPhotosActivity extends BaseActivity {
	private HackyViewPager mViewPager;
	private LinearLayout mRecordLayout, mContentLayout;
	private TextView mPhotoNameTv, mAutherNameTv, mPagerCountTv, mTimeTv, mSencondCountTv;
	private ImageView mRecordIconIv;
	private BrowsingPhotoAdpter mPhotoAdpter;
	/**
	 * The same list object is handed to the adapter, so removals and replacements made here are
	 * what the adapter shows after notifyDataSetChanged.
	 */
	private List<MessageBean> mMessageBeans;
	/**
	 * mChosePosition indexes mMessageBeans for the visible page; mGroupId comes from the extras
	 * and is used to look up the album for the title and cover.
	 */
	private int mChosePosition, mGroupId;
	private MediaPlayer mMediaPlayer;
	/**
	 * Elapsed playback seconds, raised by one on each timer tick and set back to 0 whenever
	 * playback stops.
	 */
	private int mSecond;
	private AnimationDrawable mAnimationDrawable;
	/**
	 * mTimer and mTask are created together in onPrepared and cleared together in clearTime.
	 */
	private Timer mTimer;
	private TimerTask mTask;
	private PopupWindow mPopupWindow;
	/**
	 * DELETE_PHOTO and DELETE_VOICE select the action in deletePhotoOrVoiceDialog; EDIT_PHOTO and
	 * MAKE_RECORD are request codes matched in onActivityResult; DELETE_PHOTO is also the handler
	 * message.
	 */
	private static final int DELETE_PHOTO = 1;
	private static final int DELETE_VOICE = 2;
	private static final int EDIT_PHOTO = 3;
	private static final int MAKE_RECORD = 4;
	/**
	 * Only the values 1 and 2 are checked; any other value leaves the title null and the
	 * description panel untouched.
	 */
	private int mFrom;

	/**
	 * Created on the main thread, so work posted here can touch views; it carries timer ticks and
	 * the DELETE_PHOTO refresh from the offline delete path.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case DELETE_PHOTO: // 删除图片
				mPhotoAdpter.notifyDataSetChanged();
				// When the last bean is gone the screen closes; otherwise the counter and record
				// layout are rebuilt for whatever bean now sits at mChosePosition.
				if (mMessageBeans.size() == 0) {
					finish();
				} else {
					mPagerCountTv.setText((mChosePosition + 1) + "/" + mMessageBeans.size());
					initRecordLayout(mMessageBeans.get(mChosePosition));
				}
				break;

			default:
				break;
			}
		};
	};

	protected void onCreate(Bundle savedInstanceState) {
		// Window features must be requested before setContentView; the overlay lets the action bar
		// hide and show over the pager without resizing it.
		requestWindowFeature((long) Window.FEATURE_ACTION_BAR_OVERLAY);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.browsing_photo);
		// initView must run first because initDate fills the views, and initEvent attaches the
		// page listener only once the adapter is set.
		initView();
		initDate();
		initEvent();
	}

	private void initEvent() {
		mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			public void onPageSelected(int arg0) {
				// Example: with 5 beans, selecting index 2 sets the counter to "3/5" and rebuilds
				// both panels for that bean.
				mChosePosition = arg0;
				MessageBean messageBean = mMessageBeans.get(mChosePosition);
				mPagerCountTv.setText((mChosePosition + 1) + "/" + mMessageBeans.size());
				initRecordLayout(messageBean);
				initDescriptionLayout(messageBean);
			}

			public void onPageScrolled(int arg0, float arg1, int arg2) {

			}

			public void onPageScrollStateChanged(int state) {
				switch (state) {
				case ViewPager.SCROLL_STATE_DRAGGING:
					// Starting a drag hides the action bar; movedLayout then recomputes the record
					// layout's top margin from the bar's visibility.
					actionBar.hide();
					movedLayout();
					break;

				case ViewPager.SCROLL_STATE_SETTLING:
					// When a swipe settles, any playing clip is stopped and reset to idle so the
					// same player can be reused, and the counter goes back to the clip's full
					// duration.
					if (mMediaPlayer != null && mMediaPlayer.isPlaying()) {
						mAnimationDrawable.stop();
						mAnimationDrawable.selectDrawable(2);
						mMediaPlayer.stop();
						mMediaPlayer.reset();
						mSecond = 0;
						clearTime();
						MessageBean messageBean = mMessageBeans.get(mChosePosition);
						mSencondCountTv.setText(Tool.getRecordTime(messageBean.getDuration()));
					}
					break;

				default:
					break;
				}
			}
		});
	}

	private void initDate() {
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			mMessageBeans = bundle.getParcelableArrayList("photos");
			mChosePosition = bundle.getInt("position");
			mGroupId = bundle.getInt("groupId");
			mFrom = bundle.getInt("from");
		}
		// The page listener is not attached yet, so the first page's title, panels and counter are
		// set up directly below rather than by onPageSelected.
		mPhotoAdpter = new BrowsingPhotoAdpter(getSupportFragmentManager(), mMessageBeans, mGroupId);
		mViewPager.setAdapter(mPhotoAdpter);
		mViewPager.setCurrentItem(mChosePosition);
		MessageBean messageBean = mMessageBeans.get(mChosePosition);

		// 说明：1 代表来自相册的浏览图片
		// 2 代表来自瀑布流的详情
		initActionBarTitle(messageBean);
		initRecordLayout(messageBean);
		initDescriptionLayout(messageBean);
		mPagerCountTv.setText((mChosePosition + 1) + "/" + mMessageBeans.size());
		// The single player is created here and reused for every clip via reset in playRecord.
		mMediaPlayer = new MediaPlayer();
	}

	/**
	 * 
	 * <功能描述>初始化ActionBar
	 * 
	 * @param messageBean
	 */
	private void initActionBarTitle(MessageBean messageBean) {
		// The title stays null unless mFrom is 1 or 2.
		String title = null;
		if (1 == mFrom) {
			// Album mode: the title comes from the album record for mGroupId and the logged-in
			// user.
			title = AlbumBeanService.getAlbumBean(this, mGroupId,
					UserDaoService.getLoginUser(EternalApp.getInstance()).getUserId()).getTitle();
		}
		if (2 == mFrom) {
			// Detail mode: the painting special type gets one fixed title; every other type gets
			// the other.
			if (MessageBean.MESSAGEBEAN_COLLECITON_PAINTING_STR.equals(messageBean.getSpecialtype())) {
				title = "书画";
			} else {
				title = "古玩";
			}
		}
		actionBar.setTitle(title);
	}

	private void initView() {
		mViewPager = (HackyViewPager) findViewById(R.id.browsing_photo_vp);
		mRecordIconIv = (ImageView) findViewById(R.id.record_iv);
		mSencondCountTv = (TextView) findViewById(R.id.recode_content_tv);
		mPhotoNameTv = (TextView) findViewById(R.id.photo_name_tv);
		mAutherNameTv = (TextView) findViewById(R.id.auther_name_tv);
		mAutherNameTv.setMovementMethod(ScrollingMovementMethod.getInstance());
		mTimeTv = (TextView) findViewById(R.id.time_tv);
		mPagerCountTv = (TextView) findViewById(R.id.pager_count_tv);
		mRecordLayout = (LinearLayout) findViewById(R.id.record_layout);
		mContentLayout = (LinearLayout) findViewById(R.id.content_shadow_layout);
	}

	/**
	 * 初始化图片信息显示布局
	 */
	private void initDescriptionLayout(MessageBean messageBean) {
		// Album mode shows only the content text in a scrollable view of fixed height; the panel
		// becomes INVISIBLE, keeping its space, when the content is empty.
		if (1 == mFrom) {
			mPhotoNameTv.setVisibility(View.GONE);
			mTimeTv.setVisibility(View.GONE);
			mAutherNameTv.setText(messageBean.getContent());
			mAutherNameTv.setHeight(160);
			mContentLayout.setVisibility(TextUtils.isEmpty(messageBean.getContent()) ? View.INVISIBLE
					: View.VISIBLE);
		}
		if (2 == mFrom) {
			mPhotoNameTv.setText(messageBean.getTitle());
			mAutherNameTv.setText(messageBean.getAuthor());
			// A writetime of 0 is shown as blank text instead of a formatted time.
			mTimeTv.setText(messageBean.getWritetime() == 0 ? "" : Tool.formatMillionTime(messageBean
					.getWritetime()));
			// The panel is hidden only when title, author and time are all empty.
			if (TextUtils.isEmpty(messageBean.getTitle()) && TextUtils.isEmpty(messageBean.getAuthor())
					&& messageBean.getWritetime() == 0) {
				mContentLayout.setVisibility(View.INVISIBLE);
			} else {
				mContentLayout.setVisibility(View.VISIBLE);
			}
		}
	}

	@SuppressLint("NewApi")
	private void initRecordLayout(final MessageBean messageBean) {
		// No voice: the icon click is removed and a click anywhere on the layout opens the
		// recording screen, whose result comes back under MAKE_RECORD.
		if (Tool.isStrEmpty(messageBean.getVoiceURL())) { // 无音频
			mRecordIconIv.setImageResource(R.drawable.mic);
			mRecordIconIv.setOnClickListener(null);
			mSencondCountTv.setText(getResources().getString(R.string.record_content));
			mRecordLayout.setOnClickListener(new View.OnClickListener() {

				public void onClick(View v) {
					// avoidFastClick(800) drops taps that arrive too close together, and the
					// recording screen opens only when a network connection is present.
					if (!Tool.avoidFastClick(800)) {
						if (!Tool.isHaveInternet(BrowsingPhotosActivity.this)) {
							ToastUtil.shortToast(BrowsingPhotosActivity.this, "无网络，请检查网络连接");
						} else {
							Bundle bundle = new Bundle();
							bundle.putParcelable("bean", messageBean);
							Intent intent = new Intent();
							intent.putExtras(bundle);
							intent.setClass(BrowsingPhotosActivity.this, LifeTimeRecordActivity.class);
							startActivityForResult(intent, MAKE_RECORD);
							overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
						}
					}
				}
			});
		} else { // 有音频
			// Has voice: the layout click is removed so that only the icon acts, and it toggles
			// between stopping playback and starting it.
			mRecordLayout.setOnClickListener(null);
			mRecordIconIv.setImageResource(R.drawable.new_horn);
			mSencondCountTv.setText(Tool.getRecordTime(messageBean.getDuration()));
			mRecordIconIv.setOnClickListener(new View.OnClickListener() {

				public void onClick(View v) {
					// Stopping resets the player to idle, cancels the timer and restores the
					// full-duration text.
					if (mMediaPlayer != null && mMediaPlayer.isPlaying()) {
						mRecordIconIv.setImageResource(R.drawable.wave3);
						mMediaPlayer.stop();
						mMediaPlayer.reset();
						mSecond = 0;
						clearTime();
						mSencondCountTv.setText(Tool.getRecordTime(messageBean.getDuration()));
					} else {
						mRecordIconIv.setImageResource(R.drawable.wave1);
						// The animation resource replaces the static image, so getDrawable returns
						// the AnimationDrawable that the stop paths later halt.
						mRecordIconIv.setImageResource(R.anim.sound_wave);
						mAnimationDrawable = (AnimationDrawable) mRecordIconIv.getDrawable();
						mAnimationDrawable.start();
						playRecord(mSencondCountTv, messageBean);
					}
				}
			});
		}
		// Runs on every rebuild so the record layout's margin follows the current action bar
		// visibility.
		movedLayout();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// The id must match the case in onOptionsItemSelected.
		menu.add(Menu.NONE, Constant.ACTIONBAR_ITEM_ID_1, Menu.NONE, R.string.more).setIcon(R.drawable.more)
				.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Every item, handled or not, is reported as consumed.
		switch (item.getItemId()) {
		// 编辑图片
		case Constant.ACTIONBAR_ITEM_ID_1:
			if (!Tool.avoidFastClick(800)) {
				// Any playing clip is stopped before the popup opens, and the popup opens only
				// when online.
				if (mMediaPlayer != null && mMediaPlayer.isPlaying()) {
					mAnimationDrawable.stop();
					mAnimationDrawable.selectDrawable(2);
					mMediaPlayer.stop();
					mMediaPlayer.reset();
					mSecond = 0;
					clearTime();
					MessageBean messageBean = mMessageBeans.get(mChosePosition);
					mSencondCountTv.setText(Tool.getRecordTime(messageBean.getDuration()));
				}

				if (!Tool.isHaveInternet(BrowsingPhotosActivity.this)) {
					ToastUtil.shortToast(BrowsingPhotosActivity.this, "无网络，请检查网络连接");
				} else {
					initPopUpWindow();
				}
			}
			break;
		case android.R.id.home:
			if (!Tool.avoidFastClick(800)) {
				// Home: a playing player is stopped and released here; an idle one is released by
				// releaseMediaPlayer. Either way no player is held after finish.
				if (mMediaPlayer != null && mMediaPlayer.isPlaying()) {
					mMediaPlayer.stop();
					mMediaPlayer.release();
					mMediaPlayer = null;
					mSecond = 0;
					clearTime();
				}
				releaseMediaPlayer();
				finish();
			}
			break;
		}

		return true;
	}

	private void releaseMediaPlayer() {
		// Releases only a player that is not playing; callers stop a playing one first.
		if (mMediaPlayer != null && !mMediaPlayer.isPlaying()) {
			mMediaPlayer.release();
			mMediaPlayer = null;
		}
	}

	private void clearTime() {
		// mTask is assigned together with mTimer in onPrepared, so checking mTimer is enough.
		// Cancelling ends future ticks, purge drops the cancelled task, and nulling both makes a
		// second call do nothing.
		if (mTimer != null) {
			mTask.cancel();
			mTask = null;
			mTimer.cancel();
			mTimer.purge();
			mTimer = null;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first back event counts, so holding the key does not repeat it. The event is
		// consumed even when debounced, and other keys return false.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			if (!Tool.avoidFastClick(800)) {
				if (mMediaPlayer != null && mMediaPlayer.isPlaying()) {
					mMediaPlayer.stop();
					mMediaPlayer.release();
					mMediaPlayer = null;
					mSecond = 0;
					clearTime();
				}
				releaseMediaPlayer();
				finish();
				overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
			}
			return true;
		}
		return false;
	}

	public void onClick(View v) {

	}

	/**
	 * Builds one fragment per bean; each fragment receives the whole list plus its own position as
	 * arguments.
	 */
	public class BrowsingPhotoAdpter extends FragmentStatePagerAdapter {
		private List<MessageBean> mMessageBeans;

		public BrowsingPhotoAdpter(FragmentManager fm, List<MessageBean> messageBeans, int GroupId) {
			super(fm);
			this.mMessageBeans = messageBeans;
		}

		public Fragment getItem(int position) {
			Bundle bundle = new Bundle();
			// The cast holds because the list came from getParcelableArrayList.
			bundle.putParcelableArrayList("messageBeans", (ArrayList<MessageBean>) mMessageBeans);
			bundle.putInt("position", position);
			return Fragment.instantiate(BrowsingPhotosActivity.this,
					BrowsingPhotosItemFragment.class.getName(), bundle);
		}

		public int getCount() {
			return mMessageBeans.size();
		}

		@Override
		public int getItemPosition(Object object) {
			// POSITION_NONE makes the pager rebuild every fragment on notifyDataSetChanged, which
			// is what lets edits and deletions appear.
			return POSITION_NONE;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		switch (requestCode) {
		// Null data, such as a cancelled edit, leaves everything unchanged. Otherwise the returned
		// bean replaces the current one, both panels are rebuilt, and NewPhotoListActivity's
		// static refresh flag is set.
		case EDIT_PHOTO: // 编辑图片的回调
			if (data != null) {
				NewPhotoListActivity.isRefresh = true;
				Bundle bundle = data.getExtras();
				MessageBean messageBean = (MessageBean) bundle.getParcelable("messageBean");
				mMessageBeans.set(mChosePosition, messageBean);
				initDescriptionLayout(messageBean);
				initRecordLayout(messageBean);
			}
			break;
		// A recording result changes only the voice, so only the record layout is rebuilt.
		case MAKE_RECORD:
			if (data != null) {
				NewPhotoListActivity.isRefresh = true;
				Bundle bundle = data.getExtras();
				MessageBean messageBean = (MessageBean) bundle.getParcelable("messageBean");
				mMessageBeans.set(mChosePosition, messageBean);
				initRecordLayout(messageBean);
			}
			break;
		}
	}

	/**
	 * 
	 * <功能描述>播放录音
	 * 
	 * @param textView
	 * @param oldBean
	 */
	private void playRecord(final TextView textView, final MessageBean oldBean) {
		String path = "";
		// A bean without a message id plays its local file if Tool finds one, otherwise its voice
		// URL as it is.
		if (TextUtils.isEmpty(oldBean.getMesgId())) {
			path = Tool.getVoiceIsLocal(oldBean);
			if (TextUtils.isEmpty(path)) {
				path = oldBean.getVoiceURL();
			}
		} else {
			// With a message id, the bean is reloaded from the database and the first match is
			// used. Without a local file, the remote URL gets the login user's client token and
			// server auth appended as query parameters.
			MessageBean newBean = MessageService.getMessageByMsgId(this, oldBean.getMesgId()).get(0);
			path = Tool.getVoiceIsLocal(newBean);
			if (TextUtils.isEmpty(path)) {
				path = newBean.getVoiceURL();
				path = path + "?clienttoken="
						+ UserDaoService.getLoginUser(EternalApp.getInstance()).getClientToken()
						+ "&serverauth="
						+ UserDaoService.getLoginUser(EternalApp.getInstance()).getServerAuth();
			}
		}
		try {
			// The player is stopped if needed and reset to idle, since setDataSource is only valid
			// in the idle state; prepareAsync returns at once and playback starts in onPrepared.
			if (mMediaPlayer != null && mMediaPlayer.isPlaying()) {
				mMediaPlayer.stop();
			}
			mMediaPlayer.reset();
			mMediaPlayer.setDataSource(path);
			mMediaPlayer.prepareAsync();// 异步预加载这个档案
		} catch (IllegalArgumentException e) {
			// Any setup failure stops the wave animation and shows a playback-failed toast.
			e.printStackTrace();
			stopWaveOnError();
		} catch (SecurityException e) {
			e.printStackTrace();
			stopWaveOnError();
		} catch (IllegalStateException e) {
			e.printStackTrace();
			stopWaveOnError();
		} catch (IOException e) {
			e.printStackTrace();
			stopWaveOnError();
		}

		mMediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {

			public void onPrepared(MediaPlayer mp) {
				mSecond = 0;
				// TimerTask.run executes on the timer's thread, so each tick posts to mHandler
				// before changing the text. Example: after the third tick mSecond is 3, and the
				// text reads getRecordTime(3) + " / " + getRecordTime(duration).
				mTask = new TimerTask() {

					@Override
					public void run() {
						mHandler.post(new Runnable() {

							@Override
							public void run() {
								mSecond++;
								textView.setText(Tool.getRecordTime(mSecond) + " / "
										+ Tool.getRecordTime(oldBean.getDuration()));
							}
						});
					}
				};
				// A daemon timer ticks every 1000 ms with no initial delay; it is scheduled just
				// before start so the counter begins with playback.
				mTimer = new Timer(true);
				mTimer.schedule(mTask, 0, 1000);
				mMediaPlayer.start();
			}
		});

		mMediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

			public void onCompletion(MediaPlayer mp) {
				// Acts only while the animation is still running, that is, when no other path has
				// already stopped playback. It resets the icon frame and the text and cancels the
				// timer.
				if (mAnimationDrawable.isRunning()) {
					mAnimationDrawable.stop();
					mAnimationDrawable.selectDrawable(2);
					mSecond = 0;
					textView.setText(Tool.getRecordTime(oldBean.getDuration()));
					clearTime();
				}
			}
		});
	}

	/**
	 * <p>
	 * 功能：初始化弹出框
	 * </p>
	 *
	 */
	private void initPopUpWindow() {
		// The delete-voice entry and its divider are shown only when the current bean has a voice
		// URL.
		MessageBean bean = mMessageBeans.get(mChosePosition);
		View contentView = View.inflate(context, R.layout.edit_photo, null);
		TextView delPhoto = (TextView) contentView.findViewById(R.id.del_photo);
		TextView editPhoto = (TextView) contentView.findViewById(R.id.edit_photo_description);
		TextView cancel = (TextView) contentView.findViewById(R.id.edit_photo_cancel);
		TextView delVoice = (TextView) contentView.findViewById(R.id.delete_voice);
		View line = (View) contentView.findViewById(R.id.edit_photo_divder_line);
		delVoice.setVisibility(Tool.isStrEmpty(bean.getVoiceURL()) ? View.GONE : View.VISIBLE);
		line.setVisibility(!Tool.isStrEmpty(bean.getVoiceURL()) ? View.VISIBLE : View.GONE);
		mPopupWindow = new PopupWindow(contentView, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT,
				true);
		// An empty background together with outside-touchable lets a touch outside the popup
		// dismiss it; the popup is also focusable.
		mPopupWindow.setBackgroundDrawable(new BitmapDrawable(getResources(), (Bitmap) null));
		mPopupWindow.setOutsideTouchable(true);
		mPopupWindow.setAnimationStyle(R.style.PopupAnimation);
		mPopupWindow.showAtLocation(mViewPager, Gravity.BOTTOM | Gravity.RIGHT, 0, 0);

		// 删除图片
		delPhoto.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				mPopupWindow.dismiss();
				deletePhotoOrVoiceDialog(DELETE_PHOTO);
			}
		});

		// 编辑图片
		editPhoto.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				Bundle bundle = new Bundle();
				MessageBean messageBean = mMessageBeans.get(mChosePosition);
				bundle.putParcelable("photo", messageBean);
				bundle.putInt("from", mFrom);
				Intent intent = new Intent(context, ModifyPhotoActivity.class);
				intent.putExtras(bundle);
				startActivityForResult(intent, EDIT_PHOTO);
				overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
				mPopupWindow.dismiss();
			}
		});

		// 取消
		cancel.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				mPopupWindow.dismiss();
			}
		});

		// 删除语音
		delVoice.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				mPopupWindow.dismiss();
				deletePhotoOrVoiceDialog(DELETE_VOICE);
			}
		});
	}

	/**
	 * <p>
	 * 功能：删除图片的确认框
	 * </p>
	 */
	private void deletePhotoOrVoiceDialog(final int type) {
		final CenterDialog dialog = new CenterDialog(BrowsingPhotosActivity.this, getResources().getString(
				R.string.is_delete));
		dialog.setOnCenterDialogListener(new CenterDialog.OnCenterDialogListener() {

			@Override
			public void onClickPositiveButton() {
				// Confirming first stops any playing clip and its timer, then runs the photo or
				// voice deletion chosen by type.
				if (mMediaPlayer != null && mMediaPlayer.isPlaying()) {
					mMediaPlayer.stop();
					mSecond = 0;
					clearTime();
				}

				if (type == DELETE_PHOTO) {
					NewPhotoListActivity.isRefresh = true;
					deletePhoto();
				}

				if (type == DELETE_VOICE) {
					// The progress dialog is closed in deleteRecord's callbacks.
					Tool.ShowSmallProgressDialog(BrowsingPhotosActivity.this, "删除中...", false);
					deleteRecord();
				}
			}

			@Override
			public void onClickNegativeButton() {
				if (mPopupWindow != null) {
					mPopupWindow.dismiss();
				}
			}
		});
		dialog.show();
	}

	/**
	 * <p>
	 * 功能：删除图片
	 * </p>
	 */
	private void deletePhoto() {
		// The delete call takes a list, so the current bean is wrapped in a one-element list that
		// removeAll later uses.
		final List<MessageBean> beans = new ArrayList<MessageBean>();
		beans.add(mMessageBeans.get(mChosePosition));
		DataManager dataManager = new DeleteDataManager();
		dataManager.deleteData(this, beans, HttpRequestID.DEL_PHOTO, new DataManager.IDeleteDataCallBack() {
			@Override
			public void onDeleteDataSuccessCallBack(final String message, HttpRequestID requestID) {
				runOnUiThread(new Runnable() {

					public void run() {
						ToastUtil.shortToast(BrowsingPhotosActivity.this, message);
						AlbumActivity.isNeedRefresh = true;
						// mChosePosition is left unchanged, so the bean that shifts into this
						// index is shown. Example: 4 beans viewing index 1; after removal the
						// counter reads "2/3" and shows the former index 2.
						mMessageBeans.removeAll(beans);
						mPhotoAdpter.notifyDataSetChanged();
						if (mMessageBeans.size() == 0) {
							clearTime();
							releaseMediaPlayer();
							finish();
						} else {
							mPagerCountTv.setText((mChosePosition + 1) + "/" + mMessageBeans.size());
							initRecordLayout(mMessageBeans.get(mChosePosition));
							initDescriptionLayout(mMessageBeans.get(mChosePosition));
						}
					}
				});
			}

			@Override
			public void onDeleteDataErrorCallBack(int code, HttpRequestID requestID) {
				// Only this error code for this request is handled; it removes the bean from the
				// list and marks it deleted with needSyn 1. Other errors change nothing.
				if (code == 999 && requestID == HttpRequestID.DEL_PHOTO) {
					MessageBean messageBean = beans.get(0);
					mMessageBeans.removeAll(beans);
					messageBean.setStatus(MessageBean.MESSAGEBEAN_STATUS_DELETE);
					messageBean.setNeedSyn(1);
					// A bean without a message id is deleted from the database outright; one with
					// an id is updated so the deletion can sync later.
					if (TextUtils.isEmpty(messageBean.getMesgId())) {
						MessageService.deleteMessage(BrowsingPhotosActivity.this, messageBean);
					} else {
						MessageService.updateMessage(BrowsingPhotosActivity.this.context, messageBean);
					}

					// For a plain photo (type 1, empty special type) the album count drops by one,
					// clamped at 0. Example: a count of 3 becomes 2, and the cover comes from the
					// first type-1 message still in the group.
					if (1 == messageBean.getType() && "".equals(messageBean.getSpecialtype())) { // 表示相片
						AlbumBean albumBean = AlbumBeanService.getAlbumBean(BrowsingPhotosActivity.this,
								messageBean.getGroupId(), UserDaoService.getLoginUser(
										EternalApp.getInstance()).getUserId());

						int blogCount = albumBean.getBlogcount() - 1;
						albumBean.setBlogcount(blogCount < 0 ? 0 : blogCount);
						if (blogCount < 0 || blogCount == 0) {
							// At zero photos the cover is set to a fixed placeholder URL.
							albumBean.setLatestPhotoURL("http://m.photoapp.example:80/upload/photo/null");
						} else {
							MessageBean bean = MessageService
									.getMessagesByTypeSQL(
											getApplicationContext(),
											" AND m.type = 1 AND m.groupId = "
													+ messageBean.getGroupId(),
											UserDaoService
													.getLoginUser(EternalApp.getInstance()).getUserId())
									.get(0);
							albumBean.setLatestPhotoURL(bean.getSurl());
						}
						AlbumBeanService.updateAlbumBean(BrowsingPhotosActivity.this, albumBean);
					}
					// This callback does not switch to the UI thread itself, so the view refresh
					// is sent through mHandler.
					mHandler.sendEmptyMessage(DELETE_PHOTO);
				}
			}
		});
	}

	/**
	 * <p>
	 * 功能：删除音频
	 * </p>
	 */
	private void deleteRecord() {
		final MessageBean messageBean = mMessageBeans.get(mChosePosition);
		DataManager dataManager = new DeleteDataManager();
		dataManager.deleteData(this, messageBean, HttpRequestID.DEL_VOICE, new DataManager.IDeleteDataCallBack() {
			public void onDeleteDataSuccessCallBack(String JSONString, HttpRequestID requestID) {
				runOnUiThread(new Runnable() {

					public void run() {
						ToastUtil.shortToast(BrowsingPhotosActivity.this,
								getResources().getString(R.string.delete_sucess));
						// On success the voice fields are cleared and the bean is marked unchanged
						// with needSyn 0; this path writes nothing to the local database.
						messageBean.setStatus(MessageBean.MESSAGEBEAN_STATUS_NOEXCHANGE);
						messageBean.setNeedSyn(0);
						messageBean.setVoiceSize(0L);
						messageBean.setVoiceURL("");
						messageBean.setDuration(0);
						mMessageBeans.set(mChosePosition, messageBean);
						// With the voice URL now empty, the rebuild switches the layout to record
						// mode.
						initRecordLayout(messageBean);
						NewPhotoListActivity.isRefresh = true;
						Tool.closeSMallProgressDialog();
					}
				});
			}

			public void onDeleteDataErrorCallBack(int code, HttpRequestID requestID) {
				// For this error code the same fields are cleared but the bean is marked for
				// update with needSyn 1 and saved locally. The progress dialog is closed for every
				// error code.
				if (code == 999 && requestID == HttpRequestID.DEL_VOICE) {
					runOnUiThread(new Runnable() {

						public void run() {
							ToastUtil.shortToast(BrowsingPhotosActivity.this,
									getResources().getString(R.string.delete_sucess));
							messageBean.setStatus(MessageBean.MESSAGEBEAN_STATUS_UPDATE);
							messageBean.setNeedSyn(1);
							messageBean.setVoiceSize(0L);
							messageBean.setVoiceURL("");
							messageBean.setDuration(0);
							mMessageBeans.set(mChosePosition, messageBean);
							MessageService.updateMessage(BrowsingPhotosActivity.this, messageBean);
							initRecordLayout(messageBean);
							mPhotoAdpter.notifyDataSetChanged();
							NewPhotoListActivity.isRefresh = true;
						}
					});
				}
				Tool.closeSMallProgressDialog();
			}
		});
	}

	private void stopWaveOnError() {
		// Relies on mAnimationDrawable having been set by the icon click that started playRecord.
		mAnimationDrawable.stop();
		mAnimationDrawable.selectDrawable(2);
		ToastUtil.shortToast(BrowsingPhotosActivity.this, "语音播放失败");
	}

	public void HttpResponse(String jsonString, HttpRequestID requestID) {

	}

	public void HttpResponseError(int code, HttpRequestID requestID) {

	}

	/**
	 *
	 * <功能描述>移动语音布局位置
	 */
	public void movedLayout() {
		// The top margin is 54 dp, converted with FamilyOffSet's scale, while the action bar
		// shows, and 0 otherwise. New RelativeLayout params replace the old ones, so only this
		// margin and the size apply.
		int marginTop = actionBar.isShowing() ? FamilyOffSet.dip2px(FamilyOffSet.scale, 54) : 0;
		RelativeLayout.LayoutParams layoutParam = new RelativeLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		layoutParam.setMargins(0, marginTop, 0, 0);
		mRecordLayout.setLayoutParams(layoutParam);
	}
}
