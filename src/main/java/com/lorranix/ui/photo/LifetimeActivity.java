/*
 * Shows a full-screen photo pager in two modes. Lifetime mode loops endlessly over one album's
 * messages, with a slideshow and one album voice recording. All-photos mode pages once through the
 * user's photos, each with its own recording. getDateFromeDB loads the data, either from
 * LifetimeService's network calls, which get the handler, or from the local database, and posts
 * message 3 or 4 so the handler can build the pager. Page selection runs initTopAndBottom, which
 * picks the current audio path and duration. startAudio and stopAudio manage the MediaPlayer,
 * Timer and wave animation through shared fields.
 */
package com.lorranix.ui.photo;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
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

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.actionbarsherlock.view.Window;
import com.lorranix.BaseActivity;
import com.lorranix.EternalApp;
import com.lorranix.R;
import com.lorranix.cache.BigImageLoader;
import com.lorranix.data.DataManager;
import com.lorranix.data.SearchDataManager;
import com.lorranix.db.bean.AlbumBean;
import com.lorranix.db.bean.MessageBean;
import com.lorranix.db.dao.service.AlbumBeanService;
import com.lorranix.db.dao.service.MessageService;
import com.lorranix.db.dao.service.UserDaoService;
import com.lorranix.network.HttpRequestID;
import com.lorranix.photoview.PhotoView;
import com.lorranix.photoview.PhotoViewAttacher;
import com.lorranix.ui.family.FamilyOffSet;
import com.lorranix.ui.widget.HackyViewPager;
import com.lorranix.util.AppLog;
import com.lorranix.util.ToastUtil;
import com.lorranix.util.Tool;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public class LifetimeActivity extends BaseActivity {

    private Context context;
    private HackyViewPager mViewPager;
    private List<MessageBean> messageBeans;
    private SamplePagerAdapter mAdapter;
    private TextView imageInfoView, timeTextView;
    private ImageView audioImageView;
    private AnimationDrawable someAnimation;
    private TimerTask task;
    private Timer timer;
    private LinearLayout topLayout;
    private Button lifetimeButton, allPhotoButton;
    private MediaPlayer mediaPlayer;
    /**
     * Seconds played so far; the timer task adds one each second, and stopAudio and completion
     * reset it to 0.
     */
    private int mSecond;
    private String audioPath, uid;
    /**
     * myPositon starts as the bean index from the intent, then holds the pager position, which in
     * lifetime mode can be far larger than the bean count. pageCount is the adapter's page count:
     * Integer.MAX_VALUE for endless lifetime paging, or the bean count in all-photos mode.
     */
    private int groupId, myPositon = 0, audioDuration, pageCount;
    /**
     * autoPlayFlag is true while slideshow ticks (message 1) are meant to run. isFistReminder lets
     * the "tap to continue" hint show only on the first pause.
     */
    private boolean autoPlayFlag, isFromHome, isFistReminder = true;
    private RelativeLayout homeTopBarLayout;
    private String imageInfo;
    /**
     * True for lifetime mode and false for all-photos mode; the two tab buttons switch it, and
     * most branches below depend on it.
     */
    private boolean isLifetime = true;
    private LifetimeService lifetimeService;
    private LinearLayout no_picLayout;
    private BigImageLoader imageLoader;
    private MenuItem editItem;

    /**
     * Runs the screen's main-thread steps. Message 1 advances the slideshow, 2 refreshes a group
     * from the server, 3 and 4 show the lifetime and all-photos results, 5 starts the album
     * recording, and 800 only closes the progress dialog.
     */
    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // Slideshow tick, repeated every 5000 ms. onPageSelected stores the shown position
                // in myPositon, so the increment after setCurrentItem makes the next tick show the
                // following page.
                case 1:
                    if (!autoPlayFlag) {
                        handler.removeMessages(1);
                    }
                    AppLog.d("long", "handleMessage 1");
                    mViewPager.setCurrentItem(myPositon);
                    myPositon++;
                    handler.sendEmptyMessageDelayed(1, 5000);
                    break;
                case 2:
                    // arg1 carries the group id to refresh. Only the server-success callback goes
                    // on: it rereads that group's messages from the local database and posts
                    // message 3.
                    groupId = msg.arg1;
                    DataManager dataManager = new SearchDataManager();
                    Map<String, String> groupMap = new HashMap<String, String>();
                    groupMap.put("userid", uid);
                    groupMap.put("userdata", "photom");
                    groupMap.put("grouptype", "0");
                    groupMap.put("count", "10");
                    dataManager.getData(context, groupMap, HttpRequestID.CONNECTION_DATA, new DataManager.IDataCallBack() {
                        @Override
                        public void onServerDataErrorCallBack(int error_code, HttpRequestID requestID) {
                        }

                        @Override
                        public void onServerDataCallBack(Object obj, HttpRequestID requestID) {
                            messageBeans = MessageService.getMessageByGroupId(context, groupId, uid);
                            handler.sendEmptyMessage(3);
                        }

                        @Override
                        public void onDBDataCallBack(Object obj) {
                        }
                    });
                    break;
                // Lifetime result. With messages present it builds the pager, starts the
                // slideshow, and posts message 5 so the recording starts 500 ms later, after
                // initTopAndBottom has set audioPath. With none it shows the empty layout instead.
                case 3:
                    AppLog.d("long", "messagebeans.size:" + (messageBeans == null ? 0 : messageBeans.size()));
                    Tool.closeSMallProgressDialog();
                    if (messageBeans != null && messageBeans.size() != 0) {
                        no_picLayout.setVisibility(View.INVISIBLE);
                        initViewpager();
                        autoPlayStart();
                        ToastUtil.shortToast(context, "点击图片暂停自动播放");
                        handler.sendEmptyMessageDelayed(5, 500);
                    } else {
                        no_picLayout.setVisibility(View.VISIBLE);
                    }
                    movedLayout();
                    break;
                // All-photos result. pageCount becomes the real bean count, so this pager stops at
                // the last photo instead of wrapping.
                case 4:
                    messageBeans = (List<MessageBean>) msg.obj;
                    AppLog.d("long", "messagebeans:" + messageBeans);
                    Tool.closeSMallProgressDialog();
                    pageCount = messageBeans.size();
                    if (messageBeans != null && messageBeans.size() != 0) {
                        no_picLayout.setVisibility(View.INVISIBLE);
                        initViewpager();
                    } else {
                        no_picLayout.setVisibility(View.VISIBLE);
                    }
                    break;
                case 5:
                    startAudio(audioPath);

                    break;
                case 800:
                    Tool.closeSMallProgressDialog();
                    break;
                default:
                    break;
            }
            super.handleMessage(msg);
        }

    };

    /**
     * requestWindowFeature must run before the content view is set, so it comes first.
     * initOpenDate must run before setViewDagte, which reads isFromHome, and context must be set
     * before initOpenDate builds LifetimeService.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // action bar overlay feature
        requestWindowFeature(Window.FEATURE_ACTION_BAR_OVERLAY);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.lifetime);
        actionBar.hide();
        context = this;
        initOpenDate();
        initview();
        setViewDagte();
        getDateFromeDB();
    }

    /**
     * Reads groupId, position and isFromHome from the intent extras and the logged-in user's id.
     * pageCount starts at Integer.MAX_VALUE for lifetime paging.
     */
    @SuppressLint("NewApi")
    private void initOpenDate() {
        Bundle bundle = getIntent().getExtras();
        groupId = bundle.getInt("groupId");
        myPositon = bundle.getInt("position");
        isFromHome = bundle.getBoolean("isFromHome", false);
        uid = UserDaoService.getLoginUser(EternalApp.getInstance()).getUserId();
        lifetimeService = new LifetimeService(context);
        pageCount = Integer.MAX_VALUE;
        actionBar.setTitle(R.string.life_time);
    }

    /**
     * Picks one of five loading paths. Lifetime from home fetches from the network, or offline
     * uses the first local album's group. Lifetime opened elsewhere reads the given group and runs
     * it through filterCartoons. All-photos fetches from the network, or offline reads type-1
     * messages and posts them as message 4.
     */
    private void getDateFromeDB() {
        if (isLifetime) {
            if (isFromHome) {
                if (Tool.isHaveInternet(context)) {
                    Tool.ShowSmallProgressDialog(context, "正在加载数据请稍后...", true);
                    lifetimeService.getLifetimeFromNet(handler, uid);
                } else {

                    List<AlbumBean> albumBeans = AlbumBeanService.getAlbumBeans(context, uid);
                    if (albumBeans != null && albumBeans.size() != 0) {
                        // Offline, the first stored album decides which group is shown, and
                        // groupId is overwritten with it.
                        groupId = albumBeans.get(0).getGroupId();
                        messageBeans = MessageService.getMessageByGroupId(context, groupId, uid);
                    }
                    // Message 3 is posted even when no album was found, so the handler can show
                    // the empty layout.
                    handler.sendEmptyMessage(3);
                }

            } else {
                List<MessageBean> beans = MessageService.getMessageByGroupId(context, groupId, uid);
                messageBeans = lifetimeService.filterCartoons(beans);
                handler.sendEmptyMessage(3);
            }

        } else {
            if (Tool.isHaveInternet(context)) {
                Tool.ShowSmallProgressDialog(context, "正在加载数据请稍后...", false);
                lifetimeService.getAllPhotosFromNet(handler, uid);
            } else {
                messageBeans = MessageService.getMessagesByType(context, 1, uid);
                lifetimeService.getOtherPhoto(messageBeans);
                Message message = new Message();
                message.what = 4;
                message.obj = messageBeans;
                handler.sendMessage(message);

            }

        }

    }

    private void initview() {
        imageInfoView = (TextView) findViewById(R.id.image_info);
        timeTextView = (TextView) findViewById(R.id.lifetime_time);
        audioImageView = (ImageView) findViewById(R.id.audio_image);
        // The sound-wave animation is shown as a still frame (index 2) while idle. stopAudio and
        // completion return it to that same frame.
        audioImageView.setImageResource(R.anim.sound_wave);
        someAnimation = (AnimationDrawable) audioImageView.getDrawable();
        someAnimation.selectDrawable(2);
        topLayout = (LinearLayout) findViewById(R.id.memory_topbar);
        lifetimeButton = (Button) findViewById(R.id.lifetimeBtn);
        allPhotoButton = (Button) findViewById(R.id.allPhotoBtn);
        homeTopBarLayout = (RelativeLayout) findViewById(R.id.homeTopBar);
        no_picLayout = (LinearLayout) findViewById(R.id.no_pic);
        imageInfoView.setMovementMethod(ScrollingMovementMethod.getInstance());
    }

    /**
     * Sets the tab look, makes the caption and top-bar backgrounds partly see-through (alpha 100
     * of 255), and wires the two mode buttons.
     */
    private void setViewDagte() {
        lifetimeButton.setBackgroundResource(R.drawable.selected_left);
        allPhotoButton.setBackgroundResource(R.drawable.bg_right);
        @SuppressWarnings("deprecation")
        Drawable drawable = imageInfoView.getBackground();
        drawable.setAlpha(100);
        drawable = topLayout.getBackground();
        drawable.setAlpha(100);

        lifetimeButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Switching back to lifetime restores the endless page count that the all-photos
                // result had replaced. It clears the pager, stops audio and reloads from position
                // 0.
                if (!isLifetime) {
                    pageCount = Integer.MAX_VALUE;
                    topLayout.setVisibility(View.GONE);
                    if (mViewPager != null) {
                        mViewPager.setAdapter(null);
                    }
                    stopAudio();
                    myPositon = 0;
                    isLifetime = true;
                    lifetimeButton.setBackgroundResource(R.drawable.selected_left);
                    allPhotoButton.setBackgroundResource(R.drawable.bg_right);
                    getDateFromeDB();

                }
            }
        });
        allPhotoButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Switching to all-photos first stops the slideshow, so pending ticks don't move a
                // pager whose adapter is being cleared. It then reloads from position 0.
                if (isLifetime) {
                    topLayout.setVisibility(View.GONE);
                    stopAudio();
                    autoPlayStop();
                    if (mViewPager != null) {
                        mViewPager.setAdapter(null);
                    }
                    isLifetime = false;
                    lifetimeButton.setBackgroundResource(R.drawable.bg_left);
                    allPhotoButton.setBackgroundResource(R.drawable.selected_right);
                    myPositon = 0;
                    getDateFromeDB();

                }
            }
        });

        if (isFromHome) {
            homeTopBarLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Called from the handler once messageBeans is filled. Each call builds a new image loader and
     * adapter over the current messageBeans and pageCount.
     */
    private void initViewpager() {
        imageLoader = new BigImageLoader(context);
        mAdapter = new SamplePagerAdapter(myPositon);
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

        mViewPager.setMyOntouchListener(new HackyViewPager.MyOntouchListener() {

            @Override
            public void onTouch() {

            }
        });
        // In lifetime mode the pager starts far from page zero so the user can swipe backwards as
        // well as forwards. All-photos mode does not wrap, so it starts at myPositon itself.
        // With 7 beans and myPositon 2 the start item is 7 * 100 + 2 = 702, and 702 % 7 = 2 picks
        // the same bean.
        mViewPager.setCurrentItem(isLifetime ? messageBeans.size() * 100 + myPositon : myPositon);
    }

    /**
     * position is a pager position; position % size maps it to a bean. For example, 703 with 7
     * beans gives bean 3. Lifetime mode takes audio from the group's album, and all-photos mode
     * takes it from the photo itself.
     */
    private void initTopAndBottom(int position) {

        if (!isLifetime) {
            stopAudio();
        }
        if (messageBeans == null || messageBeans.size() == 0) {
            return;
        }
        myPositon = position;
        MessageBean imageBean = messageBeans.get(position % (messageBeans.size()));
        // A local recording path is preferred. Otherwise the album's voice URL is used, with the
        // logged-in user's client token and server auth added as query parameters.
        if (isLifetime) {
            AlbumBean albumBean = AlbumBeanService.getAlbumBean(context, groupId, uid);
            audioDuration = albumBean.getDuration();
            audioPath = Tool.getVoiceIsLocal(albumBean);
            AppLog.i("TT", "-- audioPath --" + audioPath);
            if (audioPath == null) {
                audioPath = albumBean.getVoiceURL();
                audioPath += "?clienttoken=" + UserDaoService.getLoginUser(EternalApp.getInstance()).getClientToken() + "&serverauth="
                        + UserDaoService.getLoginUser(EternalApp.getInstance()).getServerAuth();
            }

        } else {
            audioPath = Tool.getVoiceIsLocal(imageBean);
            if (audioPath == null) {
                audioPath = imageBean.getVoiceURL();
            }
            audioDuration = imageBean.getDuration();
        }
        // Only all-photos mode shows the total time here. In lifetime mode the timer started in
        // startAudio writes the elapsed and total time.
        if (!isLifetime) {
            timeTextView.setText(Tool.getRecordTime(audioDuration));
        }

        // The audio bar appears only when there is a nonzero duration and a non-empty path to
        // play.
        if (audioDuration != 0 && !audioPath.equals("")) {
            topLayout.setVisibility(View.VISIBLE);
        } else {
            topLayout.setVisibility(View.GONE);
        }

        imageInfo = imageBean.getContent();
        // While the slideshow runs the caption stays hidden, as autoPlayStart left it.
        // autoPlayStop restores it from imageInfo.
        if (!autoPlayFlag) {
            if (TextUtils.isEmpty(imageInfo)) {
                imageInfoView.setText("");

                imageInfoView.setVisibility(View.GONE);
            } else {
                imageInfoView.setVisibility(View.VISIBLE);
                imageInfoView.setText(imageInfo);
            }
        }

        movedLayout();
    }

    /**
     * Does nothing without messages. The flag is set before tick 1 is posted, so the tick keeps
     * rescheduling itself.
     */
    private void autoPlayStart() {
        if (messageBeans == null || messageBeans.size() == 0) {
            return;
        }
        actionBar.hide();
        autoPlayFlag = true;
        handler.sendEmptyMessage(1);
        imageInfoView.setVisibility(View.GONE);
    }

    /**
     * Called on a picture tap, on zoom, on mode switch and in onDestroy. It shows the action bar
     * again unless the screen was opened from home, restores the caption, and removes pending
     * slideshow ticks.
     */
    private void autoPlayStop() {
        if (!isFromHome) {
            actionBar.show();
        }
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

    /**
     * The slide-out transition is applied right after finish so it replaces the default exit
     * animation.
     */
    @Override
    public void onBackPressed() {
        finish();
        overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
        super.onBackPressed();
    }

    /**
     * The page count comes from pageCount, so the same adapter either pages endlessly (lifetime)
     * or stops at the last photo (all-photos). Each page is a new PhotoView layout built for the
     * bean at position % size.
     */
    class SamplePagerAdapter extends PagerAdapter {
        private int mStartPostion;

        public SamplePagerAdapter(int curPosition) {
            mStartPostion = curPosition;
        }

        @Override
        public int getCount() {
            return pageCount;
        }

        @Override
        public View instantiateItem(ViewGroup container, int position) {
            View convertView = null;
            if (messageBeans.size() != 0) {
                // Setting the pager to item 0 while it is already at 0 raises no page-selected
                // event. So when the first page is built as the current item, the audio bar and
                // caption are set up here instead.
                if (position == 0 && mViewPager.getCurrentItem() == position) {
                    initTopAndBottom(position);
                }
                int index = position % (messageBeans.size());
                MessageBean imageBean = messageBeans.get(index);
                convertView = LayoutInflater.from(context).inflate(R.layout.lifetime_item, null);

                final ProgressBar progressBar = (ProgressBar) convertView.findViewById(R.id.life_time_pb);
                final PhotoView imageView = (PhotoView) convertView.findViewById(R.id.gallery_image);
                imageView.setOnViewTapListener(new PhotoViewAttacher.OnViewTapListener() {

                    // In lifetime mode a tap toggles the slideshow. The first pause also shows a
                    // one-time hint that tapping again resumes.
                    @Override
                    public void onViewTap(View arg0, float arg1, float arg2) {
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

                        movedLayout();
                    }
                });
                imageView.setMyOnDoubleTapListener(new PhotoViewAttacher.MyOnDoubleTapListener() {

                    @Override
                    public void onDouble() {

                    }
                });
                // A change in zoom or pan stops the slideshow so the pager doesn't move away while
                // the user inspects the photo.
                imageView.setMyOnMatrixListener(new PhotoViewAttacher.MyOnMaxtChangeListener() {

                    @Override
                    public void onMaxt() {
                        autoPlayStop();
                    }
                });
                // A placeholder shows first, then the small image from getSurl, then the full
                // image from getUrl with the page's progress bar.
                imageView.setImageResource(R.drawable.browser_photo_default_pic);
                imageLoader.DisplayImage(imageBean.getSurl(), imageView, false);
                imageLoader.DisplayImage(imageBean.getUrl(), imageView, false, progressBar);
                container.addView(convertView, ViewPager.LayoutParams.FILL_PARENT, ViewPager.LayoutParams.FILL_PARENT);
            }
            return convertView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // The inflated page view is itself the key object returned by instantiateItem, so
            // identity comparison is enough.
            return view == ((View) object);
        }

    }

    /**
     * Releases the player and timer and clears every pending handler message, so delayed slideshow
     * ticks or the delayed audio start can't touch views after the activity is gone.
     */
    @Override
    protected void onDestroy() {
        autoPlayStop();

        if (mediaPlayer != null) {
            if (mediaPlayer.isPlaying()) {
                mediaPlayer.stop();
            }
            mediaPlayer.reset();
            mediaPlayer.release();
            mediaPlayer = null;
        }
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        handler.removeCallbacksAndMessages(null);

        super.onDestroy();
    }

    /**
     * An empty or null path hides the audio bar and plays nothing. The source is set and prepared
     * asynchronously only when audioDuration is above 0. A failure there releases the new player,
     * shows an error toast and returns.
     */
    private void startAudio(String path) {

        if (path == null || path.equals("")) {
            topLayout.setVisibility(View.GONE);
            return;
        }
        mediaPlayer = new MediaPlayer();
        if (audioDuration > 0) {
            try {
                mediaPlayer.setDataSource(path);
                mediaPlayer.prepareAsync();
                Tool.ShowSmallProgressDialog(context, "正在加载录音文件请稍后...", true);
            } catch (Exception e) {
                e.printStackTrace();
                mediaPlayer.release();
                mediaPlayer = null;
                ToastUtil.shortToast(context, "录音加载出错");
                return;
            }

        }
        mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {

            @Override
            public boolean onError(MediaPlayer arg0, int arg1, int arg2) {
                AppLog.d("long", "音频加载失败");
                ToastUtil.shortToast(context, "录音加载出错");
                Tool.closeSMallProgressDialog();
                return false;
            }
        });
        // Once prepared, playback, the wave animation and a once-per-second timer start together.
        // The timer runs on its own thread, so it posts the text update back through the handler.
        // With mSecond at 3 and a duration of 10, the text reads getRecordTime(3) + " / " +
        // getRecordTime(10).
        mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {

            @Override
            public void onPrepared(MediaPlayer arg0) {
                Tool.closeSMallProgressDialog();
                someAnimation.start();
                if (mediaPlayer != null) {
                    mediaPlayer.start();
                }
                task = new TimerTask() {

                    @Override
                    public void run() {
                        mSecond++;
                        handler.post(new Runnable() {

                            @Override
                            public void run() {

                                timeTextView.setText(Tool.getRecordTime(mSecond) + " / " + Tool.getRecordTime(audioDuration));
                            }
                        });
                    }
                };
                timer = new Timer(true);
                timer.schedule(task, 0, 1000);
            }

        });
        // On natural completion the player is released and cleared, so the next audio_play call
        // starts a new one. The animation, counter, time text and timer are reset only if the
        // animation was still running.
        mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

            @Override
            public void onCompletion(MediaPlayer mp) {
                mp.release();
                mediaPlayer = null;
                if (someAnimation.isRunning()) {
                    someAnimation.stop();
                    someAnimation.selectDrawable(2);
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

    /**
     * Can be called when nothing is playing, because each step checks its own object first. Order:
     * stop and release the player, cancel the timer, then reset the wave frame, counter and
     * total-time text.
     */
    private void stopAudio() {
        if (mediaPlayer != null) {
            if (mediaPlayer.isPlaying()) {
                mediaPlayer.stop();
            }
            mediaPlayer.reset();
            mediaPlayer.release();
            mediaPlayer = null;
        }

        if (timer != null) {
            task.cancel();
            task = null;
            timer.cancel();
            timer.purge();
            timer = null;
        }

        if (someAnimation.isRunning()) {
            someAnimation.stop();
            someAnimation.selectDrawable(2);
            mSecond = 0;
            timeTextView.setText(Tool.getRecordTime(audioDuration));
        }
    }

    @Override
    public void onClick(View v) {
    }

    @Override
    public void HttpResponse(String json, HttpRequestID id) {
    }

    @Override
    public void HttpResponseError(int error_code, HttpRequestID id) {

    }

    /**
     * Toggles playback: starts when no player exists and stops otherwise. In lifetime mode an http
     * URL plays directly. A local path plays only if the file exists, otherwise the album's voice
     * URL is tried.
     */
    public void audio_play(View view) {
        AppLog.d("long", "audio_play");
        if (isLifetime) {
            if (mediaPlayer == null) {
                if (audioPath.startsWith("http://")) {
                    startAudio(audioPath);
                } else {
                    File file = new File(audioPath);
                    if (file.exists()) {
                        AppLog.i("TT", "--onClick--exite");
                        startAudio(audioPath);
                    } else {
                        AlbumBean albumBean = AlbumBeanService.getAlbumBean(context, groupId, uid);
                        if (!TextUtils.isEmpty(albumBean.getVoiceURL())) {
                            AppLog.i("TT", "--play--" + albumBean.getVoiceURL());
                            startAudio(albumBean.getVoiceURL());
                        }
                    }
                }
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

    public void close_window(View view) {
        finish();
    }

    /**
     * The activity uses an overlaid action bar. While it is showing, the audio bar is pushed down
     * by the height of 56 dp converted to pixels so the action bar doesn't cover it, and it goes
     * back to the top when the bar is hidden.
     */
    public void movedLayout() {
        int top = 0;
        if (actionBar.isShowing()) {
            top = FamilyOffSet.dip2px(FamilyOffSet.scale, 56);
        }
        LinearLayout.LayoutParams layoutParam1 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        layoutParam1.setMargins(0, top, 0, 0);
        topLayout.setLayoutParams(layoutParam1);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Item id 100 is the edit entry handled in onOptionsItemSelected.
        editItem = menu.add(0, 100, 0, "编辑");
        editItem.setIcon(R.drawable.more);
        editItem.setShowAsActionFlags(MenuItem.SHOW_AS_ACTION_IF_ROOM);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {

            // Editing needs a network connection. Audio is stopped when the album editing screen
            // opens so playback doesn't continue behind it.
            case 100: {
                if (!Tool.isHaveInternet(context)) {
                    ToastUtil.shortToast(context, "无网络不可编辑");
                } else {
                    Intent intent = new Intent(context, AlbumDragActivity.class);
                    startActivity(intent);
                    stopAudio();
                }
                break;
            }

            default:
                break;
        }
        return super.onOptionsItemSelected(item);
    }

}
