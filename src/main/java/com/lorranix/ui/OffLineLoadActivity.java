/*
 * Runs a one-shot offline download of the logged-in user's content and shows its progress one row
 * at a time. Images (photos, wall pictures, family head portraits and home-style thumbnails) are
 * fetched first through DownLoadImagesService. When that finishes, download hands the remaining
 * voice, music, video and home media to SynchroUtil through downloadAll. Other code reports each
 * media bean's progress back through setProgressBar. setLoadFinished stops the queue and marks
 * every row done. The static instance set in initView and cleared in onDestroy is how outside code
 * reaches the live screen, so it is null before initView and after destroy.
 */
package com.lorranix.ui;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.lorranix.BaseActivity;
import com.lorranix.EternalApp;
import com.lorranix.R;
import com.lorranix.db.bean.HomeStyle;
import com.lorranix.db.bean.HomeStyleKind;
import com.lorranix.db.bean.MessageBean;
import com.lorranix.db.bean.NewFamilyMember;
import com.lorranix.db.bean.VideoBean;
import com.lorranix.db.dao.service.HomeStyleDaoService;
import com.lorranix.db.dao.service.MessageService;
import com.lorranix.db.dao.service.NewFamilyMemberService;
import com.lorranix.db.dao.service.UserDaoService;
import com.lorranix.db.dao.service.VideoService;
import com.lorranix.network.HttpRequestID;
import com.lorranix.service.DownloadTaskService;
import com.lorranix.ui.upload.DownloadTaskQueue;
import com.lorranix.util.AppLog;
import com.lorranix.util.MediaFile;
import com.lorranix.util.SynchroUtil;
import com.lorranix.util.ToastUtil;
import com.lorranix.util.Tool;
import com.lorranix.view.CenterDialog;
import com.lorranix.view.CenterLimitDialog;

import java.util.ArrayList;
import java.util.List;

/**
 * <p>
 * 一键下载
 * </p>
 */
public class OffLineLoadActivity extends BaseActivity{
    /**
     * Returned by getInstance. It is also the context passed to the home and pause dialogs and to
     * the network check in downloadAll, so those paths assume initView has already run.
     */
    private static OffLineLoadActivity activity;
    private TextView mPhotoDownloadInfo;
    private TextView mVoiceDownloadInfo;
    private TextView mVideoDownloadInfo;
    private TextView mMusicDownloadInfo;
    private TextView mHomeDownloadInfo;
    private TextView mPhotoPer;
    private TextView mVoicePer;
    private TextView mVideoPer;
    private TextView mMusicPer;
    private TextView mHomePer;
    private ProgressBar mOffLinePhotoProgress;
    private ProgressBar mOffLineVoiceProgress;
    private ProgressBar mOffLineVideoProgress;
    private ProgressBar mOffLineMusicProgress;
    private ProgressBar mOffLineHomeProgress;
    /**
     * The cancel labels decide onClick's branch. A label whose text is the cancel-download string
     * opens the pause confirmation, and any other text opens the home dialog.
     */
    private TextView mPhotoCancle;
    private TextView mVoiceCancle;
    private TextView mVideoCancle;
    private TextView mMusicCancle;
    private TextView mHomeCancle;
    /**
     * Row containers. While progress is shown, the first update of a new phase makes that row the
     * only visible one.
     */
    private RelativeLayout mPhoto;
    private RelativeLayout mVoice;
    private RelativeLayout mVideo;
    private RelativeLayout mMusic;
    private RelativeLayout mHome;
    /**
     * Progress-bar maxima built in download. photoSize counts image URLs, and the other four sum
     * each kind's getVideoSize. download only adds to these values, and onDestroy is the only
     * place they return to zero.
     */
    public int photoSize = 0;
    public int voiceSize = 0;
    public int videoSize = 0;
    public int musicSize = 0;
    public int homeSize = 0;
    /**
     * Image URLs collected by download and handed to SynchroUtil.downloadImage. Its size becomes
     * photoSize, and it grows on every download call.
     */
    ArrayList<String> urls = new ArrayList<String>();
    /**
     * Beans still to be fetched from the server, filled only by setLoadFinished. Each call appends
     * the same four lists again, so only the "is it empty" test is meaningful.
     */
    private ArrayList<VideoBean> beans = new ArrayList<VideoBean>();
    /**
     * Empty until setLoadFinished fills it, so the first menu build hides the related-members
     * item.
     */
    private List<NewFamilyMember> familybeans = new ArrayList<NewFamilyMember>();
    /**
     * Inflated with no parent. Its two buttons are registered in initEvent, so initHead must run
     * before initEvent.
     */
    private View mHeaderView;
    private TextView mDownloadAll;
    private TextView mIgnoreAll;
    private MenuItem mActionConnectionOthers;
    /**
     * Gates the network-error and download-failure dialogs. Both clear it after showing, so at
     * most one of them appears per screen. The home dialog in setLoadFinished also checks it but
     * leaves it set.
     */
    private Boolean isShow = true;

    /**
     * Everything the screen needs, including starting the offline load, happens here through init.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.off_line);
        init();
    }

    /**
     * The order is required. Views must exist before listeners are registered and before initData
     * starts a load that can call back into them. The header buttons must exist before initEvent
     * passes them on.
     */
    public void init() {
        initView();
        initHead();
        initEvent();
        initData();
    }

    public void initHead() {
        mHeaderView = LayoutInflater.from(this).inflate(R.layout.off_line_download_failure_head, null);
        mDownloadAll = (TextView) mHeaderView.findViewById(R.id.download_all);
        mIgnoreAll = (TextView) mHeaderView.findViewById(R.id.ignore_all);
    }

    public void setHeadGone() {
        mHeaderView.setVisibility(View.GONE);
    }

    public void SetHeadVisible() {
        mHeaderView.setVisibility(View.VISIBLE);
    }

    public void initView() {
        // The static instance is published first, before the load started in initData can look it
        // up.
        activity = this;
        mPhotoDownloadInfo = (TextView) findViewById(R.id.photo_download_info);
        mVoiceDownloadInfo = (TextView) findViewById(R.id.voice_download_info);
        mVideoDownloadInfo = (TextView) findViewById(R.id.video_download_info);
        mMusicDownloadInfo = (TextView) findViewById(R.id.music_download_info);
        mHomeDownloadInfo = (TextView) findViewById(R.id.home_download_info);
        mPhotoPer = (TextView) findViewById(R.id.photo_per);
        mVoicePer = (TextView) findViewById(R.id.voice_per);
        mVideoPer = (TextView) findViewById(R.id.video_per);
        mMusicPer = (TextView) findViewById(R.id.music_per);
        mHomePer = (TextView) findViewById(R.id.home_per);
        mOffLinePhotoProgress = (ProgressBar) findViewById(R.id.off_line_photo_progress);
        mOffLineVoiceProgress = (ProgressBar) findViewById(R.id.off_line_voice_progress);
        mOffLineVideoProgress = (ProgressBar) findViewById(R.id.off_line_video_progress);
        mOffLineMusicProgress = (ProgressBar) findViewById(R.id.off_line_music_progress);
        mOffLineHomeProgress = (ProgressBar) findViewById(R.id.off_line_home_progress);
        mPhotoCancle = (TextView) findViewById(R.id.photo_cancle);
        mVoiceCancle = (TextView) findViewById(R.id.voice_cancle);
        mVideoCancle = (TextView) findViewById(R.id.video_cancle);
        mMusicCancle = (TextView) findViewById(R.id.music_cancle);
        mHomeCancle = (TextView) findViewById(R.id.home_cancle);
        mPhoto = (RelativeLayout) findViewById(R.id.photo);
        mVoice = (RelativeLayout) findViewById(R.id.voice);
        mVideo = (RelativeLayout) findViewById(R.id.video);
        mMusic = (RelativeLayout) findViewById(R.id.music);
        mHome = (RelativeLayout) findViewById(R.id.home);
    }

    public void initData() {
        actionBar.setTitle("一键下载");
        // Starts the offline load with this activity as its target. The progress and completion
        // methods below are how results come back.
        SynchroUtil.startOffLineLoad(this);
    }

    /**
     * Clears any still-queued media first, then refreshes the menu, marks every row finished and
     * hides the cancel labels. It then rebuilds the leftover list from the same four per-kind
     * queries that downloadAll works from. If anything remains, four rows are hidden and the voice
     * row keeps its visibility. If nothing remains, the home dialog opens when online and allowed,
     * and a toast appears when offline.
     */
    public void setLoadFinished() {
        StopOffLineLoad();
        // the run has loaded the family tree: the related-members item shows when any are linked
        familybeans = NewFamilyMemberService.getNewFamilyMembersByConnection(this, UserDaoService.getLoginUser(this).getUserId());
        // Rebuilds the options menu so onCreateOptionsMenu sees the freshly loaded familybeans.
        supportInvalidateOptionsMenu();
        mPhotoDownloadInfo.setText("下载完成");
        mVoiceDownloadInfo.setText("下载完成");
        mVideoDownloadInfo.setText("下载完成");
        mMusicDownloadInfo.setText("下载完成");
        mHomeDownloadInfo.setText("下载完成");
        mPhotoCancle.setVisibility(View.INVISIBLE);
        mVoiceCancle.setVisibility(View.INVISIBLE);
        mVideoCancle.setVisibility(View.INVISIBLE);
        mMusicCancle.setVisibility(View.INVISIBLE);
        mHomeCancle.setVisibility(View.INVISIBLE);
        
        // Kinds 0, 1, 2 and 4 are the values setProgressBar maps to the video, music, home and
        // voice bars.
        List<VideoBean> videobeans = VideoService.getServerVideosByKind(this, 0, UserDaoService
                .getLoginUser(this).getUserId());
        List<VideoBean> musics = VideoService.getServerVideosByKind(this, 1, UserDaoService
                .getLoginUser(this).getUserId());
        List<VideoBean> homebeans = VideoService
                .getServerVideosByKind(this, 2, UserDaoService.getLoginUser(this).getUserId());
        List<VideoBean> voices = VideoService
                .getServerVideosByKind(this, 4, UserDaoService.getLoginUser(this).getUserId());
        AppLog.d("ddk", "videobeans.size()===" + videobeans.size() + "musics.size==" + musics.size()
                + "homebeans.size===" + homebeans.size() + "voices.size===" + voices.size());
        beans.addAll(videobeans);
        beans.addAll(musics);
        beans.addAll(homebeans);
        beans.addAll(voices);
        // The null test always passes because beans is created with the object, so only the size
        // decides the branch.
        if (beans != null && beans.size() > 0) {
            mPhoto.setVisibility(View.GONE);
            mVideo.setVisibility(View.GONE);
            mMusic.setVisibility(View.GONE);
            mHome.setVisibility(View.GONE);
            
        } else {
            if (Tool.isHaveInternet(this)){
            	 AppLog.d("doong", "下载已经完成了奥！");
                 // The home dialog is skipped once the network-error or failure dialog has cleared
                 // isShow.
                 if (isShow) {
                     showHomeDialog(activity);
                 }
            }else{
            	ToastUtil.shortToast(this, "网络不给力！");
            }
           
        }
    }

    /**
     * Collects image URLs and per-kind totals from local data, sets the five bar maxima, then
     * starts the image phase. The media phase begins at once when there are no images, or from the
     * image listener when that phase completes. The server-kind lists are the work passed on to
     * downloadAll. The getVideosByKind lists only size the bars.
     */
    public void download() {
        // Message types 1 and 3 feed the image list. Type-1 photos add two URLs each and type-3
        // walls add one.
        List<MessageBean> photos = MessageService.getMessagesByType(this, 1, UserDaoService
                .getLoginUser(this).getUserId());
        List<MessageBean> walls = MessageService.getMessagesByType(this, 3,
                UserDaoService.getLoginUser(this).getUserId());
        // The login user here is read through the application instance rather than this activity.
        // It is the same lookup as the other calls.
        List<NewFamilyMember> members = NewFamilyMemberService.getAllNewFamilyMembersImages(this, UserDaoService
                .getLoginUser(EternalApp.getInstance()).getUserId());
        /**
         * 所有的家园风格图片
         */
        List<HomeStyleKind> kinds = HomeStyleDaoService.getHomeStyleKinds(this);
        List<VideoBean> videobeans = VideoService.getServerVideosByKind(this, 0, UserDaoService
                .getLoginUser(this).getUserId());
        List<VideoBean> musics = VideoService.getServerVideosByKind(this, 1, UserDaoService
                .getLoginUser(this).getUserId());
        List<VideoBean> homebeans = VideoService
                .getServerVideosByKind(this, 2, UserDaoService.getLoginUser(this).getUserId());
        List<VideoBean> voices = VideoService
                .getServerVideosByKind(this, 4, UserDaoService.getLoginUser(this).getUserId());
        List<VideoBean> allvideos = VideoService.getVideosByKind(this, 0, UserDaoService
                .getLoginUser(this).getUserId());
        List<VideoBean> allmusics = VideoService.getVideosByKind(this, 1, UserDaoService
                .getLoginUser(this).getUserId());
        List<VideoBean> allhomebeans = VideoService.getVideosByKind(this, 2, UserDaoService
                .getLoginUser(this).getUserId());
        List<VideoBean> allvoices = VideoService
                .getVideosByKind(this, 4, UserDaoService.getLoginUser(this).getUserId());

        // photoSize therefore equals 2 × photos + walls + members + style thumbnails. For example,
        // 3 photos, 1 wall, 2 members and 4 thumbnails give 6 + 1 + 2 + 4 = 13.
        for (MessageBean bean : photos) {
            urls.add(bean.getSurl());
            urls.add(bean.getUrl());
            AppLog.d("dingding", "添加图库图片===");
        }
        for (MessageBean bean : walls) {
            urls.add(bean.getUrl());
            AppLog.d("dingding", "添加默认小人图===");
        }
        for (NewFamilyMember member : members) {
            urls.add(member.getHeadPortrait());
            AppLog.d("dingding", "添加家谱图片===");
        }
        for (HomeStyleKind homeStyleKind : kinds) {
            List<HomeStyle> styles = homeStyleKind.getStyles();
            for (HomeStyle homeStyle : styles) {
                urls.add(homeStyle.getThumbnail());
                AppLog.d("dingding", "添加家园风格图片===");
            }
        }
        AppLog.d("ddk", "录音==allvoices.size()==" + allvoices.size() + "下载的录音==voices.size()==" + voices.size());

        // Every kind-4 bean adds its getVideoSize to voiceSize.
        for (VideoBean bean : allvoices) {
            List<MessageBean> messages = MessageService.getMessageByMsgId(activity, bean.getVideoId());
            if (messages != null && messages.size() > 0) {
                messages.get(0).getStatus();
            }
            voiceSize = voiceSize + bean.getVideoSize();
        }
        for (VideoBean bean : allmusics) {
            musicSize = musicSize + bean.getVideoSize();
        }
        // A video whose URL is an Android-playable type counts its getVideoSize. Any other video
        // counts its transcoding size only when its transcoding state is 3, and otherwise adds
        // nothing. For example, a playable 100 plus a state-3 bean of 40 gives 140; if the second
        // bean were in another state, the total would be 100.
        for (VideoBean bean : allvideos) {
            if (MediaFile.isAndroidVideoFileType(bean.getUrl())) {
                videoSize = videoSize + bean.getVideoSize();
            } else {
                if (3 == bean.getTranscodingState()) {
                    videoSize = (int) (videoSize + bean.getTranscodingSize());
                }
            }
        }
        for (VideoBean bean : allhomebeans) {
            homeSize = homeSize + bean.getVideoSize();
        }
        photoSize = urls.size();
        AppLog.d("dingdong", "photoSize===" + photoSize + "voiceSize===" + voiceSize + "musicSize==" + musicSize
                + "videoSize==" + videoSize + "homeSize==" + homeSize);
        // ProgressBar clamps later setProgress values to these maxima. A maximum of 0 keeps that
        // bar empty.
        mOffLinePhotoProgress.setMax(photoSize);
        mOffLineVoiceProgress.setMax(voiceSize);
        mOffLineMusicProgress.setMax(musicSize);
        mOffLineVideoProgress.setMax(videoSize);
        mOffLineHomeProgress.setMax(homeSize);
        // With no image URLs the image phase is skipped and the media lists go straight to
        // downloadAll.
        if (photoSize==0) {
        	downloadAll( voices,  musics,  videobeans,  homebeans);
		}else{
			// Any earlier image download is stopped before this one starts, and the listener is
			// replaced with one bound to this screen.
			DownLoadImagesService.stopDownload();
			SynchroUtil.downloadImage(urls, this, UserDaoService.getLoginUser(this).getUserId());
			DownLoadImagesService.setDownloadListener(new DownLoadImagesService.DownLoadImagesListener() {
			    @Override
			    public void onProgress(final int totalProgress, final int currentProgress) {
			        // Views are only touched on the UI thread, so each progress report is posted
			        // there.
			        runOnUiThread(new Runnable() {
			            @Override
			            public void run() {
			                AppLog.d("dingding", "currentProgress===" + currentProgress + "urls===" + urls.size());
			                // Only the first report after the row was hidden switches to the photo
			                // row. Later reports just update the bar.
			                if (mPhoto.getVisibility() == View.GONE) {
			                    mPhoto.setVisibility(View.VISIBLE);
			                    mVoice.setVisibility(View.GONE);
			                    mVideo.setVisibility(View.GONE);
			                    mMusic.setVisibility(View.GONE);
			                    mHome.setVisibility(View.GONE);
			                }
			                mPhotoDownloadInfo.setText("共有7项，正在下载第3项 相册");
			                mOffLinePhotoProgress.setProgress(currentProgress);
			                // The percentage uses float division so it does not truncate to 0.
			                // With 5 of 13, 5/13 ≈ 0.385 and the row shows 38%. When the maximum
			                // is 0, 0/0 is NaN, the int cast yields 0, and the row shows 0%.
			                float cur = mOffLinePhotoProgress.getProgress();
			                float max = mOffLinePhotoProgress.getMax();
			                float result = (cur / max);
			                mPhotoPer.setText((int) (result * 100) + "%");
			                // The media phase starts only when the reported current value exactly
			                // equals the total. It uses the four server-kind lists captured when
			                // download ran, not a fresh query.
			                if (totalProgress == currentProgress) {
			                    AppLog.d("dingdong", " 图片下载完成！！！！");
			                    mPhotoPer.setText("100%");
			                    DownLoadImagesService.stopDownload();
			                    downloadAll( voices,  musics,  videobeans,  homebeans);
			                }
			            }
			        });
			    }
			});
		}
    }

    /**
     * The four locals below shadow the public byte-total fields. They hold item counts here and
     * leave the fields and bar maxima unchanged.
     */
    public void downloadAll(List<VideoBean> voices, List<VideoBean> musics, List<VideoBean> videobeans,
            List<VideoBean> homebeans) {

        AppLog.d("dingdong", "开始下载别的数据voices.size===" + voices.size() + "musics.size==" + musics.size()
                + "videobeans.size==" + videobeans.size() + "homebeans.size==" + homebeans.size());
        int voiceSize = voices.size();
        int musicSize = musics.size();
        int videoSize = videobeans.size();
        int homeSize = homebeans.size();
        // No media left means the run is finished. setLoadFinished shows the completed state.
        if ((voiceSize + musicSize + videoSize + homeSize) == 0) {
            setLoadFinished();
        } else {
        	// A non-zero network type queues every bean in the order voice, music, video, home. A
        	// type of 0 queues nothing and opens the network-error dialog instead.
        	if (Tool.checkNetStateType(activity)!=0) {
        		  for (VideoBean bean : voices) {
                      AppLog.d("ddk", "录音下载次数!" + bean.getVideoId());
                      SynchroUtil.downloadVoice(bean, this);
                  }
                  for (VideoBean bean : musics) {
                      AppLog.d("ddk", "音乐下载次数!" + bean.getVideoId());
                      SynchroUtil.downloadMusic(bean, this);
                  }
                  for (VideoBean bean : videobeans) {
                      AppLog.d("ddk", "视频下载次数!" + bean.getVideoId());
                      SynchroUtil.downloadVideo(bean, this);
                  }
                  for (VideoBean bean : homebeans) {
                      AppLog.d("ddk", "家园下载次数!" + bean.getVideoId());
                      homeSize = homeSize + bean.getVideoSize();
                      SynchroUtil.downloadHomeStyle(this, bean);
                  }
			}else{
				showNetErrorDialog();
			}
          
        }
    }


    /**
     * Static access to the live screen. Callers receive null before initView runs or after
     * onDestroy.
     */
    public static OffLineLoadActivity getInstance() {
        return activity;
    }

    /**
     * size is an absolute position for the bar matching the bean's kind, not an increment, because
     * setProgress replaces the value. Beans with category 1 and kinds other than 0, 1, 2 and 4
     * change nothing. For example, a video bar with maximum 140 given 70 shows 50%. A size above
     * the maximum is clamped, so cur equals max and the label reads 100%.
     */
    public void setProgressBar(VideoBean bean, int size) {

        if (bean.getCategory() != 1) {
        	if (bean.getKind() == 0) {
                mOffLineVideoProgress.setProgress(size);
                float cur = mOffLineVideoProgress.getProgress();
                float max = mOffLineVideoProgress.getMax();
                float result = cur / max;
                mVideoPer.setText((int) (result * 100) + "%");
                // Unlike the photo row, the heading text here is written only when the row is
                // switched in, not on every update.
                if (mVideo.getVisibility() == View.GONE) {
                    mVideoDownloadInfo.setText("共有7项，正在下载第6项 视频");
                    mVideo.setVisibility(View.VISIBLE);
                    mPhoto.setVisibility(View.GONE);
                    mMusic.setVisibility(View.GONE);
                    mVoice.setVisibility(View.GONE);
                    mHome.setVisibility(View.GONE);
                }
                if (cur == max) {
                    mVideoPer.setText("100%");
                }
            } else if (bean.getKind() == 1) {
                mOffLineMusicProgress.setProgress(size);
                float cur = mOffLineMusicProgress.getProgress();
                float max = mOffLineMusicProgress.getMax();
                float result = cur / max;
                mMusicPer.setText((int) (result * 100) + "%");
                if (mMusic.getVisibility() == View.GONE) {
                    mMusicDownloadInfo.setText("共有7项，正在下载第5项 音乐");
                    mVideo.setVisibility(View.GONE);
                    mPhoto.setVisibility(View.GONE);
                    mMusic.setVisibility(View.VISIBLE);
                    mVoice.setVisibility(View.GONE);
                    mHome.setVisibility(View.GONE);
                }
                if (cur == max) {
                    mMusicPer.setText("100%");
                }
            } else if (bean.getKind() == 2) {
                AppLog.d("dingding", "size====" + size);
                mOffLineHomeProgress.setProgress(size);
                float cur = mOffLineHomeProgress.getProgress();
                float max = mOffLineHomeProgress.getMax();
                float result = cur / max;
                mHomePer.setText((int) (result * 100) + "%");
                if (mHome.getVisibility() == View.GONE) {
                    mHomeDownloadInfo.setText("共有7项，正在下载第7项 房子风格");
                    mVideo.setVisibility(View.GONE);
                    mPhoto.setVisibility(View.GONE);
                    mMusic.setVisibility(View.GONE);
                    mVoice.setVisibility(View.GONE);
                    mHome.setVisibility(View.VISIBLE);
                }
                if (cur == max) {
                    mHomePer.setText("100%");
                }
            } else if (bean.getKind() == 4) {
                AppLog.d("dingding", "size====" + size);
                mOffLineVoiceProgress.setProgress(size);
                float cur = mOffLineVoiceProgress.getProgress();
                float max = mOffLineVoiceProgress.getMax();
                float result = cur / max;
                mVoicePer.setText((int) (result * 100) + "%");
                if (mVoice.getVisibility() == View.GONE) {
                    mVoiceDownloadInfo.setText("共有7项，正在下载第4项 录音");
                    mVideo.setVisibility(View.GONE);
                    mPhoto.setVisibility(View.GONE);
                    mMusic.setVisibility(View.GONE);
                    mHome.setVisibility(View.GONE);
                    mVoice.setVisibility(View.VISIBLE);
                }
                if (cur == max) {
                    mVoicePer.setText("100%");
                }
            }
		}
      
    }

    /**
     * These seven views are handed to the base class together. The two header buttons come from
     * initHead.
     */
    private void initEvent() {
        super.onclick(mVoiceCancle, mPhotoCancle, mVideoCancle, mMusicCancle, mHomeCancle, mDownloadAll, mIgnoreAll);
    }

    /**
     * Each cancel label is checked by its current text, so changing that text changes which dialog
     * opens. The download-all button has no case and does nothing here. The ignore-all case enters
     * home, finishes, then falls into default, which only breaks.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.photo_cancle:
            if (mPhotoCancle.getText().equals("取消下载")) {
                showDialog(OffLineLoadActivity.this);
            } else {
                showHomeDialog(activity);
            }
            break;
        case R.id.voice_cancle:
            if (mVoiceCancle.getText().equals("取消下载")) {
                showDialog(OffLineLoadActivity.this);
            } else {
                showHomeDialog(activity);
            }
            break;
        case R.id.music_cancle:
            if (mMusicCancle.getText().equals("取消下载")) {
                showDialog(OffLineLoadActivity.this);
            } else {
                showHomeDialog(activity);
            }
            break;
        case R.id.video_cancle:
            if (mVideoCancle.getText().equals("取消下载")) {
                showDialog(OffLineLoadActivity.this);
            } else {
                showHomeDialog(activity);
            }
            break;
        case R.id.home_cancle:
            if (mHomeCancle.getText().equals("取消下载")) {
                showDialog(OffLineLoadActivity.this);
            } else {
                showHomeDialog(activity);
            }
            break;
        case R.id.ignore_all:
            Tool.enterMyHome(OffLineLoadActivity.this);
            finish();
        default:
            break;
        }
    }

    /**
     * Neither network callback acts on its input on this screen.
     */
    @Override
    public void HttpResponse(String jsonString, HttpRequestID requestID) {

    }

    @Override
	public void HttpResponseError(int code, HttpRequestID requestID) {
	}
	/**
	 * Confirming stops the image download, stops and removes queued media and closes the screen.
	 * Cancelling only dismisses the dialog, and the download carries on.
	 */
	public void showNetErrorDialog(){
		if (isShow) {
	        CenterDialog dialog = new CenterDialog(context, "提示", "网络不给力，是否返回重新下载！");
	        dialog.setNegativeButtonName("取消");
	        dialog.setPositiveButtonName("确定");
	        dialog.setOnCenterDialogListener(new CenterDialog.OnCenterDialogListener() {
	            @Override
	            public void onClickPositiveButton() {
	                DownLoadImagesService.stopDownload();
	                DownLoadImagesService.stopDownload();
	                StopOffLineLoad();
	                finish();
	            }
	            @Override
	            public void onClickNegativeButton() {

	            }
	        });
	        dialog.show();
	        isShow = false;
	    }
	}
    /**
     * Behaves the same as the network-error dialog and shares its flag, so whichever appears first
     * blocks the other.
     */
    public void showDownloadFailureDialog() {
        if (isShow) {
            CenterDialog dialog = new CenterDialog(context, "提示", "下载出现问题，是否返回重新下载！");
            dialog.setNegativeButtonName("取消");
            dialog.setPositiveButtonName("确定");
            dialog.setOnCenterDialogListener(new CenterDialog.OnCenterDialogListener() {
                @Override
                public void onClickPositiveButton() {
                    DownLoadImagesService.stopDownload();
                    DownLoadImagesService.stopDownload();
                    StopOffLineLoad();
                    finish();
                }

                @Override
                public void onClickNegativeButton() {

                }
            });
            dialog.show();
            isShow = false;
        }
    }
    /**
     * Not gated by isShow, so every call opens another limit dialog.
     */
    public void showLimitDialog(String errormessage) {
		CenterLimitDialog.showLimitDialog(context, errormessage);
	}
    /**
     * Not gated, so each call opens a new dialog. Confirming stops the image download and the
     * media queue, then finishes. Cancelling leaves everything running.
     */
    public void showDialog(Context context) {
        CenterDialog dialog = new CenterDialog(context, "提示", "返回后将暂停离线下载，您确定要继续吗？");
        dialog.setNegativeButtonName("取消");
        dialog.setPositiveButtonName("确定");
        dialog.setOnCenterDialogListener(new CenterDialog.OnCenterDialogListener() {
            @Override
            public void onClickPositiveButton() {
                DownLoadImagesService.stopDownload();
                StopOffLineLoad();
                finish();
            }

            @Override
            public void onClickNegativeButton() {

            }

        });

        dialog.show();
    }
    /**
     * Confirming enters home but leaves this screen open. Declining finishes it.
     */
    private void showHomeDialog(Context context) {
		CenterDialog dialog = new CenterDialog(context, "提示", "您确认要进入个人图书馆吗？");
		dialog.setNegativeButtonName("取消");
		dialog.setPositiveButtonName("确定");
		dialog.setOnCenterDialogListener(new CenterDialog.OnCenterDialogListener() {
			@Override
			public void onClickPositiveButton() {
				Tool.enterMyHome(OffLineLoadActivity.this);
			}
			@Override
			public void onClickNegativeButton() {
				finish();
			}
		});
		dialog.show();
	}
    /**
     * The button names are placed so that the negative slot opens the related-member download
     * screen with a slide animation, and the positive slot enters home. Both finish this screen.
     */
    private void showDownloadOthersDialog(Context context) {
        CenterDialog dialog = new CenterDialog(context, "提示", "检测到有关联成员，是否查看关联用户资料？");
        dialog.setNegativeButtonName("去查看");
        dialog.setPositiveButtonName("进入家园");
        dialog.setOnCenterDialogListener(new CenterDialog.OnCenterDialogListener() {
            @Override
            public void onClickPositiveButton() {
            	Tool.enterMyHome(OffLineLoadActivity.this);
                OffLineLoadActivity.this.finish();
            }

            @Override
            public void onClickNegativeButton() {
                Intent intent = new Intent(OffLineLoadActivity.this, OffLineLoadOthersActivity.class);
                OffLineLoadActivity.this.startActivity(intent);
                OffLineLoadActivity.this.overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
                OffLineLoadActivity.this.finish();
            }
        });

        dialog.show();
    }
    /**
     * Back is always consumed. It asks for confirmation while the download queue still holds tasks
     * and closes the screen directly when the queue is empty. Other keys go to the base class.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean handled = false;
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (DownloadTaskQueue.getDownloadTaskUtilSize() > 0) {
                showDialog(activity);
            } else {
                finish();
            }
            handled = true;
        }
        else {
            handled = super.onKeyDown(keyCode, event);
        }
        return handled;
    }

    /**
     * Uses the same four per-kind queries as setLoadFinished. Each bean's task is stopped (with
     * the flag true) before it is removed from the queue. The download service is then stopped
     * only when it is found running.
     */
    public void StopOffLineLoad() {
        List<VideoBean> stopBeans = new ArrayList<VideoBean>();
        List<VideoBean> videobeans = VideoService.getServerVideosByKind(this, 0, UserDaoService
                .getLoginUser(this).getUserId());
        List<VideoBean> musics = VideoService.getServerVideosByKind(this, 1, UserDaoService
                .getLoginUser(this).getUserId());
        List<VideoBean> homebeans = VideoService
                .getServerVideosByKind(this, 2, UserDaoService.getLoginUser(this).getUserId());
        List<VideoBean> voicebeans = VideoService
                .getServerVideosByKind(this, 4, UserDaoService.getLoginUser(this).getUserId());
        stopBeans.addAll(musics);
        stopBeans.addAll(videobeans);
        stopBeans.addAll(homebeans);
        stopBeans.addAll(voicebeans);
        for (int i = 0; i < stopBeans.size(); i++) {
            VideoBean bean = stopBeans.get(i);
            DownloadTaskQueue.stopDownloadTaskUtil(bean.getVideoId(), true);
            DownloadTaskQueue.romoveDownloadTaskUtil(bean.getVideoId());
        }
        if (isDownloadTaskService()) {
            Intent service = new Intent(this, DownloadTaskService.class);
            this.stopService(service);
        }
    }

    /**
     * 判断service存活状态
     */
    public boolean isDownloadTaskService() {
        // Looks at no more than 100 running services. The class name is compared as a literal, so
        // renaming or moving DownloadTaskService makes this return false.
        ActivityManager manager = (ActivityManager) this.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningServiceInfo> list = manager.getRunningServices(100);
        boolean isServiceRunning = false;
        for (ActivityManager.RunningServiceInfo info : list) {
            if (info.service.getClassName().equals("com.lorranix.service.DownloadTaskService")) {
                isServiceRunning = true;
                break;
            }
        }
        return isServiceRunning;
    }
    /**
     * The related-members item is visible only when familybeans is non-empty. That list is empty
     * on the first build and is refreshed by the invalidation in setLoadFinished. The method
     * returns true whatever the base class returns.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getSupportMenuInflater().inflate(R.menu.off_line_menu, menu);
        mActionConnectionOthers = menu.findItem(R.id.action_connection);
        if (familybeans.size() > 0) {
        	mActionConnectionOthers.setVisible(true);
		}else{
			mActionConnectionOthers.setVisible(false);
		}
        super.onCreateOptionsMenu(menu);
        return true;
    }

    /**
     * The related-members item opens that screen and keeps this one. Up navigation follows the
     * same rule as the back key.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = true;
        if (item.getItemId() == R.id.action_connection) {
            Intent intent = new Intent(this, OffLineLoadOthersActivity.class);
            startActivity(intent);
        } else if (item.getItemId() == android.R.id.home) {
            if (DownloadTaskQueue.getDownloadTaskUtilSize() > 0) {
                showDialog(activity);
            } else {
                finish();
            }
        } else {
            handled = super.onOptionsItemSelected(item);
        }
        return handled;
    }
    /**
     * Resets the byte totals and the static instance. Clearing isShow also stops the two gated
     * dialogs and the completion home dialog from appearing after destruction.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        isShow = false;
        photoSize = 0;
        voiceSize = 0;
        videoSize = 0;
        musicSize = 0;
        homeSize=0;
        activity=null;
    }
}
