/*
 * Pushes the logged-in user's unsynchronized local notes and photos to the server, then, if
 * OffLineLoadActivity is open, pulls a fixed series of server lists and starts the media
 * downloads. synchronize sorts the pending MessageBean rows into six static queues and lists on a
 * worker thread. A chain of network callbacks then runs addBook, addImg, updateBook, updateImg,
 * deleteBook and deleteImg in that order, and each step hands on to the next once its queue is
 * empty. isSynchroEnd starts a second chain, from notes through painting collections, guarded by
 * isDownloading, and a request failure or a lost connection on the way stops either chain through
 * ShowOfflineDialog, which resets both flags when the activity is open. The download methods take
 * the length of the local file as a resume offset and either record a finished file through
 * uploadDB or pass the rest to DownloadTaskService.
 */
package com.lorranix.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.text.TextUtils;
import android.widget.Toast;

import com.lorranix.Constant;
import com.lorranix.EternalApp;
import com.lorranix.data.AddDataManager;
import com.lorranix.data.DataManager;
import com.lorranix.data.DeleteDataManager;
import com.lorranix.data.SearchDataManager;
import com.lorranix.data.UpdateDataManager;
import com.lorranix.db.bean.HomeStyle;
import com.lorranix.db.bean.HomeStyleDownload;
import com.lorranix.db.bean.HomeStyleKind;
import com.lorranix.db.bean.MessageBean;
import com.lorranix.db.bean.VideoBean;
import com.lorranix.db.dao.service.HomeStyleDaoService;
import com.lorranix.db.dao.service.HomeStyleDownloadService;
import com.lorranix.db.dao.service.MessageService;
import com.lorranix.db.dao.service.UserDaoService;
import com.lorranix.db.dao.service.VideoService;
import com.lorranix.network.AsyncWebRunner;
import com.lorranix.network.HttpRequestID;
import com.lorranix.network.RequestListener;
import com.lorranix.network.WebParameters;
import com.lorranix.network.WeiboException;
import com.lorranix.service.DownloadTaskService;
import com.lorranix.ui.DownLoadImagesService;
import com.lorranix.ui.OffLineLoadActivity;
import com.lorranix.ui.OffLineLoadOthersActivity;
import com.lorranix.ui.upload.DownloadTaskQueue;
import com.lorranix.ui.upload.TaskQueue;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.zip.ZipException;

/**
 * 同步本地未同步的数据到服务器，并进行离线加载
 */
public class SynchroUtil {

    /**
     * Set to false when a sync run ends and by ShowOfflineDialog; no code in this class sets it to
     * true, so whoever starts a sync owns the true state.
     */
    public static boolean isSynchronizing = false;
    // 防止离线加载的时候重复执行加载流程
    public static boolean isDownloading = false;
    /**
     * Log tag shared by most of the sync and download logging here; a few calls use their own
     * tags.
     */
    private static String tag = "dingdong";

    public static void startSynchro(Context context) {
    }

    /**
     * The queues are static, so they outlive one sync run and are shared by the worker thread and
     * the network callbacks. Anything left after a failure is dropped when synchronize runs again,
     * and synchronize queues it anew from the database.
     */
    private static LinkedBlockingQueue<MessageBean> noteAddQueue = new LinkedBlockingQueue<MessageBean>(); // 添加书籍队列
    private static LinkedBlockingQueue<MessageBean> noteUpdateQueue = new LinkedBlockingQueue<MessageBean>(); // 修改书籍信息队列
    private static LinkedBlockingQueue<MessageBean> photoAddQueue = new LinkedBlockingQueue<MessageBean>(); // 添加照片队列
    private static LinkedBlockingQueue<MessageBean> photoUpdateQueue = new LinkedBlockingQueue<MessageBean>(); // 修改照片信息队列
    /**
     * Each delete list goes whole to a single DeleteDataManager call rather than being drained one
     * item at a time, so a plain list is enough.
     */
    private static List<MessageBean> noteDeleteList = new ArrayList<MessageBean>(); // 删除书籍
    private static List<MessageBean> photoDeleteList = new ArrayList<MessageBean>(); // 删除照片

    /**
     * Replaced by the parsed server response in getHomeStyle and then searched there for the style
     * the user has selected.
     */
    private static List<HomeStyleKind> kinds = new ArrayList<HomeStyleKind>(); // 模板种类

    /**
     * 同步数据
     *
     * @param context
     */
    public static void synchronize(final Context context) {
        // Reading and sorting the database rows happens off the caller's thread. The network steps
        // after it are chained through callbacks, so this thread finishes as soon as addBook
        // returns from sending its first request.
        new Thread(new Runnable() {
            @Override
            public void run() {

                Tool.setHomeStyle2Net(context);

                // All six clears must come before the loop below, or entries left from an earlier,
                // failed run would be sent again next to the rows freshly read from the database.
                noteAddQueue.clear();
                noteUpdateQueue.clear();
                photoAddQueue.clear();
                photoUpdateQueue.clear();
                noteDeleteList.clear();
                photoDeleteList.clear();

                // A logged-in user is required: if getLoginUser returns null, the getUserId call
                // throws and this worker thread ends before anything is queued.
                List<MessageBean> needSynchroBeans = MessageService.getMessagesNotSynchro(
                        context, UserDaoService.getLoginUser(EternalApp.getInstance()).getUserId());
                AppLog.d(tag, "needSynchroBeans.size = " + needSynchroBeans.size());
                // When nothing is pending, the whole upload chain is skipped and isSynchroEnd goes
                // straight on to the offline load.
                if (0 == needSynchroBeans.size())
                {
                    isSynchroEnd(context);
                    return;
                }
                // Rows are sorted by type (0 for a text note, 1 for a photo) and by status (1
                // delete, 2 add, 3 modify). A row with any other type or status goes into none of
                // the queues and stays unsynchronized.
                for (int i = 0; i < needSynchroBeans.size(); i++) {
                    MessageBean messageBean = needSynchroBeans.get(i);
                    int type = messageBean.getType();
                    int status = messageBean.getStatus();
                    if (0 == type) { // 文本
                        switch (status) {
                            case 1: // 删除
                                noteDeleteList.add(messageBean);
                                break;
                            case 2: // 新增
                                noteAddQueue.add(messageBean);
                                break;
                            case 3: // 修改
                                // A modified note with no server id has never been uploaded, so it
                                // is sent as an add and not as an update. For example, a note
                                // created and then edited offline has status 3 and an empty
                                // mesgId, so it lands in noteAddQueue.
                                String msgId = messageBean.getMesgId();
                                if (TextUtils.isEmpty(msgId)) {
                                    noteAddQueue.add(messageBean);
                                } else {
                                    noteUpdateQueue.add(messageBean);
                                }
                                break;
                        }
                    } else if (1 == type) { // 照片
                        switch (status) {
                            case 1: // 删除
                                AppLog.d(tag, "messageBean    delete");
                                photoDeleteList.add(messageBean);
                                break;
                            case 2: // 新增
                                AppLog.d(tag, "messageBean    add");
                                photoAddQueue.add(messageBean);
                                break;
                            case 3: // 修改
                                // Photos follow the same rule as notes: status 3 with an empty
                                // mesgId means an add, and with an id it means an update.
                                String msgId = messageBean.getMesgId();
                                if (TextUtils.isEmpty(msgId)) {
                                    AppLog.d(tag, "messageBean    update   add");
                                    photoAddQueue.add(messageBean);
                                } else {
                                    AppLog.d(tag, "messageBean    update   update");
                                    photoUpdateQueue.add(messageBean);
                                }
                                break;
                        }
                    }
                }

                // Starts the upload chain; every later step is reached from a callback of the step
                // before it, never from this thread's loop.
                addBook(context);
            }
        }).start();

    }

    /**
     * 添加书籍
     *
     * @param context
     */
    public static void addBook(final Context context) {
        // The network check happens only while OffLineLoadActivity is open. Without it the request
        // is sent anyway, and a failure reaches ShowOfflineDialog, which then does nothing. The
        // same guard opens each upload step below.
        if (OffLineLoadActivity.getInstance() != null) { // 如果OffLineLoadActivity类的实例不为空，说明进入这个界面了，下面需要的时联网操作，所以，联网的时候
            // 判断一下网络
            if (Tool.checkNetStateType(context) == 0) { // 如果没有网络，弹出离线对话框
                // Returning here ends the run: the queues keep their entries, but only a new
                // synchronize call starts again, and that call clears them first.
                ShowOfflineDialog();
                return;
            }
        }
        if (noteAddQueue.size() > 0) {
            AppLog.d(tag, "请求新增书籍====" + noteAddQueue.size());
            DataManager addManager = new AddDataManager();
            // peek leaves the note at the head of the queue until the server confirms it, so a
            // failed add stays first in line. One note is sent per request, in queue order.
            addManager.addData(context, noteAddQueue.peek(), HttpRequestID.CREATE_NEW_NOTE,
                    new DataManager.IAddDataCallBack() {
                        @Override
                        public void onAddDataSuccessCallBack(String message, HttpRequestID requestID) {
                            // Only after success is the head removed. For example, three queued
                            // notes take three round trips, one after another, before addImg runs.
                            noteAddQueue.remove();
                            AppLog.d(tag, "返回新增书籍成功====" + noteAddQueue.size());
                            // Each step calls itself again from its own success callback, so
                            // requests never overlap and the queue drains strictly one at a time.
                            if (!noteAddQueue.isEmpty()) {
                                addBook(context);
                            } else {
                                addImg(context);
                            }
                        }

                        @Override
                        public void onAddDataErrorCallBack(Object code, HttpRequestID requestID) {
                            AppLog.d(tag, "返回新增书籍失败====" + noteAddQueue.size());
                            // A failed add stops the whole chain here; the photo, update and
                            // delete queues are not sent in this run.
                            ShowOfflineDialog();
                        }
                    });
        } else {
            addImg(context);
        }
    }

    /**
     * 添加图片
     *
     * @param context
     */
    public static void addImg(final Context context) {
        if (OffLineLoadActivity.getInstance() != null) { // 如果OffLineLoadActivity类的实例不为空，说明进入这个界面了，下面需要的时联网操作，所以，联网的时候
            // 判断一下网络
            if (Tool.checkNetStateType(context) == 0) { // 如果没有网络，弹出离线对话框
                ShowOfflineDialog();
                return;
            }
        }
        AppLog.d(tag, "请求新增图片====" + photoAddQueue.size());
        if (photoAddQueue.size() > 0) {
            DataManager addManager = new AddDataManager();
            // Unlike notes, the photo is removed from the queue before it is sent. The error
            // callback casts code to MessageBean and adds it back at the tail, so the code value
            // passed back on error has to be that bean.
            addManager.addData(context, photoAddQueue.remove(), HttpRequestID.UPLOAD_IMAGE,
                    new DataManager.IAddDataCallBack() {
                        @Override
                        public void onAddDataSuccessCallBack(String message, HttpRequestID requestID) {
                            AppLog.d(tag, "返回新增图片成功====" + photoAddQueue.size());
                            if (!photoAddQueue.isEmpty()) {
                                addImg(context);
                            } else {
                                // All photo adds finish before any note update starts, so notes
                                // and photos created offline exist on the server before edits to
                                // them are sent.
                                updateBook(context);
                            }
                        }

                        @Override
                        public void onAddDataErrorCallBack(Object code, HttpRequestID requestID) {
                            // The re-added photo goes to the back of the queue. With photos A and
                            // B queued and A failing, the queue becomes B, A for the next attempt.
                            photoAddQueue.add((MessageBean) code);
                            AppLog.d(tag, "返回新增图片失败====" + photoAddQueue.size());
                            ShowOfflineDialog();
                        }
                    });
        } else {
            updateBook(context);
        }
    }

    /**
     * 更新书籍信息
     *
     * @param context
     */
    public static void updateBook(final Context context) {
        if (OffLineLoadActivity.getInstance() != null) { // 如果OffLineLoadActivity类的实例不为空，说明进入这个界面了，下面需要的时联网操作，所以，联网的时候
            // 判断一下网络
            if (Tool.checkNetStateType(context) == 0) { // 如果没有网络，弹出离线对话框
                ShowOfflineDialog();
                return;
            }
        }
        AppLog.d(tag, "更新书籍====" + noteUpdateQueue.size());
        if (noteUpdateQueue.size() > 0) {
            DataManager updateManager = new UpdateDataManager();
            // Same peek-then-remove pattern as addBook: a failed update stays at the head of the
            // queue until synchronize rebuilds it.
            updateManager.updateData(context, noteUpdateQueue.peek(), HttpRequestID.MODIFY_NOTE,
                    new DataManager.IUpdateDataCallBack() {
                        @Override
                        public void onUpdateDataSuccessCallBack(String message, HttpRequestID requestID) {
                            noteUpdateQueue.remove();
                            AppLog.d(tag, "更新书籍成功====" + noteUpdateQueue.size());
                            if (!noteUpdateQueue.isEmpty()) {
                                updateBook(context);
                            } else {
                                updateImg(context);
                            }
                        }

                        @Override
                        public void onUpdateDataErrorCallBack(int code, HttpRequestID requestID) {
                            AppLog.d(tag, "更新书籍失败====" + noteUpdateQueue.size());
                            ShowOfflineDialog();
                        }
                    });
        } else {
            updateImg(context);
        }
    }

    /**
     * Sends one photo change per request and removes it only on success. Once this queue is empty,
     * control passes to deleteBook.
     */
    public static void updateImg(final Context context) {
        if (OffLineLoadActivity.getInstance() != null) { // 如果OffLineLoadActivity类的实例不为空，说明进入这个界面了，下面需要的时联网操作，所以，联网的时候
            // 判断一下网络
            if (Tool.checkNetStateType(context) == 0) { // 如果没有网络，弹出离线对话框
                ShowOfflineDialog();
                return;
            }
        }
        if (photoUpdateQueue.size() > 0) {
            AppLog.d(tag, "图片   photoUpdateQueue.size===" + photoUpdateQueue.size());
            DataManager updateManager = new UpdateDataManager();
            HttpRequestID httpId;
            Object object;
            AppLog.d("JML", "isMove = " + photoUpdateQueue.peek().getIsMove());
            // An isMove of 0 sends the bean itself as a plain edit; any other value wraps it in a
            // list for one of the move requests.
            if (photoUpdateQueue.peek().getIsMove() == 0) {
                httpId = HttpRequestID.MODIFY_PHOTO;
                object = photoUpdateQueue.peek();
            } else {
                List<MessageBean> list = new ArrayList<MessageBean>();
                list.add(photoUpdateQueue.peek());
                // specialtype chooses the move request: an empty value means an ordinary photo
                // move (MOVE_PHOTOS), a non-empty one a collection move (MOVE_COLLECTION).
                if (Tool.isStrEmpty(photoUpdateQueue.peek().getSpecialtype())) {
                    httpId = HttpRequestID.MOVE_PHOTOS;
                    list.add(photoUpdateQueue.peek());
                } else {
                    httpId = HttpRequestID.MOVE_COLLECTION;
                }
                // The payload type follows the request id: a single bean for MODIFY_PHOTO and a
                // list for either move id.
                object = list;
            }
            updateManager.updateData(context, object, httpId,
                    new DataManager.IUpdateDataCallBack() {
                        @Override
                        public void onUpdateDataSuccessCallBack(String message, HttpRequestID requestID) {
                            // The head is removed only after success, so a photo whose change
                            // failed stays queued until synchronize clears and rebuilds the queue.
                            photoUpdateQueue.remove();
                            AppLog.d(tag, "成功photoUpdateQueue.size===" + photoUpdateQueue.size());
                            if (!photoUpdateQueue.isEmpty()) {
                                updateImg(context);
                            } else {
                                deleteBook(context);
                            }
                        }

                        @Override
                        public void onUpdateDataErrorCallBack(int code, HttpRequestID requestID) {
                            AppLog.d(tag, "失败photoUpdateQueue.size===" + photoUpdateQueue.size());
                            ShowOfflineDialog();
                        }
                    });
        } else {
            deleteBook(context);
        }
    }

    /**
     * 删除书籍
     *
     * @param context
     */
    public static void deleteBook(final Context context) {
        if (OffLineLoadActivity.getInstance() != null) { // 如果OffLineLoadActivity类的实例不为空，说明进入这个界面了，下面需要的时联网操作，所以，联网的时候
            // 判断一下网络
            if (Tool.checkNetStateType(context) == 0) { // 如果没有网络，弹出离线对话框
                ShowOfflineDialog();
                return;
            }
        }
        AppLog.d(tag, "删除书籍====" + noteDeleteList.size());
        if (noteDeleteList.size() > 0) {
            DataManager deleteManager = new DeleteDataManager();
            // All pending note deletions go out in one request. The list is not cleared on
            // success; the next synchronize call clears it.
            deleteManager.deleteData(context, noteDeleteList,
                    HttpRequestID.NOTE_DELETE, new DataManager.IDeleteDataCallBack() {
                        @Override
                        public void onDeleteDataSuccessCallBack(String message, HttpRequestID requestID) {
                            AppLog.d(tag, "删除书籍成功====");

                            // When note deletion succeeds, control goes straight to photo
                            // deletion.
                            deleteImg(context);
                        }

                        @Override
                        public void onDeleteDataErrorCallBack(int code, HttpRequestID requestID) {
                            AppLog.d(tag, "删除书籍失败====");
                            ShowOfflineDialog();
                        }
                    });
        } else {
            deleteImg(context);
        }
    }

    /**
     * 执行删除图片操作
     *
     * @param context
     */
    public static void deleteImg(final Context context) {
        if (OffLineLoadActivity.getInstance() != null) { // 如果OffLineLoadActivity类的实例不为空，说明进入这个界面了，下面需要的时联网操作，所以，联网的时候
            // 判断一下网络
            if (Tool.checkNetStateType(context) == 0) { // 如果没有网络，弹出离线对话框
                ShowOfflineDialog();
                return;
            }
        }
        if (photoDeleteList.size() > 0) {
            AppLog.d(tag, "删除图片====" + photoDeleteList.size());
            DataManager deleteManager = new DeleteDataManager();
            // Photo deletions are also sent as one batch request with the whole list.
            deleteManager.deleteData(context, photoDeleteList,
                    HttpRequestID.DEL_PHOTO, new DataManager.IDeleteDataCallBack() {

                        @Override
                        public void onDeleteDataSuccessCallBack(String message, HttpRequestID requestID) {
                            // Both branches of this step end in isSynchroEnd, so a chain that gets
                            // this far ends exactly once.
                            isSynchroEnd(context);
                        }

                        @Override
                        public void onDeleteDataErrorCallBack(int code, HttpRequestID requestID) {
                            ShowOfflineDialog();
                        }
                    });
        } else {
            isSynchroEnd(context);
        }
    }

    /**
     * 同步成功后操作
     */
    public static void isSynchroEnd(Context context) {
        MessageService.getMessagesNotSynchro(
                context, UserDaoService.getLoginUser(EternalApp.getInstance()).getUserId());
        // This is where a successful run clears the flag; on a failure, ShowOfflineDialog clears
        // it instead.
        isSynchronizing = false;
        // The offline load follows a sync only while OffLineLoadActivity is open; otherwise the
        // run ends here.
        if (OffLineLoadActivity.getInstance() != null) {
            Tool.closeSMallProgressDialog();// 更新视图
            startOffLineLoad(context);
        }
    }

    /**
     * 点击离线加载
     *
     * @param context
     */
    public static void startOffLineLoad(final Context context) {

        // The progress dialog is posted to the UI thread because this method can be reached from
        // the sync worker thread or from a network callback. getInstance must not be null here,
        // which isSynchroEnd checks before calling.
        OffLineLoadActivity.getInstance().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Tool.ShowSmallProgressDialog(
                        OffLineLoadActivity.getInstance(),
                        "数据正在加载中，请稍后", true);
            }
        });

        // 如果没有网络，弹出离线对话框
        if (Tool.checkNetStateType(context) == 0) {
            // ShowOfflineDialog posts after the show runnable above, so the progress dialog that
            // was just shown is closed again and no request is made.
            ShowOfflineDialog();
        } else {
            AppLog.d("dingding", "日志开始加载！");
            startNotesLoad(context);
        }
    }

    /**
     * 1.Step One 书籍
     *
     * @param context
     */
    public static void startNotesLoad(final Context context) {
        // A second call while a load is running returns at once. The flag is released only by the
        // last step of the chain or by ShowOfflineDialog.
        if (!isDownloading) {
            isDownloading = true;
            DataManager dm = new SearchDataManager();
            // The success callback ignores obj; it only decides whether the chain goes on. The
            // onDBDataCallBack is left empty in every step.
            dm.getData(context, null, HttpRequestID.GET_NOTE_LIST,
                    new DataManager.IDataCallBack() {
                        @Override
                        public void onServerDataErrorCallBack(int code, HttpRequestID requestID) {

                            ShowOfflineDialog();

                        }

                        @Override
                        public void onServerDataCallBack(Object obj, HttpRequestID requestID) {

                            AppLog.d("dingding", "日志加载完成之后加载日志分组！");

                            // The network is checked again after each successful step, so a
                            // connection lost in the middle of the chain ends it with the offline
                            // dialog instead of another request.
                            if (Tool.checkNetStateType(context) == 0) {
                                ShowOfflineDialog();
                            } else {
                                startNoteGroupsLoad(context);
                            }
                        }

                        @Override
                        // 根本就无需管
                        public void onDBDataCallBack(Object obj) {
                        }
                    });
        }
    }

    /**
     * This is the second step of the load chain. Like every step after it, it does not check
     * isDownloading and depends on startNotesLoad having set the flag.
     */
    public static void startNoteGroupsLoad(final Context context) {// 只管加载
        DataManager dm = new SearchDataManager();
        dm.getData(context, null, HttpRequestID.NOTE_GROUP,
                new DataManager.IDataCallBack() {
                    @Override
                    public void onServerDataErrorCallBack(int code, HttpRequestID requestID) {
                        // Any error code shows the offline dialog, which also releases
                        // isDownloading.
                        ShowOfflineDialog(); // 加载数据失败
                    }

                    @Override
                    public void onServerDataCallBack(Object obj, HttpRequestID requestID) {
                        if (Tool.checkNetStateType(context) == 0) {
                            ShowOfflineDialog();
                        } else {
                            startMusicLoad(context);
                        }
                    }

                    @Override
                    // 根本就无需管
                    public void onDBDataCallBack(Object obj) {
                    }
                });
    }

    /**
     * Third step: after the music list, the chain moves on to the video list.
     */
    public static void startMusicLoad(final Context context) {
        DataManager dm = new SearchDataManager();
        dm.getData(context, null, HttpRequestID.GET_MUSIC_LIST,
                new DataManager.IDataCallBack() {
                    @Override
                    public void onServerDataErrorCallBack(int code, HttpRequestID requestID) {
                        ShowOfflineDialog(); // 加载数据失败
                    }

                    @Override
                    public void onServerDataCallBack(Object obj, HttpRequestID requestID) {
                        if (Tool.checkNetStateType(context) == 0) {
                            ShowOfflineDialog();
                        } else {
                            startVideosLoad(context);
                        }
                    }

                    @Override
                    // 根本就无需管
                    public void onDBDataCallBack(Object obj) {
                    }
                });
    }

    /**
     * Fourth step: after the video list, the chain moves on to the family member list.
     */
    public static void startVideosLoad(final Context context) {
        DataManager dm = new SearchDataManager();
        dm.getData(context, null, HttpRequestID.VIDEO_LIST,
                new DataManager.IDataCallBack() {
                    @Override
                    public void onServerDataErrorCallBack(int code, HttpRequestID requestID) {
                        ShowOfflineDialog();
                    }

                    @Override
                    public void onServerDataCallBack(Object obj, HttpRequestID requestID) {
                        if (Tool.checkNetStateType(context) == 0) {
                            ShowOfflineDialog();
                        } else {
                            StartNewFamilyTreeLoad(context);
                        }
                    }

                    @Override
                    // 根本就无需管
                    public void onDBDataCallBack(Object obj) {
                    }
                });
    }

    /**
     * Fifth step: after the family member list, the chain moves on to the home style list through
     * getHomeStyle.
     */
    public static void StartNewFamilyTreeLoad(final Context context) {
        DataManager dm = new SearchDataManager();
        dm.getData(context, null, HttpRequestID.GET_NEW_FAMILY_MEMBERS,
                new DataManager.IDataCallBack() {
                    @Override
                    public void onServerDataErrorCallBack(int code, HttpRequestID requestID) {
                        ShowOfflineDialog(); // 加载数据失败
                    }

                    @Override
                    public void onServerDataCallBack(Object obj, HttpRequestID requestID) {
                        if (Tool.checkNetStateType(context) == 0) {
                            ShowOfflineDialog();
                        } else {
                            SynchroUtil.getHomeStyle(context);
                        }
                    }

                    @Override
                    // 根本就无需管
                    public void onDBDataCallBack(Object obj) {
                    }
                });
    }

    /**
     * Asks the style endpoint for the style kinds through AsyncWebRunner instead of a DataManager,
     * stores them, and adds a download record for the user's selected style when it still needs
     * downloading. It then either continues to startImageGroupLoad or shows the offline dialog.
     */
    private static void getHomeStyle(final Context context) {
        // 获取模版
        WebParameters parameters = new WebParameters();
        parameters.add("clienttoken", UserDaoService.getLoginUser(EternalApp.getInstance()).getClientToken());
        parameters.add("serverauth", UserDaoService.getLoginUser(EternalApp.getInstance()).getServerAuth());
        parameters.add("operation", "typelist");
        parameters.add("platform", "android");

        // onIOException closes the progress dialog itself before ShowOfflineDialog.
        // ShowOfflineDialog closes it again only when OffLineLoadActivity is open.
        AsyncWebRunner.request("style/manageStyle", parameters, "POST", new RequestListener() {
            @Override
            public void onIOException(IOException e) {
                Tool.closeSMallProgressDialog();
                ShowOfflineDialog();
            }

            @Override
            public void onError(WeiboException e) {
                ShowOfflineDialog();
            }

            @Override
            public void onDoubleLogin() {

            }

            @Override
            public void onComplete(String response) {
                AppLog.d("long", response);
                // The response replaces kinds completely, and the table is cleared before the new
                // kinds are saved, so styles the server no longer lists do not stay in the
                // database.
                kinds = JsonUtils.parserJsonToHomeStyleKind(response);
                // 将拿到的风格数据保存到数据库
                HomeStyleDaoService.clearTable(context);
                HomeStyleDaoService.saveHomeStyleKinds(context, kinds);
                // 设置当前选中的样式未下载状态
                SharePreferenceUtil util = new SharePreferenceUtil(context,
                        "enternal_user_infos");
                // mkdir creates only the last directory level, so the parent of HOME_STYLE_PATH
                // must already exist for the style zip to be written.
                File dir = new File(Constant.HOME_STYLE_PATH);
                if (!dir.exists()) {
                    dir.mkdir();
                }
                // The zip is named after the selected style id; for example, id 7 gives
                // HOME_STYLE_PATH/7.zip.
                File file = new File(dir.toString() + "/" + util.getHomeStyleId() + ".zip");
                HomeStyle hs = null;
                // Every kind is searched for the selected id. If the id appears under more than
                // one kind, the last match is the one kept.
                for (HomeStyleKind kind : kinds) {
                    List<HomeStyle> styles = kind.getStyles();
                    for (HomeStyle style : styles) {
                        if (style.getStyleId() == util.getHomeStyleId()) {
                            hs = style;
                        }
                    }
                }
                // The selected style is not offered by the server, so nothing is queued for it.
                if (hs == null) {
                    SynchroUtil.startImageGroupLoad(context);
                    return;
                }

                // The style download reuses VideoBean with kind 2, so it goes through the same
                // DownloadTaskService path as media, and uploadDB sends it to unzipping.
                VideoBean bean = new VideoBean();
                bean.setVideoId(util.getHomeStyleId() + "");
                bean.setPath(file.toString());
                bean.setName(util.getHomeStyleName());
                bean.setDescribe(util.getHomeStyleName() + util.getHomeStyleId());
                bean.setStyleId(util.getHomeStyleId());
                // The bytes already on disk become the record's position, so a partial zip can
                // resume. For example, 300 KB of a 1 MB zip gives 307200.
                File file2 = new File(bean.getPath());
                if (file2.exists()) {
                    bean.setPosition(file2.length());
                } else {
                    bean.setPosition(0l);
                }
                bean.setType(1);
                int loadSize = 0;
                // 获取当前正在下载和上传的个数
                loadSize = DownloadTaskQueue.getAllDownloadTaskSize() + TaskQueue.getAllUploadTaskSize();
                if (loadSize > 0) {
                }
                bean.setStatus(5);

                bean.setIsLocal(0);
                bean.setUrl(hs.getZippath());
                bean.setKind(2); // 样式类型为2
                bean.setVideoSize(hs.getFileSize());

                bean.setUid(UserDaoService.getLoginUser(context).getUserId());

                // 当前样式下载了，就不需要下载了
                File folder = new File(dir.toString() + "/" + hs.getStyleId());
                // A record is added only for a non-default style whose unpacked folder is missing
                // and that has no row yet with the same video id, so repeated offline loads do not
                // create duplicate records.
                if (hs.getStyleId() != Constant.DefaultHomeStyleId && !folder.exists()) {
                    VideoBean temp = VideoService.getVideoByVideoId(context, bean.getVideoId());
                    if (temp == null) {
                        VideoService.addVideo(context, bean);
                    }
                }
                if (Tool.checkNetStateType(context) == 0) {
                    ShowOfflineDialog();
                } else {
                    // The same network check as the other steps decides between continuing the
                    // chain and showing the offline dialog.
                    SynchroUtil.startImageGroupLoad(context);
                }
            }
        });
    }

    /**
     * Sixth step: after the album groups, the chain moves on to the photo wall.
     */
    public static void startImageGroupLoad(final Context context) {
        SearchDataManager dataManager = new SearchDataManager();
        dataManager.getData(context, null, HttpRequestID.ALBUM_GROUP,
                new DataManager.IDataCallBack() {
                    @Override
                    public void onServerDataErrorCallBack(int code,
                                                          HttpRequestID requestID) {
                        ShowOfflineDialog(); // 加载数据失败
                    }

                    @Override
                    public void onServerDataCallBack(Object obj, HttpRequestID requestID) {
                        if (Tool.checkNetStateType(context) == 0) {
                            ShowOfflineDialog();
                        } else {
                            startImageWall(context);
                        }
                    }

                    @Override
                    public void onDBDataCallBack(Object obj) {
                    }
                });

    }

    /**
     * Seventh step: after the photo wall, the chain moves on to the photo list.
     */
    public static void startImageWall(final Context context) {
        SearchDataManager dataManager = new SearchDataManager();
        dataManager.getData(context, null, HttpRequestID.GET_WALL_PHOTO,
                new DataManager.IDataCallBack() {
                    @Override
                    public void onServerDataErrorCallBack(int code,
                                                          HttpRequestID requestID) {
                        ShowOfflineDialog(); // 加载数据失败
                    }

                    @Override
                    public void onServerDataCallBack(Object obj, HttpRequestID requestID) {
                        if (Tool.checkNetStateType(context) == 0) {
                            ShowOfflineDialog();
                        } else {
                            startImagesLoad(context);
                        }
                    }

                    @Override
                    public void onDBDataCallBack(Object obj) {
                    }
                });

    }

    /**
     * Eighth step: after the photo list, the chain moves on to the painting collections.
     */
    public static void startImagesLoad(final Context context) {
        SearchDataManager dm = new SearchDataManager();
        dm.getData(context, null, HttpRequestID.GET_PHOTOLIST,
                new DataManager.IDataCallBack() {
                    @Override
                    public void onServerDataErrorCallBack(int code, HttpRequestID requestID) {
                        ShowOfflineDialog(); // 加载数据失败
                    }

                    @Override
                    public void onServerDataCallBack(Object obj, HttpRequestID requestID) {
                        if (Tool.checkNetStateType(context) == 0) {
                            ShowOfflineDialog();
                        } else {
                            AppLog.d("ddk", "开始下载书画图片数据！");
                            startPainingImagesLoad(context);// 书画集
                        }
                    }

                    @Override
                    // 根本就无需管
                    public void onDBDataCallBack(Object obj) {
                    }
                });
    }

    /**
     * Last step of the load chain. On success it clears isDownloading on the UI thread and asks
     * OffLineLoadActivity to start the downloads. context must be an Activity, or the cast throws
     * ClassCastException inside the callback.
     */
    public static void startPainingImagesLoad(final Context context) {
        SearchDataManager dm = new SearchDataManager();
        dm.getData(context, 250, HttpRequestID.GET_PAINTING_COLLECTION,
                new DataManager.IDataCallBack() {
                    @Override
                    public void onServerDataErrorCallBack(int code, HttpRequestID requestID) {
                        ShowOfflineDialog(); // 加载数据失败
                    }

                    @Override
                    public void onServerDataCallBack(Object obj, HttpRequestID requestID) {
                        ((Activity) context).runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // The flag is cleared before download is called, so a new load can
                                // start as soon as this one has handed over, even if the activity
                                // is gone.
                                isDownloading = false;
                                if (OffLineLoadActivity.getInstance() != null) {
                                    Tool.closeSMallProgressDialog();
                                    AppLog.d("dingding", "开始下载！");
                                    OffLineLoadActivity.getInstance().download();
                                }
                            }
                        });
                    }

                    @Override
                    // 根本就无需管
                    public void onDBDataCallBack(Object obj) {
                    }
                });
    }

    /**
     * Ends a load the same way as startPainingImagesLoad, but for the curio collection, using
     * MESSAGEBEAN_COLLECITON_CURIO as the request argument.
     */
    public static void startCurioImagesLoad(final Context context) {
        SearchDataManager dm = new SearchDataManager();
        dm.getData(context, MessageBean.MESSAGEBEAN_COLLECITON_CURIO, HttpRequestID.GET_CURIO_COLLECTION,
                new DataManager.IDataCallBack() {
                    @Override
                    public void onServerDataErrorCallBack(int code, HttpRequestID requestID) {
                        ShowOfflineDialog(); // 加载数据失败
                    }

                    @Override
                    public void onServerDataCallBack(Object obj, HttpRequestID requestID) {

                        ((Activity) context).runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                isDownloading = false;
                                if (OffLineLoadActivity.getInstance() != null) {
                                    Tool.closeSMallProgressDialog();
                                    AppLog.d("dingding", "开始下载！");
                                    OffLineLoadActivity.getInstance().download();
                                }
                            }
                        });
                    }

                    @Override
                    // 根本就无需管
                    public void onDBDataCallBack(Object obj) {
                    }
                });
    }

    /**
     * 图片下载
     *
     * @param urls
     * @param context
     * @param uid
     */
    public static void downloadImage(ArrayList<String> urls, Context context, String uid) {
        // The URL list and uid are passed on unchanged to DownLoadImagesService.
        DownLoadImagesService.startDownload(context, urls, uid);
    }

    /**
     * 视频下载
     *
     * @param bean
     * @param context
     */
    public static void downloadVideo(final VideoBean bean, final Context context) {
        // Works only while external storage is mounted; otherwise a toast is shown and the bean is
        // neither changed nor saved.
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {// 判断有无sdcard卡
            // A video id that already has a task in DownloadTaskQueue is skipped, so tapping the
            // same item twice does not start a second download.
            if (DownloadTaskQueue.getDownloadTaskUtil(bean.getVideoId()) != null) {
                AppLog.d(tag, "DownloadTaskQueue.getDownloadTaskUtil!=null");
            } else {
                String url;

                // Playable formats download from the original URL. Other formats need finished
                // transcoding (state 3 and a non-empty transcoding URL); without it the method
                // returns before anything is saved.
                if (MediaFile.isAndroidVideoFileType(bean.getUrl()))// 如果是原始视频格式
                {
                    url = bean.getUrl();
                } else {
                    if (bean.getTranscodingState() != 3 || bean.getTranscodingURL() == null || bean.getTranscodingURL().equals(""))// 转码还没有完成
                    {
                        return;
                    } else
                        url = bean.getTranscodingURL();
                }
                // The name keeps the leading slash, because substring starts at lastIndexOf: a URL
                // ending in /v.mp4 gives /v.mp4, and new File(dir, name) still resolves it inside
                // the video directory. A URL with no slash makes lastIndexOf return -1, and
                // substring then throws.
                String name = url.substring(url.lastIndexOf("/"));
                AppLog.d("ddk", "name====" + name);
                bean.setName(name);
                AppLog.d("dingding", "url=下载转码了么？=" + url + "---->name==" + name);
                FileDirManager manager = new FileDirManager(bean.getUid());
                File dir = new File(manager.getVideo(), bean.getName());// 缓存目录
                String path = dir.getAbsolutePath();
                File file = new File(path);
                int position = 0;// 已下载位置
                if (file.exists()) {
                    // The bytes already on disk become the resume offset; the int cast holds sizes
                    // up to Integer.MAX_VALUE.
                    position = (int) file.length();
                }

                // type becomes 2 when the local file already matches the expected size and 1
                // otherwise. The expected size is videoSize for playable files and transcodingSize
                // for transcoded ones. For example, 5000000 of 5000000 bytes gives 2, and 4000000
                // gives 1.
                if (MediaFile.isAndroidVideoFileType(bean.getUrl())) {
                    AppLog.d("dingdongkai", "position === " + position);
                    if (position == bean.getVideoSize()) {
                        bean.setType(2);
                    } else {
                        bean.setType(1);
                    }
                } else {
                    if (bean.getTranscodingState() == 3 && bean.getTranscodingURL() != null && !bean.getTranscodingURL().equals("")) {
                        AppLog.d("dingdongkai", "position =getTranscodingState== " + position);
                        if (position == bean.getTranscodingSize()) {
                            bean.setType(2);
                        } else {
                            bean.setType(1);
                        }
                    } else {
                        AppLog.d("dingdongkai", "position === " + position);
                        if (position == bean.getVideoSize()) {
                            bean.setType(2);
                        } else {
                            bean.setType(1);
                        }
                    }
                }
                bean.setPath(path);
                // status becomes 3 when any upload or download task is active and 2 when none is;
                // for example, one running upload gives 3.
                int loadSize = 0;
                // 获取当前正在下载和上传的个数
                loadSize = TaskQueue.getAllUploadTaskSize() + DownloadTaskQueue.getAllDownloadTaskSize();
                if (loadSize > 0) {
                    bean.setStatus(3);
                } else {
                    bean.setStatus(2);
                }
                // The bean is saved before the UI-thread step, so the stored type, status and path
                // match what happens next.
                VideoService.updateVideo(context, bean);

                // A final copy so the UI-thread runnable can read the position computed here.
                final int finalPosition = position;
                ((Activity) context).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The completeness test from above is repeated. A finished file is only
                        // recorded in the database; an unfinished one is resumed by
                        // DownloadTaskService from byte finalPosition.
                        if (MediaFile.isAndroidVideoFileType(bean.getUrl()) && (finalPosition == bean.getVideoSize())) {// 如果是原始视频格式
                            AppLog.d("dingding", "position == bean.getVideoSize()");
                            uploadDB(context, bean);
                        } else {
                            if (bean.getTranscodingState() == 3 && bean.getTranscodingURL() != null && !bean.getTranscodingURL().equals("") && finalPosition == bean.getTranscodingSize())// 如果是转码文件
                            {
                                uploadDB(context, bean);
                            } else {
                                // The service receives the resume offset, the path, the URL and
                                // both ids, all as strings; for example, a 4000000-byte partial
                                // file sends mPosition "4000000".
                                Intent intent = new Intent(context, DownloadTaskService.class);
                                intent.putExtra("videoId", bean.getVideoId());
                                intent.putExtra("mPosition", finalPosition + "");
                                intent.putExtra("mPath", path);
                                intent.putExtra("mUrl", url);
                                intent.putExtra("mId", bean.getId() + "");
                                AppLog.d("dingding", "position ==" + finalPosition + "   mPath==" + path + "   mUrl===" + url
                                        + "   bean.getVideoId" + bean.getVideoId() + "   bean.getId()==" + bean.getId());
                                context.startService(intent);
                            }
                        }
                    }
                });
            }
        } else {
            AppLog.d("dingdong", "没有找到sdcard");
            Toast.makeText(context, "没有找到sdcard", Toast.LENGTH_SHORT).show();
        }

    }

    /**
     * 录音
     *
     * @param bean
     * @param context
     */
    public static void downloadVoice(final VideoBean bean, final Context context) {
        // Same pattern as downloadVideo, but without transcoding: the original URL, the voice
        // directory and kind 4. The file counts as finished when its length equals videoSize.
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {// 判断有无sdcard卡
            if (DownloadTaskQueue.getDownloadTaskUtil(bean.getVideoId()) != null) {
                return;
            }
            String url = bean.getUrl();
            AppLog.d("dingding", "url=下载转码了么？=" + bean.getName() + "---->name==" + bean.getName());
            FileDirManager manager = new FileDirManager(bean.getUid());
            File dir = new File(manager.getVoice(), bean.getName());// 缓存目录
            String path = dir.getAbsolutePath();
            File file = new File(path);
            AppLog.d("dingding", "path===========" + path);
            int position = 0;// 已下载位置
            if (file.exists()) {
                position = (int) file.length();
            }
            if (position == bean.getVideoSize()) {
                bean.setType(2);
            } else {
                // Only an incomplete file resets isLocal to 0. A complete one keeps its stored
                // value until uploadDB sets it to 1.
                bean.setIsLocal(0);
                bean.setType(1);
            }
            bean.setPath(path);
            bean.setKind(4);// 录音为4
            int loadSize = 0;
            // 获取当前正在下载和上传的个数
            loadSize = TaskQueue.getAllUploadTaskSize() + DownloadTaskQueue.getAllDownloadTaskSize();
            if (loadSize > 0) {
                bean.setStatus(3);
            } else {
                bean.setStatus(2);
            }
            VideoService.updateVideo(context, bean);

            final int finalPosition = position;
            ((Activity) context).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (finalPosition == bean.getVideoSize()) {// 已经下载完成了
                        uploadDB(context, bean);
                    } else {
                        Intent intent = new Intent(context, DownloadTaskService.class);
                        intent.putExtra("videoId", bean.getVideoId());
                        intent.putExtra("mPosition", finalPosition + "");
                        intent.putExtra("mPath", path);
                        intent.putExtra("mUrl", url);
                        intent.putExtra("mId", bean.getId() + "");
                        context.startService(intent);
                    }
                }
            });
        } else {
            Toast.makeText(context, "没有找到sdcard", Toast.LENGTH_SHORT).show();
        }

    }

    /**
     * 音乐
     *
     * @param context
     */
    public static void downloadMusic(final VideoBean bean, final Context context) {
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {// 判断有无sdcard卡
            if (DownloadTaskQueue.getDownloadTaskUtil(bean.getVideoId()) != null) {
                return;

            }
            String url = bean.getUrl();
            AppLog.d("dingding", "url=下载转码了么？=" + url + "---->name==" + bean.getDescribe());
            FileDirManager manager = new FileDirManager(bean.getUid());
            // Music files go into the MUSIC directory under their stored name, not a name taken
            // from the URL.
            File dir = new File(manager.getMUSIC(), bean.getName());// 缓存目录
            String path = dir.getAbsolutePath();
            File file = new File(path);
            AppLog.d("dingding", "path===========" + path);
            int position = 0;// 已下载位置
            if (file.exists()) {
                position = (int) file.length();
            }
            if (position == bean.getVideoSize()) {
                bean.setType(2);
            } else {
                bean.setIsLocal(0);
                bean.setType(1);
            }
            bean.setPath(path);
            bean.setKind(1);// 音频为1
            int loadSize = 0;
            // 获取当前正在下载和上传的个数
            loadSize = TaskQueue.getAllUploadTaskSize() + DownloadTaskQueue.getAllDownloadTaskSize();
            if (loadSize > 0) {
                bean.setStatus(3);
            } else {
                bean.setStatus(2);
            }
            VideoService.updateVideo(context, bean);

            // Unlike the video and voice paths, the finish-or-start step runs on the calling
            // thread, so this method does not cast context to Activity.
            if (position == bean.getVideoSize()) {// 已经下载完成了
                uploadDB(context, bean);
            } else {
                Intent intent = new Intent(context, DownloadTaskService.class);
                intent.putExtra("videoId", bean.getVideoId());
                intent.putExtra("mPosition", position + "");
                intent.putExtra("mPath", path);
                intent.putExtra("mUrl", url);
                intent.putExtra("mId", bean.getId() + "");
                context.startService(intent);
            }

        } else {
            Toast.makeText(context, "没有找到sdcard", Toast.LENGTH_SHORT).show();
        }

    }

    /**
     * 家园风格模板下载
     *
     * @param context
     */
    public static void downloadHomeStyle(final Context context, final VideoBean bean) {
        AppLog.d("dingdong", "bean.getPath()===" + bean.getPath());

        // A download is needed only for a non-default style whose expected size is larger than the
        // bytes at bean.getPath(). A missing file has length 0, so, for example, a 2000000-byte
        // style with no file is downloaded from offset 0.
        File file2 = new File(bean.getPath());
        // 当前模版未下载
        if (bean.getStyleId() != Constant.DefaultHomeStyleId && bean.getVideoSize() > file2.length()) {

            // 创建风格目录
            File dir = new File(Constant.HOME_STYLE_PATH);
            if (!dir.exists()) {
                dir.mkdir();
            }
            int position = 0;
            // For records built by getHomeStyle, this is the same HOME_STYLE_PATH/<id>.zip file
            // stored as the bean's path, so the offset matches the file the service appends to.
            File file = new File(Constant.HOME_STYLE_PATH + "/" + bean.getStyleId() + ".zip");
            AppLog.d("dingdongkai", "要下载的风格文件为：" + file);
            if (file.exists()) {
                position = (int) file.length();
            }
            AppLog.d("dingdongkai", "position====" + position + "         bean.getVideoSize()====" + bean.getVideoSize());
            if (position == bean.getVideoSize()) {
                uploadDB(context, bean);
            } else {
                Intent intent = new Intent(context, DownloadTaskService.class);
                intent.putExtra("videoId", bean.getVideoId());
                intent.putExtra("mPosition", position + "");
                intent.putExtra("mPath", bean.getPath());
                intent.putExtra("mUrl", bean.getUrl());
                intent.putExtra("mId", bean.getId() + "");
                // kind is sent only for style downloads, as the string "2"; the media download
                // methods do not add it.
                intent.putExtra("kind", 2 + "");
                context.startService(intent);
            }
        } else {
            AppLog.d("dingdong", "家园风格不需要下载！" + bean.getPath());
            // Default styles and complete archives go straight to uploadDB, which for kind 2
            // unzips the archive.
            uploadDB(context, bean);
        }
    }

    /**
     * 家园风格下载成功后解压
     */
    public static void UnHomeStyleZip(final Context context, final VideoBean bean) {

        AppLog.d("long", "模板下载完成,开始解压");
        // The dialog is shown before the worker thread starts and is closed from the UI-thread
        // runnable at the end, whether the unzip succeeded or not.
        Tool.ShowSmallProgressDialog(context, "正在解压模板，请稍后...", true);

        Thread thread = new Thread() {
            @Override
            public void run() {
                try {
                    // videoId must hold the numeric style id. parseInt throws
                    // NumberFormatException otherwise, and that exception is not among those
                    // caught below.
                    int styleId = Integer.parseInt(bean.getVideoId());
                    File zipFile = new File(Constant.HOME_STYLE_PATH + "/"
                            + styleId + ".zip");
                    AppLog.d("dingdong", "要解压的文件：" + zipFile.toString()
                            + "    Constant.HOME_STYLE_PATH===" + Constant.HOME_STYLE_PATH
                            + "      styleId==" + styleId);
                    // The archive unpacks into a folder named after the id, for example
                    // HOME_STYLE_PATH/7 for style 7. getHomeStyle checks this same folder to
                    // decide whether a style still needs downloading.
                    ZipUtils.upZipFile(zipFile,
                            Constant.HOME_STYLE_PATH + "/" + styleId);

                    // 风格图标路径
                    String iconPath = Constant.HOME_STYLE_PATH + "/" + styleId
                            + "/style" + styleId + ".png";
                    String styleName = bean.getName();
                    // 本地模版路径
                    String styleIndex = Constant.HOME_STYLE_PATH + "/"
                            + styleId + "/style" + styleId + "_android.html";
                    // The icon and index paths follow the naming inside the archive: style 7 gives
                    // 7/style7.png and 7/style7_android.html under HOME_STYLE_PATH.
                    HomeStyleDownload download = new HomeStyleDownload();
                    download.setIconPath(iconPath);
                    download.setStyleId(styleId);
                    download.setStyleIndex(styleIndex);
                    download.setStyleName(styleName);
                    HomeStyleDownloadService.save(context, download);
                    AppLog.d("long", "download.toString():" + download.toString());
                    // The zip is deleted only after a successful unpack and save. After an
                    // exception it stays, so the next downloadHomeStyle call sees its full length
                    // and sends it straight back to unzipping.
                    if (zipFile.exists()) {
                        zipFile.delete();
                    }
                } catch (ZipException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }

                ((Activity) context).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Tool.closeSMallProgressDialog();
                        // OffLineLoadOthersActivity takes priority when both screens exist;
                        // OffLineLoadActivity is told only when the other has no instance.
                        if (OffLineLoadOthersActivity.getInstance() != null) {
                            AppLog.d("dingding", "加压风格模板！！！");
                            OffLineLoadOthersActivity.getInstance().download(
                                    bean.getUid());
                            OffLineLoadOthersActivity.getInstance()
                                    .setLoadFinished();
                        } else if (OffLineLoadActivity.getInstance() != null) {
                            OffLineLoadActivity.getInstance().setLoadFinished();
                        }
                    }
                });
            }
        };
        thread.start();
    }

    /**
     * 同步数据库
     *
     * @param context
     * @param bean
     */
    public static void uploadDB(Context context, VideoBean bean) {
        // Marks a finished download as local. For media kinds (0, 1 and 4) it then checks whether
        // any server downloads remain for the user; kind 2 goes on to unzipping. A bean of any
        // other kind is left unchanged.
        if (bean.getKind() == 0) { // 视频
            bean.setIsLocal(1);
            if (bean.getCategory() == 1) bean.setCategory(0);
            VideoService.updateVideo(context, bean);
            List<VideoBean> videos = VideoService.getServerVideosDownload(context, bean.getUid());
            // An empty list from getServerVideosDownload means nothing is left to download for
            // this user, and only then is the open screen told the load has finished.
            if (videos.size() == 0) {// 已经下载完成了
                AppLog.d("dingding", "到视频已经全部下载完成！");
                if (OffLineLoadOthersActivity.getInstance() != null) {
                    OffLineLoadOthersActivity.getInstance().downloadOver();
                    OffLineLoadOthersActivity.getInstance().setLoadFinished();
                } else if (OffLineLoadActivity.getInstance() != null) {
                    OffLineLoadActivity.getInstance().setLoadFinished();
                }
            }
        } else if (bean.getKind() == 1) {// 音乐
            bean.setIsLocal(1);
            // Music and recordings get status 4 here along with isLocal 1; the video branch above
            // sets isLocal but leaves status as it was.
            bean.setStatus(4);
            if (bean.getCategory() == 1) bean.setCategory(0);
            VideoService.updateVideo(context, bean);
            List<VideoBean> videos = VideoService.getServerVideosDownload(context, bean.getUid());
            if (videos.size() == 0) {// 已经下载完成了
                AppLog.d("dingding", "到音频已经全部下载完成！");
                if (OffLineLoadOthersActivity.getInstance() != null) {
                    OffLineLoadOthersActivity.getInstance().downloadOver();
                    OffLineLoadOthersActivity.getInstance().setLoadFinished();
                } else if (OffLineLoadActivity.getInstance() != null) {
                    OffLineLoadActivity.getInstance().setLoadFinished();
                }
            }
        } else if (bean.getKind() == 4)// 录音
        {
            bean.setIsLocal(1);
            bean.setStatus(4);
            if (bean.getCategory() == 1) bean.setCategory(0);
            VideoService.updateVideo(context, bean);
            List<VideoBean> videos = VideoService.getServerVideosDownload(context, bean.getUid());
            if (videos.size() == 0) {// 已经下载完成了
                AppLog.d("dingding", "到录音已经全部下载完成！");
                if (OffLineLoadOthersActivity.getInstance() != null) {
                    OffLineLoadOthersActivity.getInstance().downloadOver();
                    OffLineLoadOthersActivity.getInstance().setLoadFinished();
                } else if (OffLineLoadActivity.getInstance() != null) {
                    OffLineLoadActivity.getInstance().setLoadFinished();
                }
            }
        } else if (bean.getKind() == 2) {// 样式
            // Styles are marked local, type 2 and status 4 on the bean, and then unzipped; no
            // database update for the bean happens in this branch.
            bean.setIsLocal(1);
            if (bean.getCategory() == 1) {
                bean.setCategory(0);
            }
            bean.setType(2);
            bean.setStatus(4);
            UnHomeStyleZip(context, bean);
        }
    }

    /**
     * 弹出离线模式对话框
     */
    public static void ShowOfflineDialog() {
        // When OffLineLoadActivity has no instance, nothing happens, and isSynchronizing and
        // isDownloading keep their values.
        if (OffLineLoadActivity.getInstance() != null) {
            // The flags are reset inside the runnable, so they change only when the UI thread runs
            // it, not when this method returns.
            OffLineLoadActivity.getInstance().runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    Tool.closeSMallProgressDialog();// 更新视图
                    isSynchronizing = false;
                    isDownloading = false;
                    OffLineLoadActivity.getInstance().showNetErrorDialog();
                }
            });
        }

    }

}
