/*
 * Thin static layer over VideoDao plus on-disk checks for a user's media files. Each data method
 * builds a new VideoDao from the given Context and passes its arguments through. A few merge
 * several DAO queries into one list. The remaining methods decide whether a bean's file is
 * present, complete or still to be downloaded. They take the file name from the bean's URL, look
 * in a per-user directory from FileDirManager, and compare the file length with the size stored on
 * the bean. The video checks can fall back to a transcoded copy when the transcoding state is 3.
 * These checks overwrite the bean's name as a side effect, and the home-style check also reads a
 * value from shared preferences.
 */
package com.lorranix.db.dao.service;

import android.content.Context;
import android.text.TextUtils;

import com.lorranix.Constant;
import com.lorranix.db.bean.VideoBean;
import com.lorranix.db.dao.VideoDao;
import com.lorranix.util.AppLog;
import com.lorranix.util.FileDirManager;
import com.lorranix.util.MediaFile;
import com.lorranix.util.SharePreferenceUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Has no fields and only static methods, so no state is kept between calls beyond what the DAO,
 * the file system and shared preferences hold.
 */
public class VideoService {

    // ----------------------------------------videobean-------------------------

    /**
     * 添加bean
     * 
     * @param context
     * @param videoBean
     * @return
     */
    public static Integer addVideo(Context context, VideoBean videoBean) {
        // A new VideoDao is created on every call, so nothing is cached here; the Integer result
        // is whatever the DAO's addVideo returns.
        VideoDao videoDao = new VideoDao(context);
        return videoDao.addVideo(videoBean);
    }

    public static void addVideos(Context context, List<VideoBean> videos) {
        VideoDao videoDao = new VideoDao(context);
        videoDao.addVideos(videos);
    }

    public static List<VideoBean> getAllVideos(Context context, String uid) {

        VideoDao videoDao = new VideoDao(context);
        return videoDao.getAllVideos(uid);
    }
    
    public static List<VideoBean> getAllHomeStyle(Context context, String uid) {
        VideoDao videoDao = new VideoDao(context);
        return videoDao.getAllHomeStyle(uid);
    }

    public static List<VideoBean> getShowAllVideos(Context context, String uid) {

        VideoDao videoDao = new VideoDao(context);
        return videoDao.getShowAllVideos(uid);
    }

    public static List<VideoBean> getShowAllOtherVideos(Context context, String uid) {

        VideoDao videoDao = new VideoDao(context);
        return videoDao.getShowAllOtherVideos(uid);
    }

    public static List<VideoBean> getUploadPause(Context context, String uid) {
        VideoDao videoDao = new VideoDao(context);
        return videoDao.getUploadPause(uid);
    }

    public static List<VideoBean> getDownloadPause(Context context, String uid) {
        VideoDao videoDao = new VideoDao(context);
        return videoDao.getDownloadPauseVideos(uid);
    }

    /**
     * 获取上传中的视频
     * 
     * @param context
     * @param uid
     * @return
     */
    public static List<VideoBean> getAllUploadVideos(Context context, String uid) {
        VideoDao videoDao = new VideoDao(context);
        return videoDao.getAllUploadVideos(uid);
    }

    public static List<VideoBean> getUploadVideos(Context context, String uid) {
        VideoDao videoDao = new VideoDao(context);
        return videoDao.getUploadVideos(uid);
    }

    /**
     * 删除bean
     * 
     * @param context
     * @param video
     * @return
     */
    public static Integer deleteVideo(Context context, VideoBean video) {
        VideoDao videoDao = new VideoDao(context);
        return videoDao.deleteVideo(video);

    }

    public static Integer deleteAllVideo(Context context, List<VideoBean> videos) {
        VideoDao videoDao = new VideoDao(context);
        // Passes the whole list to the DAO's list overload of deleteVideo, not to the single-bean
        // overload used by deleteVideo(Context, VideoBean).
        return videoDao.deleteVideo(videos);
    }

    public static int deleteVideoByList(Context context, List<Integer> videos) {

        VideoDao videoDao = new VideoDao(context);
        // Takes integer ids rather than beans; the count returned comes straight from the DAO.
        return videoDao.deleteVideoByList(videos);
    }

    public static int deleteVideoByNotListUid(Context context, List<Integer> videos, String uid, int VoiceKind) {

        VideoDao videoDao = new VideoDao(context);
        // The id list, uid and VoiceKind reach the DAO unchanged, and the DAO decides which rows
        // are deleted.
        return videoDao.deleteVideoByNotListUid(videos, uid, VoiceKind);
    }

    /**
     * 删除bean
     * 
     * @param context
     * @param enternalId
     * @return
     */
    public static Integer deleteVideo(Context context, int enternalId) {
        VideoDao videoDao = new VideoDao(context);
        return videoDao.deleteVideo(enternalId);
    }

    /**
     * 修改bean
     * 
     * @param context
     * @param video
     * @return
     */
    public static Integer updateVideo(Context context, VideoBean video) {
        VideoDao videoDao = new VideoDao(context);
        return videoDao.updateVideo(video);
    }

    /**
     * 根据Id获取bean
     * 
     * @param context
     * @param id
     * @return
     */
    public static VideoBean getVideoBeanById(Context context, int id) {
        VideoDao videoDao = new VideoDao(context);
        return videoDao.getVideoBeanById(id);
    }

    /**
     * 根据type获取bean
     * 
     * @param context
     * @param type
     * @param uid
     * @return
     */
    public static List<VideoBean> getVideosByType(Context context, int type, String uid) {
        VideoDao videoDao = new VideoDao(context);
        return videoDao.getVideosByType(type, uid);
    }

    public static List<VideoBean> getVideosByUploadDownload(Context context, int type, String uid) {
        List<VideoBean> videos = new ArrayList<VideoBean>();
        VideoDao videoDao = new VideoDao(context);
        // Runs the same query for kind 0, 1 and 2 and appends the results in that order, so the
        // list is grouped by kind and rows of any other kind are never included; addAll needs each
        // DAO result to be non-null.
        videos.addAll(videoDao.getVideosByUploadDownload(type, 0, uid));
        videos.addAll(videoDao.getVideosByUploadDownload(type, 1, uid));
        videos.addAll(videoDao.getVideosByUploadDownload(type, 2, uid));
        return videos;
    }

    /**
     * 根据type、kind和uid获取bean
     * 
     * @param context
     * @param type
     * @param kind
     * @param uid
     * @return
     */
    public static List<VideoBean> getVideosByTypeKindUid(Context context, int type, int kind, String uid) {
        VideoDao videoDao = new VideoDao(context);
        // Unlike getVideosByUploadDownload, only the single kind given by the caller is queried.
        return videoDao.getVideosByUploadDownload(type, kind, uid);
    }

    public static List<VideoBean> getVideosByKind(Context context, int kind, String uid) {
        VideoDao videoDao = new VideoDao(context);
        return videoDao.getVideosByKind(kind, uid);
    }

    public static List<VideoBean> getServerVideosByKind(Context context, int kind, String uid) {
        VideoDao videoDao = new VideoDao(context);
        return videoDao.getServerVideosByKind(kind, uid);
    }

    public static List<VideoBean> getServerVideosByUid(Context context, int kind, String uid) {
        List<VideoBean> videos = new ArrayList<VideoBean>();
        VideoDao videoDao = new VideoDao(context);
        // Merges the server query for kinds 0, 1 and 2 in that order, so the result is grouped by
        // kind.
        videos.addAll(videoDao.getServerVideosByKind(0, uid));
        videos.addAll(videoDao.getServerVideosByKind(1, uid));
        videos.addAll(videoDao.getServerVideosByKind(2, uid));
        return videos;
    }

    public static List<VideoBean> getMusics(Context context, String uid) {
        VideoDao videoDao = new VideoDao(context);
        return videoDao.getMusics(uid);
    }

    public static List<VideoBean> getAllVideosByType(Context context, int type, String uid) {
        VideoDao videoDao = new VideoDao(context);
        return videoDao.getAllVideosByType(type, uid);
    }

    public static List<VideoBean> getServerVideosDownload(Context context, String uid) {
        VideoDao videoDao = new VideoDao(context);
        return videoDao.getServerVideosDownload(uid);
    }

    public static List<VideoBean> getVideosByUid(Context context, String uid) {
        VideoDao videoDao = new VideoDao(context);
        return videoDao.getVideosByUid(uid);
    }

    public static boolean isVideoExist(Context context, String videoId) {
        VideoDao videoDao = new VideoDao(context);
        List<VideoBean> videoBeans = videoDao.isVideoExist(videoId);
        // True when the DAO finds at least one matching row; an empty list gives false.
        if (videoBeans.size() > 0) {
            return true;
        } else {
            return false;
        }
    }

    public static VideoBean getVideoByVideoId(Context context, String videoId) {
        VideoDao videoDao = new VideoDao(context);
        return videoDao.getVideoByVideoId(videoId);
    }

    public static VideoBean getVideoByVideoIdUid(Context context, String videoId, String uid) {
        VideoDao videoDao = new VideoDao(context);
        return videoDao.getVideoByVideoIdUid(videoId, uid);
    }

    public static VideoBean getMusicById(Context context, int videoId) {
        VideoDao videoDao = new VideoDao(context);
        return videoDao.getMusicById(videoId);
    }

    public static List<VideoBean> getHandleMusics(Context context, String uid) {
        VideoDao videoDao = new VideoDao(context);
        return videoDao.getHandleMusics(uid);
    }

    public static VideoBean getOneHomeStyle(Context context, String videoId) {
        VideoDao videoDao = new VideoDao(context);
        List<VideoBean> videoBeans = videoDao.getHomeStyle(videoId);
        // Only the first match is returned; a null or empty result gives null, so callers must
        // check for null.
        if (videoBeans != null && videoBeans.size() > 0) {
            return videoBeans.get(0);
        }
        return null;
    }

    public static void deleteHomeStyleByVideoId(Context context, String videoId) {
        VideoDao videoDao = new VideoDao(context);
        videoDao.deleteHomeStyle(videoId);
    }

    public static boolean isVideoPlay(VideoBean videoBean) {
        // A null bean is reported as not playable, before any of its fields are read.
        if (videoBean == null)
            return false;
        String filePath = videoBean.getUrl();
        AppLog.d("dingdongkai", "videoBean.getUrl()===" + videoBean.getUrl());
        if (filePath == null || "".equals(filePath)) {
            // With no original URL, playability depends only on the transcoded copy.
            return isTranLocalPlay(videoBean);
        }
        int index = filePath.lastIndexOf("/") + 1;
        // Overwrites the caller's bean name, and the change remains after the method returns; a
        // fallback to the transcoded check may overwrite it again.
        videoBean.setName(filePath.substring(index, filePath.length()));
        FileDirManager fdm = new FileDirManager(videoBean.getUid());
        File file = new File(fdm.getVideo(), videoBean.getName());
        String path = file.getAbsolutePath();
        File file1 = new File(path);
        // File.length() is 0 for a missing file, so the log shows 0 in that case.
        AppLog.d("dingdongkai", "video  file.exists() path===" + path + "file.length()==" + file1.length() + "videoBean.getVideoSize()==" + videoBean.getVideoSize());
        if (file1.exists()) {
            // Uses >= so a file at least as long as the recorded size counts as complete; with a
            // recorded size of 1000, a 1000-byte file passes and a 400-byte file falls through to
            // the transcoded check.
            if (file1.length() >= videoBean.getVideoSize()) {
                return true;
            }
            return isTranLocalPlay(videoBean);
        }
        return isTranLocalPlay(videoBean);
    }

    public static boolean isTranLocalPlay(VideoBean videoBean) {

        // Requires a non-null transcoding URL and a transcoding state of exactly 3; any other
        // state returns false without touching the disk.
        if (null != videoBean.getTranscodingURL() && videoBean.getTranscodingState() == 3) {
            String filePath = videoBean.getTranscodingURL();
            AppLog.d("dingdongkai", "videoBean.getTranscodingURL()===" + videoBean.getTranscodingURL());
            // After the outer test only an empty string can reach here, and an empty string is
            // rejected.
            if (filePath == null || "".equals(filePath)) {
                return false;
            }
            int index = filePath.lastIndexOf("/") + 1;
            videoBean.setName(filePath.substring(index, filePath.length()));
            FileDirManager fdm = new FileDirManager(videoBean.getUid());
            // The transcoded file is looked for in the same per-user video directory as the
            // original, under the last path segment of the transcoding URL.
            File file = new File(fdm.getVideo(), videoBean.getName());
            String path = file.getAbsolutePath();
            File file1 = new File(path);
            AppLog.d("dingdongkai", "Transcoding  file.exists() path===" + path + "file.length()==" + file1.length() + "videoBean.getTranscodingSize()==" + videoBean.getTranscodingSize());
            if (file1.exists()) {
                // Complete only when the file length reaches the recorded transcoding size; a
                // shorter or missing file gives false.
                if (file1.length() >= videoBean.getTranscodingSize()) {
                    AppLog.d("dingdongkai", "Transcoding  file.exists() path===" + path);
                    return true;
                }
                AppLog.d("dingdongkai", "Transcoding  file.exists() false");
                return false;
            }
            AppLog.d("dingdongkai", "Transcoding  file.exists() false");
            return false;
        } else {
            return false;
        }
    }

    /**
     * Same steps and results as isVideoPlay, except that the fallback is isTranLocal.
     */
    public static boolean isVideoLocal(VideoBean videoBean) {
        if (videoBean == null)
            return false;
        String filePath = videoBean.getUrl();
        AppLog.d("dingdongkai", "videoBean.getUrl()===" + videoBean.getUrl());
        if (filePath == null || "".equals(filePath)) {
            return isTranLocal(videoBean);
        }
        int index = filePath.lastIndexOf("/") + 1;
        videoBean.setName(filePath.substring(index, filePath.length()));
        FileDirManager fdm = new FileDirManager(videoBean.getUid());
        File file = new File(fdm.getVideo(), videoBean.getName());
        String path = file.getAbsolutePath();
        File file1 = new File(path);
        AppLog.d("dingdongkai", "video  file.exists() path===" + path + "file.length()==" + file1.length() + "videoBean.getVideoSize()==" + videoBean.getVideoSize());
        if (file1.exists()) {
            if (file1.length() >= videoBean.getVideoSize()) {
                return true;
            }
            return isTranLocal(videoBean);
        }
        return isTranLocal(videoBean);
    }

    /**
     * Same logic as isTranLocalPlay: state 3, a non-empty transcoding URL, and a file in the video
     * directory at least as long as the transcoding size.
     */
    public static boolean isTranLocal(VideoBean videoBean) {

        if (null != videoBean.getTranscodingURL() && videoBean.getTranscodingState() == 3) {
            String filePath = videoBean.getTranscodingURL();
            AppLog.d("dingdongkai", "videoBean.getTranscodingURL()===" + videoBean.getTranscodingURL());
            if (filePath == null || "".equals(filePath)) {
                return false;
            }
            int index = filePath.lastIndexOf("/") + 1;
            videoBean.setName(filePath.substring(index, filePath.length()));
            FileDirManager fdm = new FileDirManager(videoBean.getUid());
            File file = new File(fdm.getVideo(), videoBean.getName());
            String path = file.getAbsolutePath();
            File file1 = new File(path);
            AppLog.d("dingdongkai", "Transcoding  file.exists() path===" + path + "file.length()==" + file1.length() + "videoBean.getTranscodingSize()==" + videoBean.getTranscodingSize());
            if (file1.exists()) {
                if (file1.length() >= videoBean.getTranscodingSize()) {
                    AppLog.d("dingdongkai", "Transcoding  file.exists() path===" + path);
                    return true;
                }
                AppLog.d("dingdongkai", "Transcoding  file.exists() false");
                return false;
            }
            AppLog.d("dingdongkai", "Transcoding  file.exists() false");
            return false;
        } else {
            return false;
        }
    }

    /**
     * Reverse sense of isVideoLocal: true means the original still needs downloading, and false
     * means it is already complete or that neither copy qualifies.
     */
    public static boolean isVideoDownload(VideoBean videoBean) {
        if (videoBean == null)
            return false;
        String filePath = videoBean.getUrl();
        AppLog.d("dingdongkai", "videoBean.getUrl()===" + videoBean.getUrl());
        // TextUtils.isEmpty covers both null and "", so a missing URL goes straight to the
        // transcoded check.
        if (TextUtils.isEmpty(filePath)) {
            return isTranDownload(videoBean);
        }
        int index = filePath.lastIndexOf("/") + 1;
        videoBean.setName(filePath.substring(index, filePath.length()));
        FileDirManager fdm = new FileDirManager(videoBean.getUid());
        File file = new File(fdm.getVideo(), videoBean.getName());
        String path = file.getAbsolutePath();
        File file1 = new File(path);
        AppLog.d("dingdongkai", "video  file.exists() path===" + path + "file.length()==" + file1.length() + "videoBean.getVideoSize()==" + videoBean.getVideoSize());
        // Taken when the file is missing or short; with a recorded size of 1000, a 400-byte file
        // enters this branch, while a 1000-byte file skips it and the method returns false.
        if (!file1.exists() || file1.length() < videoBean.getVideoSize()) {
            // Only a URL that MediaFile accepts as an Android video type is reported as
            // downloadable; otherwise the decision passes to the transcoded copy.
            if (MediaFile.isAndroidVideoFileType(videoBean.getUrl())) {
                return true;
            } else {
                return isTranDownload(videoBean);
            }
        }

        return false;
    }

    /**
     * True only when transcoding state is 3, the transcoding URL is non-empty, and the transcoded
     * file is missing or shorter than the transcoding size.
     */
    public static boolean isTranDownload(VideoBean videoBean) {

        if (null != videoBean.getTranscodingURL() && videoBean.getTranscodingState() == 3) {
            String filePath = videoBean.getTranscodingURL();
            AppLog.d("dingdongkai", "videoBean.getTranscodingURL()===" + videoBean.getTranscodingURL());
            if (TextUtils.isEmpty(filePath)) {
                return false;
            }
            int index = filePath.lastIndexOf("/") + 1;
            videoBean.setName(filePath.substring(index, filePath.length()));
            FileDirManager fdm = new FileDirManager(videoBean.getUid());
            File file = new File(fdm.getVideo(), videoBean.getName());
            String path = file.getAbsolutePath();
            File file1 = new File(path);
            AppLog.d("dingdongkai", "Transcoding  file.exists() path===" + path + "file.length()==" + file1.length() + "videoBean.getTranscodingSize()==" + videoBean.getTranscodingSize());
            if (file1.exists()) {
                // A complete transcoded file only logs here and then reaches the final return
                // false.
                if (file1.length() >= videoBean.getTranscodingSize()) {
                    AppLog.d("dingdongkai", "Transcoding  file.exists() path===" + path);
                } else {
                    AppLog.d("dingdongkai", "Transcoding  file.exists() false");
                    return true;
                }
            } else {
                AppLog.d("dingdongkai", "Transcoding  file.exists() false");
                return true;
            }
        }
        return false;
    }

    /**
     * Checks only the original file and never falls back to a transcoded copy; a null bean or
     * empty URL gives false.
     */
    public static boolean isNotTranVideoLocal(VideoBean videoBean) {
        if (videoBean == null)
            return false;

        String filePath = videoBean.getUrl();
        if (filePath == null || "".equals(filePath)) {
            return false;
        }
        int index = filePath.lastIndexOf("/") + 1;
        videoBean.setName(filePath.substring(index, filePath.length()));
        FileDirManager fdm = new FileDirManager(videoBean.getUid());
        File file = new File(fdm.getVideo(), videoBean.getName());
        String path = file.getAbsolutePath();
        File file1 = new File(path);
        AppLog.d("dingdongkai", "file.exists() path===" + path + "file.length()==" + file1.length() + "videoBean.getVideoSize()==" + videoBean.getVideoSize());
        if (file1.exists()) {
            // As in the other checks, a length at least equal to the recorded video size counts as
            // complete.
            if (file1.length() >= videoBean.getVideoSize()) {
                AppLog.d("dingdongkai", "file.exists() path===" + path);
                return true;
            } else {
                AppLog.d("dingdongkai", "file.exists()   false");
                return false;
            }
        }
        AppLog.d("dingdongkai", "file.exists()   false");
        return false;

    }

    /**
     * Unlike the video checks, an empty or null URL is reported as local (true), so a bean with
     * nothing to fetch counts as present.
     */
    public static boolean isMusicLocal(Context context, VideoBean videoBean) {
        if (videoBean == null)
            return false;
        String filePath = videoBean.getUrl();
        if (filePath == null || "".equals(filePath)) {
            return true;
        }
        int index = filePath.lastIndexOf("/") + 1;
        videoBean.setName(filePath.substring(index, filePath.length()));
        FileDirManager fdm = new FileDirManager(videoBean.getUid());
        // Music is looked up in the per-user music directory, but the size comparison still uses
        // the bean's video size field.
        File file = new File(fdm.getMUSIC(), videoBean.getName());
        String path = file.getAbsolutePath();
        File file1 = new File(path);
        if (file1.exists()) {
            if (file1.length() >= videoBean.getVideoSize()) {
                return true;
            } else {
                return false;
            }
        }
        return false;

    }

    /**
     * Same logic as isMusicLocal, but the file is looked up in the per-user voice directory.
     */
    public static boolean isVoiceLocal(Context context, VideoBean videoBean) {
        if (videoBean == null)
            return false;
        String filePath = videoBean.getUrl();
        if (filePath == null || "".equals(filePath)) {
            // An empty or null URL again counts as local.
            return true;
        }
        int index = filePath.lastIndexOf("/") + 1;
        videoBean.setName(filePath.substring(index, filePath.length()));
        FileDirManager fdm = new FileDirManager(videoBean.getUid());
        File file = new File(fdm.getVoice(), videoBean.getName());
        String path = file.getAbsolutePath();
        File file1 = new File(path);
        if (file1.exists()) {
            if (file1.length() >= videoBean.getVideoSize()) {
                return true;
            } else {
                return false;
            }
        }
        return false;

    }

    public static boolean isHomeLocal(Context context, VideoBean videoBean) {
        // The preferences store "enternal_user_infos" supplies the currently selected home style
        // id that is compared below.
        SharePreferenceUtil spUtil = new SharePreferenceUtil(context, "enternal_user_infos");
        if (videoBean == null)
            return false;
        String filePath = videoBean.getUrl();
        // A bean without a URL is never local, even for the default style; this test runs before
        // the style test.
        if (filePath == null || "".equals(filePath)) {
            return false;
        }
        AppLog.d("ddk", "util.getHomeStyleId()====" + spUtil.getHomeStyleId() + "bean.getStyleId()===" + videoBean.getStyleId());
        // style 2 counts as local without a file check
        if (videoBean.getStyleId()!=Constant.DefaultHomeStyleId) {
            // A non-default style that is not the selected one gives false even if its files are
            // on disk.
            if (spUtil.getHomeStyleId() != videoBean.getStyleId()) {
                return false;
            }else{
                File file = new File(Constant.HOME_STYLE_PATH);
                AppLog.d("dingdong", "path====" + file.toString() + "/" + videoBean.getStyleId());
                
                // Builds HOME_STYLE_PATH + "/" + style id by string concatenation; File.exists is
                // true for a file or a directory at that path.
                File mFile = new File(file.toString()+"/" + videoBean.getStyleId());
                if (mFile.exists())
                    return true;
                else {
                   return false;
                } 
            }
        }
        // Reached only for the default style id, which counts as local without any file check.
        return true;
    }
}
