/*
 * Uploads one local video file to the server in the background, resuming from a given byte offset,
 * by writing an HTTP POST over a plain socket and streaming the file after the headers. The
 * video's database record is marked as uploading first. It is then updated with the stored URL on
 * success, or with the reached offset when the upload fails or stops. doInBackground returns ERROR
 * or null; onPostExecute uses that result, plus the running and isCancel flags, to pick the toast
 * and the list refresh. It then removes the task from TaskQueue and stops UploadService once the
 * queue is empty. onProgressUpdate pushes each new byte offset to UploadFragment's progress rows.
 */
package com.lorranix.ui.upload;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;

import com.lorranix.Addresses;
import com.lorranix.EternalApp;
import com.lorranix.db.bean.UserBean;
import com.lorranix.db.bean.VideoBean;
import com.lorranix.db.dao.service.UserDaoService;
import com.lorranix.db.dao.service.VideoService;
import com.lorranix.service.UploadService;
import com.lorranix.ui.video.NewVideoListActivity;
import com.lorranix.util.AppLog;
import com.lorranix.util.FileDirManager;
import com.lorranix.util.ScreenManager;
import com.lorranix.util.ToastUtil;
import com.lorranix.util.Tool;

import java.io.File;
import java.io.OutputStream;
import java.io.PrintStream;
import java.io.RandomAccessFile;
import java.net.Socket;
import java.util.Scanner;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 上传任务
 */
public class UploadTask extends AsyncTask<String, Integer, String> {
    /**
     * Adapter row for this video; looked up again by videoId on every progress update instead of
     * being kept from an earlier one.
     */
    private int listPosition = -1;
    private String filePath;
    /**
     * Absolute byte offset reached in the file; it starts at the resume position, so it counts
     * bytes sent in earlier runs too.
     */
    public int count = 0;
    private String videoId;
    //拼接字符串
    private String json = "";
    //错误的标识
    private String ERROR = "error";
    // 用户
    UserBean userBean = UserDaoService.getLoginUser(EternalApp.getInstance());
    // 0未开始 1上传中 2已结束
    private int runStatus = 0;
    private Context context;
    // 是否终止任务的标识
    private volatile boolean running = true;
    // 是否取消
    public boolean isCancel = false;

    /**
     * Loaded in doInBackground and read again in onPostExecute to save the cache path and refresh
     * the UI.
     */
    private VideoBean videoBean;

    public UploadTask(Context context) {
        this.context = context;
    }

    public UploadTask() {
    }

    @Override
    protected String doInBackground(String... params) {

        // params holds the file path, the resume offset as a decimal string, and the video id, in
        // that order.
        filePath = params[0];
        // A non-numeric offset throws here, outside the try, before any record is changed.
        int position = Integer.parseInt(params[1]);
        videoId = params[2];

        AppLog.d("TT", "上传开始   videoId===" + videoId + "   position=============" + position);

        // Without a stored record there is nothing to update, so the task ends before any socket
        // is opened.
        videoBean = VideoService.getVideoByVideoId(context, videoId);

        //判断如果videoBean=null，就return
        if (videoBean == null)
            return ERROR;

        //将videoBean的status设置为1，状态为开始上传
        if (1 != videoBean.getStatus()) {
            videoBean.setStatus(1);
            VideoService.updateVideo(context, videoBean);
        }
        // 修改任务的状态为运行中
        runStatus = 1;

        File file = new File(filePath);
        count = position;
        Socket socket = null;
        RandomAccessFile fileInStream = null;
        try {
            // Port 80 with a hand-written request, so the request line and every header below are
            // built manually.
            socket = new Socket(Addresses.DST_NAME, 80);
            // 设置超时时间60秒
            socket.setSoTimeout(60 * 1000);
            // 发送POST请求头
            long fileSize = file.length();
            StringBuffer post = new StringBuffer(
                    "POST /api/video/httpUploadvideo HTTP/1.1\r\n");
            post.append("Host: " + Addresses.DST_NAME + "\r\n");
            post.append("Accept: text/html\r\n");
            post.append("Connection: Keep-Alive\r\n");
            // Only the bytes left are sent, e.g. fileSize 1000 and position 400 give
            // Content-Length 600.
            post.append("Content-Length: " + (fileSize - position) + "\r\n");
            post.append("Content-Type: multipart/form-data\r\n");
            // start and filesize let the server place these bytes at the right offset of the whole
            // file.
            post.append("start: " + position + "\r\n");
            post.append("filesize: " + fileSize + "\r\n");
            //用户的客户端口令
            post.append("clienttoken: " + userBean.getClientToken() + "\r\n");
            //用户的服务器授权码
            post.append("serverauth: " + userBean.getServerAuth() + "\r\n");
            // 视频的id
            post.append("sourceid: " + videoId + "\r\n");
            // 不记录口令和授权码
            AppLog.d("video", "post====sourceid: " + videoId + "   start: " + position + "   filesize: " + fileSize);

            OutputStream out = socket.getOutputStream();
            // 发送数据
            PrintStream ps = new PrintStream(out, true, "UTF-8");
            // println appends a line separator after the last "\r\n", which ends the header block.
            ps.println(post);

            fileInStream = new RandomAccessFile(file, "r");
            fileInStream.seek(position);
            byte[] buf = new byte[128];
            // 分块发送文件内容
            while (true) {
                // Pause and cancel are checked between 128-byte chunks, so a stop takes effect
                // after the chunk that is in flight.
                if (isCancel || !running)
                    break;
                int len = fileInStream.read(buf);
                if (len == -1)
                    break;
                // If the file vanishes mid-upload, the offset reached so far is saved as the pause
                // point; the finally block still runs after this return.
                if (file.exists()) {
                    out.write(buf, 0, len);
                    count += len;
                    AppLog.d("long", "count:" + count);
                    // Reports the absolute offset, not the bytes of this run.
                    publishProgress(count);
                } else {
                    videoBean.setUploadHttpPausePosition(count);
                    videoBean.setPosition(count);
                    videoBean.setStatus(0);
                    videoBean.setPausePosition(count);
                    videoBean.setType(0);
                    VideoService.updateVideo(context, videoBean);
                    return ERROR;
                }
            }

            // The response is read only when the whole file was sent; a stopped upload skips
            // straight to closing.
            if (running && !isCancel) {
                Scanner s = new Scanner(socket.getInputStream());
                while (s.hasNextLine()) {
                    String line = s.nextLine();
                    json = json + line;
                    // Reading stops at the first accumulated text ending in "}", taken as the end
                    // of the JSON body.
                    if (json.endsWith("}"))
                        break;
                    AppLog.d("long", "video json:" + json);
                }
                s.close();

                AppLog.d("long", "video json:" + json);

                if (json != null && !"".equals(json)) {
                    // Characters 9 to 11 are the status code in a line like "HTTP/1.1 200 OK",
                    // giving 200.
                    int statusCode = Integer.parseInt(json.substring(9, 12));
                    if (statusCode >= 200 && statusCode < 300) {
                        // Removes the status line and headers, keeping the text from the first "{"
                        // to the last "}".
                        json = json.substring(json.indexOf("{"), json.lastIndexOf("}") + 1);

                        try {
                            JSONObject jsonObject = new JSONObject(json);
                            // 判断是否上传成功：1代表成功
                            final int success = Integer.parseInt(jsonObject.getString("success"));
                            if (1 == success) {
                                JSONObject dataJsonObject = jsonObject.getJSONObject("data");
                                String url = dataJsonObject.getString("attachURL");
                                videoBean.setUrl(Addresses.HTTPADDRESS_BASE_JSP + "upload/video/" + url);
                                // The name is the last path segment of the URL, e.g.
                                // ".../upload/video/a/b.mp4" gives "b.mp4", used later for the
                                // cache file.
                                videoBean.setName(videoBean.getUrl().substring(videoBean.getUrl().lastIndexOf("/") + 1));
                                videoBean.setStatus(6);

                                VideoService.updateVideo(context, videoBean);

                                JSONObject metaJsonObject = jsonObject.getJSONObject("meta");
                                long spaceused = metaJsonObject.getLong("spaceused");
                                // The reported used space is stored on the login user only when a
                                // network connection is detected.
                                if (Tool.isHaveInternet(context)) {
                                    userBean.setSpaceUsed(spaceused);
                                    UserDaoService.updateLoginUser(context, userBean);
                                }

                            } else {
                                final String message = jsonObject.getString("message");
                                ScreenManager.getActivityManager().currentActivity()
                                        .runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                ToastUtil.shortToast(context, message);
                                                // Clearing running on the UI thread makes
                                                // onPostExecute, which is queued after it on that
                                                // thread, take the refresh-only branch.
                                                running = false;
                                            }
                                        });
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            return ERROR;
                        }
                    } else if (statusCode >= 400 && statusCode < 500) {
                        ScreenManager.getActivityManager().currentActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                ToastUtil.shortToast(context, "无法访问资源，上传失败...");
                            }
                        });
                        return ERROR;
                    } else if (statusCode >= 500 && statusCode < 600) {
                        ScreenManager.getActivityManager().currentActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                ToastUtil.shortToast(context, "服务器繁忙，上传失败...");
                            }
                        });
                        return ERROR;
                    }
                } else {
                    AppLog.d("long", "video json====null");
                }

            }

            out.flush();
            ps.close();
            out.close();
            socket.close();

        } catch (Exception e) {
            e.printStackTrace();
            // On any I/O or parse failure the offset reached is stored so a later run can resume
            // from it; the status goes back to 0.
            videoBean.setUploadHttpPausePosition(count);
            videoBean.setPosition(count);
            videoBean.setStatus(0);
            if (count > 0) {
                videoBean.setPosition(count);
                videoBean.setPausePosition(count);
            }
            videoBean.setType(0);
            VideoService.updateVideo(context, videoBean);
            return ERROR;
        } finally {
            // Closing again is harmless if the success path already closed them; it ensures the
            // file and socket are released on every return.
            try {
                if (fileInStream != null)
                    fileInStream.close();
                if (socket != null)
                    socket.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (!running || isCancel) {
                if (!running) {
                    // When stopped, the record's pause point only moves forward, so an offset
                    // lower than the stored one is never written.
                    if (count > videoBean.getPausePosition()) {
                        videoBean.setUploadHttpPausePosition(count);
                        videoBean.setPosition(count);
                        videoBean.setPausePosition(count);
                    }
                    videoBean.setStatus(0);
                    videoBean.setType(0);
                    VideoService.updateVideo(context, videoBean);
                }
            }
        }
        // null means no error was detected; onPostExecute then tells success from a stop by the
        // running flag.
        return null;
    }

    @Override
    protected void onPostExecute(String s) {
        //从任务队列中移除
        AppLog.d("dingdong", "result===" + s);
        // Set even for failed or cancelled runs, so getRunStatus reports 2 for every finished
        // task.
        runStatus = 2;

        TaskQueue.removeUploadTask(videoId);

        // The shared service is stopped only when this was the last queued upload.
        if (TaskQueue.getUploadTaskSize() == 0) {
            Intent intent = new Intent(context, UploadService.class);
            context.stopService(intent);
        }

        // A cancelled task removes itself from the queue and stops the service when needed, but
        // shows no toast and does not refresh the list.
        if (!isCancel) {
            //上传结果的判断
            if (ERROR.equals(s)) {
                Tool.closeSMallProgressDialog();
                //上传错误的原因
                if (Tool.getNetWorkType(context) == 0) {
                    ToastUtil.shortToast(context, "网络不给力！");
                } else {
                    ToastUtil.shortToast(context, "上传出现异常！");
                }
                if (NewVideoListActivity.getInstance() != null) {
                    NewVideoListActivity.getInstance().setTopUpDown();
                }
                if (null != UploadFragment.getInstance() && null != UploadFragment.getInstance().mAdapter) {
                    UploadFragment.getInstance().mAdapter.notifyDataSetChanged();
                }
            } else {
                //任务取消的时候刷新列表的UI
                if (!running) {
                    if (NewVideoListActivity.getInstance() != null) {
                        NewVideoListActivity.getInstance().setTopUpDown();
                    }
                    if (null != UploadFragment.getInstance() && null != UploadFragment.getInstance().mAdapter) {
                        UploadFragment.getInstance().mAdapter.notifyDataSetChanged();
                    }
                    Tool.closeSMallProgressDialog();
                } else {
                    //上传成功保存信息

                    //将文件复制到私有目录下，作为缓存使用
                    if (videoBean != null) {
                        // The uploaded file is copied into the login user's video directory under
                        // the name taken from the URL, and the record is pointed at that copy.
                        FileDirManager fileDirManager = new FileDirManager(UserDaoService.getLoginUser(EternalApp.getInstance()).getUserId());
                        File file = new File(fileDirManager.getVideo(), videoBean.getName());
                        String path = file.getAbsolutePath();
                        videoBean.setPath(path);
                        videoBean.setIsLocal(1);
                        videoBean.setType(2);
                        VideoService.updateVideo(context, videoBean);
                        Tool.copyFile(filePath, path);
                    }
                    if (UploadFragment.getInstance() != null && null != UploadFragment.getInstance().mAdapter) {
                        // The row is found by videoId and range-checked against beans before its
                        // texts are set to done and 100%.
                        int positon = UploadFragment.getInstance().mAdapter.getPosition(videoId);
                        if (positon >= 0) {
                            if (UploadFragment.getInstance().mAdapter.beans.size() > positon) {
                                AppLog.d("dingdongkai", "UploadFragment.getInstance().mAdapter.mOperationTexts.size====" + UploadFragment.getInstance().mAdapter.mOperationTexts.size() + "   positon===" + positon);
                                UploadFragment.getInstance().mAdapter.mOperationTexts.get(positon).setText("已完成");
                                UploadFragment.getInstance().mAdapter.textViews.get(positon).setText("100%");
                                UploadFragment.getInstance().notifyDataByPosition(videoBean, positon);
                            }
                        }
                    }

                    ToastUtil.shortToast(context, "视频上传成功！");
                    if (NewVideoListActivity.getInstance() != null) {
                        AppLog.d("dingding", "NewVideoListActivity！=null");
                        NewVideoListActivity.getInstance().setTopUpDown();
                        NewVideoListActivity.getInstance().setUI(videoBean);
                    } else {
                        AppLog.d("dingding", "NewVideoListActivity==null");
                    }
                }
            }
        }
        cancel(true);
    }

    public int getRunStatus() {
        return runStatus;
    }

    @Override
    protected void onCancelled() {
        // Invoked by AsyncTask after cancel(); clearing running stops the send loop at its next
        // check and makes the finally block save the offset.
        running = false;
    }

    protected void onCancel() {
        AppLog.d("dingdong", "isCancel==true");
        // Sets only isCancel, so the finally block does not save the offset, unlike a stop through
        // running.
        isCancel = true;
    }

    @Override
    protected void onProgressUpdate(Integer... values) {
        super.onProgressUpdate(values);
        // Updates that arrive after a stop or cancel are ignored so the bar does not move.
        if (!isCancel && running) {
            int uploadSize = values[0];
            // 更新进度条
            if (null != UploadFragment.getInstance() && UploadFragment.getInstance().mAdapter.progressList.size() > 0) {
                listPosition = UploadFragment.getInstance().mAdapter.getPosition(videoId);
                UploadFragment.getInstance().onProgressChange(listPosition, uploadSize);
            }
        }
    }
}
