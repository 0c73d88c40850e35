/*
 * Downloads one media item over HTTP in the background, resuming from a byte offset into a local
 * file, while a database record tracks the item's state. doInBackground reads four string
 * parameters, loads the record, sends a ranged GET and copies the body in 100 KB chunks.
 * cancelDownload and pauseDownload set flags that the copy loop checks between chunks. Progress
 * reaches the listener through onProgressUpdate. onPostExecute turns the returned marker string
 * into a dialog, a saved pause or cancel state, or a completion callback. On any exception
 * cancleTask stops every download of the logged-in user.
 */
package com.lorranix.ui.upload;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;

import com.lorranix.db.bean.VideoBean;
import com.lorranix.db.dao.service.UserDaoService;
import com.lorranix.db.dao.service.VideoService;
import com.lorranix.service.DownloadTaskService;
import com.lorranix.ui.OffLineLoadActivity;
import com.lorranix.util.AppLog;
import com.lorranix.util.FileDirManager;
import com.lorranix.util.MediaFile;
import com.lorranix.util.Tool;

import java.io.File;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;

public class DownloadTaskUtil extends AsyncTask<String, Integer, String> {

    /**
     * Set only on a non-2xx response, and shown by onPostExecute in the limit dialog.
     */
    private String errormessage;

    private Context context;
    /**
     * Progress value; it starts at the resume offset and is later stored as the pause position.
     */
    public int count = 0;
    private String url;
    private URL downUrl = null;
    private String filePath;
    private VideoBean bean;
    /**
     * Volatile because cancelDownload and pauseDownload run on other threads while the copy loop
     * reads these flags. Either flag ends the loop before its next read, so at most one more chunk
     * is written.
     */
    private volatile boolean isCancel = false;
    private volatile boolean isPause = false;
    private int videoId;
    private int position;
    /**
     * Marker results of doInBackground, compared with equals in onPostExecute; a null result means
     * the record was missing or the copy loop ended.
     */
    private String SERVER_ERROR = "servererror";
    private String ERROR = "error";

    /**
     * Called through onProgressUpdate for each progress step and through onPostExecute when a
     * download ends without error, pause or cancel.
     */
    public interface IOnDownloadTaskListener {
        public void onDownloadUpdate(VideoBean bean, int count);

        public void onDownloadExecute(VideoBean bean);
    }

    private IOnDownloadTaskListener listener;

    public DownloadTaskUtil(Context context) {
        this.context = context;
    }

    @Override
    protected String doInBackground(String... params) {
        // Parameter order is URL, start offset, local file path, record id. The offset and the id
        // must be decimal integers, or parseInt throws here, before the try block, so the failure
        // is not turned into ERROR.
        url = params[0];
        position = Integer.parseInt(params[1]);
        filePath = params[2];
        videoId = Integer.parseInt(params[3]);
        AppLog.d("dingdongkai", "videoId==" + videoId + "    position==" + position + "          url==" + url + "           filePath" + filePath);
        count = position;
        bean = VideoService.getVideoBeanById(context, videoId);
        // Returning null with bean unset makes onPostExecute skip all its work, including the
        // queue removal.
        if (bean == null) {
            return null;
        }
        if (2 != bean.getStatus()) {

            // 更新状态为下载中
            bean.setStatus(2);
            VideoService.updateVideo(context, bean);
        }
        try {
            downUrl = new URL(Tool.getJointUrl(url));

            HttpURLConnection http = (HttpURLConnection) downUrl.openConnection();
            http.setConnectTimeout(20 * 1000);
            http.setReadTimeout(20 * 1000);
            http.setRequestMethod("GET");
            http.setRequestProperty("Accept",
                    "image/gif, image/jpeg, image/pjpeg, image/pjpeg, application/x-shockwave-flash, application/xaml+xml, application/vnd.ms-xpsdocument, application/x-ms-xbap, application/x-ms-application, application/vnd.ms-excel, application/vnd.ms-powerpoint, application/msword, */*");
            http.setRequestProperty("Accept-Language", "zh-CN");
            http.setRequestProperty("Referer", downUrl.toString());
            http.setRequestProperty("Charset", "UTF-8");
            // The end of the range depends on the file fetched. A direct video type uses the video
            // size. Otherwise, transcoding state 3 with a non-empty transcoding URL uses the
            // transcoding size. For example, offset 250000 with a video size of 900000 sends
            // "bytes=250000-900000".
            if (MediaFile.isAndroidVideoFileType(bean.getUrl())) {
                http.setRequestProperty("Range", "bytes=" + position + "-" + bean.getVideoSize());
            } else {
                if (bean.getTranscodingState() == 3
                        && bean.getTranscodingURL() != null && !bean.getTranscodingURL().equals("")) {
                    http.setRequestProperty("Range", "bytes=" + position + "-" + bean.getTranscodingSize());
                } else {
                    http.setRequestProperty("Range", "bytes=" + position + "-" + bean.getVideoSize());
                }
            }

            http.setRequestProperty(
                    "User-Agent",
                    "Mozilla/4.0 (compatible; MSIE 8.0; Windows NT 5.2; Trident/4.0; .NET CLR 1.1.4322; .NET CLR 2.0.50727; .NET CLR 3.0.04506.30; .NET CLR 3.0.4506.2152; .NET CLR 3.5.30729)");
            http.setRequestProperty("Connection", "Keep-Alive");
            int status = http.getResponseCode();
            AppLog.d("long", "status ===" + status);
            // Only a 2xx status touches the file; any other status returns SERVER_ERROR.
            if (status >= 200 && status < 300) {
                InputStream inStream = http.getInputStream();
                RandomAccessFile threadfile = null;
                try {
                byte[] buffer = new byte[100 * 1024];
                int offset = 0;
                File saveFile = new File(filePath);
                // "rw" does not truncate, and the seek writes new bytes after the ones already on
                // disk, e.g. resuming at 300000 continues from byte 300000, unless the server sends
                // the whole body.
                threadfile = new RandomAccessFile(saveFile, "rw");
                // A 206 reply carries only the requested range, so writing resumes at the offset.
                // Any other 2xx reply is taken as the whole body and written from byte 0.
                if (status != HttpURLConnection.HTTP_PARTIAL) {
                    position = 0;
                }
                threadfile.seek(position);
                Integer[] progress = new Integer[2];

                while (!isCancel && !isPause && (offset = inStream.read(buffer, 0, buffer.length)) != -1) {
                    threadfile.write(buffer, 0, offset);
                    // The progress value is not the number of bytes read. For kinds 0, 1 and 4 it
                    // is the total size of the user's matching directory, and for kind 2 the
                    // length of the item's own path. For any other kind, count keeps its previous
                    // value.
                    if (bean.getKind() == 0) {
                        File file = new File(new FileDirManager(bean.getUid()).getVideo());
                        count = (int) getFileSize(file);
                    } else if (bean.getKind() == 1) {
                        File file = new File(new FileDirManager(bean.getUid()).getMUSIC());
                        count = (int) getFileSize(file);
                    } else if (bean.getKind() == 2) {
                        File file = new File(bean.getPath());
                        count = (int) file.length();
                    } else if (bean.getKind() == 4) {
                        File file = new File(new FileDirManager(bean.getUid()).getVoice());
                        count = (int) getFileSize(file);
                    }
                    // The array is reused for every update, and onProgressUpdate reads only slot
                    // 0.
                    progress[0] = count;
                    publishProgress(progress);
                }
                } finally {
                    // Runs even when a read or write throws, so the file, the stream and the
                    // connection are closed on every path out of the copy.
                    if (threadfile != null) {
                        threadfile.close();
                    }
                    inStream.close();
                    http.disconnect();
                }

            } else {
                http.disconnect();
                String header = http.getHeaderField("errormessage");
                // The header value is URL-decoded as UTF-8; without the header, the HTTP reason
                // phrase is used.
                errormessage = header != null ? URLDecoder.decode(header, "utf8") : http.getResponseMessage();
                AppLog.d("long", "errormessage ===" + errormessage);
                return SERVER_ERROR;
            }
        } catch (Exception e) {
            e.printStackTrace();
            // Any failure, including a timeout or a missing directory in getFileSize, stops all
            // listed downloads of the logged-in user, not just this one.
            cancleTask();
            return ERROR;
        } finally {
            // Runs on every exit from the try. When paused, the record stores count as both
            // position and pause position, so a later start can resume there.
            if (isPause) {
                bean.setPosition(count);
                bean.setPausePosition(count);
                bean.setStatus(0);
                bean.setType(1);
                bean.setIsLocal(1);
                VideoService.updateVideo(context, bean);
            }
        }
        return null;
    }

    /**
     * Only sets the flag; the loop stops at its next check, and onPostExecute writes the cancelled
     * state.
     */
    public void cancelDownload() {
        isCancel = true;

    }

    public void pauseDownload() {
        isPause = true;

    }

    @Override
    protected void onPostExecute(String result) {
        // The task leaves DownloadTaskQueue, and the service stops once no task remains, whatever
        // the result.
        if (bean != null) {
            DownloadTaskQueue.romoveDownloadTaskUtil(bean.getVideoId());
            if (DownloadTaskQueue.getDownloadTaskUtilSize() == 0) {
                Intent service = new Intent(context, DownloadTaskService.class);
                context.stopService(service);
            }
            // Results are checked in this order: ERROR, SERVER_ERROR, the pause flag, then the
            // cancel flag. A pause or cancel that ended in an exception therefore still shows the
            // failure dialog.
            if (ERROR.equals(result)) {
                // 失败处理
                if (OffLineLoadActivity.getInstance() != null) {
                    OffLineLoadActivity.getInstance().showDownloadFailureDialog();
                }
            } else if (SERVER_ERROR.equals(result)) {
                if (OffLineLoadActivity.getInstance() != null) {
                    OffLineLoadActivity.getInstance().showLimitDialog(errormessage);
                }
            } else if (isPause) {
                bean.setStatus(0);
                // A zero count leaves the stored pause position unchanged.
                if (count > 0) {
                    bean.setPausePosition(count);
                }
                VideoService.updateVideo(context, bean);
                AppLog.d("dingdong", "已暂停下载");
            } else if (isCancel) {
                AppLog.d("dingdong", "已取消下载");
                bean.setStatus(5);
                bean.setType(2);
                bean.setIsLocal(0);
                if (count > 0) {
                    bean.setPausePosition(count);
                }
                VideoService.updateVideo(context, bean);

            } else {
                // Reached when the copy loop ran to end of stream with neither flag set.
                listener.onDownloadExecute(bean);
            }
        }

    }

    @Override
    protected void onProgressUpdate(Integer... values) {
        super.onProgressUpdate(values);
        // isCancelled reports AsyncTask's own cancel call, which is separate from the isCancel
        // flag.
        if (!isCancelled()) {
            listener.onDownloadUpdate(bean, values[0]);
        }
    }

    public void setOnDownloadTaskListener(IOnDownloadTaskListener l) {
        this.listener = l;
    }

    /**
     * 取得文件夹大小
     */
    public long getFileSize(File f) throws Exception {
        // Adds the lengths of all files below f, descending into subdirectories. f must be an
        // existing directory, because listFiles returns null otherwise and the loop throws.
        // Example: files of 100 and 200 bytes plus a subdirectory holding a 50-byte file give 350.
        long size = 0;
        File flist[] = f.listFiles();
        for (int i = 0; i < flist.length; i++) {
            if (flist[i].isDirectory()) {
                size = size + getFileSize(flist[i]);
            } else {
                size = size + flist[i].length();
            }
        }
        return size;
    }

    /**
     * 下载出错时停止并移除当前用户的所有下载任务
     */
    public void cancleTask() {
        // Gathers the logged-in user's server items of kinds 1, 0, 2 and 4. Each item's download
        // task is stopped with the flag true and then removed from the queue.
        List<VideoBean> stopBeans = new ArrayList<VideoBean>();
        AppLog.d("dingdong", "timeout");
        List<VideoBean> videobeans = VideoService.getServerVideosByKind(context, 0,
                UserDaoService.getLoginUser(context).getUserId());
        List<VideoBean> musics = VideoService.getServerVideosByKind(context, 1, UserDaoService.getLoginUser(context).getUserId());
        List<VideoBean> homebeans = VideoService.getServerVideosByKind(context, 2, UserDaoService.getLoginUser(context).getUserId());
        List<VideoBean> voicebeans = VideoService.getServerVideosByKind(context, 4, UserDaoService.getLoginUser(context).getUserId());
        stopBeans.addAll(musics);
        stopBeans.addAll(videobeans);
        stopBeans.addAll(homebeans);
        stopBeans.addAll(voicebeans);
        for (int i = 0; i < stopBeans.size(); i++) {
            VideoBean bean = stopBeans.get(i);
            AppLog.d("dingdong", "bean.getVideoId==task=" + bean.getVideoId());
            AppLog.d("dingdong", "stopDownloadTaskUtil 3");
            DownloadTaskQueue.stopDownloadTaskUtil(bean.getVideoId(), true);
            DownloadTaskQueue.romoveDownloadTaskUtil(bean.getVideoId());
        }
        AppLog.d("dingdong", "DownloadTaskQueue.downloadTaskUtilMap.size()" + DownloadTaskQueue.downloadTaskUtilMap.size());
        // The service stops only if the queue's map is empty after all removals.
        if (DownloadTaskQueue.downloadTaskUtilMap.size() == 0) {
            Intent service = new Intent(context, DownloadTaskService.class);
            context.stopService(service);
        }
    }
}
