/*
 * Shows the logged-in user's download entries from the local video store in a list and drives
 * DownloadService from the row actions. Resume builds an Intent with the entry's id, target path,
 * byte offset and source URL, saves the entry's new state and starts the service. Pause and cancel
 * stop the DownloadTaskQueue task that matches the entry's kind, and stop the service once the
 * queue is empty. Progress is pushed in through onProgressChange, which reaches the row views that
 * the adapter keeps in position-indexed lists. The live instance sits in a static field for
 * getInstance from initData until onDestroy.
 */
package com.lorranix.ui.upload;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockFragment;
import com.lorranix.Constant;
import com.lorranix.R;
import com.lorranix.adapter.DownloadAdapter;
import com.lorranix.db.bean.VideoBean;
import com.lorranix.db.dao.service.UserDaoService;
import com.lorranix.db.dao.service.VideoService;
import com.lorranix.service.DownloadService;
import com.lorranix.util.AppLog;
import com.lorranix.util.MediaFile;
import com.lorranix.util.ToastUtil;
import com.lorranix.util.Tool;
import com.lorranix.view.CenterDialog;

import java.io.File;
import java.util.List;

public class DownloadFragment extends SherlockFragment{

    private ListView mListView;
    private LinearLayout none;
    /**
     * Its mOperationTexts, progressList and textViews lists are indexed here with the same
     * position used for beans.
     */
    public DownloadAdapter mAdapter;
    public List<VideoBean> beans;
    /**
     * Set in initData and cleared in onDestroy, so getInstance returns null before the view is
     * created and after destruction.
     */
    private static DownloadFragment fragment;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // initData must follow the findViewById calls because it toggles none and sets the list
        // adapter.
        View view = inflater.inflate(R.layout.download_view, null);
        mListView = (ListView) view.findViewById(R.id.list);
        none = (LinearLayout) view.findViewById(R.id.none);
        initData();
        return view;
    }

    public void onProgressChange(int position, int downloadedSize) {
        // -1 marks no row. Only the upper bound of mOperationTexts is checked, yet progressList,
        // textViews and beans are then indexed with the same position.
        if(position == -1) return;
        if(position+1 > mAdapter.mOperationTexts.size()) return;
        mAdapter.mOperationTexts.get(position).setText("正在下载");
        ProgressBar progressBar = mAdapter.progressList.get(position);
        progressBar.setProgress(downloadedSize);
        TextView tv = mAdapter.textViews.get(position);
        tv.setVisibility(View.VISIBLE);
        // The percentage comes from the bar's own state and is truncated: progress 512 of max 2048
        // gives 0.25 and shows 25%. The bar clamps progress to its max.
        float result = ((float) progressBar.getProgress()) / ((float) progressBar.getMax());
        int p = (int) (result * 100);
        tv.setText(p + "%");
        // Completion needs downloadedSize to equal the max exactly. The entry is then saved with
        // type 2, isLocal 1 and status 4.
        if (downloadedSize == progressBar.getMax()) {
            mAdapter.mOperationTexts.get(position).setVisibility(View.VISIBLE);
            mAdapter.mOperationTexts.get(position).setText("下载完成");

            VideoBean bean = beans.get(position);
            bean.setType(2);
            bean.setIsLocal(1);
            AppLog.d("dingdong", "已下载完成！");
            bean.setStatus(4);
            VideoService.updateVideo(getActivity(), bean);
        }
    }

    private void initData() {
        fragment = this;
        // Requires a logged-in user, since the user returned by getLoginUser is dereferenced
        // directly for its id.
        beans = VideoService.getVideosByUploadDownload(getActivity(), 1, (UserDaoService.getLoginUser(getActivity())).getUserId());
        AppLog.d("dingdongkai", "beans.size()==" + beans.size());
        if (beans.size() == 0) {
            none.setVisibility(View.VISIBLE);
        } else {
            none.setVisibility(View.GONE);
        }

        mAdapter = new DownloadAdapter(getActivity(), beans);
        mListView.setAdapter(mAdapter);
        mAdapter.setOnResumeDownloadListener(new DownloadAdapter.IOnResumeDownloadListener() {
            @Override
            public void onResumeDownload(VideoBean bean, final int position, int length) {
                // A task already queued for this video id only produces a toast. Otherwise the
                // entry is read again from the store, and nothing happens if it is gone.
                if(DownloadTaskQueue.getDownloadTask(bean.getVideoId()) != null){
                    ToastUtil.shortToast(getActivity(), "已添加到下载列表！");
                } else{
                    VideoBean video = VideoService.getVideoByVideoId(getActivity(), bean.getVideoId());
                    if(video != null){
                        Tool.ShowSmallProgressDialog(getActivity(), "重新下载中,请稍后！", false);
                        // Status is 3 while any upload or download task exists, else 2. With 3,
                        // the row shows the waiting label right away.
                        int status = TaskQueue.getAllUploadTaskSize() + DownloadTaskQueue.getAllDownloadTaskSize() > 0 ? 3 : 2;
                        if (status == 3) {
                            mAdapter.mOperationTexts.get(position).setVisibility(View.VISIBLE);
                            mAdapter.mOperationTexts.get(position).setText("等待下载");
                        }
                        int start = 0;
                        // Without a saved path, the target becomes HOME_STYLE_PATH/<styleId>.zip,
                        // and that single directory level is created if missing.
                        if(video.getPath()== null){
                            File file = new File(Constant.HOME_STYLE_PATH);
                            if (!file.exists()) {
                                file.mkdir();
                            }
                            File zipFile = new File(file.toString() + "/" + video.getStyleId() + ".zip");
                            video.setPath(zipFile.toString());
                        }
                        File file = new File(video.getPath());
                        // The length of any partial file becomes the start offset, sent as a
                        // string. For example, a 1048576-byte partial file sends "1048576" as
                        // mPosition.
                        if (file.exists()) {
                            start = (int) file.length();
                        }
                        Intent intent = new Intent(getActivity(), DownloadService.class);
                        intent.putExtra("videoId", video.getVideoId());
                        intent.putExtra("mPosition", start + "");
                        intent.putExtra("mPath", video.getPath()  );
                        intent.putExtra("kind", video.getKind());
                        // For kind 0, a URL that is not an Android video type is replaced by the
                        // transcoding URL only when transcoding state is 3 and the URL is
                        // non-empty. Otherwise the method returns without starting the service
                        // or saving the entry.
                        if (bean.getKind() == 0){
                            if(MediaFile.isAndroidVideoFileType(bean.getUrl())){
                                intent.putExtra("mUrl", video.getUrl());
                            }else {
                                if(bean.getTranscodingState() == 3 && bean.getTranscodingURL() != null && !bean.getTranscodingURL().equals("")) {
                                    intent.putExtra("mUrl", video.getTranscodingURL());
                                }else {
                                    Tool.closeSMallProgressDialog();
                                    return;
                                }
                            }
                        }else {
                            intent.putExtra("mUrl", video.getUrl());
                        }
                        intent.putExtra("mId", video.getId() + "");
                        video.setType(1);
                        video.setStatus(status);
                        VideoService.updateVideo(getActivity(), video);
                        getActivity().startService(intent);
                    }

                }
            }

            @Override
            public void onPauseDownload(VideoBean bean, int position) {
                // The false flag passed to each stop call separates pause from cancel, which
                // passes true. Kinds other than 0, 1 and 2 stop no task, though the service check
                // below still runs.
                Tool.ShowSmallProgressDialog(getActivity(), "暂停下载中,请稍后！", false);
                if (bean.getKind() == 0) {
                    DownloadTaskQueue.stopDownloadTak(bean.getVideoId(), false);
                } else if (bean.getKind() == 1){
                    DownloadTaskQueue.stopMusicDownloadTak(bean.getVideoId(), false);
                } else if (bean.getKind() == 2){
                    DownloadTaskQueue.stopDownloadStyleTak(bean.getVideoId(), false);
                }
                // DownloadService is stopped only once no download task remains queued.
                if (DownloadTaskQueue.getAllDownloadTaskSize() == 0) {
                    AppLog.d("dingding", "停止下载服务！");
                    Intent intent1 = new Intent(getActivity(), DownloadService.class);
                    getActivity().stopService(intent1);
                }
            }

            @Override
            public void onCancelDownload(VideoBean bean, int position) {
                showCancelDialog(bean, position);
            }
        });
    }


    public void showCancelDialog(final VideoBean bean, final int position) {
        CenterDialog centerDialog = new CenterDialog(getActivity(), "您确定要删除吗？");
        centerDialog.setOnCenterDialogListener(new CenterDialog.OnCenterDialogListener() {
            @Override
            public void onClickPositiveButton() {
                // The row is looked up again by database id when the user confirms, instead of
                // using the position captured when the dialog opened. A result of -1 means the
                // adapter no longer holds the entry.
                int current = mAdapter.getPosition(bean.getId());
                if (-1 != current) {
                    cancleDownload(bean, current);
                } else {
                    ToastUtil.shortToast(getActivity(), "该文件不存在");
                }

            }

            @Override
            public void onClickNegativeButton() {
            }
        });
        centerDialog.show();
    }

    public void pauseDownload(int position) {
        // No bounds check: position must index the adapter's progress, operation-text and percent
        // lists. This shows the paused label and the current percentage, computed as in
        // onProgressChange, without changing the bar's progress.
        ProgressBar progressBar = mAdapter.progressList.get(position);
        float result = ((float) progressBar.getProgress()) / ((float) progressBar.getMax());
        int p = (int) (result * 100);
        mAdapter.mOperationTexts.get(position).setVisibility(View.VISIBLE);
        mAdapter.mOperationTexts.get(position).setText("暂停下载");
        mAdapter.textViews.get(position).setVisibility(View.VISIBLE);
        mAdapter.textViews.get(position).setText(p + "%");
    }


    public void cancleDownload(VideoBean bean, int position) {

        if (bean.getKind() == 0) {
            DownloadTaskQueue.stopDownloadTak(bean.getVideoId(), true);
        } else if (bean.getKind() == 1){
            DownloadTaskQueue.stopMusicDownloadTak(bean.getVideoId(), true);
        } else if (bean.getKind() == 2){
            DownloadTaskQueue.stopDownloadStyleTak(bean.getVideoId(), true);
        }

        // The entry is marked status 5, type 2 and isLocal 0 only if stopping left no task for
        // this id in the queue.
        if (DownloadTaskQueue.getDownloadTask(bean.getVideoId()) == null) {
            bean.setStatus(5);
            bean.setType(2);
            bean.setIsLocal(0);
            VideoService.updateVideo(getActivity() , bean);
        }

        if (DownloadTaskQueue.getAllDownloadTaskSize() == 0) {
            AppLog.d("dingding", "停止下载服务！");
            Intent intent1 = new Intent(getActivity(), DownloadService.class);
            getActivity().stopService(intent1);
        }
        // Passes the position resolved at confirm time, which notifyDataByPosition still
        // validates.
        notifyDataByPosition(bean, position);
    }

    public void notifyDataByPosition(VideoBean bean, int position) {
        // Removes the row only when the index is in range and the entry there has the same video
        // id, so a stale position leaves the list untouched. The empty-state view is then toggled
        // to match the new size.
        if(position >= 0 && position < beans.size() && beans.get(position) != null) {
            if (bean.getVideoId().equals(beans.get(position).getVideoId())){
                beans.remove(position);
                if (beans.size() == 0) {
                    none.setVisibility(View.VISIBLE);
                } else {
                    none.setVisibility(View.GONE);
                }
                mAdapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Returns null when no instance is alive, so callers must check the result.
     */
    public static DownloadFragment getInstance(){
        return fragment;
    }

    @Override
    public void onDestroy() {
        // Clears the static reference before the fragment goes away, so getInstance no longer
        // returns it.
        fragment = null;
        super.onDestroy();
    }
}
