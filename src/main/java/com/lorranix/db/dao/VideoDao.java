/*
 * Stores and queries VideoBean rows in the videobean table through an ORMLite Dao that the
 * constructor takes from the shared DBHelper, so every method works through that one dao field.
 * Rows are told apart by uid (the current user), kind (labelled in the code as 0 video, 1 music, 2
 * home template, 4 recording), type and status. Most lookups put those columns into a map for
 * queryForFieldValues, which must match every entry at once, while a few methods use raw SQL. Each
 * method catches SQLException itself, so callers get null, -1 or a count rather than an exception.
 * getServerVideosByKind and getVideosByKind also check local files and the saved home style id to
 * drop rows that need no download.
 */
package com.lorranix.db.dao;

import android.content.Context;
import android.text.TextUtils;

import com.lorranix.Constant;
import com.lorranix.db.bean.VideoBean;
import com.lorranix.db.dao.service.VideoService;
import com.lorranix.db.impl.DBHelper;
import com.lorranix.util.AppLog;
import com.lorranix.util.FileDirManager;
import com.lorranix.util.SharePreferenceUtil;
import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.dao.GenericRawResults;
import com.j256.ormlite.dao.RawRowMapper;

import java.io.File;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class VideoDao {

    /**
     * Filled once in the constructor; if the helper throws there it stays null, so every other
     * method relies on construction having succeeded.
     */
    private Dao<VideoBean, Integer> dao;
    private Context context;
    /**
     * Cached so that OpenHelperManager is asked for the helper only on the first getHelper call.
     */
    private DBHelper dbHelper = null;

    public VideoDao(Context context) {
        this.context = context;
        try {
            // getHelper runs here, before any query, because the dao is obtained from the helper.
            dao = getHelper().getVideoDao();
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    public DBHelper getHelper() {
        if (dbHelper == null)
            dbHelper = OpenHelperManager.getHelper(context, DBHelper.class);
        return dbHelper;
    }

    /**
     * 插入一条数据库记录
     *
     *
     * @return 成功返回这条记录的id号，失败返回null
     */
    public Integer addVideo(VideoBean videoBean) {
        Integer id = null;
        try {
            // createIfNotExists returns the row already stored under the same id when there is
            // one, and otherwise inserts the bean, so the id returned is the stored row's id in
            // both cases.
            id = dao.createIfNotExists(videoBean).getId();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return id;
    }

    /**
     * 批量插入数据库记录
     *
     * @param lists
     */
    public void addVideos(List<VideoBean> lists) {
        // Each bean gets its own try block, so a failing insert is printed and skipped while the
        // remaining beans are still attempted; the inserts do not share a transaction.
        for (VideoBean videoBean : lists) {
            try {
                dao.createIfNotExists(videoBean);
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }
    }

    public List<VideoBean> getHomeStyle(String videoId) {
        List<VideoBean> typeStyle = null;
        try {
            Map<String, Object> manyFiledValues = new HashMap<String, Object>();
            // Both entries must match: rows with this videoId and kind 2, the kind the code
            // elsewhere labels home template.
            manyFiledValues.put("videoId", videoId);
            manyFiledValues.put("kind", 2);
            typeStyle = dao.queryForFieldValues(manyFiledValues);
        } catch (SQLException e) {
            e.printStackTrace();
        }

        return typeStyle;
    }

    /**
     * 删除指定主页模板
     *
     * @param videoId
     */
    public void deleteHomeStyle(String videoId) {
        try {
            // Removes exactly the rows that getHomeStyle finds, so the same videoId plus kind 2
            // filter decides what is deleted.
            dao.delete(getHomeStyle(videoId));
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }


    //查询 type 为 1 或 2 的视频，只保留有url的
    public List<VideoBean> getShowAllVideos(String currentId) {
        try {
            List<VideoBean> videos = new ArrayList<VideoBean>();
            // AND binds tighter than OR, so this reads as (uid = first arg AND kind 0 AND type 1)
            // OR (uid = second arg AND kind 0 AND type 2), and results come newest id first.
            String sql = "SELECT * FROM videobean m WHERE m.uid=? AND m.kind = 0 AND m.type = 1 OR m.uid=?"
                    + " AND m.kind = 0 AND m.type = 2 ORDER BY m.id DESC";
            // The mapper copies the raw string columns into a map keyed by column name, then
            // parses each numeric column with Long.valueOf or Integer.valueOf before setting it on
            // a new bean.
            GenericRawResults<VideoBean> videoBeanList = dao.queryRaw(sql, new RawRowMapper<VideoBean>() {
                @Override
                public VideoBean mapRow(String[] columnNames,
                        String[] resultColumns) throws SQLException {
                    Map<String, String> map = new HashMap<String, String>();
                    for (int i = 0; i < columnNames.length; i++) {
                        map.put(columnNames[i], resultColumns[i]);
                    }
                    VideoBean video = new VideoBean();
                    video.setVideoId(map.get("videoId"));
                    video.setUrl(map.get("url"));
                    video.setDescribe(map.get("describe"));
                    video.setUid(map.get("uid"));
                    video.setTranscodingURL(map.get("transcodingURL"));
                    video.setPath(map.get("path"));
                    video.setName(map.get("name"));
                    video.setUploadHttpPausePosition(Long.valueOf(map
                            .get("uploadHttpPausePosition")));
                    video.setPausePosition(Long.valueOf(map.get("pausePosition")));
                    video.setPosition(Long.valueOf(map.get("position")));
                    video.setTranscodingSize(Long.valueOf(map.get("transcodingSize")));
                    video.setStyleId(Integer.valueOf(map.get("styleId")));
                    video.setStatus(Integer.valueOf(map.get("status")));
                    video.setTranscodingState(Integer.valueOf(map
                            .get("transcodingState")));
                    video.setIsLocal(Integer.valueOf(map.get("isLocal")));
                    video.setType(Integer.valueOf(map.get("type")));
                    video.setId(Integer.valueOf(map.get("id")));
                    video.setKind(Integer.valueOf(map.get("kind")));
                    video.setUploadPosition(Integer.valueOf(map.get("uploadPosition")));
                    video.setDeleteStatus(Integer.valueOf(map.get("deleteStatus")));
                    video.setCategory(Integer.valueOf(map.get("category")));
                    video.setVideoSize(Integer.valueOf(map.get("videoSize")));
                    return video;
                }
            }, currentId, currentId);
            // Rows whose url is null or empty are skipped, so only beans with a url reach the
            // result, still in descending id order.
            for (VideoBean videoBean : videoBeanList) {
                if (!TextUtils.isEmpty(videoBean.getUrl())) {
                    videos.add(videoBean);
                }
            }
            AppLog.d("dingdong", "msgList ==" + videos.size());
            return videos;
        } catch (SQLException e) {
            e.printStackTrace();
        }
        // Reached only after a SQLException, so callers get null rather than an empty list.
        return null;
    }

    //查询 type 为 2 和 1 的视频
    public List<VideoBean> getShowAllOtherVideos(String currentId) {
        List<VideoBean> videos = null;
        try {
            Map<String, Object> manyFiledValues = new HashMap<String, Object>();
            // The same map serves two queries: first uid, type 1 and kind 0, then type is
            // overwritten with 2 while uid and kind stay.
            manyFiledValues.put("uid", currentId);
            manyFiledValues.put("type", 1);
            manyFiledValues.put("kind", 0);
            List<VideoBean> videoBeands = dao.queryForFieldValues(manyFiledValues);
            manyFiledValues.put("type", 2);
            videos = dao.queryForFieldValues(manyFiledValues);
            // The type 1 rows are appended after the type 2 rows, so the result lists type 2
            // first.
            videos.addAll(videoBeands);
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return videos;
    }

    /**
     * 获取所有暂停的上传
     *
     * @return
     */
    public List<VideoBean> getUploadPause(String currentId) {
        List<VideoBean> videoPause = null;
        try {
            Map<String, Object> manyFiledValues = new HashMap<String, Object>();
            // All four values must match: this user's kind 0 rows with type 0 and status 0.
            manyFiledValues.put("uid", currentId);
            manyFiledValues.put("type", 0);
            manyFiledValues.put("status", 0);
            manyFiledValues.put("kind", 0);
            videoPause = dao.queryForFieldValues(manyFiledValues);
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return videoPause;
    }

    /**
     * 获取所有主页模板 主页模板类型为2
     *
     * @return
     */
    public List<VideoBean> getAllHomeStyle(String currentId) {
        List<VideoBean> typeStyle = null;
        try {
            Map<String, Object> manyFiledValues = new HashMap<String, Object>();
            // Unlike getHomeStyle, this filters by user instead of videoId and returns every kind
            // 2 row of currentId.
            manyFiledValues.put("uid", currentId);
            manyFiledValues.put("kind", 2);
            typeStyle = dao.queryForFieldValues(manyFiledValues);
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return typeStyle;
    }


    /**
     * 获取所有暂停的下载
     *
     * @return
     */
    public List<VideoBean> getDownloadPauseVideos(String currentId) {
        List<VideoBean> videoPause = null;
        try {
            Map<String, Object> manyFiledValues = new HashMap<String, Object>();
            // Same filter as getUploadPause except for type 1: this user's kind 0 rows with status
            // 0.
            manyFiledValues.put("uid", currentId);
            manyFiledValues.put("type", 1);
            manyFiledValues.put("status", 0);
            manyFiledValues.put("kind", 0);
            videoPause = dao.queryForFieldValues(manyFiledValues);
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return videoPause;
    }

    /**
     * 获取 type 为 2 和 0 的视频
     *
     * @return
     */
    public List<VideoBean> getAllVideos(String currentId) {
        List<VideoBean> videos = null;
        try {
            Map<String, Object> manyFiledValues = new HashMap<String, Object>();
            manyFiledValues.put("uid", currentId);
            // Type 2 rows are fetched first and the type 0 rows appended, all limited to kind 0
            // and this user.
            manyFiledValues.put("type", 2);
            manyFiledValues.put("kind", 0);
            videos = dao.queryForFieldValues(manyFiledValues);
            manyFiledValues.put("type", 0);
            List<VideoBean> videoBeands = dao.queryForFieldValues(manyFiledValues);
            videos.addAll(videoBeands);
        } catch (SQLException e) {
            e.printStackTrace();
            // Any failure, including one in the second query after the first succeeded, yields
            // null rather than a partial list.
            videos = null;
        }
        return videos;
    }

    /**
     * 得到所有上传的数据
     *
     * @return
     */
    public List<VideoBean> getAllUploadVideos(String currentId) {
        List<VideoBean> videos = null;
        try {
            Map<String, Object> manyFiledValues = new HashMap<String, Object>();
            // Only this user's kind 0, type 2 rows, with no second query merged in.
            manyFiledValues.put("uid", currentId);
            manyFiledValues.put("kind", 0);
            manyFiledValues.put("type", 2);
            videos = dao.queryForFieldValues(manyFiledValues);
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return videos;
    }

    /**
     * 查询 type 为 0 和 2 的视频
     *
     * @param currentId
     * @return
     */
    public List<VideoBean> getUploadVideos(String currentId) {
        List<VideoBean> videos = null;
        try {
            Map<String, Object> manyFiledValues = new HashMap<String, Object>();
            manyFiledValues.put("uid", currentId);
            // The reverse of getAllVideos: type 0 rows come first, then type 2 rows are appended,
            // both kind 0.
            manyFiledValues.put("type", 0);
            manyFiledValues.put("kind", 0);
            videos = dao.queryForFieldValues(manyFiledValues);
            manyFiledValues.put("type", 2);
            List<VideoBean> videoBeands = dao.queryForFieldValues(manyFiledValues);
            videos.addAll(videoBeands);
        } catch (SQLException e) {
            e.printStackTrace();
            // A failure in either query yields null rather than a partial list.
            videos = null;
        }
        return videos;
    }

    /**
     * 删除一条记录
     *
     * @param videoBean
     * @return 返回被删除的记录数
     */
    public Integer deleteVideo(VideoBean videoBean) {
        Integer count = null;
        try {
            // ORMLite deletes by the bean's id, so the other fields of the passed bean do not
            // affect which row is removed.
            count = dao.delete(videoBean);
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return count;
    }

    /**
     * 删除多条记录
     *
     * @param list
     * @return
     */
    public Integer deleteVideo(List<VideoBean> list) {
        Integer count = null;
        try {
            // Deletes the rows matching the ids of the listed beans in one call; the count is the
            // number of rows removed, or null if the delete threw.
            count = dao.delete(list);
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return count;
    }

    public int deleteVideoByList(List<Integer> list) {
        // -1 remains only when the statement throws; an empty list returns 0 without touching the
        // database.
        int count = -1;
        try {
            // The empty check matters because the loop closes the parenthesis only on the last
            // element; with no elements the statement would end at "in (".
            if (list.size() > 0) {
                String sql = "delete from videobean where id in (";
                // Builds the id list into the text: for [5, 7] the loop appends "5," then "7)",
                // giving "delete from videobean where id in (5,7)".
                for (int j = 0; j < list.size(); j++) {
                    if (j == list.size() - 1) {
                        sql += list.get(j) + ")";
                    } else {
                        sql += list.get(j) + ",";
                    }
                }
                // executeRawNoArgs runs the statement with no bound parameters and returns the
                // number of rows affected.
                count = dao.executeRawNoArgs(sql);
            } else {
                count = 0;
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return count;
    }

    /**
     * 删除该用户不在列表中的录音记录
     *
     * @param list
     * @return
     */
    public int deleteVideoByNotListUid(List<Integer> list,String uid,int voicekind) {
        // -1 is returned only when the statement throws; an empty keep list returns 0 and deletes
        // nothing, rather than deleting every matching row.
        int count = -1;
        try {
            if (list.size() > 0) {
                // uid is bound through the placeholder while voicekind and the ids are written
                // into the text. For ids [3, 8] and voicekind 1 the statement becomes "delete from
                // videobean where uid =? and voicekind =1 and id not in (3,8) and kind = 4".
                String sql = "delete from videobean where uid =? and voicekind ="+voicekind+" and id not in (";
                for (int j = 0; j < list.size(); j++) {
                    if (j == list.size() - 1) {
                        sql += list.get(j) + ")";
                    } else {
                        sql += list.get(j) + ",";
                    }
                }
                // 只删除录音
                sql += " and kind = 4";
                // executeRaw binds uid to the single placeholder and returns the number of rows
                // removed.
                count = dao.executeRaw(sql, uid);
            } else {
                count = 0;
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return count;
    }

    /**
     * 删除一条记录
     *
     * @param id
     * @return 返回被删除的记录数
     */
    public Integer deleteVideo(int id) {
        Integer count = null;
        try {
            // Deletes by id; the count is 0 when no row has this id and null if the call threw.
            count = dao.deleteById(id);
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return count;
    }

    /**
     * 更新一条记录
     *
     * @param videoBean
     * @return 返回被更新的记录数
     */
    public Integer updateVideo(VideoBean videoBean) {
        Integer count = null;
        try {
            // Writes every field of the bean to the row with the same id; the count is 0 when no
            // such row exists.
            count = dao.update(videoBean);
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return count;
    }

    /**
     * 根据ID查询数据
     *
     * @param id
     * @return
     */
    public VideoBean getVideoBeanById(int id) {
        VideoBean videoBean = null;
        try {
            // null comes back both when no row has this id and, through the catch, when the query
            // fails.
            videoBean = dao.queryForId(id);

        } catch (SQLException e) {
            e.printStackTrace();
        }
        return videoBean;
    }

    /**
     * 获取指定type的视频和音乐
     *
     * @param type
     * @return
     */
    public List<VideoBean> getAllVideosByType(int type, String currentId) {
        List<VideoBean> videos = null;
        try {
            // The list is created before querying so that the kind 0 and kind 1 results can both
            // be appended to it.
            videos = new ArrayList<VideoBean>();
            Map<String, Object> manyFiledValues = new HashMap<String, Object>();
            manyFiledValues.put("uid", currentId);
            manyFiledValues.put("type", type);
            // Kind 0 rows of the given type are collected first, then kind is switched to 1 and
            // the matching rows are appended, so videos precede music in the result.
            manyFiledValues.put("kind", 0);
            videos.addAll(dao.queryForFieldValues(manyFiledValues));
            manyFiledValues.put("kind", 1);
            videos.addAll(dao.queryForFieldValues(manyFiledValues));
        } catch (SQLException e) {
            e.printStackTrace();
            // Any failure discards rows already gathered and returns null.
            videos = null;
        }
        return videos;
    }

    public List<VideoBean> getVideosByUid(String currentId) {
        List<VideoBean> result = null;
        try {
            // Returns every row of this user, of any kind, type or status.
            result = dao.queryForEq("uid", currentId);
        } catch (SQLException e) {
            e.printStackTrace();
        }

        return result;
    }

    /**
     * 未下载的数据
     *
     * @return
     */

    public List<VideoBean> getServerVideosDownload(String currentId) {
        // Collects in a fixed order: kind 0, then 1, then 2, then 4, each already filtered by
        // getServerVideosByKind; no other kind is requested.
        List<VideoBean> beans = new ArrayList<VideoBean>();
        //视频
        beans.addAll(getServerVideosByKind(0, currentId));
        //音乐
        beans.addAll(getServerVideosByKind(1, currentId));
        //主页模板
        beans.addAll(getServerVideosByKind(2, currentId));
        //录音
        beans.addAll(getServerVideosByKind(4, currentId));
        AppLog.d("dingdong", "未下载的数据beans.size===" + beans.size());
        return beans;
    }


    public List<VideoBean> getServerVideosByKind(int kind, String currentId) {
        List<VideoBean> result = null;
        try {

            Map<String, Object> manyFiledValues = new HashMap<>();
            List<VideoBean> beans = new ArrayList<VideoBean>();

            manyFiledValues.put("uid", currentId);
            manyFiledValues.put("kind", kind);
            // Loads all rows of this user and kind. The loop only marks rows in deletebeans and
            // removeAll strips them afterwards, because removing from beans inside the for-each
            // would throw ConcurrentModificationException.
            beans.addAll(dao.queryForFieldValues(manyFiledValues));
            List<VideoBean> deletebeans = new ArrayList<VideoBean>();
            List<VideoBean> updatebeans = new ArrayList<VideoBean>();
            //根据kind筛掉不需要的记录
            for (VideoBean bean : beans) {
                //视频
                if (bean.getKind() == 0) {
                    // A video row is kept only when VideoService.isVideoDownload returns true for
                    // it, and is dropped otherwise.
                    if (VideoService.isVideoDownload(bean)) {
                        //保留
                    } else {
                        AppLog.d("long", "视频存在！！！id==" + bean.getVideoId());
                        deletebeans.add(bean);
                    }
                } else if (bean.getKind() == 1) {
                    // Music and recording rows work the other way: they are dropped when the
                    // VideoService check reports them as local, and kept otherwise.
                    if (VideoService.isMusicLocal(context, bean)) {
                        AppLog.d("long", "音乐存在！！！id==" + bean.getVideoId());
                        deletebeans.add(bean);
                    }
                } else if (bean.getKind() == 4) {
                    if (VideoService.isVoiceLocal(context, bean)) {
                        AppLog.d("long", "录音存在！！！id==" + bean.getVideoId());
                        deletebeans.add(bean);
                    }
                } else if (bean.getKind() == 2) {
                    // A home style row survives only when its styleId equals the saved home style
                    // id and nothing named after that id exists under Constant.HOME_STYLE_PATH;
                    // with saved id 7, styleId 7 is kept only while HOME_STYLE_PATH/7 is missing,
                    // and every other styleId is dropped.
                    SharePreferenceUtil sharePreferenceUtil = new SharePreferenceUtil(context, "enternal_user_infos");
                    if (sharePreferenceUtil.getHomeStyleId() == bean.getStyleId()) {
                        File path = new File(Constant.HOME_STYLE_PATH);
                        AppLog.d("dingdong", "path====" + path.toString() + "/" + bean.getStyleId());
                        File file = new File(path.toString() + "/" + bean.getStyleId());
                        if (file.exists()) {
                            deletebeans.add(bean);
                        }
                    } else {
                        deletebeans.add(bean);
                    }
                }
            }
            // Rows of a kind other than 0, 1, 2 and 4 are never added to deletebeans, so they stay
            // in the result.
            beans.removeAll(deletebeans);
            beans.addAll(updatebeans);
            result = beans;
        } catch (SQLException e) {
            // On a query failure, result stays null.
            e.printStackTrace();
        }

        return result;
    }


    public List<VideoBean> getVideosByKind(int kind, String currentId) {
        List<VideoBean> result = null;
        try {
            //判断所有获得item是否是下载,下载删除,未下载,取相关item完成下载
            List<VideoBean> beans = new ArrayList<VideoBean>();
            List<VideoBean> deletebeans = new ArrayList<VideoBean>();

            Map<String, Object> manyFiledValues = new HashMap<String, Object>();

            manyFiledValues.put("uid", currentId);
            manyFiledValues.put("kind", kind);
            // The list returned by the query replaces the empty one made above and is trimmed in
            // place by removeAll later.
            beans = dao.queryForFieldValues(manyFiledValues);
            AppLog.d("123", "beans.size==" + beans.size() + "   uid==" + currentId + "   kind===" + kind);
            //根据kind筛掉不需要的记录
            if (kind == 0 || 1 == kind) {
                for (VideoBean bean : beans) {
                    //未下载的才应该展示
                    if (bean.getStatus() == 0 || 1 == bean.getStatus() || 3 == bean.getStatus()) {
                        deletebeans.add(bean);
                    } else {
                        //既没有转码地址也没有url的删除
                        if (bean.getTranscodingState() == 3 && (bean.getTranscodingURL() != null && !bean.getTranscodingURL().equals(""))
                                || (!"".equals(bean.getUrl()) && bean.getUrl() != null)) {
                        } else {
                            // A remaining row is kept when its transcodingState is 3 with a
                            // non-empty transcodingURL, or when its url is non-empty; && binds
                            // before ||, so either one is enough. For example, transcodingState 2
                            // with url "x" is kept, while transcodingState 3 with a null
                            // transcodingURL and a null url is dropped.
                            deletebeans.add(bean);
                        }
                    }
                }
            } else if (2 == kind) {
                // This uses the same home style rule as getServerVideosByKind: only the row whose
                // styleId equals the saved id is kept, and only while its entry under
                // Constant.HOME_STYLE_PATH is missing. Here the preferences are read once, before
                // the loop.
                SharePreferenceUtil sharePreferenceUtil = new SharePreferenceUtil(context, "enternal_user_infos");
                for (VideoBean bean : beans) {
                    if (sharePreferenceUtil.getHomeStyleId() == bean.getStyleId()) {
                        File path = new File(Constant.HOME_STYLE_PATH);
                        AppLog.d("dingdong", "path====" + path.toString() + "/" + bean.getStyleId());
                        File file = new File(path.toString() + "/" + bean.getStyleId());
                        if (file.exists()) {
                            deletebeans.add(bean);
                        }
                    } else {
                        deletebeans.add(bean);
                    }
                }
            }
            // For kinds other than 0, 1 and 2 no row is marked, so every queried row is returned.
            beans.removeAll(deletebeans);
            result = beans;
        } catch (SQLException e) {
            e.printStackTrace();
        }

        return result;
    }

    /**
     * 查询所有音乐
     *
     * @return
     */
    public List<VideoBean> getMusics(String currentId) {
        List<VideoBean> result = null;
        try {
            Map<String, Object> manyFiledValues = new HashMap<String, Object>();
            manyFiledValues.put("uid", currentId);
            // Every kind 1 row of this user, regardless of type or status.
            manyFiledValues.put("kind", 1);
            result = dao.queryForFieldValues(manyFiledValues);
        } catch (SQLException e) {
            e.printStackTrace();
        }

        return result;
    }

    /**
     * 根据上传下载和种类查询数据
     *
     * @param type 上传下载类型
     * @param kind 数据类型
     * @return
     */
    public List<VideoBean> getVideosByUploadDownload(int type, int kind, String currentId) {
        List<VideoBean> result = null;
        try {
            Map<String, Object> manyFiledValues = new HashMap<String, Object>();
            manyFiledValues.put("uid", currentId);
            manyFiledValues.put("type", type);
            manyFiledValues.put("kind", kind);
            // All three values must match; the query list is returned as is, or null on failure.
            result = dao.queryForFieldValues(manyFiledValues);
        } catch (SQLException e) {
            e.printStackTrace();
        }

        return result;
    }
    public List<VideoBean> getAllVideosByUploadDownload(int type, int kind, String currentId) {
        List<VideoBean> result = null;
        try {
            Map<String, Object> manyFiledValues = new HashMap<String, Object>();
            manyFiledValues.put("uid", currentId);
            manyFiledValues.put("type", type);
            manyFiledValues.put("kind", kind);
            // Runs the same three-field query as getVideosByUploadDownload.
            result = dao.queryForFieldValues(manyFiledValues);
        } catch (SQLException e) {
            e.printStackTrace();
        }

        return result;
    }

    /**
     * 所有主页模板
     *
     * @param type
     * @return
     */
    public List<VideoBean> getVideosByType(int type, String currentId) {
        List<VideoBean> result = null;
        try {
            Map<String, Object> manyFiledValues = new HashMap<String, Object>();
            manyFiledValues.put("uid", currentId);
            manyFiledValues.put("type", type);
            // Kind is fixed at 2, so type is the only filter the caller chooses besides the user.
            manyFiledValues.put("kind", 2);
            result = dao.queryForFieldValues(manyFiledValues);
        } catch (SQLException e) {
            e.printStackTrace();
        }

        return result;
    }

    public List<VideoBean> isVideoExist(String videoId) {
        List<VideoBean> result = null;
        try {
            // Returns a list, not a boolean: empty when no row has this videoId, null only if the
            // query threw, and otherwise every row sharing this videoId.
            result = dao.queryForEq("videoId", videoId);
        } catch (SQLException e) {
            e.printStackTrace();
        }

        return result;
    }

    public VideoBean getMusicById(int id) {
        try {
            // Looks up by the id column and returns the first match; errors are swallowed without
            // printing, so a failure and a missing row both give null.
            List<VideoBean> list = dao.queryForEq("id", id);
            if (list != null && list.size() > 0) {
                return list.get(0);
            }
        } catch (SQLException e) {
        }
        return null;
    }

    /**
     * 得到 type 为 1 和 2 的音乐，本地已有的排在前面
     *
     * @return
     */
    public List<VideoBean> getHandleMusics(String currentId) {

        List<VideoBean> result = null;
        List<VideoBean> beans = new ArrayList<VideoBean>();
        List<VideoBean> localMusics = new ArrayList<VideoBean>();
        List<VideoBean> serverMusics = new ArrayList<VideoBean>();
        try {
            Map<String, Object> manyFiledValues = new HashMap<String, Object>();
            manyFiledValues.put("uid", currentId);
            manyFiledValues.put("kind", 1);
            manyFiledValues.put("type", 1);
            // Kind 1 rows of type 1 are gathered first, then type 2 rows are appended, all for
            // this user.
            beans.addAll(dao.queryForFieldValues(manyFiledValues));
            manyFiledValues.put("type", 2);
            beans.addAll(dao.queryForFieldValues(manyFiledValues));
            for (VideoBean bean : beans) {
                // A track counts as local when a file with the bean's name exists in that user's
                // music folder from FileDirManager and its length equals videoSize. For example, a
                // 4,000,000 byte file for a bean with videoSize 4000000 is local, but a 1,000,000
                // byte partial file is not.
                FileDirManager fileDirManager = new FileDirManager(bean.getUid());
                File fname = new File(fileDirManager.getMUSIC(), bean.getName());
                File file = new File(fname.getAbsolutePath());
                if (file.exists() && file.length() == bean.getVideoSize()) {
                    localMusics.add(bean);
                } else {
                    serverMusics.add(bean);
                }
            }
            // Local tracks come first, then the rest, with each group keeping the query order.
            localMusics.addAll(serverMusics);
            result = localMusics;
        } catch (SQLException e) {
        }
        // After a swallowed SQLException this returns null, even if some rows were already read.
        return result;
    }

    public VideoBean getVideoByVideoId(String videoId) {
        try {
            // Returns the first row with this videoId, or null when none match or the query
            // throws, with the error not printed.
            List<VideoBean> list = dao.queryForEq("videoId", videoId);
            if (list != null && list.size() > 0) {
                return list.get(0);
            }
        } catch (SQLException e) {
        }
        return null;
    }
    public VideoBean getVideoByVideoIdUid(String videoId,String uid) {
        try {
            Map<String, Object> manyFiledValues = new HashMap<String, Object>();
            manyFiledValues.put("videoId", videoId);
            manyFiledValues.put("uid", uid);
            // Both videoId and uid must match; the first such row is returned, or null when none
            // match or the query fails, with the error not printed.
            List<VideoBean> videoBeans = dao.queryForFieldValues(manyFiledValues);
            if (videoBeans != null && videoBeans.size() > 0) {
                return videoBeans.get(0);
            }
        } catch (SQLException e) {
        }
        return null;
    }
}
