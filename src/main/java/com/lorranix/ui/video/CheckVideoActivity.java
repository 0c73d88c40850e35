/*
 * Shows one user's videos from the local database one at a time, with a title, a placeholder
 * image, left/right arrows and a play button. The user id comes from the intent's "userid" extra
 * or, when that is empty, from the logged-in user. initData reads the database at once, then asks
 * the server for the user's video data and reads the database again when the server answers. Play
 * opens a local file in an external player; otherwise, depending on network and transcoding state,
 * it offers a download through DownloadService or a server-side re-transcode. The static mactivity
 * and the fields position, size, beans and isLoad are shared by all the click handlers and
 * callbacks, and isLoad keeps those handlers idle until the first database read.
 */
package com.lorranix.ui.video;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.lorranix.BaseActivity;
import com.lorranix.EternalApp;
import com.lorranix.R;
import com.lorranix.data.DataManager;
import com.lorranix.data.SearchDataManager;
import com.lorranix.data.UploadDataManager;
import com.lorranix.db.bean.VideoBean;
import com.lorranix.db.dao.service.UserDaoService;
import com.lorranix.db.dao.service.VideoService;
import com.lorranix.network.HttpRequestID;
import com.lorranix.service.DownloadService;
import com.lorranix.ui.CircleMainActivity;
import com.lorranix.ui.upload.DownloadFragment;
import com.lorranix.ui.upload.DownloadTaskQueue;
import com.lorranix.ui.upload.TaskQueue;
import com.lorranix.util.AppLog;
import com.lorranix.util.FileDirManager;
import com.lorranix.util.ToastUtil;
import com.lorranix.util.Tool;
import com.lorranix.view.CenterDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@SuppressLint("DefaultLocale") public class CheckVideoActivity extends BaseActivity {

    /**
     * Set in findViewsById and cleared in onDestroy; it serves as the context for data managers,
     * toasts and the network check, and getInstance returns it.
     */
    public static CheckVideoActivity mactivity;

    private ImageButton mExit;
    private ImageButton mLeft;
    private ImageButton mPlay;
    private ImageButton mRight;

    private TextView mTitle;

    private ImageView mVideoImg;

    /**
     * position indexes beans for the video on screen; size is the row count from the latest
     * database read, and the arrows use it to find the last index.
     */
    private int position = 0;
    private int size = 0;

    /**
     * Request parameters: "userid" is set in onCreate and "userdata" in initData; getVideosFromDB
     * also reads "userid" from here to query the database.
     */
    private Map<String, String> map = new HashMap<String, String>();
    public List<VideoBean> beans = new ArrayList<VideoBean>();

    /**
     * isLoad is set by every database read, even one that finds no rows. isWebView is true when
     * the caller passed a user id, and in that case the CircleMainActivity music is neither paused
     * nor resumed.
     */
    private boolean isLoad = false;
    private boolean isWebView = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.check_video);
        // The launching intent must carry an extras bundle. A missing or empty "userid" falls back
        // to the logged-in user's id.
        if (TextUtils.isEmpty(getIntent().getExtras().getString("userid"))) {
            map.put("userid", UserDaoService.getLoginUser(context).getUserId());
            isWebView = false;
        } else {
            isWebView = true;
            map.put("userid", getIntent().getExtras().getString("userid"));
        }
        // Views are looked up before events and data, because both of those touch the buttons and
        // the title.
        initSelf();
    }

    private void initSelf() {
        findViewsById();
        initEvent();
        initData();
    }

    private void findViewsById() {
        mTitle = (TextView) findViewById(R.id.title);
        mExit = (ImageButton) findViewById(R.id.exit);
        mLeft = (ImageButton) findViewById(R.id.left);
        mPlay = (ImageButton) findViewById(R.id.play);
        mRight = (ImageButton) findViewById(R.id.right);

        mVideoImg = (ImageView) findViewById(R.id.video_img);

        // Both arrows stay hidden until getVideosFromDB knows how many videos there are.
        mLeft.setVisibility(View.GONE);
        mRight.setVisibility(View.GONE);

        mVideoImg.setImageResource(R.drawable.video_bg);

        // Assigned here so that mactivity is non-null before initData passes it to the progress
        // dialog and the data manager.
        mactivity = this;
    }

    @SuppressLint("DefaultLocale") private void initEvent() {
        onclick(mExit, mLeft, mPlay, mRight);
        mExit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
                overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
            }
        });
        mLeft.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The left arrow is visible only when position > 0, so position never drops below
                // 0 this way. Example: size 3 at position 1 becomes position 0, which hides left
                // and shows right because 0 < 2.
                if (isLoad) {
                    position--;
                    if (position > 0) {
                        mLeft.setVisibility(View.VISIBLE);
                    } else {
                        mLeft.setVisibility(View.GONE);
                    }
                    if (position < size - 1) {
                        mRight.setVisibility(View.VISIBLE);
                    }
                    VideoBean bean = beans.get(position);
                    mTitle.setText(bean.getDescribe());
                    AppLog.d("dingding", "path1====" + bean.getPath());
                    // The same placeholder is shown for every video; no thumbnail is loaded.
                    mVideoImg.setImageResource(R.drawable.video_bg);

                }

            }
        });

        mRight.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (isLoad) {
                    // The right arrow is shown only before the last index. Example: size 3 at
                    // position 1 becomes 2 == size-1, which hides right and shows left.
                    position++;
                    if (position == size - 1) {
                        mRight.setVisibility(View.GONE);
                        if (position > 0) {
                            mLeft.setVisibility(View.VISIBLE);
                        }
                    } else {
                        if (position > 0) {
                            mLeft.setVisibility(View.VISIBLE);
                        }
                    }
                    VideoBean bean = beans.get(position);
                    mTitle.setText(bean.getDescribe());
                    AppLog.d("dingdong", "path2====" + bean.getPath());
                    mVideoImg.setImageResource(R.drawable.video_bg);

                }
            }
        });

        mPlay.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                AppLog.d("dingdong", "        beans.size==" + beans.size());
                // Playback is tried in order: the original file on disk, then the transcoded file
                // on disk, then the network branch.
                if (isLoad && beans.size() > 0) {
                    VideoBean videoBean = beans.get(position);
                    if (VideoService.isNotTranVideoLocal(videoBean)) {

                        String url = videoBean.getUrl();
                        // The file name is the text after the last '/'. For "…/a/v.mp4" it is
                        // "v.mp4"; with no '/', lastIndexOf gives -1, the index becomes 0, and the
                        // whole URL is used. The name is only set on the in-memory bean.
                        int index = url.lastIndexOf("/") + 1;
                        videoBean.setName(url.substring(index, url.length()));
                        // The file sits in the video directory of the bean's owner uid, the same
                        // place downloadVideo writes to.
                        File videoFile = new File(new FileDirManager(videoBean.getUid()).getVideo(), videoBean.getName());
                        String path = videoFile.getAbsolutePath();
                        AppLog.d("dingding", "path===" + path);
                        playVideo("file://" + path);
                    } else if (VideoService.isTranLocal(videoBean)) {

                        String url = videoBean.getTranscodingURL();
                        int index = url.lastIndexOf("/") + 1;
                        videoBean.setName(url.substring(index, url.length()));
                        File videoFile = new File(new FileDirManager(videoBean.getUid()).getVideo(), videoBean.getName());
                        String path = videoFile.getAbsolutePath();
                        AppLog.d("dingding", "path===" + path);
                        playVideo("file://" + path);
                    } else {
                        // network type 0: no connection
                        if (Tool.getNetWorkType(CheckVideoActivity.mactivity) == 0) {
                            ToastUtil.shortToast(CheckVideoActivity.mactivity, "网络不给力...");
                        } else {
                            // transcoding state 3: done, 4: failed
                            if (3 == videoBean.getTranscodingState()) {
                                // A queued download task for this videoId means the file is
                                // already coming, so no dialog is shown.
                                if (DownloadTaskQueue.getDownloadTask(videoBean.getVideoId()) == null) {
                                    showDownloadDialog(videoBean);
                                } else {
                                    ToastUtil.shortToast(CheckVideoActivity.this, "视频已添加到下载列表！");
                                }
                            } else if (4 == videoBean.getTranscodingState()) {
                                showReTranVideo(videoBean);
                            } else {
                                ToastUtil.shortToast(CheckVideoActivity.this, "视频正在转码中，请等待！");
                            }
                        }
                    }

                }

            }
        });

    }

    /**
     * Repeats the caller's state and queue checks, so it makes the same decisions when called
     * directly.
     */
    private void showDownloadDialog(final VideoBean bean) {
        if (3 == bean.getTranscodingState()) {
            if (DownloadTaskQueue.getDownloadTask(bean.getVideoId()) == null) {
                CenterDialog dialog = new CenterDialog(context, "提示", "下载视频？");
                dialog.setOnCenterDialogListener(new CenterDialog.OnCenterDialogListener() {

                    @Override
                    public void onClickPositiveButton() {
                        downloadVideo(bean);
                    }

                    @Override
                    public void onClickNegativeButton() {

                    }
                });
                dialog.show();
            } else {
                ToastUtil.shortToast(CheckVideoActivity.this, "视频已加入到下载列表！");
            }
        } else if (4 == bean.getTranscodingState()) {
            showReTranVideo(bean);
        } else {
            ToastUtil.shortToast(CheckVideoActivity.this, "视频正在转码中，请等待！");
        }
    }

    /**
     * Requires mounted external storage and a URL ending in ".mp4" or ".3gp". It saves path, type
     * and status on the bean, then starts DownloadService with the byte offset to resume from.
     */
    private void downloadVideo(final VideoBean bean) {
        AppLog.d("dingdong", "id=======" + bean.getId());
        if (DownloadTaskQueue.getDownloadTask(bean.getVideoId()) != null) {
            ToastUtil.shortToast(CheckVideoActivity.this, "视频正在下载，请勿重复下载");
        } else {
            String sdState = android.os.Environment.getExternalStorageState();
            if (sdState.equals(android.os.Environment.MEDIA_MOUNTED)) {
                String url;
                if (DownloadTaskQueue.getDownloadTask(bean.getVideoId()) != null) {
                    ToastUtil.shortToast(CheckVideoActivity.this, "视频正在下载，请勿重复下载");
                    return;
                } else {
                    // The transcoded URL is used only when state is 3 and that URL is non-null and
                    // non-empty; otherwise the original upload URL is used.
                    if (bean.getTranscodingState() == 3 && bean.getTranscodingURL() != null && !bean.getTranscodingURL().equals("")) {
                        url = bean.getTranscodingURL();
                    } else {
                        url = bean.getUrl();
                    }
                    // The suffix test is case-sensitive, so a URL ending ".MP4" or ".flv" is
                    // reported as still processing and nothing is queued.
                    if (!url.endsWith(".mp4") && !url.endsWith(".3gp")) {
                        ToastUtil.shortToast(mactivity, "视频正在处理中，请稍后再下载！");
                        return;
                    }
                    ToastUtil.shortToast(CheckVideoActivity.this, "正在下载，已添加到下载列表");
                    // The target file sits in the video directory of the video's owner uid, where
                    // playback looks for it, named by the bean's current name.
                    File videoFile = new File(new FileDirManager(bean.getUid()).getVideo(), bean.getName());
                    final String path = videoFile.getAbsolutePath();
                    // Path, type 1 and status are written to the database by updateVideo before
                    // the service starts.
                    bean.setPath(path);
                    bean.setType(1);

                    // status 3 waits behind other tasks, 2 starts right away
                    bean.setStatus(TaskQueue.getAllUploadTaskSize() + DownloadTaskQueue.getAllDownloadTaskSize() > 0 ? 3 : 2);

                    VideoService.updateVideo(this, bean);

                    // resume from the bytes already on disk
                    int position = 0;
                    File file = new File(bean.getPath());
                    if (file.exists()) {
                        // Example: 1048576 bytes already on disk gives an mPosition extra of
                        // "1048576"; with no file the extra is "0".
                        position = (int) file.length();
                    }
                    AppLog.d("dingdongkai", "url=下载转码了么？=" + url + "---->name==" + bean.getName());
                    final int pos = position;
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            DownloadFragment.getInstance();
                            Intent intent = new Intent(CheckVideoActivity.this, DownloadService.class);
                            intent.putExtra("videoId", bean.getVideoId());
                            // Position and database id are sent as strings, and url and path as
                            // captured above.
                            intent.putExtra("mPosition", pos + "");
                            intent.putExtra("mPath", path);
                            intent.putExtra("mUrl", url);
                            intent.putExtra("mId", bean.getId() + "");
                            startService(intent);
                        }
                    });
                }
            } else {
                // Without mounted external storage nothing is saved or started.
                Toast.makeText(this, "没有找到sdcard", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Only asks for confirmation; the positive button calls reTranVideo and the negative button
     * does nothing.
     */
    public void showReTranVideo(final VideoBean bean) {
        CenterDialog dialog = new CenterDialog(context, "提示", "是否对视频进行重新转码？");
        dialog.setOnCenterDialogListener(new CenterDialog.OnCenterDialogListener() {

            @Override
            public void onClickPositiveButton() {
                reTranVideo(bean);
            }

            @Override
            public void onClickNegativeButton() {

            }
        });
        dialog.show();

    }

    /**
     * Asks the server to transcode the video again; on success the local record gets state 1
     * (transcoding, neither 3 done nor 4 failed) and is saved.
     */
    public void reTranVideo(final VideoBean video) {
        // A local map, separate from the field map, that carries only the videoId.
        Map<String, String> map = new HashMap<String, String>();
        map.put("videoId", video.getVideoId());
        UploadDataManager dm = new UploadDataManager();
        dm.uploadData(mactivity, map, HttpRequestID.RETRANSCODING_VIDEO, new DataManager.IUploadDataCallBack() {
            @Override
            public void onUploadDataSuccessCallBack(Object obj, HttpRequestID requestID) {
                // The success path only updates the bean and the database, without going through
                // runOnUiThread. The error path posts its toast through runOnUiThread.
                video.setTranscodingState(1);
                VideoService.updateVideo(context, video);
            }

            @Override
            public void onUploadDataErrorCallBack(int errorCode, HttpRequestID requestID) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ToastUtil.shortToast(CheckVideoActivity.this, "网络不给力！");
                    }
                });
            }
        });
    }

    /**
     * Cached rows are shown first. A progress dialog appears only when the cache is empty, and the
     * server request follows; both server callbacks close the dialog.
     */
    private void initData() {
        if (!isWebView && CircleMainActivity.activity != null) {
            // Paired with playMusic in onDestroy under the same isWebView condition.
            CircleMainActivity.activity.pauseMusic();
        }
        getVideosFromDB();
        if (size == 0) {
            Tool.ShowSmallProgressDialog(mactivity, this.getResources().getString(R.string.progress_dialog), true);
        }
        // Added after the first database read, which uses only "userid"; the server request
        // carries both keys.
        map.put("userdata", "video");
        DataManager dm = new SearchDataManager();
        dm.getData(mactivity, map, HttpRequestID.CONNECTION_DATA, new DataManager.IDataCallBack() {
            @Override
            public void onServerDataCallBack(Object obj, HttpRequestID requestID) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The database is read again on success, so the list is rebuilt and the
                        // view returns to the first video.
                        getVideosFromDB();
                        Tool.closeSMallProgressDialog();
                    }
                });
            }

            @Override
            public void onServerDataErrorCallBack(int errorCode, HttpRequestID requestID) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Tool.closeSMallProgressDialog();
                        ToastUtil.shortToast(context, "网络不给力！");
                    }
                });
            }

            @Override
            public void onDBDataCallBack(Object obj) {
            }

        });
    }

    /**
     * When rows exist, beans is replaced, position resets to 0, left is hidden and the first title
     * is shown. When none exist, beans keeps its earlier contents and the title shows the no-video
     * text.
     */
    public void getVideosFromDB() {
        List<VideoBean> storedBeans = VideoService.getShowAllVideos(context, map.get("userid"));
        AppLog.d("dingdong", "家谱中关联的人的视频数据beans1.size==" + storedBeans.size());
        size = storedBeans.size();

        if (size > 0) {
            beans.clear();
            beans.addAll(storedBeans);
            // The right arrow appears only with two or more videos; with exactly one, both arrows
            // stay hidden.
            if (size > 1) {
                mRight.setVisibility(View.VISIBLE);
            }
            position = 0;
            mLeft.setVisibility(View.GONE);
            VideoBean bean = beans.get(position);
            mTitle.setText(bean.getDescribe());
            mVideoImg.setImageResource(R.drawable.video_bg);
            isLoad = true;

        } else {
            mTitle.setText(getResources().getString(R.string.video_no));
            // isLoad is set even with no videos; the play handler's beans.size() check then guards
            // it.
            isLoad = true;
        }
    }

    @Override
    public void onClick(View v) {
    }

    @Override
    public void HttpResponse(String jsonString, HttpRequestID requestID) {
    }

    @Override
    public void HttpResponseError(int errorSign, HttpRequestID requestID) {
    }

    /**
     * Returns null before onCreate has run findViewsById and after onDestroy.
     */
    public static CheckVideoActivity getInstance() {
        return mactivity;
    }

    @Override
    protected void onDestroy() {
        // Cleared before super.onDestroy, so other code reading getInstance no longer gets this
        // finished activity.
        mactivity = null;
        if (!isWebView && CircleMainActivity.activity != null) {
            CircleMainActivity.activity.playMusic();
        }
        super.onDestroy();
    }

    private void playVideo(String videoPath) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.setDataAndType(Uri.parse(videoPath), "video/*");
        startActivity(intent);
    }

    @Override
    public void onBackPressed() {
        // finish and the slide-out animation come first, then the default back handling.
        finish();
        overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
        super.onBackPressed();
    }

}
