/*
 * Maps each HttpRequestID to a server endpoint and builds that request's POST parameters. For many
 * ids it first hands the caller a cached copy from the local database, before the network reply
 * arrives. getData picks the endpoint path, asks getDataFromDB for cached rows where it wants
 * them, and passes parameters from initParams to getDatarFromServer; that method's listener parses
 * the reply, rewrites local tables and answers through IDataCallBack. The caller's obj travels
 * unchanged through all of these, so the type it must have depends on the id. Stored rows are kept
 * per user id, either by delete-then-insert or by an id-difference pass for video, music and voice
 * rows, and several server branches report null on success so the caller re-reads the database.
 */
package com.lorranix.data;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.lorranix.Constant;
import com.lorranix.EternalApp;
import com.lorranix.User;
import com.lorranix.db.bean.AlbumBean;
import com.lorranix.db.bean.CartoonBean;
import com.lorranix.db.bean.MessageBean;
import com.lorranix.db.bean.NewFamilyMember;
import com.lorranix.db.bean.NoteGroupBean;
import com.lorranix.db.bean.OrderBean;
import com.lorranix.db.bean.ProInfoBean;
import com.lorranix.db.bean.ProviderEntry;
import com.lorranix.db.bean.ServiceBean;
import com.lorranix.db.bean.UserBean;
import com.lorranix.db.bean.VideoBean;
import com.lorranix.db.bean.WebViewBean;
import com.lorranix.db.dao.WebViewsDao;
import com.lorranix.db.dao.service.AlbumBeanService;
import com.lorranix.db.dao.service.CartoonService;
import com.lorranix.db.dao.service.MessageService;
import com.lorranix.db.dao.service.NewFamilyMemberService;
import com.lorranix.db.dao.service.NoteGroupsService;
import com.lorranix.db.dao.service.UserDaoService;
import com.lorranix.db.dao.service.VideoService;
import com.lorranix.network.HttpRequestID;
import com.lorranix.network.WebParameters;
import com.lorranix.util.AppLog;
import com.lorranix.util.FileDirManager;
import com.lorranix.util.HomeStyleDownloadTool;
import com.lorranix.util.HttpRequstUtil;
import com.lorranix.util.JsonUtils;
import com.lorranix.util.SharePreferenceUtil;
import com.lorranix.util.Tool;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The class declares no fields of its own; userBean, clientToken and serverAuth used below are
 * inherited from DataManager. Unless a request carries another user's id, each read and write is
 * scoped to the user from UserDaoService.getLoginUser. That user is looked up again each time it
 * is needed, including when a reply arrives, so a reply is stored under whichever user is logged
 * in at that moment, not necessarily the one who sent the request.
 */
public class SearchDataManager extends DataManager {

    /**
     * Dispatches on httpRequestID through a series of separate if blocks. Where a block calls
     * onDBDataCallBack, that call runs on the caller's thread before the request is even handed to
     * getDatarFromServer, so one call can deliver twice: the cached copy first, then the server
     * result through the listener. An id with no block here sends nothing and never calls back.
     * obj must have the type that initParams, getDataFromDB and the response handler each cast it
     * to for that id.
     */
    @Override
    public void getData(final Context context, final Object obj, HttpRequestID httpRequestID, final IDataCallBack iDataCallBack) {
        /**
         * 系统接口
         */
        if (httpRequestID == HttpRequestID.SYSTEM_LISTWEBVIEW) { // 界面列表
            // The listing request carries only the login user's tokens and the fixed platform
            // value, so obj plays no part in it; a parsed reply replaces every stored web view
            // row.
            getDatarFromServer(obj, context, "system/listWebView", initParams(httpRequestID, null), HttpRequestID.SYSTEM_LISTWEBVIEW, iDataCallBack);
        }

        /**
         * 日记接口
         */
        if (httpRequestID == HttpRequestID.NOTE_GROUP) { // 获取所有的日记分类，远程操作
            // Category listing is server-only here; the reply handler clears the login user's
            // stored categories and writes the new set, tagging each with that user's id.
            getDatarFromServer(obj, context, "group/managegroup", initParams(httpRequestID, null), HttpRequestID.NOTE_GROUP, iDataCallBack);
        }
        if (httpRequestID == HttpRequestID.GET_NOTE_LIST_BY_GROUP) { // 获取某个分类的所有日记
            // obj must be a HashMap holding uid, groupId and version. initParams turns version
            // into the getdeleted and clientversion fields, and the response handler reads uid and
            // groupId from the same map again to tag the notes and to update that category's
            // stored version.
            getDatarFromServer(obj, context, "blog/listblog", initParams(httpRequestID, obj), HttpRequestID.GET_NOTE_LIST_BY_GROUP, iDataCallBack);
        }
        if (httpRequestID == HttpRequestID.GET_NOTE_LIST) {// 获取日记列表
            // The parameters come from the inherited userBean, not from obj; when userBean is
            // null, initParams falls back to the stored login user for the note client version. On
            // an empty reply the handler writes userBean back through
            // UserDaoService.updateLoginUser.
            getDatarFromServer(obj, context, "blog/listblog", initParams(httpRequestID, userBean), HttpRequestID.GET_NOTE_LIST, iDataCallBack);
        }
        if (httpRequestID == HttpRequestID.NOTE_DETAIL) {// 获取日记详情,检查日记详情是否需要更新
            // obj must be a MessageBean, and this same instance is filled with the fetched content
            // and stored by the response handler, so it should be the caller's current copy of the
            // note.
            MessageBean msgBean = (MessageBean) obj;
            int serverVer = msgBean.getServerVer();
            int localVer = msgBean.getLocalVer();
            AppLog.d("note", "localVersion===" + localVer + "===serverVer==" + serverVer);
            // Equal versions mean the stored content is current. For example, server 4 and local 4
            // give a cache read only; server 5 and local 4 give a cache read now plus a fetch
            // whose handler sets the local version to 5, so the next call with that bean lands
            // here.
            if (serverVer == localVer) {// 不需要更新
                Object object = getDataFromDB(context, httpRequestID, msgBean);
                iDataCallBack.onDBDataCallBack(object);
            } else {// 需要更新
                Object object = getDataFromDB(context, httpRequestID, msgBean);
                iDataCallBack.onDBDataCallBack(object);
                // The cached copy is delivered before the fetch starts, so the caller can show
                // older content and replace it when onServerDataCallBack brings the updated bean.
                getDatarFromServer(obj, context, "blog/getblog", initParams(httpRequestID, msgBean), httpRequestID, iDataCallBack);
            }
        }

        /**
         * 升级
         */
        if (httpRequestID == HttpRequestID.CHECK_UPDATE) {// 获取软件版本信息
            // obj is the version string sent as versions. Unlike most ids, the tokens come from
            // the inherited clientToken and serverAuth fields rather than from the stored login
            // user. A reply that JsonUtils cannot turn into a map is reported with error code 100.
            getDatarFromServer(obj, context, "version/getClientVersion", initParams(httpRequestID, obj), httpRequestID, iDataCallBack);
        }

        /**
         * 视频
         */
        if (httpRequestID == HttpRequestID.VIDEO_ONE) {// 根据视频ID获取视频信息
            // VIDEO_ONE and VIDEO_LIST post to the same endpoint; initParams tells them apart by
            // adding the flag one and the videoid parameter only for VIDEO_ONE. The VIDEO_ONE
            // reply is tagged with the login user and passed on without touching the database.
            getDatarFromServer(obj, context, "video/listVideo", initParams(httpRequestID, null), httpRequestID, iDataCallBack);
        }
        if (httpRequestID == HttpRequestID.VIDEO_LIST) {// 已上传的视频列表
            // Only the server is asked. The reply handler reconciles the login user's stored video
            // rows against the returned list and then calls back with null, so the caller must
            // read the table afterwards to see the result.
            getDatarFromServer(obj, context, "video/listVideo", initParams(httpRequestID, null), httpRequestID, iDataCallBack);
        }

        /**
         * 连接用户视频/音频
         */
        if (httpRequestID == HttpRequestID.CONNECTION_DATA) { // 连接用户发布的视频和音频数据
            // The map carries userid and userdata, plus optional grouptype, count and struct. The
            // cached videos are looked up by userid, and the reply handler stores every section it
            // finds under that same userid.
            final Map<String, String> map = (Map<String, String>) obj;
            iDataCallBack.onDBDataCallBack(getDataFromDB(context, httpRequestID, obj));
            getDatarFromServer(obj, context, "more/getuserdata", initParams(httpRequestID, map), httpRequestID, iDataCallBack);
        }
        if (httpRequestID == HttpRequestID.CONNECTION_VIDEO_LIST) {// 连接用户的视频列表
            iDataCallBack.onDBDataCallBack(getDataFromDB(context, httpRequestID, obj));
            // This map needs two keys: authcode for the request, which carries no login tokens,
            // and uid for the cached lookup and for tagging and reconciling the returned videos.
            getDatarFromServer(obj, context, "more/userdata", initParams(httpRequestID, obj), httpRequestID, iDataCallBack);

        }
        // 音频
        if (httpRequestID == HttpRequestID.GET_MUSIC_LIST) {// 音乐列表，设置
            // The request uses operation list with the login user's tokens. The reply handler
            // reconciles every stored kind-1 row of the login user against the returned list and
            // calls back with null.
            getDatarFromServer(obj, context, "music/manageMusic", initParams(httpRequestID, obj), httpRequestID, iDataCallBack);
        }
        // 相册
        if (httpRequestID == HttpRequestID.ALBUM_GROUP) {// 相册分类列表
            // Album categories are always those of the login user. The cached read ignores obj,
            // and the reply rewrites both the album rows and the voice rows derived from album
            // voice URLs.
            iDataCallBack.onDBDataCallBack(getDataFromDB(context, httpRequestID, null));
            getDatarFromServer(obj, context, "group/managegroup", initParams(httpRequestID, obj), httpRequestID, iDataCallBack);
        }
        if (httpRequestID == HttpRequestID.GET_PHOTOLIST) {// 所有图片列表
            iDataCallBack.onDBDataCallBack(getDataFromDB(context, httpRequestID, null));
            // obj is an AlbumBean or null, and initParams sends its group id, or -2 for null. The
            // cached read returns every type-1 message of the login user and is not filtered by
            // album.
            getDatarFromServer(obj, context, "photo/photolist", initParams(httpRequestID, obj), httpRequestID, iDataCallBack);
        }
        if (httpRequestID == HttpRequestID.GET_ALBUM_PHOTOS) { // 某个相册的所有图片
            iDataCallBack.onDBDataCallBack(getDataFromDB(context, httpRequestID, obj));
            // obj is a List of two Integers: the group id, then the client version. The same list
            // drives the cached query on the group id, and the reply is merged with
            // createOrUpdateMessages rather than replacing the album's messages.
            getDatarFromServer(obj, context, "photo/photolist", initParams(httpRequestID, obj), httpRequestID, iDataCallBack);
        }
        if (httpRequestID == HttpRequestID.GET_WALL_PHOTO) {// 家园墙图
            // The DB branch for this id reads all stored cartoons and never reads its bean
            // argument; a reply replaces every stored cartoon.
            iDataCallBack.onDBDataCallBack(getDataFromDB(context, httpRequestID, iDataCallBack));
            getDatarFromServer(obj, context, "photo/photolist", initParams(httpRequestID, obj), httpRequestID, iDataCallBack);
        }
        // 收藏
        if (httpRequestID == HttpRequestID.GET_COLLECTION) {// 获取收藏的图片/音频
            // obj is an Integer that selects the collection. getDataFromDB returns null unless it
            // equals the painting or curio constant, and initParams treats -100 and 250 specially,
            // so for those values the cached result can be null.
            iDataCallBack.onDBDataCallBack(getDataFromDB(context, httpRequestID, obj));
            getDatarFromServer(obj, context, "photo/photolist", initParams(httpRequestID, obj), httpRequestID, iDataCallBack);
        }
        if (httpRequestID == HttpRequestID.GET_PAINTING_COLLECTION) {
            iDataCallBack.onDBDataCallBack(getDataFromDB(context, httpRequestID, obj));
            // getDataFromDB has no branch for this id or for GET_CURIO_COLLECTION below, so
            // onDBDataCallBack receives null for both. Their replies go through the shared
            // collection handler, which still casts obj to Integer.
            getDatarFromServer(obj, context, "photo/photolist", initParams(httpRequestID, obj), httpRequestID, iDataCallBack);
        }
        if (httpRequestID == HttpRequestID.GET_CURIO_COLLECTION) {// 获取收藏的图片/音频
            iDataCallBack.onDBDataCallBack(getDataFromDB(context, httpRequestID, obj));
            getDatarFromServer(obj, context, "photo/photolist", initParams(httpRequestID, obj), httpRequestID, iDataCallBack);
        }
        if (httpRequestID == HttpRequestID.GET_NEW_FAMILY_MEMBERS) {// 根据关系获取家庭成员信息
            // The request always asks for type self with empty association fields, so obj is not
            // read. A successful, non-empty reply replaces the login user's stored family members.
            getDatarFromServer(obj, context, "family/listmember", initParams(httpRequestID, obj), httpRequestID, iDataCallBack);
        }

        /**
         * 关注关系
         */
        if (httpRequestID == HttpRequestID.MORE_USER_DATA) {// 获取用户的所有信息
            // obj must be a NewFamilyMember. Its associate user id is both the userid sent and the
            // owner under which the reply stores music, photos, albums, notes, videos, family
            // members and that user's profile.
            getDatarFromServer(obj, context, "more/getuserdata", initParams(httpRequestID, obj), httpRequestID, iDataCallBack);
        }
        // GET_HOME_NOTE_LIST and GET_HOME_NOTEGROUP_LIST send only a user id and a data selector,
        // with no login tokens. Their reply handlers read obj as that user id string and replace
        // the notes or note categories stored for it. Their failures report error code 0 rather
        // than -1.
        if (httpRequestID == HttpRequestID.GET_HOME_NOTE_LIST) {// 家园右滑日记列表
            getDatarFromServer(obj, context, "more/getuserdata", initParams(httpRequestID, userBean), HttpRequestID.GET_HOME_NOTE_LIST, iDataCallBack);
        }
        if (httpRequestID == HttpRequestID.GET_HOME_NOTEGROUP_LIST) {// 家园右滑日记分类列表
            getDatarFromServer(obj, context, "more/getuserdata", initParams(httpRequestID, obj), HttpRequestID.GET_HOME_NOTEGROUP_LIST, iDataCallBack);
        }

        /**
         * 注册相关接口
         */
        if (httpRequestID == HttpRequestID.VIP_FIRST_REGISTRATION) {// VIP用户首次注册
            // First registration sends a smaller field set than VIP_REGISTRATION below; both post
            // to user/register, and obj must be a Bundle. The first-registration reply comes back
            // as a Bundle holding message and success, while the full registration reply is parsed
            // into a UserBean.
            getDatarFromServer(obj, context, "user/register", initParams(httpRequestID, obj), httpRequestID, iDataCallBack);
        }
        if (httpRequestID == HttpRequestID.VIP_REGISTRATION) {// VIP用户注册
            getDatarFromServer(obj, context, "user/register", initParams(httpRequestID, obj), httpRequestID, iDataCallBack);
        }
        if (httpRequestID == HttpRequestID.VERIFY_PHONE) {// 验证手机号验证码
            // obj is a Bundle whose clienttoken and serverauth are sent as given rather than read
            // from the login user. The reply is returned as a Bundle of message and success.
            getDatarFromServer(obj, context, "user/checkMobile", initParams(httpRequestID, obj), httpRequestID, iDataCallBack);
        }

        /**
         * 产品收费相关接口，产品查询、申请加入家谱、购买内存卡
         */
        if (httpRequestID == HttpRequestID.QUERY_GOODS) {// 获取产品信息
            // The goods query takes only flag and gtype from the Bundle and sends no tokens, so
            // building it does not depend on a stored login user. A non-empty reply is parsed into
            // a ProInfoBean.
            getDatarFromServer(obj, context, "goods/queryGoods", initParams(httpRequestID, obj), httpRequestID, iDataCallBack);
        }
        if (httpRequestID == HttpRequestID.APPLY_MEMBER) {// 购买家谱申请
            // APPLY_MEMBER and BUY_MEMORY_STICK both send an address and contact block from the
            // Bundle, and both replies are parsed into an OrderBean.
            getDatarFromServer(obj, context, "goods/applyMember", initParams(httpRequestID, obj), httpRequestID, iDataCallBack);
        }
        if (httpRequestID == HttpRequestID.BUY_MEMORY_STICK) {// 购买内存卡
            getDatarFromServer(obj, context, "goods/buyMemoryStick", initParams(httpRequestID, obj), httpRequestID, iDataCallBack);
        }

        /**
         * 订单支付相关接口
         */
        if (httpRequestID == HttpRequestID.PUSH_ORDER) {// 支付订单
            // Only paytype and ordernum come from the Bundle; the tokens come from the stored
            // login user.
            getDatarFromServer(obj, context, "order/pushorder", initParams(httpRequestID, obj), httpRequestID, iDataCallBack);
        }

        /**
         * 个人信息相关接口
         */
        // 修改个人信息和获取个人信息调用的是同一个接口
        if (httpRequestID == HttpRequestID.MODIFY_PERSONAL_INFO) {// 获取个人信息
            // MODIFY_PERSONAL_INFO and MANAGE_USER_INFO share this endpoint. This one ignores obj
            // and sends operation show, while MANAGE_USER_INFO sends the operation and profile
            // fields from its Bundle. Both replies share one handler that replaces the login user
            // when success is 1.
            getDatarFromServer(obj, context, "user/manageuserinfo", initParams(httpRequestID, obj), httpRequestID, iDataCallBack);
        }
        if (httpRequestID == HttpRequestID.MANAGE_USER_INFO) {// 管理用户信息，即完善用户信息
            getDatarFromServer(obj, context, "user/manageuserinfo", initParams(httpRequestID, obj), httpRequestID, iDataCallBack);
        }
        if (httpRequestID == HttpRequestID.APPLY_LOCK) {// 申请永恒锁
            // The tokens come from the Bundle. The reply becomes a Bundle of success, message and
            // errorcode, and all three must be present for the callback to fire.
            getDatarFromServer(obj, context, "user/applyStorage", initParams(httpRequestID, obj), httpRequestID, iDataCallBack);
        }

        /**
         * 查询订单相关
         */
        if (httpRequestID == HttpRequestID.QUERY_ORDER) {// 查询订单
            // QUERY_ORDER and QUERY_ALL_ORDER post identical fields from the Bundle. They differ
            // only in the id, which decides which error and response branch runs, and both parse
            // the reply with OrderBean.paseJSONArray.
            getDatarFromServer(obj, context, "order/queryorder", initParams(httpRequestID, obj), httpRequestID, iDataCallBack);
        }
        if (httpRequestID == HttpRequestID.QUERY_ALL_ORDER) {// 查询订单
            getDatarFromServer(obj, context, "order/queryorder", initParams(httpRequestID, obj), httpRequestID, iDataCallBack);
        }
        if (httpRequestID == HttpRequestID.GET_VERIFI) {// 刷新验证码
            // The refreshed code comes back as a UserBean. The handler replaces the login user
            // with it when its success is 1.
            getDatarFromServer(obj, context, "user/generateauthcode", initParams(httpRequestID, obj), httpRequestID, iDataCallBack);
        }

        /**
         * 义工/服务
         */
        if (httpRequestID == HttpRequestID.QUERY_SERVICES) {// 查询服务
            // The list query reads pid as a String and the detail query as a long, so callers must
            // store pid with the matching Bundle type; Bundle.getLong returns 0 when the key is
            // missing or holds another type.
            getDatarFromServer(obj, context, "service/queryServices", initParams(httpRequestID, obj), httpRequestID, iDataCallBack);
        }
        if (httpRequestID == HttpRequestID.QUERY_SERVICES_DETAIL) {// 查询服务详情
            getDatarFromServer(obj, context, "service/queryServices", initParams(httpRequestID, obj), httpRequestID, iDataCallBack);
        }
        if (httpRequestID == HttpRequestID.CANCEL_ORDER) {// 取消订单
            // The ordernum and tokens come from the Bundle, and the reply is parsed into an
            // OrderBean.
            getDatarFromServer(obj, context, "order/cancelorder", initParams(httpRequestID, obj), httpRequestID, iDataCallBack);
        }

        /**
         * 其他
         */
        if (httpRequestID == HttpRequestID.DEL_PHOTO) {// 删除照片
            // The tokens and the blogid of the photo come from the Bundle, not from the stored
            // login user.
            getDatarFromServer(obj, context, "photo/delete", initParams(httpRequestID, obj), httpRequestID, iDataCallBack);
        }
        if (httpRequestID == HttpRequestID.APPLY_VOLUNTEER) {// 申请成为义工
            // Sends the same address block as APPLY_MEMBER, read from the Bundle's provinceStr,
            // cityStr and districtStr keys, and the reply is parsed into an OrderBean.
            getDatarFromServer(obj, context, "goods/applyVolunteer", initParams(httpRequestID, obj), httpRequestID, iDataCallBack);
        }
        if (httpRequestID == HttpRequestID.FEED_BACK) {// 意见反馈
            // Every field, including platform, comes from the Bundle. The reply becomes a Bundle
            // that holds message and success only when the server includes them.
            getDatarFromServer(obj, context, "more/feedback", initParams(httpRequestID, obj), httpRequestID, iDataCallBack);
        }
        if (httpRequestID == HttpRequestID.SCAN_LOGIN) {// 扫码登录
            // The endpoint path comes from Constant.SCAN_LOGIN rather than a literal. The reply is
            // parsed into a UserBean and handed back without replacing the stored login user.
            getDatarFromServer(obj, context, Constant.SCAN_LOGIN, initParams(httpRequestID, obj), httpRequestID, iDataCallBack);
        }
        if (httpRequestID == HttpRequestID.PHOTO_SORT) {// 相册单独排序
            // The reply to a sort request is handed back as the raw JSON string, with no parsing
            // or storage.
            getDatarFromServer(obj, context, "photo/sort", initParams(httpRequestID, obj), httpRequestID, iDataCallBack);
        }

    }

    /**
     * Builds a new WebParameters for each call and returns null for any id without a branch.
     * Branches for requests made on the login user's behalf read tokens from UserDaoService;
     * Bundle-driven branches send the tokens the caller put in the Bundle; a few send no tokens at
     * all. obj is cast without checks, so a wrong type fails here with ClassCastException before
     * any request is sent.
     */
    protected WebParameters initParams(HttpRequestID httpRequestID, Object obj) {
        WebParameters params = null;

        if (httpRequestID == HttpRequestID.SYSTEM_LISTWEBVIEW) {// 获得界面列表
            params = new WebParameters();
            // getLoginUser is called once per token, so each branch like this needs a stored login
            // user at the moment the parameters are built.
            params.add("clienttoken", UserDaoService.getLoginUser(EternalApp.getInstance()).getClientToken());
            params.add("serverauth", UserDaoService.getLoginUser(EternalApp.getInstance()).getServerAuth());
            params.add("platform", "android");
        } else if (httpRequestID == HttpRequestID.NOTE_GROUP) {
            params = new WebParameters();
            params.add("clienttoken", UserDaoService.getLoginUser(EternalApp.getInstance()).getClientToken());
            params.add("serverauth", UserDaoService.getLoginUser(EternalApp.getInstance()).getServerAuth());
            // group/managegroup serves more than one kind of group: type 0 here and type 1 in the
            // ALBUM_GROUP branch select which kind the server lists.
            params.add("operation", "list");
            params.add("type", 0);
        } else if (httpRequestID == HttpRequestID.GET_NOTE_LIST_BY_GROUP) { // 主要用于增量更新
            // The cast requires a HashMap rather than any Map. Unboxing groupId or version throws
            // NullPointerException if either key is absent, and uid may be any object because only
            // its toString is sent.
            HashMap<String, Object> map = (HashMap<String, Object>) obj;
            String uidStr = map.get("uid").toString();
            int groupId = (Integer) map.get("groupId");
            int version = (Integer) map.get("version");
            params = new WebParameters();
            params.add("clienttoken", UserDaoService.getLoginUser(EternalApp.getInstance()).getClientToken());
            params.add("serverauth", UserDaoService.getLoginUser(EternalApp.getInstance()).getServerAuth());
            params.add("userid", uidStr);
            params.add("groupid", groupId);
            // Version 0 sends getdeleted 0, and any other version sends getdeleted 1, so deletion
            // records are requested only once a version exists. For example, version 0 sends
            // getdeleted 0 and clientversion 0, while version 12 sends getdeleted 1 and
            // clientversion 12.
            if (version == 0) {
                params.add("getdeleted", "0");
            } else {
                params.add("getdeleted", "1");
            }
            params.add("clientversion", version);
        } else if (httpRequestID == HttpRequestID.GET_NOTE_LIST) {// 获取日记列表
            params = new WebParameters();
            params.add("clienttoken", UserDaoService.getLoginUser(EternalApp.getInstance()).getClientToken());
            params.add("serverauth", UserDaoService.getLoginUser(EternalApp.getInstance()).getServerAuth());
            // getall is always sent with the literal value getall, and the version below decides
            // how much the server returns.
            params.add("getall", "getall");

            // 取出增量更新的版本号
            if (obj == null) {
                // getData passes the inherited userBean; when that is null, the stored login user
                // supplies the version, and a null note client version is sent as 0.
                obj = UserDaoService.getLoginUser(EternalApp.getInstance());
            }
            if (((UserBean) obj).getNoteClientVersion() == null) {
                params.add("clientversion", 0);
            } else {
                params.add("clientversion", ((UserBean) obj).getNoteClientVersion().intValue());
            }
        } else if (httpRequestID == HttpRequestID.NOTE_DETAIL) {// 获得某篇日记详情
            params = new WebParameters();
            params.add("clienttoken", UserDaoService.getLoginUser(EternalApp.getInstance()).getClientToken());
            params.add("serverauth", UserDaoService.getLoginUser(EternalApp.getInstance()).getServerAuth());
            // blogid is the note's message id; the version fields of the bean are not sent, since
            // getData already compared them.
            params.add("blogid", ((MessageBean) obj).getMesgId());
        } else if (httpRequestID == HttpRequestID.CHECK_UPDATE) {// 检查更新
            params = new WebParameters();
            params.add("clienttoken", clientToken);
            params.add("serverauth", serverAuth);
            params.add("platform", "android");
            // obj must be a String, and a null obj sends versions as null. The platform field is
            // always android.
            params.add("versions", (String) obj);
        } else if (httpRequestID == HttpRequestID.VIDEO_ONE) {// 根据视频ID获取视频信息
            params = new WebParameters();
            params.add("clienttoken", UserDaoService.getLoginUser(EternalApp.getInstance()).getClientToken());
            params.add("serverauth", UserDaoService.getLoginUser(EternalApp.getInstance()).getServerAuth());
            // flag one marks a single-video lookup, and the id comes from obj read as a String.
            params.add("flag", "one");
            String videoid = (String) obj;
            params.add("videoid", videoid);
        } else if (httpRequestID == HttpRequestID.VIDEO_LIST) {// 获取所有本地上传和已经上传的视频
            params = new WebParameters();
            params.add("clienttoken", UserDaoService.getLoginUser(EternalApp.getInstance()).getClientToken());
            // VIDEO_LIST sends only the tokens, with no version or flag; the reply handler treats
            // the returned list as complete and deletes stored rows it does not mention.
            params.add("serverauth", UserDaoService.getLoginUser(EternalApp.getInstance()).getServerAuth());
        } else if (httpRequestID == HttpRequestID.GET_MUSIC_LIST) {// 获取音乐列表
            params = new WebParameters();
            params.add("clienttoken", UserDaoService.getLoginUser(EternalApp.getInstance()).getClientToken());
            params.add("serverauth", UserDaoService.getLoginUser(EternalApp.getInstance()).getServerAuth());
            params.add("operation", "list");
        } else if (httpRequestID == HttpRequestID.ALBUM_GROUP) {// 获取相册列表
            params = new WebParameters();
            params.add("clienttoken", UserDaoService.getLoginUser(EternalApp.getInstance()).getClientToken());
            params.add("serverauth", UserDaoService.getLoginUser(EternalApp.getInstance()).getServerAuth());
            params.add("operation", "list");
            params.add("type", 1);
            // count is sent with the literal value count, as in several other branches of this
            // method.
            params.add("count", "count");
        } else if (httpRequestID == HttpRequestID.GET_PHOTOLIST) {// 获取指定相册的照片列表
            // A null obj sends groupid -2; otherwise the AlbumBean's own group id is sent.
            int groupId = 0;
            if (obj == null) {
                groupId = -2;
            } else {
                groupId = ((AlbumBean) obj).getGroupId();
            }
            params = new WebParameters();
            params.add("clienttoken", UserDaoService.getLoginUser(EternalApp.getInstance()).getClientToken());
            params.add("serverauth", UserDaoService.getLoginUser(EternalApp.getInstance()).getServerAuth());
            params.add("groupid", groupId);
            params.add("count", "count");
        } else if (httpRequestID == HttpRequestID.GET_ALBUM_PHOTOS) {// 获取相册更新的图片
            // The list must hold at least two Integers, with the group id at index 0 and the
            // client version at index 1. For example, [5, 30] sends groupid 5, clientversion 30
            // and getdeleted 1.
            List<Integer> list = (List<Integer>) obj;
            params = new WebParameters();
            params.add("clienttoken", UserDaoService.getLoginUser(EternalApp.getInstance()).getClientToken());
            params.add("serverauth", UserDaoService.getLoginUser(EternalApp.getInstance()).getServerAuth());
            params.add("groupid", list.get(0).intValue());
            params.add("clientversion", list.get(1).intValue());
            params.add("getdeleted", 1);
        } else if (httpRequestID == HttpRequestID.GET_WALL_PHOTO) {// 获取图片墙的图片
            params = new WebParameters();
            params.add("clienttoken", UserDaoService.getLoginUser(EternalApp.getInstance()).getClientToken());
            params.add("serverauth", UserDaoService.getLoginUser(EternalApp.getInstance()).getServerAuth());
            params.add("flag", "wall");
            params.add("order", "order");
            params.add("count", "count");
        } else if (httpRequestID == HttpRequestID.GET_COLLECTION) {// 获取收藏的图片/音频
            // Collection versions are read from a SharePreferenceUtil opened on
            // enternal_user_infos, keyed by the collection type string.
            SharePreferenceUtil share = new SharePreferenceUtil(EternalApp.getInstance(), "enternal_user_infos");
            params = new WebParameters();
            params.add("clienttoken", UserDaoService.getLoginUser(EternalApp.getInstance()).getClientToken());
            params.add("serverauth", UserDaoService.getLoginUser(EternalApp.getInstance()).getServerAuth());
            params.add("flag", "collection");
            params.add("getdeleted", 1);
            // The comparison sends the larger of the painting and curio versions. For example,
            // painting 8 and curio 5 send clientversion 8; painting 3 and curio 9 send 9; equal
            // values of 6 send 6. obj must be a non-null Integer, because unboxing null here
            // throws.
            if (((Integer) obj) == -100) {// 两类收藏一起，取较大的版本号
                int paintingVersion = share.getColletionVersion(MessageBean.MESSAGEBEAN_COLLECITON_PAINTING_STR);
                int curioVersion = share.getColletionVersion(MessageBean.MESSAGEBEAN_COLLECITON_CURIO_STR);
                if (paintingVersion > curioVersion) {
                    params.add("clientversion", paintingVersion);
                } else {
                    params.add("clientversion", curioVersion);
                }
            } else if (((Integer) obj) != 250) {
                // 250 sends neither specialtype nor clientversion. Any other value is compared
                // with the painting constant: if equal, the painting type string is sent; anything
                // else, including unknown codes, sends the curio type string. Either way the
                // version stored for that type goes with it.
                String colletionType = MessageBean.MESSAGEBEAN_COLLECITON_PAINTING == ((Integer) obj) ? MessageBean.MESSAGEBEAN_COLLECITON_PAINTING_STR
                        : MessageBean.MESSAGEBEAN_COLLECITON_CURIO_STR;
                params.add("specialtype", colletionType);
                params.add("clientversion", share.getColletionVersion(colletionType));
            }


        } else if (httpRequestID == HttpRequestID.GET_PAINTING_COLLECTION) {// 获取收藏相册的图片/音频
            // Unlike GET_COLLECTION, this id and GET_CURIO_COLLECTION send no specialtype or
            // clientversion, so the server receives identical fields for both.
            params = new WebParameters();
            params.add("clienttoken", UserDaoService.getLoginUser(EternalApp.getInstance()).getClientToken());
            params.add("serverauth", UserDaoService.getLoginUser(EternalApp.getInstance()).getServerAuth());
            params.add("flag", "collection");
            params.add("getdeleted", 1);
        } else if (httpRequestID == HttpRequestID.GET_CURIO_COLLECTION) {// 获取收藏相册的图片/音频
            params = new WebParameters();
            params.add("clienttoken", UserDaoService.getLoginUser(EternalApp.getInstance()).getClientToken());
            params.add("serverauth", UserDaoService.getLoginUser(EternalApp.getInstance()).getServerAuth());
            params.add("flag", "collection");
            params.add("getdeleted", 1);
        } else if (httpRequestID == HttpRequestID.GET_NEW_FAMILY_MEMBERS) {// 根据关系获取家谱信息
            params = new WebParameters();
            params.add("clienttoken", UserDaoService.getLoginUser(EternalApp.getInstance()).getClientToken());
            params.add("serverauth", UserDaoService.getLoginUser(EternalApp.getInstance()).getServerAuth());
            // The request always uses type self; the association fields go as null and eternalnum
            // as 0, whatever obj holds.
            params.add("type", "self");
            params.add("associatekey", null);
            params.add("associatevalue", null);
            params.add("associateuserid", null);
            params.add("eternalnum", 0);
            params.add("associateauthcode", null);
            params.add("eternalcode", null);
        } else if (httpRequestID == HttpRequestID.MORE_USER_DATA) {// 获取用户个人所有信息
            params = new WebParameters();
            params.add("clienttoken", UserDaoService.getLoginUser(EternalApp.getInstance()).getClientToken());
            params.add("serverauth", UserDaoService.getLoginUser(EternalApp.getInstance()).getServerAuth());
            // obj must be a NewFamilyMember, and only its associate user id is sent, together with
            // the fixed grouptype 2, count and struct normal.
            NewFamilyMember member = (NewFamilyMember) obj;
            params.add("userid", member.getAssociateUserId());
            params.add("grouptype", 2);
            params.add("count", "count");
            params.add("struct", "normal");
        } else if (httpRequestID == HttpRequestID.CONNECTION_VIDEO_LIST) {// 连接用户的视频列表
            // This request carries no login tokens. The only identifying value sent is the map's
            // authcode, with userdata fixed to video.
            final Map<String, String> map = (Map<String, String>) obj;
            params = new WebParameters();
            params.add("authcode", map.get("authcode"));
            params.add("userdata", "video");
            params.add("count", "count");
        } else if (httpRequestID == HttpRequestID.CONNECTION_DATA) {// 获取用户的视频/音频
            params = new WebParameters();
            params.add("clienttoken", UserDaoService.getLoginUser(EternalApp.getInstance()).getClientToken());
            params.add("serverauth", UserDaoService.getLoginUser(EternalApp.getInstance()).getServerAuth());
            if (obj != null) {
                Map<String, String> map = (Map<String, String>) obj;
                params.add("userid", map.get("userid"));
                params.add("userdata", map.get("userdata"));
                // A null obj still sends the tokens. grouptype, count and struct are added only
                // when the map holds a non-null value for them, so callers may omit them.
                if (map.get("grouptype") != null) {
                    params.add("grouptype", map.get("grouptype"));
                }
                if (map.get("count") != null) {
                    params.add("count", map.get("count"));
                }
                if (map.get("struct") != null) {
                    params.add("struct", map.get("struct"));
                }
            }

        } else if (httpRequestID == HttpRequestID.GET_HOME_NOTE_LIST) {// 获得家园右滑日记列表
            // obj is read as the user id String. No tokens are sent, and userdata blog with count
            // selects the note list.
            String uid = (String) obj;
            params = new WebParameters();
            params.add("userid", uid);
            params.add("userdata", "blog");
            params.add("count", "count");
        } else if (httpRequestID == HttpRequestID.GET_HOME_NOTEGROUP_LIST) {// 获得家园右滑日记分类列表
            // Matches the note list request but uses userdata group with grouptype 2; the reply is
            // stored as note categories for this user id.
            String uid = (String) obj;
            params = new WebParameters();
            params.add("userid", uid);
            params.add("userdata", "group");
            params.add("grouptype", 2);
            params.add("count", "count");
        } else if (httpRequestID == HttpRequestID.VIP_FIRST_REGISTRATION) {// VIP首次注册
            // Bundle.getString yields null and getInt yields 0 for a missing key, so absent fields
            // are sent as null or 0 rather than failing here.
            Bundle bundle = (Bundle) obj;
            params = new WebParameters();
            params.add("platform", "android");
            params.add("clienttoken", bundle.getString("clienttoken"));
            params.add("role", bundle.getString("role"));
            params.add("flag", bundle.getString("flag"));
            params.add("username", bundle.getString("username"));
            params.add("password", bundle.getString("password"));
            params.add("realname", bundle.getString("realname"));
            params.add("birthdate", bundle.getString("birthdate"));
            params.add("sex", bundle.getInt("sex"));
            params.add("sid", bundle.getString("sid"));
        } else if (httpRequestID == HttpRequestID.VIP_REGISTRATION) {// 普通注册
            Bundle bundle = (Bundle) obj;
            params = new WebParameters();
            params.add("platform", "android");
            params.add("role", bundle.getString("role"));
            params.add("flag", bundle.getString("flag"));
            params.add("clienttoken", bundle.getString("clienttoken"));
            params.add("username", bundle.getString("username"));
            params.add("password", bundle.getString("password"));
            params.add("realname", bundle.getString("realname"));
            String birthdate = bundle.getString("birthdate");
            AppLog.i("TT", "--v--" + birthdate);
            params.add("birthdate", bundle.getString("birthdate"));
            AppLog.i("TT", "--v--" + birthdate);
            params.add("sex", bundle.getInt("sex"));
            params.add("sid", bundle.getString("sid"));
            params.add("email", bundle.getString("email"));
            params.add("mobile", bundle.getString("mobile"));
            params.add("mobilecode", bundle.getString("mobilecode"));
            params.add("regrandomcode", bundle.getString("regrandomcode"));
            params.add("country", bundle.getString("country"));
            params.add("province", bundle.getString("province"));// 省
            params.add("city", bundle.getString("city"));// 城市
            params.add("district", bundle.getString("district"));// 区
            // Region ids are read with getInt, so a caller that stored them as strings or longs
            // sends 0 for them.
            params.add("countryid", bundle.getInt("countryid"));// 国家id
            params.add("provinceid", bundle.getInt("provinceid"));// 省id
            params.add("cityid", bundle.getInt("cityid"));//城市id
            params.add("districtid", bundle.getInt("districtid"));// 区id
            params.add("addressdetail", bundle.getString("addressdetail"));
            params.add("invitation", bundle.getString("invitation"));
            params.add("intro", bundle.getString("intro"));
        } else if (httpRequestID == HttpRequestID.VERIFY_PHONE) {// 验证手机号
            Bundle bundle = (Bundle) obj;
            params = new WebParameters();
            params.add("platform", "android");
            params.add("clienttoken", bundle.getString("clienttoken"));
            params.add("serverauth", bundle.getString("serverauth"));
            params.add("flag", bundle.getString("flag"));
            params.add("mobile", bundle.getString("mobile"));
            params.add("password", bundle.getString("password"));
            params.add("checkstr", bundle.getString("checkstr"));
        } else if (httpRequestID == HttpRequestID.QUERY_GOODS) {// 查询产品信息
            Bundle bundle = (Bundle) obj;
            params = new WebParameters();
            params.add("platform", "android");
            params.add("flag", bundle.getString("flag"));
            params.add("gtype", bundle.getString("gtype"));
        } else if (httpRequestID == HttpRequestID.APPLY_MEMBER) {// 申请家谱VIP
            Bundle bundle = (Bundle) obj;
            params = new WebParameters();
            params.add("platform", "android");
            params.add("clienttoken", bundle.getString("clienttoken"));
            params.add("serverauth", bundle.getString("serverauth"));
            params.add("country", bundle.getString("country"));// 国家
            // The Bundle keys are provinceStr, cityStr and districtStr, but they are sent as
            // province, city and district; registration and MANAGE_USER_INFO read plain province,
            // city and district keys instead.
            params.add("province", bundle.getString("provinceStr"));// 城省
            params.add("city", bundle.getString("cityStr"));// 城市
            params.add("district", bundle.getString("districtStr"));// 城区
            params.add("countryid", bundle.getInt("countryid"));//国家id
            params.add("provinceid", bundle.getInt("provinceid"));// 城省id
            params.add("cityid", bundle.getInt("cityid"));// 城市id
            params.add("districtid", bundle.getInt("districtid"));// 城区id
            params.add("oraddress", bundle.getString("oraddress"));
            params.add("orname", bundle.getString("orname"));
            params.add("orphone", bundle.getString("orphone"));
            params.add("zipcode", bundle.getString("zipcode"));
            params.add("ormessage", bundle.getString("ormessage"));
        } else if (httpRequestID == HttpRequestID.BUY_MEMORY_STICK) {// 购买内存卡参数设置
            Bundle bundle = (Bundle) obj;
            params = new WebParameters();
            params.add("platform", "android");
            params.add("clienttoken", bundle.getString("clienttoken"));
            params.add("serverauth", bundle.getString("serverauth"));
            params.add("country", bundle.getString("country"));// 国家
            params.add("province", bundle.getString("provinceStr"));// 城省
            params.add("city", bundle.getString("cityStr"));// 城市
            params.add("district", bundle.getString("districtStr"));// 城区
            params.add("countryid", bundle.getInt("countryid"));// 国家id
            params.add("provinceid", bundle.getInt("provinceid"));// 城省id
            params.add("cityid", bundle.getInt("cityid"));// 城市id
            params.add("districtid", bundle.getInt("districtid"));// 城区id
            // Besides the address block shared with APPLY_MEMBER, this request also sends username
            // and realname from the Bundle.
            params.add("username", bundle.getString("username"));
            params.add("realname", bundle.getString("realname"));
            params.add("oraddress", bundle.getString("oraddress"));
            params.add("orname", bundle.getString("orname"));
            params.add("orphone", bundle.getString("orphone"));
            params.add("zipcode", bundle.getString("zipcode"));
            params.add("ormessage", bundle.getString("ormessage"));
        } else if (httpRequestID == HttpRequestID.PUSH_ORDER) {// 支付订单
            Bundle bundle = (Bundle) obj;
            params = new WebParameters();
            params.add("platform", "android");
            // PUSH_ORDER mixes sources: the tokens come from the stored login user, while paytype
            // and ordernum come from the Bundle.
            params.add("clienttoken", UserDaoService.getLoginUser(EternalApp.getInstance()).getClientToken());
            params.add("serverauth", UserDaoService.getLoginUser(EternalApp.getInstance()).getServerAuth());
            params.add("paytype", bundle.getString("paytype"));
            params.add("ordernum", bundle.getString("ordernum"));
        } else if (httpRequestID == HttpRequestID.MODIFY_PERSONAL_INFO) {// 获取个人信息
            params = new WebParameters();
            params.add("platform", "android");
            params.add("clienttoken", UserDaoService.getLoginUser(EternalApp.getInstance()).getClientToken());
            params.add("serverauth", UserDaoService.getLoginUser(EternalApp.getInstance()).getServerAuth());
            // MODIFY_PERSONAL_INFO never reads obj; operation show is the only field beyond
            // platform and the login user's tokens.
            params.add("operation", "show");
        } else if (httpRequestID == HttpRequestID.MANAGE_USER_INFO) {// 管理个人用户信息
            Bundle bundle = (Bundle) obj;
            params = new WebParameters();
            params.add("platform", "android");
            params.add("clienttoken", bundle.getString("clienttoken"));
            params.add("serverauth", bundle.getString("serverauth"));
            params.add("operation", bundle.getString("operation"));
            params.add("flag", bundle.getString("flag"));
            params.add("perfect", bundle.getString("perfect"));// 用户信息完整性校验
            params.add("realname", bundle.getString("realname"));
            TextUtils.isEmpty(bundle.getString("perfect"));
            // sid is added only when perfect is non-empty, so a Bundle without perfect leaves sid
            // out even if it holds one, while perfect itself is always sent, as null when absent.
            if (!TextUtils.isEmpty(bundle.getString("perfect"))) {
                params.add("sid", bundle.getString("sid"));
            }
            params.add("sex", bundle.getInt("sex"));
            params.add("email", bundle.getString("email"));
            params.add("mobile", bundle.getString("mobile"));
            params.add("birthdate", bundle.getString("birthdate"));
            params.add("country", bundle.getString("country"));// 国家
            params.add("province", bundle.getString("province"));// 城省
            params.add("city", bundle.getString("city"));// 城市
            params.add("district", bundle.getString("district"));// 城区
            params.add("countryid", bundle.getInt("countryid"));// 国家id
            params.add("provinceid", bundle.getInt("provinceid"));// 城省id
            params.add("cityid", bundle.getInt("cityid"));// 城市id
            params.add("districtid", bundle.getInt("districtid"));// 城区id
            params.add("addressdetail", bundle.getString("addressdetail"));
            params.add("invitation", bundle.getString("invitation"));
            params.add("intro", bundle.getString("intro"));
        } else if (httpRequestID == HttpRequestID.APPLY_LOCK) {// 申请永恒锁
            Bundle bundle = (Bundle) obj;
            params = new WebParameters();
            params.add("platform", "android");
            params.add("clienttoken", bundle.getString("clienttoken"));
            params.add("serverauth", bundle.getString("serverauth"));
        } else if (httpRequestID == HttpRequestID.QUERY_ORDER) {// 查询订单
            Bundle bundle = (Bundle) obj;
            params = new WebParameters();
            params.add("platform", "android");
            params.add("clienttoken", UserDaoService.getLoginUser(EternalApp.getInstance()).getClientToken());
            params.add("serverauth", UserDaoService.getLoginUser(EternalApp.getInstance()).getServerAuth());
            // QUERY_ORDER and QUERY_ALL_ORDER send the same four Bundle fields; a missing key goes
            // as null.
            params.add("flag", bundle.getString("flag"));
            params.add("type", bundle.getString("type"));
            params.add("ordernum", bundle.getString("ordernum"));
            params.add("force", bundle.getString("force"));
        } else if (httpRequestID == HttpRequestID.QUERY_ALL_ORDER) {// 查看订单
            Bundle bundle = (Bundle) obj;
            params = new WebParameters();
            params.add("platform", "android");
            params.add("clienttoken", UserDaoService.getLoginUser(EternalApp.getInstance()).getClientToken());
            params.add("serverauth", UserDaoService.getLoginUser(EternalApp.getInstance()).getServerAuth());
            params.add("flag", bundle.getString("flag"));
            params.add("type", bundle.getString("type"));
            params.add("ordernum", bundle.getString("ordernum"));
            params.add("force", bundle.getString("force"));
        } else if (httpRequestID == HttpRequestID.GET_VERIFI) {// 获取用户验证码
            params = new WebParameters();
            params.add("platform", "android");
            params.add("clienttoken", UserDaoService.getLoginUser(EternalApp.getInstance()).getClientToken());
            params.add("serverauth", UserDaoService.getLoginUser(EternalApp.getInstance()).getServerAuth());
        } else if (httpRequestID == HttpRequestID.QUERY_SERVICES) {// 查询服务信息
            Bundle bundle = (Bundle) obj;
            params = new WebParameters();
            params.add("platform", "android");
            params.add("flag", bundle.getString("flag"));
            // pid is read with getString here; QUERY_SERVICES_DETAIL below reads the same key with
            // getLong.
            params.add("pid", bundle.getString("pid"));
        } else if (httpRequestID == HttpRequestID.QUERY_SERVICES_DETAIL) {// 查询服务详细信息
            Bundle bundle = (Bundle) obj;
            params = new WebParameters();
            params.add("platform", "android");
            params.add("flag", bundle.getString("flag"));
            // getLong returns 0 if pid was stored as a String, so the detail request then sends
            // pid 0.
            params.add("pid", bundle.getLong("pid"));
        } else if (httpRequestID == HttpRequestID.DEL_PHOTO) {// 删除照片
            Bundle bundle = (Bundle) obj;
            params = new WebParameters();
            params.add("platform", "android");
            params.add("clienttoken", bundle.getString("clienttoken"));
            params.add("serverauth", bundle.getString("serverauth"));
            params.add("blogid", bundle.getString("blogid"));
        } else if (httpRequestID == HttpRequestID.APPLY_VOLUNTEER) {// 申请成为志愿者
            Bundle bundle = (Bundle) obj;
            params = new WebParameters();
            params.add("platform", "android");
            params.add("clienttoken", bundle.getString("clienttoken"));
            params.add("serverauth", bundle.getString("serverauth"));
            params.add("country", bundle.getString("country"));// 国家
            params.add("province", bundle.getString("provinceStr"));// 城省
            params.add("city", bundle.getString("cityStr"));// 城市
            params.add("district", bundle.getString("districtStr"));// 城区
            params.add("countryid", bundle.getInt("countryid"));// 国家id
            params.add("provinceid", bundle.getInt("provinceid"));// 城省id
            params.add("cityid", bundle.getInt("cityid"));// 城市id
            params.add("districtid", bundle.getInt("districtid"));// 城区id
            params.add("oraddress", bundle.getString("oraddress"));
            params.add("orname", bundle.getString("orname"));
            params.add("orphone", bundle.getString("orphone"));
            params.add("zipcode", bundle.getString("zipcode"));
            params.add("ormessage", bundle.getString("ormessage"));
        } else if (httpRequestID == HttpRequestID.CANCEL_ORDER) {// 取消订单
            Bundle bundle = (Bundle) obj;
            params = new WebParameters();
            params.add("platform", "android");
            params.add("clienttoken", bundle.getString("clienttoken"));
            params.add("serverauth", bundle.getString("serverauth"));
            params.add("ordernum", bundle.getString("ordernum"));
        } else if (httpRequestID == HttpRequestID.FEED_BACK) {// 意见反馈
            Bundle bundle = (Bundle) obj;
            params = new WebParameters();
            // platform comes from the Bundle here and in SCAN_LOGIN and PHOTO_SORT, unlike the
            // fixed android value used in the other branches.
            params.add("platform", bundle.getString("platform"));
            params.add("clienttoken", bundle.getString("clienttoken"));
            params.add("serverauth", bundle.getString("serverauth"));
            params.add("title", bundle.getString("title"));
            params.add("content", bundle.getString("content"));
            params.add("osversion", bundle.getString("osversion"));
            params.add("appversion", bundle.getString("appversion"));
            params.add("nickname", bundle.getString("nickname"));
            params.add("linktel", bundle.getString("linktel"));
            params.add("linkemail", bundle.getString("linkemail"));
            params.add("linkaddress", bundle.getString("linkaddress"));
            params.add("extra", bundle.getString("extra"));
            params.add("notice", bundle.getString("notice"));
        } else if (httpRequestID == HttpRequestID.SCAN_LOGIN) {// 扫描二维码登陆
            Bundle bundle = (Bundle) obj;
            params = new WebParameters();
            params.add("platform", bundle.getString("platform"));
            params.add("authcode", bundle.getString("authcode"));
            params.add("flag", bundle.getString("flag"));
            params.add("checkstr", bundle.getString("checkstr"));
            params.add("clienttoken", bundle.getString("clienttoken"));
        } else if (httpRequestID == HttpRequestID.PHOTO_SORT) {// 相册单独排序
            Bundle bundle = (Bundle) obj;
            params = new WebParameters();
            params.add("platform", bundle.getString("platform"));
            params.add("clienttoken", bundle.getString("clienttoken"));
            params.add("serverauth", bundle.getString("serverauth"));
            params.add("blogids", bundle.getString("blogids"));
            params.add("walls", bundle.getString("walls"));
            params.add("count", bundle.getString("count"));
            // The contents become numbered fields starting at 1; an array {"a", "b"} sends
            // content1=a and content2=b. The Bundle must hold a content array, because
            // getStringArray returns null for a missing key and the loop would then throw.
            String[] contents = bundle.getStringArray("content");
            for (int i = 0; i < contents.length; i++) {
                params.add("content" + (i + 1), contents[i]);
            }
        }
        // params stays null for any id that matched no branch above.
        return params;
    }

    /**
     * Reads the cached copy for an id and returns it cast to the caller's T, usually a List of
     * beans. The cast is unchecked, so a wrong T fails only where the caller uses the result. Ids
     * without a branch, and collection codes other than painting or curio, return null, which
     * getData passes straight to onDBDataCallBack.
     */
    protected <T> T getDataFromDB(Context context, HttpRequestID httpRequestID, Object bean) {
        List<T> beans = null;

        if (httpRequestID == HttpRequestID.NOTE_GROUP) {// 获取分类
            beans = (List<T>) NoteGroupsService.getAllGroups(context, UserDaoService.getLoginUser(context).getUserId());
        } else if (httpRequestID == HttpRequestID.GET_ALBUM_PHOTOS) {// 获取某个相册的所有图片
            List<Integer> list = (List<Integer>) bean;
            // Only the first list element is used here. It is appended into the SQL fragment
            // passed to MessageService; for example, [5, 30] gives " AND m.type = 1 AND m.status
            // <> 1 AND m.groupId = 5".
            beans = (List<T>) MessageService.getMessagesByTypeSQL(context,
                    " AND m.type = 1 AND m.status <> 1 AND m.groupId = " + list.get(0),
                    UserDaoService.getLoginUser(EternalApp.getInstance()).getUserId());
        } else if (httpRequestID == HttpRequestID.GET_NOTE_LIST) {// 获取日记列表
            // Notes come from getMessagesByPage for the login user; the result is a list of
            // MessageBean.
            beans = (List<T>) MessageService.getMessagesByPage(context, UserDaoService.getLoginUser(context).getUserId());
        } else if (httpRequestID == HttpRequestID.NOTE_DETAIL) {// 日记详情
            // The note is looked up by message id, and the result is a List even though one note
            // is expected.
            beans = (List<T>) MessageService.getMessageByMsgId(context, ((MessageBean) bean).getMesgId());
        } else if (httpRequestID == HttpRequestID.VIDEO_LIST) {// 视频列表
            beans = (List<T>) VideoService.getShowAllVideos(context, UserDaoService.getLoginUser(context).getUserId());
        } else if (httpRequestID == HttpRequestID.CONNECTION_DATA) {// 连接用户视频/音频
            // CONNECTION_DATA looks up by the key userid, while CONNECTION_VIDEO_LIST below uses
            // uid, matching the keys each request's map carries.
            beans = (List<T>) VideoService.getShowAllVideos(context, ((Map<String, String>) bean).get("userid"));
        } else if (httpRequestID == HttpRequestID.CONNECTION_VIDEO_LIST) {// 连接用户视频/音频
            beans = (List<T>) VideoService.getShowAllVideos(context, ((Map<String, String>) bean).get("uid"));
        } else if (httpRequestID == HttpRequestID.ALBUM_GROUP) {// 获取相册分类，这个是本人的
            beans = (List<T>) AlbumBeanService.getAlbumBeans(
                    context, UserDaoService.getLoginUser(EternalApp.getInstance()).getUserId());
        } else if (httpRequestID == HttpRequestID.GET_PHOTOLIST) {// 获取当前相册下的图片列表，这个是本人的
            beans = (List<T>) MessageService.getMessagesByTypeSQL(
                    context, " AND m.type = 1 ", UserDaoService.getLoginUser(EternalApp.getInstance()).getUserId());
        } else if (httpRequestID == HttpRequestID.GET_WALL_PHOTO) {// 家园墙图
            // Cartoons are read without a user id, so the cache holds one shared set.
            beans = (List<T>) CartoonService.getCartoons(context);
        } else if (httpRequestID == HttpRequestID.GET_COLLECTION) {// 收藏的图片和音频

            // The cast unboxes bean, so a null bean throws NullPointerException. Each code maps to
            // its own specialtype literal in the query, and other codes leave beans null.
            if (MessageBean.MESSAGEBEAN_COLLECITON_PAINTING == (Integer) bean) {
                beans = (List<T>) MessageService.getMessagesByTypeSQL(context, " AND m.type = 1 AND m.specialtype = 'cp'",
                        UserDaoService.getLoginUser(EternalApp.getInstance()).getUserId());
            } else if (MessageBean.MESSAGEBEAN_COLLECITON_CURIO == (Integer) bean) {
                beans = (List<T>) MessageService.getMessagesByTypeSQL(context, " AND m.type = 1 AND m.specialtype = 'an'",
                        UserDaoService.getLoginUser(EternalApp.getInstance()).getUserId());
            }
        }
        // The unchecked cast returns the list, or null when no branch matched.
        return (T) beans;
    }

    /**
     * Posts params to url through a new HttpRequstUtil and installs a listener that either reports
     * an error or parses the reply. obj, context and iDataCallBack are captured by the listener,
     * so each handler sees the same obj the caller gave getData. The listener's own httpRequestID
     * parameter shadows this method's, and the branches use the one HttpRequstUtil passes back.
     */
    protected void getDatarFromServer(final Object obj, final Context context, String url, WebParameters params, final HttpRequestID httpRequestID,
                                      final IDataCallBack iDataCallBack) {
        new HttpRequstUtil(context).HttpRequestByPost(url, params, httpRequestID, new HttpRequestListrener() {
            @SuppressWarnings({"unchecked", "static-access"})
            @Override
            public void httpResponseError(int statuCode, HttpRequestID httpRequestID) {
                // The small progress dialog is closed on every failure, before any callback,
                // whatever the id.
                Tool.closeSMallProgressDialog();
                // 请求错误回调方法
                if (httpRequestID == HttpRequestID.SYSTEM_LISTWEBVIEW) {
                    // The HTTP status in statuCode is not forwarded: most ids report -1, while
                    // GET_HOME_NOTE_LIST and GET_HOME_NOTEGROUP_LIST report 0. Ids absent from
                    // this chain, such as CONNECTION_VIDEO_LIST, MORE_USER_DATA,
                    // MODIFY_PERSONAL_INFO and PHOTO_SORT, get no error callback at all.
                    iDataCallBack.onServerDataErrorCallBack(-1, httpRequestID);

                } else if (httpRequestID == HttpRequestID.GET_NOTE_LIST_BY_GROUP) {
                    iDataCallBack.onServerDataErrorCallBack(-1, httpRequestID);

                } else if (httpRequestID == HttpRequestID.GET_NOTE_LIST) {
                    iDataCallBack.onServerDataErrorCallBack(-1, httpRequestID);

                } else if (httpRequestID == HttpRequestID.GET_HOME_NOTE_LIST) {
                    iDataCallBack.onServerDataErrorCallBack(0, httpRequestID);

                } else if (httpRequestID == HttpRequestID.GET_HOME_NOTEGROUP_LIST) {
                    iDataCallBack.onServerDataErrorCallBack(0, httpRequestID);

                } else if (httpRequestID == HttpRequestID.CONNECTION_DATA) {// 连接用户的视频/音频失败
                    iDataCallBack.onServerDataErrorCallBack(-1, httpRequestID);

                } else if (httpRequestID == HttpRequestID.NOTE_GROUP) {
                    iDataCallBack.onServerDataErrorCallBack(-1, httpRequestID);

                } else if (httpRequestID == HttpRequestID.GET_MUSIC_LIST) {
                    iDataCallBack.onServerDataErrorCallBack(-1, httpRequestID);

                } else if (httpRequestID == HttpRequestID.VIDEO_LIST) {
                    iDataCallBack.onServerDataErrorCallBack(-1, httpRequestID);

                } else if (httpRequestID == HttpRequestID.VIDEO_ONE) {
                    iDataCallBack.onServerDataErrorCallBack(-1, httpRequestID);

                } else if (httpRequestID == HttpRequestID.GET_NEW_FAMILY_MEMBERS) {
                    iDataCallBack.onServerDataErrorCallBack(-1, httpRequestID);

                } else if (httpRequestID == HttpRequestID.ALBUM_GROUP) {
                    iDataCallBack.onServerDataErrorCallBack(-1, httpRequestID);

                } else if (httpRequestID == HttpRequestID.GET_WALL_PHOTO) {
                    iDataCallBack.onServerDataErrorCallBack(-1, httpRequestID);

                } else if (httpRequestID == HttpRequestID.GET_PHOTOLIST) {
                    iDataCallBack.onServerDataErrorCallBack(-1, httpRequestID);

                } else if (httpRequestID == HttpRequestID.NOTE_DETAIL) {
                    iDataCallBack.onServerDataErrorCallBack(-1, httpRequestID);

                } else if (httpRequestID == HttpRequestID.CHECK_UPDATE) {
                    iDataCallBack.onServerDataErrorCallBack(-1, httpRequestID);

                } else if (httpRequestID == HttpRequestID.GET_COLLECTION) {
                    iDataCallBack.onServerDataErrorCallBack(-1, httpRequestID);

                } else if (httpRequestID == HttpRequestID.GET_PAINTING_COLLECTION) {
                    iDataCallBack.onServerDataErrorCallBack(-1, httpRequestID);

                } else if (httpRequestID == HttpRequestID.GET_CURIO_COLLECTION) {
                    iDataCallBack.onServerDataErrorCallBack(-1, httpRequestID);

                } else if (httpRequestID == HttpRequestID.VIP_FIRST_REGISTRATION) {
                    iDataCallBack.onServerDataErrorCallBack(-1, httpRequestID);

                } else if (httpRequestID == HttpRequestID.VIP_REGISTRATION) {
                    iDataCallBack.onServerDataErrorCallBack(-1, httpRequestID);

                } else if (httpRequestID == HttpRequestID.VERIFY_PHONE) {
                    iDataCallBack.onServerDataErrorCallBack(-1, httpRequestID);

                } else if (httpRequestID == HttpRequestID.QUERY_GOODS) {
                    iDataCallBack.onServerDataErrorCallBack(-1, httpRequestID);

                } else if (httpRequestID == HttpRequestID.APPLY_MEMBER) {
                    iDataCallBack.onServerDataErrorCallBack(-1, httpRequestID);

                } else if (httpRequestID == HttpRequestID.PUSH_ORDER) {
                    iDataCallBack.onServerDataErrorCallBack(-1, httpRequestID);

                } else if (httpRequestID == HttpRequestID.MANAGE_USER_INFO) {
                    iDataCallBack.onServerDataErrorCallBack(-1, httpRequestID);

                } else if (httpRequestID == HttpRequestID.APPLY_LOCK) {
                    iDataCallBack.onServerDataErrorCallBack(-1, httpRequestID);

                } else if (httpRequestID == HttpRequestID.IMPROVE_CHECK_EMAIL) {
                    iDataCallBack.onServerDataErrorCallBack(-1, httpRequestID);

                } else if (httpRequestID == HttpRequestID.QUERY_ORDER) {
                    iDataCallBack.onServerDataErrorCallBack(-1, httpRequestID);

                } else if (httpRequestID == HttpRequestID.QUERY_ALL_ORDER) {
                    iDataCallBack.onServerDataErrorCallBack(-1, httpRequestID);

                } else if (httpRequestID == HttpRequestID.GET_VERIFI) {
                    iDataCallBack.onServerDataErrorCallBack(-1, httpRequestID);

                } else if (httpRequestID == HttpRequestID.QUERY_SERVICES) {
                    iDataCallBack.onServerDataErrorCallBack(-1, httpRequestID);

                } else if (httpRequestID == HttpRequestID.QUERY_SERVICES_DETAIL) {
                    iDataCallBack.onServerDataErrorCallBack(-1, httpRequestID);

                } else if (httpRequestID == HttpRequestID.CANCEL_ORDER) {
                    iDataCallBack.onServerDataErrorCallBack(-1, httpRequestID);

                } else if (httpRequestID == HttpRequestID.BUY_MEMORY_STICK) {
                    iDataCallBack.onServerDataErrorCallBack(-1, httpRequestID);

                } else if (httpRequestID == HttpRequestID.GET_ALBUM_PHOTOS) {
                    iDataCallBack.onServerDataErrorCallBack(-1, httpRequestID);

                } else if (httpRequestID == HttpRequestID.DEL_PHOTO) {
                    iDataCallBack.onServerDataErrorCallBack(-1, httpRequestID);

                } else if (httpRequestID == HttpRequestID.APPLY_VOLUNTEER) {
                    iDataCallBack.onServerDataErrorCallBack(-1, httpRequestID);

                } else if (httpRequestID == HttpRequestID.SCAN_LOGIN) {
                    iDataCallBack.onServerDataErrorCallBack(-1, httpRequestID);

                } else if (httpRequestID == HttpRequestID.FEED_BACK) {
                    iDataCallBack.onServerDataErrorCallBack(-1, httpRequestID);

                }
            }

            // The blocks up to GET_HOME_NOTEGROUP_LIST are separate if statements; from
            // GET_HOME_NOTEGROUP_LIST on they form one else-if chain. Code 0 is used for
            // unparsable or unsuccessful replies, and CHECK_UPDATE, VIDEO_LIST and GET_MUSIC_LIST
            // use 100. A JSONException is printed and, except in CONNECTION_DATA, ends the branch
            // without a callback.
            @Override
            public void httpResponse(String jsonString, final HttpRequestID httpRequestID) {
                if (httpRequestID == HttpRequestID.SYSTEM_LISTWEBVIEW) {// 系统-平台通知
                    AppLog.d("dingding", "SYSTEM_LISTWEBVIEW" + jsonString);
                    // JsonUtils.parsBean returns the parsed list or null, and null is treated as a
                    // failed reply.
                    List<WebViewBean> beans = (List<WebViewBean>) JsonUtils.parsBean(httpRequestID, jsonString);
                    if (null == beans) {
                        iDataCallBack.onServerDataErrorCallBack(0, httpRequestID);
                    } else {
                        WebViewsDao webviewdao = new WebViewsDao(context);
                        // Deleting before adding makes the stored set match the reply exactly, so
                        // rows missing from the reply do not survive.
                        webviewdao.deleteAllWebViews();
                        webviewdao.addOrUpdataWebViews(beans);
                        iDataCallBack.onServerDataCallBack(beans, httpRequestID);
                    }

                }
                if (httpRequestID == HttpRequestID.NOTE_GROUP) {// 分类
                    AppLog.d("dingdongkai", "NOTE_GROUP   jsonString==" + jsonString);
                    List<NoteGroupBean> beans = (List<NoteGroupBean>) JsonUtils.parsBean(httpRequestID, jsonString);

                    // The login user's categories are cleared before the null check, so an
                    // unparsable reply leaves that user with no stored categories as well as
                    // producing the error callback.
                    NoteGroupsService.deleteAll(context, UserDaoService.getLoginUser(context).getUserId());

                    if (null != beans) {
                        for (NoteGroupBean bean : beans) {
                            // Each parsed category is stamped with the login user's id before
                            // saving, so the rows are stored under that user.
                            bean.setUid(UserDaoService.getLoginUser(context).getUserId());
                        }
                        NoteGroupsService.addGroups(context, beans);
                        iDataCallBack.onServerDataCallBack(beans, httpRequestID);
                    } else {
                        iDataCallBack.onServerDataErrorCallBack(0, httpRequestID);
                    }
                }
                if (httpRequestID == HttpRequestID.ALBUM_GROUP) {// 相册分类
                    // A null parse returns early, before any local row is touched.
                    List<AlbumBean> albumBeans = (List<AlbumBean>) JsonUtils.parsBean(httpRequestID, jsonString);
                    if (null == albumBeans) {
                        iDataCallBack.onServerDataErrorCallBack(0, httpRequestID);
                        return;
                    }
                    List<Integer> list = new ArrayList<Integer>();
                    AlbumBean lifeAlbum = null;
                    // The loop tags every album with the login user, remembers the last album
                    // whose status is 1, and for each album with a voice URL writes a matching row
                    // into the video table, keyed by the album's group id as a string.
                    for (AlbumBean bean : albumBeans) {
                        if (bean.getStatus() == 1) {
                            lifeAlbum = bean;
                        }
                        bean.setUserId(UserDaoService.getLoginUser(context).getUserId());
                        String url = bean.getVoiceURL();
                        if (null == url || "".equals(url)) {
                            // Albums without a voice URL are still tagged with the user but get no
                            // voice row, so their ids are not in list when stale voice rows are
                            // pruned below.
                            continue;
                        }
                        AppLog.d("dingdong", "url====" + url);
                        // The file name is everything after the last slash: "x/y/a1.mp3" gives
                        // "a1.mp3". A URL with no slash gives lastIndexOf -1, so the start is 0
                        // and the whole URL becomes the name.
                        int lastIndex = url.lastIndexOf("/") + 1;
                        String name = url.substring(lastIndex);
                        String path = new File(new FileDirManager(bean.getUserId()).getVoice(), name).getAbsolutePath();
                        File file = new File(path);
                        AppLog.d("dingding", "path===========" + path);
                        // fileLength holds the local file's length in bytes and stays 0 when the
                        // file is absent. The int cast wraps for files past 2147483647 bytes.
                        int fileLength = 0;
                        if (file.exists()) {
                            fileLength = (int) file.length();
                        }
                        VideoBean videobean = new VideoBean();
                        videobean.setVideoId(bean.getGroupId() + "");
                        // fileLength is compared with the Long voice size after unboxing. A
                        // 2048-byte local file with voiceSize 2048 gives type 2; a missing file
                        // gives 0 and so type 1 with isLocal 0, unless voiceSize is also 0, in
                        // which case 0 equals 0 and the row is type 2.
                        if (fileLength == bean.getVoiceSize()) {
                            videobean.setType(2);
                        } else {
                            videobean.setIsLocal(0);
                            videobean.setType(1);
                        }
                        videobean.setPath(path);
                        // All voice rows built in this class use kind 4. ALBUM_GROUP sets
                        // voicekind 2, GET_PHOTOLIST 0 and the collection handler 1, and each
                        // pruning call passes the same number it set.
                        videobean.setKind(4);
                        videobean.setName(name);
                        videobean.setDescribe(name);
                        File f = new File(videobean.getPath());
                        if (f.exists()) {
                            // Position is set to the file's current on-disk length in bytes, or 0
                            // when the file is absent.
                            videobean.setPosition(f.length());
                        } else {
                            videobean.setPosition(0L);
                        }
                        videobean.setUrl(url);
                        videobean.setVoicekind(2);
                        videobean.setVideoSize(bean.getVoiceSize().intValue());
                        videobean.setUid(UserDaoService.getLoginUser(context).getUserId());
                        // An existing row with this video id keeps its database id through
                        // updateVideo; otherwise the id returned by addVideo is recorded, so list
                        // holds every voice row that matches the reply.
                        VideoBean videodb = VideoService.getVideoByVideoId(context, videobean.getVideoId());
                        if (videodb != null) {
                            videobean.setId(videodb.getId());
                            list.add(videodb.getId());
                            int line = VideoService.updateVideo(context, videobean);
                            AppLog.d("dingdong", "更新line===" + line);

                        } else {
                            int id = VideoService.addVideo(context, videobean);
                            list.add(id);
                            AppLog.d("dingdong", "新增id===" + id);
                        }

                    }
                    // The kept ids, the login user and voicekind 2 go to deleteVideoByNotListUid,
                    // which receives only the set of row ids produced from this reply.
                    VideoService.deleteVideoByNotListUid(context, list, UserDaoService.getLoginUser(context).getUserId(), 2);
                    // Old albums are read before deleteAlbumBeans runs, because afterwards they
                    // would be gone and the first album's voice could no longer be carried over.
                    List<AlbumBean> oldAbumBeans = AlbumBeanService.getAlbumBeans(context, UserDaoService.getLoginUser(EternalApp.getInstance()).getUserId());
                    AlbumBeanService.deleteAlbumBeans(context, UserDaoService.getLoginUser(
                            EternalApp.getInstance()).getUserId());
                    // The last status-1 album found is moved to index 0, and the rest keep the
                    // server order; for example, a reply [A, B(status 1), C] is stored as [B, A,
                    // C].
                    if (lifeAlbum != null) {
                        albumBeans.remove(lifeAlbum);
                        albumBeans.add(0, lifeAlbum);
                    }
                    if (null != albumBeans) {
                        // If the new first album has no voice URL, it takes the previous first
                        // album's voice URL and duration, so that value is not lost when a reply
                        // omits it.
                        if (albumBeans.size() > 0 && TextUtils.isEmpty(albumBeans.get(0).getVoiceURL()) && null != oldAbumBeans && oldAbumBeans.size() > 0) {
                            albumBeans.get(0).setVoiceURL(oldAbumBeans.get(0).getVoiceURL());
                            albumBeans.get(0).setDuration(oldAbumBeans.get(0).getDuration());
                        }
                        AlbumBeanService.addAlbumBeans(context, albumBeans);
                        iDataCallBack.onServerDataCallBack(albumBeans, httpRequestID);
                    } else {
                        iDataCallBack.onServerDataErrorCallBack(0, httpRequestID);
                    }
                }
                if (httpRequestID == HttpRequestID.GET_NOTE_LIST_BY_GROUP) {// 分类下的所有日记
                    // notemap is the obj given to getData, and uid and groupId are read from it
                    // again here.
                    HashMap<String, Object> notemap = (HashMap<String, Object>) obj;
                    AppLog.d("dingding", "GET_NOTE_LIST_BY_GROUP" + jsonString);
                    List<MessageBean> beans = (List<MessageBean>) JsonUtils.parsBean(httpRequestID, jsonString);
                    AppLog.d("dingding", "beans.size()===" + (null == beans ? 0 : beans.size()) + "    uid.toString()"
                            + notemap.get("uid").toString() + "   groupId====" + (Integer) notemap.get("groupId"));

                    try {
                        JSONObject jsonObject = new JSONObject(jsonString);
                        JSONObject meta = jsonObject.getJSONObject("meta");
                        // meta.serverversion becomes the category's stored version. For example, a
                        // meta of {serverversion: 14, deletelist: ["m1", "m2"]} sets the category
                        // version to 14 and deletes messages m1 and m2 locally.
                        int clientversion = meta.getInt("serverversion");
                        // get(0) requires that a stored category exists for this groupId and uid;
                        // an empty result throws IndexOutOfBoundsException, which the
                        // JSONException catch does not handle.
                        NoteGroupBean notegroupbean = NoteGroupsService.getLastedNoteGroupBeanByGroupId(
                                context, (Integer) notemap.get("groupId"), (String) notemap.get("uid")).get(0);
                        notegroupbean.setVersion(clientversion);
                        AppLog.d("dingding", "clientversion==" + notegroupbean.getVersion() + "groupid=="
                                + notegroupbean.getGroupId());
                        NoteGroupsService.updateGroup(context, notegroupbean);

                        JSONArray jsonArray = meta.getJSONArray("deletelist");
                        AppLog.d("dingding", "jsonArray.length()==" + jsonArray.length());
                        for (int i = 0; i < jsonArray.length(); i++) {
                            // Each deletelist entry is cast to String, so the server must send
                            // message ids as JSON strings.
                            String msgid = (String) jsonArray.get(i);
                            MessageService.deleteMessage(context, msgid);
                        }
                    } catch (JSONException e) {
                        // A missing meta, serverversion or deletelist skips the rest of this
                        // block, but the parsed notes below are still saved.
                        e.printStackTrace();
                    }
                    if (null == beans) {
                        iDataCallBack.onServerDataErrorCallBack(0, httpRequestID);
                    } else {
                        // Notes are tagged with the map's uid, which may belong to another user,
                        // and merged with createOrUpdateMessages rather than replacing the
                        // category.
                        for (MessageBean bean : beans) {
                            bean.setUid(notemap.get("uid").toString());
                        }
                        MessageService.createOrUpdateMessages(context, beans);
                        iDataCallBack.onServerDataCallBack(beans, httpRequestID);
                    }
                }
                if (httpRequestID == HttpRequestID.GET_NOTE_LIST) {// 获得所有日记
                    AppLog.d("dingding", "GET_NOTE_LIST" + jsonString);
                    List<MessageBean> beans = (List<MessageBean>) JsonUtils.parsBean(httpRequestID, jsonString);
                    AppLog.d("dingding", "beans.size()111===" + (null == beans ? 0 : beans.size()));
                    if (null == beans) {
                        iDataCallBack.onServerDataErrorCallBack(0, httpRequestID);
                    } else {
                        AppLog.d("dingding", "beans.size()222===" + beans.size());
                        for (MessageBean bean : beans) {
                            bean.setUid(UserDaoService.getLoginUser(context).getUserId());
                        }
                        AppLog.d("dingding", "beans.size()333===" + beans.size());
                        // An empty reply writes the inherited userBean back as the login user and
                        // then deletes every stored type-0 message of that user. A non-empty reply
                        // deletes the same set and inserts the new notes one by one, so either way
                        // the stored notes end up matching the reply.
                        if (beans.size() == 0) {// 如果是增量更新,返回0条记录,更新时间
                            UserDaoService.updateLoginUser(context, userBean);

                            MessageService.deleteMessages(context, MessageService.getMessagesByType(context,
                                    0, UserDaoService.getLoginUser(context).getUserId()));
                            iDataCallBack.onServerDataCallBack(beans, httpRequestID);
                        } else {
                            MessageService.deleteMessages(context, MessageService.getMessagesByType(context,
                                    0, UserDaoService.getLoginUser(context).getUserId()));
                            AppLog.d("dingding", "beans.size()555===" + beans.size());
                            for (MessageBean msgBean : beans) {
                                MessageService.addMessage(context, msgBean);
                            }
                            AppLog.d("dingding", "beans.size()666===" + beans.size());
                            iDataCallBack.onServerDataCallBack(beans, httpRequestID);
                        }

                    }
                }
                if (httpRequestID == HttpRequestID.NOTE_DETAIL) {// 某个日记详情
                    // msgBean is the caller's bean from getData, updated in place and returned in
                    // the callback.
                    MessageBean msgBean = (MessageBean) obj;
                    String contentStr = (String) JsonUtils.parsBean(httpRequestID, jsonString);
                    if (null == contentStr) {
                        iDataCallBack.onServerDataErrorCallBack(0, httpRequestID);
                    } else {

                        msgBean.setUid(UserDaoService.getLoginUser(context).getUserId());
                        msgBean.setContent(contentStr);
                        // Copying the server version into the local version marks the note as
                        // current, so getData's next call with this bean reads the cache only.
                        msgBean.setLocalVer(msgBean.getServerVer());
                        MessageService.updateMessage(context, msgBean);
                        iDataCallBack.onServerDataCallBack(msgBean, httpRequestID);
                    }
                }
                if (httpRequestID == HttpRequestID.CHECK_UPDATE) {// 检查更新
                    // A null map is reported with code 100; otherwise the parsed version map is
                    // handed back unchanged.
                    Map<String, String> map = (Map<String, String>) JsonUtils.parsBean(httpRequestID, jsonString);
                    if (null == map) {
                        iDataCallBack.onServerDataErrorCallBack(100, httpRequestID);
                    } else {
                        iDataCallBack.onServerDataCallBack(map, httpRequestID);
                    }
                }
                if (httpRequestID == HttpRequestID.VIDEO_ONE) {// 根据视频id获取视频
                    // VIDEO_ONE only tags the parsed list with the login user and passes it on,
                    // with nothing written to the database.
                    List<VideoBean> beans = (List<VideoBean>) JsonUtils.parsBean(httpRequestID, jsonString);
                    AppLog.d("dingding", "根据videoid获取单个视频=jsonString==" + jsonString);
                    for (VideoBean bean : beans) {
                        bean.setUid(UserDaoService.getLoginUser(context).getUserId());
                    }
                    iDataCallBack.onServerDataCallBack(beans, httpRequestID);
                }
                if (httpRequestID == HttpRequestID.VIDEO_LIST) {// 获取视频列表
                    List<VideoBean> beans = (List<VideoBean>) JsonUtils.parsBean(httpRequestID, jsonString);
                    AppLog.d("dingding", "服务器的视频数量===" + (null == beans ? 0 : beans.size()));
                    if (null != beans) {
                        for (VideoBean bean : beans) {
                            bean.setUid(UserDaoService.getLoginUser(context).getUserId());
                        }
                    }
                    // When parsing fails, error 100 is sent only if the reply's success field
                    // reads 0; any other value, or a reply missing it, ends with no callback.
                    if (null == beans) {
                        try {
                            JSONObject jsonObject = new JSONObject(jsonString);
                            if (Integer.parseInt(jsonObject.getString("success")) == 0) {
                                iDataCallBack.onServerDataErrorCallBack(100, httpRequestID);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    } else {
                        List<Integer> listid = new ArrayList<Integer>();
                        List<Integer> clientids = new ArrayList<Integer>();
                        // Reconciliation begins by collecting the ids of the login user's stored
                        // kind-0 rows whose type is not 0; rows with type 0 are never candidates
                        // for deletion.
                        List<VideoBean> videoBeans = VideoService.getVideosByKind(context,
                                0, UserDaoService.getLoginUser(context).getUserId());

                        for (int i = 0; i < videoBeans.size(); i++) {
                            VideoBean videoBean = videoBeans.get(i);
                            if (videoBean.getType() != 0) {
                                listid.add(videoBean.getId());
                            }
                        }
                        AppLog.d("dingding", "本地数据库的视频总视频数量===" + listid.size());
                        for (VideoBean bean : beans) {
                            VideoBean videobean = VideoService.getVideoByVideoId(context, bean.getVideoId());
                            if (videobean != null) {
                                // An existing row keeps isLocal 1 if it has it, and any other
                                // value is reset to 0. In both cases the URL, transcoding state,
                                // transcoding URL and both sizes are refreshed from the server.
                                if (1 == videobean.getIsLocal()) {
                                    videobean.setUrl(bean.getUrl());
                                    videobean.setTranscodingState(bean.getTranscodingState());
                                    videobean.setTranscodingURL(bean.getTranscodingURL());
                                    videobean.setVideoSize(bean.getVideoSize());
                                    videobean.setTranscodingSize(bean.getTranscodingSize());
                                    AppLog.d("dingding", "本地数据库的本地视频数量===111本地");

                                } else {
                                    videobean.setIsLocal(0);
                                    videobean.setUrl(bean.getUrl());
                                    videobean.setTranscodingState(bean.getTranscodingState());
                                    videobean.setTranscodingURL(bean.getTranscodingURL());
                                    videobean.setVideoSize(bean.getVideoSize());
                                    videobean.setTranscodingSize(bean.getTranscodingSize());
                                    AppLog.d("dingding", "本地数据库的非本地视频数量===111非本地");
                                }
                                clientids.add(videobean.getId());
                                VideoService.updateVideo(context, videobean);
                            } else {
                                AppLog.d("dingding", "本地数据库的新增视频数量===111新增");
                                // A video not yet stored is added with kind 0, isLocal 0, type 2
                                // and status 5.
                                bean.setKind(0);
                                bean.setIsLocal(0);
                                bean.setType(2);
                                bean.setStatus(5);
                                VideoService.addVideo(context, bean);
                                clientids.add(bean.getId());
                            }
                        }

                        AppLog.d("dingding", "本地数据库的更新视频数量" + clientids.size());
                        // 找到服务器没有的，remove
                        if (null != clientids && clientids.size() > 0) {
                            // listid minus clientids leaves stored ids the reply did not mention;
                            // stored [1, 2, 3] with matches [1, 3] leaves [2], which is deleted.
                            // If nothing matched, the guard skips removeAll and every candidate is
                            // deleted, so an empty server list clears them all.
                            listid.removeAll(clientids);
                        }
                        AppLog.d("dingding", "本地数据库的删除视频数量" + listid.size());
                        VideoService.deleteVideoByList(context, listid);

                        // null tells the caller that the table now reflects the server and should
                        // be re-read.
                        iDataCallBack.onServerDataCallBack(null, httpRequestID);
                    }
                }
                if (httpRequestID == HttpRequestID.CONNECTION_VIDEO_LIST) {// 连接用户视频/音频
                    Map<String, String> map = (Map<String, String>) obj;
                    try {
                        JSONObject jsonObject = new JSONObject(jsonString);
                        // The reply is parsed by hand here. A success other than 1 produces no
                        // callback, and a JSONException is printed without one.
                        int success = jsonObject.getInt("success");
                        List<VideoBean> beans = new ArrayList<VideoBean>();
                        if (success == 1) {
                            JSONObject meta = jsonObject.getJSONObject("meta");
                            JSONArray videos = meta.getJSONArray("videos");
                            for (int i = 0; i < videos.length(); i++) {
                                JSONObject videoJson = videos.getJSONObject(i);
                                VideoBean videoBean = new VideoBean();
                                // Every returned video is tagged with the map's uid, the other
                                // user's id, not the login user.
                                videoBean.setUid(map.get("uid"));
                                videoBean.setUrl(videoJson.getString("attachURL"));
                                videoBean.setDescribe(videoJson.getString("content"));
                                videoBean.setDeleteStatus(videoJson.getInt("deleteStatus"));
                                videoBean.setVideoId(videoJson.getString("blogId"));
                                videoBean.setTranscodingSize(videoJson.getLong("transcodingSize"));
                                videoBean.setTranscodingState(videoJson.getInt("transcodingState"));
                                videoBean.setTranscodingURL(videoJson.getString("transcodingURL"));
                                videoBean.setDescribe(videoJson.getString("content"));
                                videoBean.setType(2);
                                String url = "";
                                // Transcoding state 3 with a non-empty transcoding URL uses that
                                // URL and transcodingSize, cast to int; otherwise attachURL and
                                // attachSize are used. For example, state 3 with ".../v/clip.mp4"
                                // and size 9000 gives name clip.mp4 and size 9000, while state 2
                                // falls back to the original attachment.
                                if (videoBean.getTranscodingState() == 3 && null!=videoBean.getTranscodingURL()&&!videoBean.getTranscodingURL().equals("")) {
                                    url = videoBean.getTranscodingURL();
                                    videoBean.setVideoSize((int) videoBean.getTranscodingSize());
                                } else {
                                    url = videoBean.getUrl();
                                    videoBean.setVideoSize(videoJson.getInt("attachSize"));
                                }
                                int startIndex = url.lastIndexOf("/") + 1;
                                videoBean.setName(url.substring(startIndex, url.length()));
                                beans.add(videoBean);
                            }

                            List<Integer> listid = new ArrayList<Integer>();
                            List<Integer> clientids = new ArrayList<Integer>();
                            // The same reconciliation as VIDEO_LIST, but scoped to the map's uid;
                            // new rows are added as parsed, with type 2 and no kind set here, and
                            // existing rows get only their URL and transcoding fields refreshed.
                            List<VideoBean> videoBeans = VideoService.getVideosByKind(context,
                                    0, map.get("uid"));
                            for (int i = 0; i < videoBeans.size(); i++) {
                                VideoBean videoBean = videoBeans.get(i);
                                if (videoBean.getType() != 0) {
                                    listid.add(videoBean.getId());
                                }
                            }
                            AppLog.d("dingding", "本地数据库的视频总视频数量===" + listid.size());
                            for (VideoBean bean : beans) {
                                VideoBean videobean = VideoService.getVideoByVideoId(context, bean.getVideoId());
                                if (videobean != null) {
                                    if (1 == videobean.getIsLocal()) {
                                        videobean.setUrl(bean.getUrl());
                                        videobean.setTranscodingState(bean.getTranscodingState());
                                        videobean.setTranscodingURL(bean.getTranscodingURL());
                                        AppLog.d("dingding", "本地数据库的本地视频数量===111本地");

                                    } else {
                                        videobean.setIsLocal(0);
                                        videobean.setUrl(bean.getUrl());
                                        videobean.setTranscodingState(bean.getTranscodingState());
                                        videobean.setTranscodingURL(bean.getTranscodingURL());
                                        AppLog.d("dingding", "本地数据库的非本地视频数量===111非本地");
                                    }
                                    clientids.add(videobean.getId());
                                    VideoService.updateVideo(context, videobean);
                                } else {
                                    AppLog.d("dingding", "本地数据库的新增视频数量===111新增");
                                    VideoService.addVideo(context, bean);
                                    clientids.add(bean.getId());
                                }
                            }
                            AppLog.d("dingding", "本地数据库的更新视频数量" + clientids.size());
                            // 找到服务器没有的，remove
                            if (null != clientids && clientids.size() > 0) {
                                listid.removeAll(clientids);
                            }
                            AppLog.d("dingding", "本地数据库的删除视频数量" + listid.size());
                            VideoService.deleteVideoByList(context, listid);

                            iDataCallBack.onServerDataCallBack(null, httpRequestID);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                if (httpRequestID == HttpRequestID.GET_MUSIC_LIST) {// 获取音乐列表
                    String uid = (String) obj;
                    AppLog.d("dingding", "GET_MUSIC_LIST==" + jsonString);
                    List<VideoBean> musicBeans = (List<VideoBean>) JsonUtils.parsBean(httpRequestID, jsonString);
                    if (null != musicBeans) {
                        for (VideoBean bean : musicBeans) {
                            bean.setUid(UserDaoService.getLoginUser(context).getUserId());
                        }
                    }
                    AppLog.d("dingding", "本地音频数量===" + (null == musicBeans ? 0 : musicBeans.size()));
                    if (null == musicBeans) {
                        try {
                            JSONObject jsonObject = new JSONObject(jsonString);
                            if (Integer.parseInt(jsonObject.getString("success")) == 0) {
                                iDataCallBack.onServerDataErrorCallBack(100, httpRequestID);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    } else {
                        List<Integer> listid = new ArrayList<Integer>();
                        List<Integer> clientids = new ArrayList<Integer>();
                        // Every stored kind-1 row of the login user is a deletion candidate;
                        // unlike the video pass, rows are not filtered by type.
                        List<VideoBean> videoBeans = VideoService.getVideosByKind(context,
                                1, UserDaoService.getLoginUser(context).getUserId());

                        for (int i = 0; i < videoBeans.size(); i++) {
                            VideoBean videoBean = videoBeans.get(i);
                            listid.add(videoBean.getId());
                        }
                        AppLog.d("dingding", "本地数据库除去上传的音频总视频数量===" + listid.size());
                        for (VideoBean bean : musicBeans) {
                            VideoBean videobean = VideoService.getVideoByVideoId(context, bean.getVideoId());
                            if (videobean != null) {
                                if (1 == videobean.getIsLocal()) {
                                    videobean.setUrl(bean.getUrl());
                                    videobean.setTranscodingState(bean.getTranscodingState());
                                    videobean.setTranscodingURL(bean.getTranscodingURL());
                                } else {
                                    videobean.setIsLocal(0);
                                    videobean.setUrl(bean.getUrl());
                                    videobean.setTranscodingState(bean.getTranscodingState());
                                    videobean.setTranscodingURL(bean.getTranscodingURL());
                                }
                                clientids.add(videobean.getId());
                                AppLog.d("dingding", "本地数据库的更新音频数量===111");
                                VideoService.updateVideo(context, videobean);
                            } else {
                                AppLog.d("dingding", "本地数据库的新增音频数量===111");

                                bean.setKind(1);
                                bean.setIsLocal(0);
                                bean.setType(2);
                                bean.setStatus(5);

                                VideoService.addVideo(context, bean);
                                clientids.add(bean.getId());
                            }
                        }
                        AppLog.d("dingding", "本地数据库的更新以及新增音频数量" + clientids.size());
                        if (null != clientids && clientids.size() > 0) {
                            listid.removeAll(clientids);
                        }
                        AppLog.d("dingding", "本地数据库的删除音频数量" + listid.size());
                        VideoService.deleteVideoByList(context, listid);

                        iDataCallBack.onServerDataCallBack(null, httpRequestID);
                    }
                }
                if (httpRequestID == HttpRequestID.GET_WALL_PHOTO) {// 家园墙图列表
                    // The parsed cartoons replace all stored ones, and the same list is returned
                    // to the caller.
                    List<CartoonBean> cartoons = JsonUtils.parserJsonToCartoon(jsonString);
                    CartoonService.deleteCartoons(context);
                    CartoonService.addCartoons(context, cartoons);
                    List<CartoonBean> cartoonbeans = new ArrayList<CartoonBean>();
                    iDataCallBack.onServerDataCallBack(cartoons, httpRequestID);
                }
                if (httpRequestID == HttpRequestID.GET_PHOTOLIST) {// 相册图片列表
                    // parserJsonToPhoto's result is used without a null check, and every message
                    // is later stored with addMessages.
                    List<MessageBean> beans = JsonUtils.parserJsonToPhoto(jsonString);
                    AppLog.d("ddk", "相册图片数据===photos。size===" + beans.size());
                    List<Integer> list = new ArrayList<Integer>();

                    for (MessageBean msgbean : beans) {
                        // Type-3 messages keep the uid the parser gave them, and their voice paths
                        // are built under that uid; all other messages are tagged with the login
                        // user.
                        if (3 != msgbean.getType()) {

                            msgbean.setUid(UserDaoService.getLoginUser(context).getUserId());
                        }

                        String url = msgbean.getVoiceURL();
                        if (null == url || "".equals(url)) {
                            continue;
                        }
                        AppLog.d("ddk", "相册图片录音===url===" + url);
                        int lastIndex = url.lastIndexOf("/") + 1;
                        String name = url.substring(lastIndex);

                        String path = new File(new FileDirManager(msgbean.getUid()).getVoice(), name).getAbsolutePath();
                        File file = new File(path);
                        AppLog.d("dingding", "path===========" + path);

                        int fileLength = 0;
                        if (file.exists()) {
                            fileLength = (int) file.length();
                        }

                        VideoBean videobean = new VideoBean();
                        videobean.setVideoId(msgbean.getMesgId());
                        if (fileLength == msgbean.getVoiceSize()) {
                            videobean.setType(2);
                        } else {
                            videobean.setIsLocal(0);
                            videobean.setType(1);
                        }
                        videobean.setPath(path);
                        videobean.setKind(4);
                        videobean.setName(name);
                        videobean.setDescribe(name);
                        File f = new File(videobean.getPath());
                        if (f.exists()) {
                            videobean.setPosition(f.length());
                        } else {
                            videobean.setPosition(0L);
                        }

                        videobean.setUrl(url);
                        // Photo voices use voicekind 0, and the pruning call below passes 0 with
                        // the ids kept from this reply.
                        videobean.setVoicekind(0);
                        videobean.setVideoSize(msgbean.getVoiceSize().intValue());
                        videobean.setUid(UserDaoService.getLoginUser(context).getUserId());

                        VideoBean videodb = VideoService.getVideoByVideoId(context, videobean.getVideoId());
                        if (videodb != null) {

                            videobean.setId(videodb.getId());
                            list.add(videodb.getId());
                            int line = VideoService.updateVideo(context, videobean);
                            AppLog.d("ddk", "相册更新line===" + line);

                        } else {
                            int id = VideoService.addVideo(context, videobean);
                            list.add(id);
                            AppLog.d("ddk", "相册新增id===" + id);

                        }

                    }
                    // The return value is logged; it is not checked.
                    int row = VideoService.deleteVideoByNotListUid(context, list,
                            UserDaoService.getLoginUser(context).getUserId(), 0);
                    AppLog.d("ddk", "相册row==" + row);

                    // Voice rows are written before the messages themselves, and the full parsed
                    // list is returned whether or not any had a voice.
                    MessageService.addMessages(context, beans);
                    iDataCallBack.onServerDataCallBack(beans, httpRequestID);
                    AppLog.d("JML", "家园图片在线返回的数据 = " + beans.size());
                }
                if (httpRequestID == HttpRequestID.GET_ALBUM_PHOTOS) {// 相册更新图片
                    List<MessageBean> beans = JsonUtils.parserJsonToPhoto(jsonString);
                    // Album updates are merged with createOrUpdateMessages, so messages the reply
                    // omits stay stored.
                    MessageService.createOrUpdateMessages(context, beans);

                    iDataCallBack.onServerDataCallBack(beans, httpRequestID);
                }
                if (httpRequestID == HttpRequestID.GET_COLLECTION || httpRequestID == HttpRequestID.GET_PAINTING_COLLECTION
                        || httpRequestID == HttpRequestID.GET_CURIO_COLLECTION) {// 获取收藏列表
                    AppLog.d("ddk", "收藏的图片jsonString==" + jsonString);

                    // obj is the Integer collection code from getData, and it tells the parser
                    // which collection type the messages belong to.
                    Integer colletionType = (Integer) obj;
                    List<MessageBean> beans = JsonUtils.parserJsonToConllection(jsonString, colletionType);
                    List<Integer> list = new ArrayList<Integer>();
                    AppLog.d("ddk", "photos.size()==" + beans.size());
                    for (MessageBean msgbean : beans) {
                        AppLog.d("ddk", "bean.getType()====" + msgbean.getType());

                        // Every collection message is tagged with the login user before the voice
                        // check, so messages without voice are stored under that user too.
                        msgbean.setUid(UserDaoService.getLoginUser(context).getUserId());
                        AppLog.d("ddk", "古玩收藏录音文件====");

                        String url = msgbean.getVoiceURL();
                        if (null == url || "".equals(url)) {
                            continue;
                        }
                        AppLog.d("ddk", "古玩收藏录音文件url====" + url);
                        int lastIndex = url.lastIndexOf("/") + 1;
                        String name = url.substring(lastIndex);

                        String path = new File(new FileDirManager(msgbean.getUid()).getVoice(), name).getAbsolutePath();
                        File file = new File(path);
                        AppLog.d("dingding", "path===========" + path);

                        int fileLength = 0;
                        if (file.exists()) {
                            fileLength = (int) file.length();
                        }

                        VideoBean videobean = new VideoBean();
                        videobean.setVideoId(msgbean.getMesgId());
                        if (fileLength == msgbean.getVoiceSize()) {
                            videobean.setType(2);
                        } else {
                            videobean.setIsLocal(0);
                            videobean.setType(1);
                        }
                        videobean.setPath(path);
                        videobean.setKind(4);
                        videobean.setName(name);
                        videobean.setDescribe(name);
                        File f = new File(videobean.getPath());
                        if (f.exists()) {
                            videobean.setPosition(f.length());
                        } else {
                            videobean.setPosition(0L);
                        }

                        videobean.setUrl(url);
                        // Collection voices use voicekind 1, and the pruning call below passes the
                        // same number.
                        videobean.setVoicekind(1);
                        videobean.setVideoSize(msgbean.getVoiceSize().intValue());
                        videobean.setUid(UserDaoService.getLoginUser(context).getUserId());

                        VideoBean videodb = VideoService.getVideoByVideoId(context, videobean.getVideoId());
                        if (videodb != null) {
                            videobean.setId(videodb.getId());
                            list.add(videodb.getId());
                            int line = VideoService.updateVideo(context, videobean);
                            AppLog.d("ddk", "更新line===" + line);

                        } else {
                            int id = VideoService.addVideo(context, videobean);
                            list.add(id);
                            AppLog.d("ddk", "新增id===" + id);

                        }

                    }
                    // Collection voice rows not produced from this reply, for the login user and
                    // voicekind 1, are passed for deletion.
                    int row = VideoService.deleteVideoByNotListUid(context, list,
                            UserDaoService.getLoginUser(context).getUserId(), 1);
                    AppLog.d("ddk", "收藏row==" + row);
                    MessageService.addMessages(context, beans);

                    iDataCallBack.onServerDataCallBack(beans, httpRequestID);
                }

                if (httpRequestID == HttpRequestID.GET_NEW_FAMILY_MEMBERS) {// 根据关系获取家谱信息
                    try {
                        JSONObject jsonObject = new JSONObject(jsonString);
                        int success = jsonObject.getInt("success");
                        // Members are stored only when success is 1 and the parsed list is
                        // non-empty; an empty list or another success value reports error 0.
                        if (success == 1) {

                            if (httpRequestID == HttpRequestID.GET_NEW_FAMILY_MEMBERS) {
                                List<NewFamilyMember> mFamilyMembers = NewFamilyMember.parserJsonToFamilyMembers(jsonString);
                                if (mFamilyMembers.size() == 0) {
                                    iDataCallBack.onServerDataErrorCallBack(0, httpRequestID);
                                } else {
                                    // The login user's stored members are deleted before the new
                                    // list is saved, so stored members match the reply.
                                    NewFamilyMemberService.delAllNewFamilyMembers(context, UserDaoService.getLoginUser(
                                            EternalApp.getInstance()).getUserId());
                                    NewFamilyMemberService.saveToDB(context, mFamilyMembers);
                                    iDataCallBack.onServerDataCallBack(null, httpRequestID);
                                }
                            }
                        } else {
                            iDataCallBack.onServerDataErrorCallBack(0, httpRequestID);
                        }

                    } catch (JSONException e) {
                        // A JSONException ends this branch without any callback.
                        e.printStackTrace();
                    }

                }
                if (httpRequestID == HttpRequestID.CONNECTION_DATA) {// 连接用户的视频/音频
                    Map<String, String> map = (Map<String, String>) obj;
                    // uid comes from the map's userid key, and every section below is stored under
                    // it.
                    String uid = map.get("userid");

                    UserBean user = new UserBean();
                    List<VideoBean> musicbeans = new ArrayList<VideoBean>();
                    List<AlbumBean> albumbeans = new ArrayList<AlbumBean>();
                    List<MessageBean> messagebeans = new ArrayList<MessageBean>();
                    List<NewFamilyMember> memberbeans = new ArrayList<NewFamilyMember>();
                    List<NoteGroupBean> noteGroupBeans = new ArrayList<NoteGroupBean>();
                    AppLog.d("dingding", "CONNECTION_DATA");
                    try {
                        JSONObject jsonObject = new JSONObject(jsonString);
                        int success = jsonObject.getInt("success");
                        // A success other than 1 reports error 0. Each section is optional: isNull
                        // is true for a missing key or a JSON null, and a skipped section leaves
                        // stored data of that kind untouched.
                        if (success == 1) {
                            JSONObject meta = jsonObject.getJSONObject("meta");

                            if (!meta.isNull("musics")) {

                                JSONArray musics = meta.getJSONArray("musics");

                                for (int i = 0; i < musics.length(); i++) {
                                    VideoBean videobean = new VideoBean();
                                    JSONObject musicJson = musics.getJSONObject(i);
                                    videobean.setVideoSize(musicJson.getInt("attachSize"));
                                    videobean.setVideoId(musicJson.getInt("mId") + "");
                                    String url = musicJson.getString("fullURL");
                                    videobean.setUrl(url);
                                    int lastIndex = url.lastIndexOf("/") + 1;
                                    videobean.setName(url.substring(lastIndex, url.length()));

                                    videobean.setDescribe(musicJson.getString("musicName"));
                                    videobean.setKind(1);
                                    videobean.setStatus(6);
                                    videobean.setType(2);
                                    videobean.setUid(uid);
                                    // The description is set from musicName and then overwritten
                                    // with music, so stored music rows carry music as their
                                    // description; they are built with kind 1, status 6 and type
                                    // 2.
                                    videobean.setDescribe("music");
                                    musicbeans.add(videobean);

                                }
                                AppLog.d("dingding", "musicbeans.size()===" + musicbeans.size());

                            }

                            if (!meta.isNull("photos")) {
                                JSONArray photos = meta.getJSONArray("photos");
                                for (int i = 0; i < photos.length(); i++) {
                                    MessageBean messageBean = new MessageBean();

                                    JSONObject photoJson = photos.getJSONObject(i);
                                    messageBean.setUid(uid);
                                    messageBean.setSize(photoJson.getInt("attachSize"));
                                    messageBean.setUrl(photoJson.getString("attachURL"));
                                    messageBean.setMesgId(photoJson.getString("blogId"));
                                    // The message type comes from blogType in the reply, unlike
                                    // MORE_USER_DATA, which forces type 1.
                                    messageBean.setType(photoJson.getInt("blogType"));
                                    messageBean.setContent(photoJson.getString("content"));
                                    messageBean.setUrl(photoJson.getString("attachURL"));
                                    messageBean.setSecret(photoJson.getInt("accessLevel"));
                                    messageBean.setCreateTime(photoJson.getLong("createTime"));
                                    messageBean.setStatus(MessageBean.MESSAGEBEAN_STATUS_NOEXCHANGE);
                                    messageBean.setPhotowall(photoJson.getInt("photowall"));
                                    messageBean.setTheorder(photoJson.getLong("theorder"));
                                    messageBean.setNeedSyn(0);
                                    messageBean.setNeedUpdate(0);
                                    messageBean.setGroupId(photoJson.getInt("groupId"));
                                    messageBean.setSurl(photoJson.getString("thumbnail"));
                                    messageBean.setServerVer(photoJson.getInt("versions"));
                                    messageBean.setLocalVer(photoJson.getInt("versions"));

                                    messageBean.setDuration(photoJson.getInt("duration"));
                                    messageBean.setVoiceSize(photoJson.getLong("voiceSize"));
                                    messageBean.setVoiceURL(photoJson.getString("voiceURL"));

                                    messagebeans.add(messageBean);
                                }
                                // Stored type-1 messages for uid are deleted here, but the parsed
                                // photos are inserted only at the end, together with the blogs,
                                // through addMessagesDes.
                                MessageService.deleteMessageByType(context, 1, uid);

                                AppLog.d("dingding", "photobeans.size()===" + messagebeans.size());

                                // Photo voices are upserted by message id with no id list, so no
                                // stale voice rows are pruned and no voicekind is set for them.
                                for (MessageBean bean : messagebeans) {
                                    String url = bean.getVoiceURL();
                                    if (null == url || "".equals(url)) {
                                        continue;
                                    }
                                    AppLog.d("dingdong", "url====" + url);
                                    int lastIndex = url.lastIndexOf("/") + 1;
                                    String name = url.substring(lastIndex);

                                    String path = new File(new FileDirManager(bean.getUid()).getVoice(), name).getAbsolutePath();
                                    File file = new File(path);
                                    AppLog.d("dingding", "path===========" + path);

                                    int fileLength = 0;
                                    if (file.exists()) {
                                        fileLength = (int) file.length();
                                    }

                                    VideoBean videobean = new VideoBean();
                                    videobean.setVideoId(bean.getMesgId());
                                    if (fileLength == bean.getVoiceSize()) {
                                        videobean.setType(2);
                                    } else {
                                        videobean.setIsLocal(0);
                                        videobean.setType(1);
                                    }
                                    videobean.setPath(path);
                                    videobean.setKind(4);
                                    videobean.setName(name);
                                    videobean.setDescribe(name);
                                    videobean.setUid(uid);
                                    File f = new File(videobean.getPath());
                                    if (f.exists()) {
                                        videobean.setPosition(f.length());
                                    } else {
                                        videobean.setPosition(0L);
                                    }

                                    videobean.setUrl(url);
                                    videobean.setVideoSize(bean.getVoiceSize().intValue());

                                    VideoBean videodb = VideoService.getVideoByVideoId(context, videobean.getVideoId());
                                    if (videodb != null) {
                                        VideoService.updateVideo(context, videobean);
                                    } else {
                                        VideoService.addVideo(context, videobean);
                                    }

                                }

                            }
                            if (!meta.isNull("photogroups")) {
                                JSONArray photogroups = meta.getJSONArray("photogroups");
                                for (int i = 0; i < photogroups.length(); i++) {
                                    JSONObject photogroupJson = photogroups.getJSONObject(i);
                                    AlbumBean photogroup = new AlbumBean();
                                    photogroup.setAccessLevel(photogroupJson.getInt("accessLevel"));
                                    photogroup.setBlogcount(photogroupJson.getInt("blogcount"));
                                    photogroup.setBlogType(photogroupJson.getInt("blogType"));
                                    photogroup.setCreateTime(photogroupJson.getLong("createTime"));
                                    photogroup.setDeleteStatus(photogroupJson.getInt("deleteStatus"));
                                    photogroup.setDuration(photogroupJson.getInt("duration"));
                                    photogroup.setFontsize(photogroupJson.getInt("fontsize"));
                                    photogroup.setGroupId(photogroupJson.getInt("groupId"));
                                    photogroup.setIsdefault(photogroupJson.getInt("isdefault"));
                                    photogroup.setLatestPhotoURL(photogroupJson.getString("latestPhotoURL"));
                                    photogroup.setRemark(photogroupJson.getString("remark"));
                                    photogroup.setStatus(photogroupJson.getInt("status"));
                                    photogroup.setSyncTime(photogroupJson.getLong("syncTime"));
                                    photogroup.setTheorder(photogroupJson.getInt("theorder"));
                                    photogroup.setTitle(photogroupJson.getString("title"));
                                    photogroup.setTypeface(photogroupJson.getString("typeface"));
                                    photogroup.setUrl(photogroupJson.getString("url"));
                                    photogroup.setUserId(uid);
                                    photogroup.setVoiceSize(photogroupJson.getLong("voiceSize"));
                                    photogroup.setVoiceURL(photogroupJson.getString("voiceURL"));

                                    AppLog.d("dingdongkai", "albumBean.getUserId()====" + photogroup.getUserId());
                                    albumbeans.add(photogroup);
                                }

                                // Album rows for uid are replaced before their voice rows are
                                // rebuilt.
                                AlbumBeanService.deleteAlbumBeans(context, uid);

                                AlbumBeanService.addAlbumBeans(context, albumbeans);

                                List<Integer> list = new ArrayList<Integer>();

                                // Album voices get voicekind 2 and go through the same keep-list
                                // pruning as ALBUM_GROUP, scoped to uid.
                                for (AlbumBean bean : albumbeans) {
                                    bean.setUserId(uid);
                                    String url = bean.getVoiceURL();
                                    if (null == url || "".equals(url)) {
                                        continue;
                                    }
                                    AppLog.d("dingdong", "url====" + url);
                                    int lastIndex = url.lastIndexOf("/") + 1;
                                    String name = url.substring(lastIndex);

                                    String path = new File(new FileDirManager(bean.getUserId()).getVoice(), name).getAbsolutePath();
                                    File file = new File(path);
                                    AppLog.d("dingding", "path===========" + path);

                                    int fileLength = 0;
                                    if (file.exists()) {
                                        fileLength = (int) file.length();
                                    }

                                    VideoBean videobean = new VideoBean();
                                    videobean.setVideoId(bean.getGroupId() + "");
                                    if (fileLength == bean.getVoiceSize()) {
                                        videobean.setType(2);
                                    } else {
                                        videobean.setIsLocal(0);
                                        videobean.setType(1);
                                    }
                                    videobean.setPath(path);
                                    videobean.setKind(4);
                                    videobean.setName(name);
                                    videobean.setDescribe(name);
                                    File f = new File(videobean.getPath());
                                    if (f.exists()) {
                                        videobean.setPosition(f.length());
                                    } else {
                                        videobean.setPosition(0L);
                                    }

                                    videobean.setUrl(url);
                                    videobean.setVideoSize(bean.getVoiceSize().intValue());
                                    videobean.setUid(uid);
                                    videobean.setVoicekind(2);

                                    VideoBean videodb = VideoService.getVideoByVideoId(context, videobean.getVideoId());
                                    if (videodb != null) {
                                        videobean.setId(videodb.getId());
                                        list.add(videodb.getId());
                                        int line = VideoService.updateVideo(context, videobean);
                                        AppLog.d("dingdong", "更新line===" + line);

                                    } else {
                                        int id = VideoService.addVideo(context, videobean);
                                        list.add(id);
                                        AppLog.d("dingdong", "新增id===" + id);

                                    }

                                }
                                VideoService.deleteVideoByNotListUid(context, list, uid, 2);
                            }
                            // Videos are appended to musicbeans, so one reconciliation pass below
                            // handles both music and videos.
                            if (!meta.isNull("videos")) {
                                JSONArray videos = meta.getJSONArray("videos");

                                for (int i = 0; i < videos.length(); i++) {

                                    VideoBean videoBean = new VideoBean();
                                    JSONObject videoJson = videos.getJSONObject(i);
                                    videoBean.setUid(uid);
                                    videoBean.setUrl(videoJson.getString("attachURL"));
                                    videoBean.setDescribe(videoJson.getString("content"));
                                    videoBean.setDeleteStatus(videoJson.getInt("deleteStatus"));
                                    videoBean.setVideoId(videoJson.getString("blogId"));
                                    videoBean.setTranscodingSize(videoJson.getLong("transcodingSize"));
                                    videoBean.setTranscodingState(videoJson.getInt("transcodingState"));
                                    videoBean.setTranscodingURL(videoJson.getString("transcodingURL"));
                                    videoBean.setDescribe(videoJson.getString("content"));
                                    videoBean.setType(2);
                                    String url = "";
                                    if (videoBean.getTranscodingState() == 3 && null!=videoBean.getTranscodingURL()&&!videoBean.getTranscodingURL().equals("")) {
                                        url = videoBean.getTranscodingURL();
                                        videoBean.setVideoSize((int) videoBean.getTranscodingSize());
                                    } else {
                                        url = videoBean.getUrl();
                                        videoBean.setVideoSize(videoJson.getInt("attachSize"));
                                    }
                                    int startIndex = url.lastIndexOf("/") + 1;
                                    videoBean.setName(url.substring(startIndex, url.length()));
                                    musicbeans.add(videoBean);
                                }

                                AppLog.d("dingding", "videobeans.size()===" + musicbeans.size());
                            }

                            if (!meta.isNull("familymembers")) {
                                JSONArray familymembers = meta.getJSONArray("familymembers");
                                for (int i = 0; i < familymembers.length(); i++) {
                                    NewFamilyMember familyMember = new NewFamilyMember();
                                    JSONObject memberJson = familymembers.getJSONObject(i);
                                    familyMember.setUserId(uid);
                                    familyMember.setMemberId(memberJson.getString("memberId"));
                                    familyMember.setAddress(memberJson.getString("address"));
                                    familyMember.setAssociateAuthCode(memberJson.getString("associateAuthCode"));
                                    familyMember.setAssociated(memberJson.getInt("associated"));
                                    familyMember.setAssociateKey(memberJson.getString("associateKey"));
                                    familyMember.setAssociateUserId(memberJson.getString("associateUserId"));
                                    familyMember.setAssociateValue(memberJson.getString("associateValue"));
                                    familyMember.setBirthDate(memberJson.getLong("birthDate"));
                                    familyMember.setDirectLine(memberJson.getInt("directLine"));
                                    familyMember.setEternalCode(memberJson.getString("eternalCode"));
                                    familyMember.setEternalNum(memberJson.getInt("eternalnum"));
                                    familyMember.setIntro(memberJson.getString("intro"));
                                    familyMember.setKinRelation(memberJson.getInt("kinRelation"));
                                    familyMember.setLevel(memberJson.getInt("level"));
                                    familyMember.setName(memberJson.getString("name"));
                                    familyMember.setNickName(memberJson.getString("nickName"));
                                    familyMember.setParentId(memberJson.getString("parentId"));
                                    familyMember.setPartnerId(memberJson.getString("partnerId"));
                                    familyMember.setSex(memberJson.getInt("sex"));
                                    familyMember.setSubTitle(memberJson.getString("subTitle"));
                                    // userId is set twice, and the value kept is the member's own
                                    // userId from the JSON, not uid.
                                    familyMember.setUserId(memberJson.getString("userId"));
                                    familyMember.setHeadPortrait(memberJson.getString("headPortrait"));
                                    familyMember.setMotherId(memberJson.getString("motherId"));
                                    familyMember.setDeathDate(memberJson.getLong("deathDate"));
                                    familyMember.setIsDead(memberJson.getInt("isDead"));

                                    familyMember.setIsBirthWarned(memberJson.getInt("birthWarned"));
                                    familyMember.setBirthWarnTime(memberJson.getLong("birthWarnTime"));
                                    familyMember.setIsDeathWarned(memberJson.getInt("deathWarned"));
                                    familyMember.setDeathWarnTime(memberJson.getLong("deathWarnTime"));
                                    memberbeans.add(familyMember);
                                }
                                AppLog.d("dingding", "memberbeans.size()===" + memberbeans.size());
                                // Stored members for uid are deleted before the new list is saved.
                                NewFamilyMemberService.delAllNewFamilyMembers(context, uid);
                                NewFamilyMemberService.saveToDB(context, memberbeans);
                            }

                            if (!meta.isNull("favoriteStyle")) {
                                JSONObject favoriteStyle = meta.getJSONObject("favoriteStyle");
                                File rootFile = new File(Constant.HOME_STYLE_PATH);
                                File file = new File(rootFile.toString() + "/" + favoriteStyle.getInt("styleId"));
                                VideoBean videobean = new VideoBean();
                                videobean.setPath(HomeStyleDownloadTool.getHomeStyleDownloadZipPath(favoriteStyle.getInt("styleId")));
                                videobean.setStyleId(favoriteStyle.getInt("styleId"));
                                videobean.setName(favoriteStyle.getString("styleName"));
                                videobean.setUrl(favoriteStyle.getString("zippath"));
                                videobean.setUid(uid);
                                // The integer sum happens before string concatenation, so styleId
                                // 7 gives video id "10007".
                                videobean.setVideoId(10000 + favoriteStyle.getInt("styleId") + "");
                                videobean.setVideoSize(favoriteStyle.getInt("filesize"));
                                videobean.setKind(2);
                                videobean.setDescribe("stylebean");

                                // An existing style row for this video id and uid is deleted and a
                                // new one added, so the old row is replaced rather than updated in
                                // place.
                                VideoBean storedVideo = VideoService.getVideoByVideoIdUid(context, videobean.getVideoId(), uid);
                                if (null == storedVideo) {
                                    VideoService.addVideo(context, videobean);
                                } else {
                                    VideoService.deleteVideo(context, storedVideo.getId());
                                    VideoService.addVideo(context, videobean);
                                }

                                AppLog.d("dingding", "uid===" + videobean.getUid());
                                AppLog.d("dingding", "stylebean.getName()===" + videobean.getName());
                            }

                            if (!meta.isNull("userinfo")) {
                                JSONObject userinfo = meta.getJSONObject("userinfo");
                                // user is a fresh UserBean filled only from userinfo. AddOrUpdata
                                // stores it as that user's record. The login user is not replaced
                                // here.
                                user.setSID(userinfo.getString("SID"));
                                user.setAddressDetail(userinfo.getString("addressdetail"));
                                user.setClientToken(userinfo.getString("clientToken"));
                                user.setEmail(userinfo.getString("email"));
                                user.setEmailverified(userinfo.getInt("emailverified"));
                                user.setFavoriteMusic(userinfo.getLong("favoriteMusic"));
                                user.setFavoriteStyle(userinfo.getLong("favoriteStyle"));
                                user.setIntro(userinfo.getString("intro"));
                                user.setLastLoginTime(userinfo.getLong("lastLoginTime"));
                                user.setLatestVersion(userinfo.getLong("latestVersion"));
                                user.setMemoryCode(userinfo.getString("memoryCode"));
                                user.setMobile(userinfo.getString("mobile"));
                                user.setOpenStatus(userinfo.getInt("openStatus"));
                                user.setRealName(userinfo.getString("realName"));
                                user.setServerAuth(userinfo.getString("serverAuth"));
                                user.setSex(userinfo.getInt("sex"));
                                user.setSpaceTotal(userinfo.getLong("spaceTotal"));
                                user.setSpaceUsed(userinfo.getLong("spaceUsed"));
                                user.setUserId(userinfo.getString("userId"));
                                user.setUserName(userinfo.getString("userName"));
                                user.setLockState(userinfo.getInt("lockstate"));
                                user.setAuthCode(userinfo.getString("authCode"));
                                user.setEternalNum(userinfo.getLong("eternalnum"));
                                user.setBirthDate(userinfo.getLong("birthdate"));
                                user.setIsDead(userinfo.getInt("isDead"));
                                user.setDeathDate(userinfo.getLong("deathDate"));
                                user.setTempAuthCode(userinfo.getString("tempAuthCode"));
                                user.setVerified(userinfo.getInt("verified"));
                                user.setAuthLimitTime(userinfo.getInt("authLimitTime"));
                                user.setAuthLeftTime(userinfo.getLong("authLeftTime"));
                                user.setAuthEndTime(userinfo.getLong("authEndTime"));
                                user.setAuthStartTime(userinfo.getLong("authStartTime"));
                                user.setVideofullsize(userinfo.getLong("videofullsize"));
                                user.setMamount(userinfo.getLong("mamount"));
                                user.setVideosize(userinfo.getLong("videosize"));
                                user.setVideousedsize(userinfo.getLong("videousedsize"));
                                user.setSpecifiedhost(userinfo.getString("specifiedhost"));
                                user.setSpecifiedport(userinfo.getInt("specifiedport"));
                                UserDaoService.AddOrUpdata(context, user);

                            }

                            // Blogs are stored as type 0 in the same messagebeans list as the
                            // photos.
                            if (!meta.isNull("blogs")) {
                                JSONArray blogs = meta.getJSONArray("blogs");
                                for (int i = 0; i < blogs.length(); i++) {
                                    MessageBean messageBean = new MessageBean();
                                    JSONObject blogJson = blogs.getJSONObject(i);
                                    messageBean.setUid(uid);
                                    messageBean.setSecret(blogJson.getInt("accessLevel"));
                                    messageBean.setMesgId(blogJson.getString("blogId"));
                                    messageBean.setCreateTime(blogJson.getLong("createTime"));
                                    messageBean.setGroupId(blogJson.getInt("groupId"));
                                    messageBean.setUpdateTime(blogJson.getLong("lastModifyTime"));
                                    messageBean.setContent(blogJson.getString("content"));
                                    messageBean.setType(0);
                                    messageBean.setTitle(blogJson.getString("title"));
                                    messageBean.setServerVer(blogJson.getInt("versions"));
                                    messageBean.setDeleteStatus(blogJson.getInt("deleteStatus"));
                                    messagebeans.add(messageBean);
                                }
                                AppLog.d("dingding", "notebeans.size()===" + messagebeans.size());
                                // Stored type-0 messages for uid are deleted here; the new ones
                                // are inserted at the end with addMessagesDes.
                                MessageService.deleteMessageByType(context, 0, uid);

                            }

                            if (!meta.isNull("bloggroups")) {
                                JSONArray notegroups = meta.getJSONArray("bloggroups");
                                for (int i = 0; i < notegroups.length(); i++) {
                                    JSONObject groupJson = notegroups.getJSONObject(i);
                                    NoteGroupBean noteGroupBean = new NoteGroupBean();
                                    noteGroupBean.setUid(uid);
                                    noteGroupBean.setGroupId(groupJson.getInt("groupId"));
                                    noteGroupBean.setGroupName(groupJson.getString("title"));

                                    // createTime is read as an int here, while other sections read
                                    // createTime as a long.
                                    noteGroupBean.setCteateTime(groupJson.getInt("createTime"));
                                    noteGroupBean.setTheorder(groupJson.getInt("theorder"));

                                    // The stored version is carried into the new bean before the
                                    // replace; for example, stored group 4 at version 9 gives a
                                    // new group-4 bean at version 9, while a new group keeps the
                                    // bean's default.
                                    List<NoteGroupBean> groups = NoteGroupsService.getLastedNoteGroupBeanByGroupId(context,
                                            noteGroupBean.getGroupId(), uid);
                                    if (groups.size() > 0) {
                                        NoteGroupBean noteGroupBeanlocal = groups.get(0);
                                        int version = noteGroupBeanlocal.getVersion();
                                        noteGroupBean.setVersion(version);
                                    }

                                    noteGroupBean.setCount(groupJson.getInt("blogcount"));

                                    AppLog.d("dingding", "bean.getCount()===" + noteGroupBean.getCount());
                                    noteGroupBeans.add(noteGroupBean);
                                }
                                AppLog.d("dingding", "groupbeans.size()===" + noteGroupBeans.size());
                                // Categories for uid are replaced only after the versions have
                                // been copied across.
                                NoteGroupsService.deleteAll(context, uid);
                                NoteGroupsService.addGroups(context, noteGroupBeans);
                            }

                            // Reconciliation over kind-0 rows for uid; music rows have kind 1 and
                            // are never candidates, so they are only added or updated here.
                            List<Integer> listid = new ArrayList<Integer>();
                            List<Integer> clientids = new ArrayList<Integer>();
                            List<VideoBean> videoBeans = VideoService.getVideosByKind(context,
                                    0, uid);
                            for (int i = 0; i < videoBeans.size(); i++) {
                                VideoBean videoBean = videoBeans.get(i);
                                if (videoBean.getType() != 0) {
                                    listid.add(videoBean.getId());
                                }
                            }
                            AppLog.d("dingding", "本地数据库的视频总视频数量===" + listid.size());
                            for (VideoBean bean : musicbeans) {
                                VideoBean videobean = VideoService.getVideoByVideoId(context, bean.getVideoId());
                                if (videobean != null) {
                                    if (1 == videobean.getIsLocal()) {
                                        videobean.setUrl(bean.getUrl());
                                        videobean.setTranscodingState(bean.getTranscodingState());
                                        videobean.setTranscodingURL(bean.getTranscodingURL());
                                        AppLog.d("dingding", "本地数据库的本地视频数量===111本地");
                                    } else {
                                        videobean.setIsLocal(0);
                                        videobean.setUrl(bean.getUrl());
                                        videobean.setTranscodingState(bean.getTranscodingState());
                                        videobean.setTranscodingURL(bean.getTranscodingURL());
                                        AppLog.d("dingding", "本地数据库的非本地视频数量===111非本地");
                                    }
                                    clientids.add(videobean.getId());
                                    VideoService.updateVideo(context, videobean);
                                } else {
                                    AppLog.d("dingding", "本地数据库的新增视频数量===111新增");

                                    VideoService.addVideo(context, bean);
                                    clientids.add(bean.getId());
                                }
                            }
                            AppLog.d("dingding", "本地数据库的更新视频数量" + clientids.size());
                            // 找到服务器没有的，remove
                            if (null != clientids && clientids.size() > 0) {
                                listid.removeAll(clientids);
                            }
                            AppLog.d("dingding", "本地数据库的删除视频数量" + listid.size());
                            VideoService.deleteVideoByList(context, listid);

                            AppLog.d("dingdong", "user" + user.getUserName());

                            // Photos and blogs collected above are inserted together after the
                            // deletions made in their sections.
                            MessageService.addMessagesDes(context, messagebeans);
                            iDataCallBack.onServerDataCallBack(null, httpRequestID);
                        } else {

                            iDataCallBack.onServerDataErrorCallBack(0, httpRequestID);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        // Unlike the other handlers, a JSONException here reports error 0 to the
                        // caller.
                        iDataCallBack.onServerDataErrorCallBack(0, httpRequestID);
                    }
                }
                if (httpRequestID == HttpRequestID.MORE_USER_DATA) {// 获取用户的所有信息

                    // uid is the associate user id of the NewFamilyMember given to getData.
                    String uid = ((NewFamilyMember) obj).getAssociateUserId();

                    List<VideoBean> musicbeans = new ArrayList<VideoBean>();
                    List<AlbumBean> albumbeans = new ArrayList<AlbumBean>();
                    List<MessageBean> messagebeans = new ArrayList<MessageBean>();
                    List<NewFamilyMember> memberbeans = new ArrayList<NewFamilyMember>();
                    List<NoteGroupBean> noteGroupBeans = new ArrayList<NoteGroupBean>();

                    try {
                        JSONObject jsonObject = new JSONObject(jsonString);
                        int success = jsonObject.getInt("success");
                        if (success == 1) {
                            JSONObject meta = jsonObject.getJSONObject("meta");

                            // Every section is required here, since getJSONArray and getJSONObject
                            // throw when a key is missing; the catch only prints it, no callback
                            // fires, and anything already written stays written.
                            JSONArray musics = meta.getJSONArray("musics");

                            for (int i = 0; i < musics.length(); i++) {
                                VideoBean videobean = new VideoBean();
                                JSONObject musicJson = musics.getJSONObject(i);
                                videobean.setVideoSize(musicJson.getInt("attachSize"));
                                videobean.setVideoId(musicJson.getInt("mId") + "");
                                String url = musicJson.getString("fullURL");
                                videobean.setUrl(url);
                                int lastIndex = url.lastIndexOf("/") + 1;
                                videobean.setName(url.substring(lastIndex, url.length()));

                                videobean.setDescribe(musicJson.getString("musicName"));
                                videobean.setKind(1);
                                videobean.setStatus(6);
                                videobean.setType(2);
                                videobean.setUid(uid);
                                videobean.setDescribe("music");
                                musicbeans.add(videobean);

                            }
                            AppLog.d("dingding", "musicbeans.size()===" + musicbeans.size());

                            JSONArray photos = meta.getJSONArray("photos");
                            for (int i = 0; i < photos.length(); i++) {
                                MessageBean messageBean = new MessageBean();

                                JSONObject photoJson = photos.getJSONObject(i);
                                messageBean.setUid(uid);
                                messageBean.setSize(photoJson.getInt("attachSize"));
                                messageBean.setUrl(photoJson.getString("attachURL"));
                                messageBean.setMesgId(photoJson.getString("blogId"));
                                // Photo messages are forced to type 1, whatever blogType the reply
                                // carries.
                                messageBean.setType(1);
                                messageBean.setContent(photoJson.getString("content"));
                                messageBean.setUrl(photoJson.getString("attachURL"));
                                messageBean.setSecret(photoJson.getInt("accessLevel"));
                                messageBean.setCreateTime(photoJson.getLong("createTime"));
                                messageBean.setStatus(MessageBean.MESSAGEBEAN_STATUS_NOEXCHANGE);
                                messageBean.setNeedSyn(0);
                                messageBean.setNeedUpdate(0);
                                messageBean.setPhotowall(photoJson.getInt("photowall"));
                                messageBean.setTheorder(photoJson.getLong("theorder"));
                                messageBean.setGroupId(photoJson.getInt("groupId"));
                                messageBean.setSurl(photoJson.getString("thumbnail"));
                                messageBean.setServerVer(photoJson.getInt("versions"));
                                messageBean.setLocalVer(photoJson.getInt("versions"));
                                messageBean.setDuration(photoJson.getInt("duration"));
                                messageBean.setVoiceSize(photoJson.getLong("voiceSize"));
                                messageBean.setVoiceURL(photoJson.getString("voiceURL"));
                                messagebeans.add(messageBean);
                            }
                            AppLog.d("dingding", "photobeans.size()===" + messagebeans.size());

                            JSONArray photogroups = meta.getJSONArray("photogroups");
                            for (int i = 0; i < photogroups.length(); i++) {
                                JSONObject photogroupJson = photogroups.getJSONObject(i);
                                AlbumBean photogroup = new AlbumBean();
                                photogroup.setAccessLevel(photogroupJson.getInt("accessLevel"));
                                photogroup.setBlogcount(photogroupJson.getInt("blogcount"));
                                photogroup.setBlogType(photogroupJson.getInt("blogType"));
                                photogroup.setCreateTime(photogroupJson.getLong("createTime"));
                                photogroup.setDeleteStatus(photogroupJson.getInt("deleteStatus"));
                                photogroup.setDuration(photogroupJson.getInt("duration"));
                                photogroup.setFontsize(photogroupJson.getInt("fontsize"));
                                photogroup.setGroupId(photogroupJson.getInt("groupId"));
                                photogroup.setIsdefault(photogroupJson.getInt("isdefault"));
                                photogroup.setLatestPhotoURL(photogroupJson.getString("latestPhotoURL"));
                                photogroup.setRemark(photogroupJson.getString("remark"));
                                photogroup.setStatus(photogroupJson.getInt("status"));
                                photogroup.setSyncTime(photogroupJson.getLong("syncTime"));
                                photogroup.setTheorder(photogroupJson.getInt("theorder"));
                                photogroup.setTitle(photogroupJson.getString("title"));
                                photogroup.setTypeface(photogroupJson.getString("typeface"));
                                photogroup.setUrl(photogroupJson.getString("url"));
                                photogroup.setUserId(uid);
                                photogroup.setVoiceSize(photogroupJson.getLong("voiceSize"));
                                photogroup.setVoiceURL(photogroupJson.getString("voiceURL"));
                                albumbeans.add(photogroup);

                                // This voice pass sits inside the photogroups loop, so it runs
                                // once per album added, each time over all albums collected so
                                // far, and prunes voicekind 0 rows for uid.
                                List<Integer> list = new ArrayList<Integer>();

                                for (AlbumBean bean : albumbeans) {
                                    bean.setUserId(uid);
                                    String url = bean.getVoiceURL();
                                    if (null == url || "".equals(url)) {
                                        continue;
                                    }
                                    AppLog.d("dingdong", "url====" + url);
                                    int lastIndex = url.lastIndexOf("/") + 1;
                                    String name = url.substring(lastIndex);

                                    String path = new File(new FileDirManager(bean.getUserId()).getVoice(), name).getAbsolutePath();
                                    File file = new File(path);
                                    AppLog.d("dingding", "path===========" + path);

                                    int fileLength = 0;
                                    if (file.exists()) {
                                        fileLength = (int) file.length();
                                    }

                                    VideoBean videobean = new VideoBean();
                                    videobean.setVideoId(bean.getGroupId() + "");
                                    if (fileLength == bean.getVoiceSize()) {
                                        videobean.setType(2);
                                    } else {
                                        videobean.setIsLocal(0);
                                        videobean.setType(1);
                                    }
                                    videobean.setPath(path);
                                    videobean.setKind(4);
                                    videobean.setName(name);
                                    videobean.setDescribe(name);
                                    File f = new File(videobean.getPath());
                                    if (f.exists()) {
                                        videobean.setPosition(f.length());
                                    } else {
                                        videobean.setPosition(0L);
                                    }

                                    videobean.setUrl(url);
                                    // Album voices here use voicekind 0, where ALBUM_GROUP and
                                    // CONNECTION_DATA use 2.
                                    videobean.setVoicekind(0);
                                    videobean.setVideoSize(bean.getVoiceSize().intValue());
                                    videobean.setUid(uid);

                                    VideoBean videodb = VideoService.getVideoByVideoId(context, videobean.getVideoId());
                                    if (videodb != null) {
                                        videobean.setId(videodb.getId());
                                        list.add(videodb.getId());
                                        int line = VideoService.updateVideo(context, videobean);
                                        AppLog.d("dingdong", "更新line===" + line);

                                    } else {
                                        int id = VideoService.addVideo(context, videobean);
                                        list.add(id);
                                        AppLog.d("dingdong", "新增id===" + id);

                                    }

                                }
                                VideoService.deleteVideoByNotListUid(context, list, uid, 0);

                            }

                            JSONArray videos = meta.getJSONArray("videos");

                            for (int i = 0; i < videos.length(); i++) {

                                VideoBean videoBean = new VideoBean();
                                JSONObject videoJson = videos.getJSONObject(i);
                                videoBean.setUid(uid);
                                videoBean.setUrl(videoJson.getString("attachURL"));
                                videoBean.setDescribe(videoJson.getString("content"));
                                videoBean.setDeleteStatus(videoJson.getInt("deleteStatus"));
                                videoBean.setVideoId(videoJson.getString("blogId"));
                                videoBean.setTranscodingSize(videoJson.getLong("transcodingSize"));
                                videoBean.setTranscodingState(videoJson.getInt("transcodingState"));
                                videoBean.setTranscodingURL(videoJson.getString("transcodingURL"));
                                videoBean.setDescribe(videoJson.getString("content"));
                                videoBean.setType(2);
                                String url = "";
                                if (videoBean.getTranscodingState() == 3&& null!=videoBean.getTranscodingURL()&&!videoBean.getTranscodingURL().equals("")) {
                                    url = videoBean.getTranscodingURL();
                                    videoBean.setVideoSize((int) videoBean.getTranscodingSize());
                                } else {
                                    url = videoBean.getUrl();
                                    videoBean.setVideoSize(videoJson.getInt("attachSize"));
                                }
                                int startIndex = url.lastIndexOf("/") + 1;
                                videoBean.setName(url.substring(startIndex, url.length()));
                                musicbeans.add(videoBean);
                            }

                            AppLog.d("dingding", "videobeans.size()===" + musicbeans.size());
                            JSONArray familymembers = meta.getJSONArray("familymembers");

                            for (int i = 0; i < familymembers.length(); i++) {
                                NewFamilyMember familyMember = new NewFamilyMember();
                                JSONObject memberJson = familymembers.getJSONObject(i);
                                familyMember.setUserId(uid);
                                familyMember.setMemberId(memberJson.getString("memberId"));
                                familyMember.setAddress(memberJson.getString("address"));
                                familyMember.setAssociateAuthCode(memberJson.getString("associateAuthCode"));
                                familyMember.setAssociated(memberJson.getInt("associated"));
                                familyMember.setAssociateKey(memberJson.getString("associateKey"));
                                familyMember.setAssociateUserId(memberJson.getString("associateUserId"));
                                familyMember.setAssociateValue(memberJson.getString("associateValue"));
                                familyMember.setBirthDate(memberJson.getLong("birthDate"));
                                familyMember.setDirectLine(memberJson.getInt("directLine"));
                                familyMember.setEternalCode(memberJson.getString("eternalCode"));
                                familyMember.setEternalNum(memberJson.getInt("eternalnum"));
                                familyMember.setIntro(memberJson.getString("intro"));
                                familyMember.setKinRelation(memberJson.getInt("kinRelation"));
                                familyMember.setLevel(memberJson.getInt("level"));
                                familyMember.setName(memberJson.getString("name"));
                                familyMember.setNickName(memberJson.getString("nickName"));
                                familyMember.setParentId(memberJson.getString("parentId"));
                                familyMember.setPartnerId(memberJson.getString("partnerId"));
                                familyMember.setSex(memberJson.getInt("sex"));
                                familyMember.setSubTitle(memberJson.getString("subTitle"));
                                familyMember.setUserId(memberJson.getString("userId"));
                                familyMember.setHeadPortrait(memberJson.getString("headPortrait"));
                                familyMember.setMotherId(memberJson.getString("motherId"));
                                familyMember.setDeathDate(memberJson.getLong("deathDate"));
                                familyMember.setIsDead(memberJson.getInt("isDead"));

                                familyMember.setIsBirthWarned(memberJson.getInt("birthWarned"));
                                familyMember.setBirthWarnTime(memberJson.getLong("birthWarnTime"));
                                familyMember.setIsDeathWarned(memberJson.getInt("deathWarned"));
                                familyMember.setDeathWarnTime(memberJson.getLong("deathWarnTime"));

                                memberbeans.add(familyMember);
                            }
                            AppLog.d("dingding", "memberbeans.size()===" + memberbeans.size());

                            // favoriteStyle is required. When its row is queued, it goes through
                            // the reconciliation below with video id 10000 plus styleId, and is
                            // added with status 5 if it is not stored yet.
                            JSONObject favoriteStyle = meta.getJSONObject("favoriteStyle");
                            File rootFile = new File(Constant.HOME_STYLE_PATH);
                            File styleDir = new File(rootFile.toString() + "/" + favoriteStyle.getInt("styleId"));

                            // 非默认风格且本地尚未下载时才加入下载列表
                            if (favoriteStyle.getInt("styleId") != Constant.DefaultHomeStyleId && !styleDir.exists()) {
                                VideoBean videobean = new VideoBean();
                                videobean.setPath(HomeStyleDownloadTool.getHomeStyleDownloadZipPath(favoriteStyle.getInt("styleId")));
                                videobean.setStyleId(favoriteStyle.getInt("styleId"));
                                videobean.setName(favoriteStyle.getString("styleName"));
                                videobean.setUrl(favoriteStyle.getString("zippath"));
                                videobean.setUid(uid);
                                videobean.setVideoId(10000 + favoriteStyle.getInt("styleId") + "");
                                videobean.setVideoSize(favoriteStyle.getInt("filesize"));
                                videobean.setKind(2);
                                videobean.setDescribe("stylebean");
                                musicbeans.add(videobean);
                                AppLog.d("dingding", "uid===" + videobean.getUid());
                                AppLog.d("dingding", "stylebean.getName()===" + videobean.getName());
                            }

                            JSONObject userinfo = meta.getJSONObject("userinfo");
                            // user is built only from userinfo and stored at the end as that
                            // user's record; the login user is not replaced.
                            UserBean user = new UserBean();
                            user.setSID(userinfo.getString("SID"));
                            user.setAddressDetail(userinfo.getString("addressdetail"));
                            user.setClientToken(userinfo.getString("clientToken"));
                            user.setEmail(userinfo.getString("email"));
                            user.setEmailverified(userinfo.getInt("emailverified"));
                            user.setFavoriteMusic(userinfo.getLong("favoriteMusic"));
                            user.setFavoriteStyle(userinfo.getLong("favoriteStyle"));
                            user.setIntro(userinfo.getString("intro"));
                            user.setLastLoginTime(userinfo.getLong("lastLoginTime"));
                            user.setLatestVersion(userinfo.getLong("latestVersion"));
                            user.setMemoryCode(userinfo.getString("memoryCode"));
                            user.setMobile(userinfo.getString("mobile"));
                            user.setOpenStatus(userinfo.getInt("openStatus"));
                            user.setRealName(userinfo.getString("realName"));
                            user.setServerAuth(userinfo.getString("serverAuth"));
                            user.setSex(userinfo.getInt("sex"));
                            user.setSpaceTotal(userinfo.getLong("spaceTotal"));
                            user.setSpaceUsed(userinfo.getLong("spaceUsed"));
                            user.setUserId(userinfo.getString("userId"));
                            user.setUserName(userinfo.getString("userName"));
                            user.setLockState(userinfo.getInt("lockstate"));
                            user.setAuthCode(userinfo.getString("authCode"));
                            user.setEternalNum(userinfo.getLong("eternalnum"));
                            user.setBirthDate(userinfo.getLong("birthdate"));
                            user.setIsDead(userinfo.getInt("isDead"));
                            user.setDeathDate(userinfo.getLong("deathDate"));
                            user.setTempAuthCode(userinfo.getString("tempAuthCode"));
                            user.setVerified(userinfo.getInt("verified"));
                            user.setAuthLimitTime(userinfo.getInt("authLimitTime"));
                            user.setAuthLeftTime(userinfo.getLong("authLeftTime"));
                            user.setAuthEndTime(userinfo.getLong("authEndTime"));
                            user.setAuthStartTime(userinfo.getLong("authStartTime"));
                            user.setVideofullsize(userinfo.getLong("videofullsize"));
                            user.setMamount(userinfo.getLong("mamount"));
                            user.setVideosize(userinfo.getLong("videosize"));
                            user.setVideousedsize(userinfo.getLong("videousedsize"));
                            user.setSpecifiedhost(userinfo.getString("specifiedhost"));
                            user.setSpecifiedport(userinfo.getInt("specifiedport"));

                            JSONArray blogs = meta.getJSONArray("blogs");
                            for (int i = 0; i < blogs.length(); i++) {
                                MessageBean messageBean = new MessageBean();
                                JSONObject blogJson = blogs.getJSONObject(i);
                                messageBean.setUid(uid);
                                messageBean.setSecret(blogJson.getInt("accessLevel"));
                                messageBean.setMesgId(blogJson.getString("blogId"));
                                messageBean.setCreateTime(blogJson.getLong("createTime"));
                                messageBean.setGroupId(blogJson.getInt("groupId"));
                                messageBean.setUpdateTime(blogJson.getLong("lastModifyTime"));
                                messageBean.setContent(blogJson.getString("content"));
                                messageBean.setType(0);
                                messageBean.setTitle(blogJson.getString("title"));
                                messageBean.setServerVer(blogJson.getInt("versions"));
                                messageBean.setDeleteStatus(blogJson.getInt("deleteStatus"));
                                messagebeans.add(messageBean);
                            }
                            AppLog.d("dingding", "notebeans.size()===" + messagebeans.size());

                            JSONArray notegroups = meta.getJSONArray("bloggroups");
                            for (int i = 0; i < notegroups.length(); i++) {
                                JSONObject groupJson = notegroups.getJSONObject(i);
                                NoteGroupBean noteGroupBean = new NoteGroupBean();
                                noteGroupBean.setUid(uid);
                                noteGroupBean.setGroupId(groupJson.getInt("groupId"));
                                noteGroupBean.setGroupName(groupJson.getString("title"));
                                // Categories here carry only uid, group id and title, and unlike
                                // CONNECTION_DATA no stored version or count is copied into them.
                                noteGroupBeans.add(noteGroupBean);
                            }
                            AppLog.d("dingding", "groupbeans.size()===" + noteGroupBeans.size());
                            List<Integer> listid = new ArrayList<Integer>();
                            List<Integer> clientids = new ArrayList<Integer>();
                            List<VideoBean> videoBeans = VideoService.getVideosByKind(context,
                                    0, uid);
                            for (int i = 0; i < videoBeans.size(); i++) {
                                VideoBean videoBean = videoBeans.get(i);
                                if (videoBean.getType() != 0) {
                                    listid.add(videoBean.getId());
                                }
                            }
                            AppLog.d("dingding", "本地数据库的视频总视频数量===" + listid.size());
                            for (VideoBean bean : musicbeans) {
                                VideoBean videobean = VideoService.getVideoByVideoId(context, bean.getVideoId());
                                if (videobean != null) {
                                    if (1 == videobean.getIsLocal()) {
                                        videobean.setUrl(bean.getUrl());
                                        videobean.setTranscodingState(bean.getTranscodingState());
                                        videobean.setTranscodingURL(bean.getTranscodingURL());
                                        AppLog.d("dingding", "本地数据库的本地视频数量===111本地");
                                    } else {
                                        videobean.setIsLocal(0);
                                        videobean.setUrl(bean.getUrl());
                                        videobean.setTranscodingState(bean.getTranscodingState());
                                        videobean.setTranscodingURL(bean.getTranscodingURL());
                                        AppLog.d("dingding", "本地数据库的非本地视频数量===111非本地");
                                    }
                                    clientids.add(videobean.getId());
                                    VideoService.updateVideo(context, videobean);
                                } else {
                                    AppLog.d("dingding", "本地数据库的新增视频数量===111新增");
                                    // New rows from this reply, both videos and a queued style,
                                    // are added with status 5.
                                    bean.setStatus(5);
                                    VideoService.addVideo(context, bean);
                                    clientids.add(bean.getId());
                                }
                            }
                            AppLog.d("dingding", "本地数据库的更新视频数量" + clientids.size());
                            // 找到服务器没有的，remove
                            if (null != clientids && clientids.size() > 0) {
                                listid.removeAll(clientids);
                            }
                            AppLog.d("dingding", "本地数据库的删除视频数量" + listid.size());
                            VideoService.deleteVideoByList(context, listid);

                            AppLog.d("dingdong", "user" + user.getUserName());

                            // Storage order: the user record, then the type-0 and type-1 message
                            // deletions, then all messages, then albums, photo voices, note
                            // categories and family members.
                            UserDaoService.AddOrUpdata(context, user);
                            MessageService.deleteMessageByType(context, 0, uid);
                            MessageService.deleteMessageByType(context, 1, uid);
                            MessageService.addMessagesDes(context, messagebeans);

                            AlbumBeanService.deleteAlbumBeans(context, uid);
                            AlbumBeanService.addAlbumBeans(context, albumbeans);

                            // Photo voices are upserted by message id without an id list or
                            // pruning.
                            for (MessageBean bean : messagebeans) {
                                String url = bean.getVoiceURL();
                                if (null == url || "".equals(url)) {
                                    continue;
                                }
                                AppLog.d("dingdong", "url====" + url);
                                int lastIndex = url.lastIndexOf("/") + 1;
                                String name = url.substring(lastIndex);

                                String path = new File(new FileDirManager(bean.getUid()).getVoice(), name).getAbsolutePath();
                                File file = new File(path);
                                AppLog.d("dingding", "path===========" + path);

                                int fileLength = 0;
                                if (file.exists()) {
                                    fileLength = (int) file.length();
                                }

                                VideoBean videobean = new VideoBean();
                                videobean.setVideoId(bean.getMesgId());
                                if (fileLength == bean.getVoiceSize()) {
                                    videobean.setType(2);
                                } else {
                                    videobean.setIsLocal(0);
                                    videobean.setType(1);
                                }
                                videobean.setPath(path);
                                videobean.setKind(4);
                                videobean.setName(name);
                                videobean.setDescribe(name);
                                videobean.setUid(uid);
                                File f = new File(videobean.getPath());
                                if (f.exists()) {
                                    videobean.setPosition(f.length());
                                } else {
                                    videobean.setPosition(0L);
                                }

                                videobean.setUrl(url);
                                videobean.setVideoSize(bean.getVoiceSize().intValue());

                                VideoBean videodb = VideoService.getVideoByVideoId(context, videobean.getVideoId());
                                if (videodb != null) {
                                    VideoService.updateVideo(context, videobean);
                                } else {
                                    VideoService.addVideo(context, videobean);
                                }
                            }

                            // Categories and members for uid are replaced last, after all other
                            // sections have been written.
                            NoteGroupsService.deleteAll(context, uid);
                            NoteGroupsService.addGroups(context, noteGroupBeans);
                            NewFamilyMemberService.delAllNewFamilyMembers(context, uid);
                            NewFamilyMemberService.saveToDB(context, memberbeans);

                            iDataCallBack.onServerDataCallBack(null, httpRequestID);

                        } else {
                            iDataCallBack.onServerDataErrorCallBack(0, httpRequestID);
                        }
                    } catch (JSONException e) {
                        // A JSONException ends the branch with no callback.
                        e.printStackTrace();
                    }
                }
                if (httpRequestID == HttpRequestID.GET_HOME_NOTE_LIST) {// 获得家园右滑日记列表

                    // obj is read as the user id String whose notes are being listed.
                    String uidStr = (String) obj;
                    AppLog.d("dingding", "GET_HOME_NOTE_LIST" + jsonString);
                    List<MessageBean> beans = (List<MessageBean>) JsonUtils.parsBean(httpRequestID, jsonString);

                    AppLog.d("dingding", "beans.size()===" + (null == beans ? 0 : beans.size()));
                    if (null == beans) {
                        iDataCallBack.onServerDataErrorCallBack(0, httpRequestID);
                    } else {

                        for (MessageBean bean : beans) {
                            bean.setUid(uidStr);
                        }

                        // All stored type-0 messages of that user are deleted before the new ones
                        // are added, so the stored notes match the reply.
                        MessageService.deleteMessages(context, MessageService.getMessagesByType(context,
                                0, uidStr));

                        for (MessageBean msgBean : beans) {

                            MessageService.addMessage(context, msgBean);

                        }

                        iDataCallBack.onServerDataCallBack(beans, httpRequestID);

                    }
                }
                if (httpRequestID == HttpRequestID.GET_HOME_NOTEGROUP_LIST) {// 获得家园右滑日记分类列表
                    String uidStr = (String) obj;
                    AppLog.d("dingding", "GET_HOME_NOTEGROUP_LIST ==jsonString==" + jsonString);
                    // A null parse reports error 0 and returns before any category is touched.
                    List<NoteGroupBean> beans = (List<NoteGroupBean>) JsonUtils.parsBean(httpRequestID, jsonString);

                    if (null == beans) {
                        iDataCallBack.onServerDataErrorCallBack(0, httpRequestID);
                        return;
                    }
                    // 保存数据到相应的数据表
                    for (NoteGroupBean bean : beans) {
                        bean.setUid(uidStr);
                        // Each category keeps the version already stored for the same group id and
                        // user, so replacing the rows does not reset it.
                        List<NoteGroupBean> groups = NoteGroupsService.getLastedNoteGroupBeanByGroupId(context,
                                bean.getGroupId(), uidStr);
                        if (groups.size() > 0) {
                            NoteGroupBean noteGroupBeanlocal = groups.get(0);
                            int version = noteGroupBeanlocal.getVersion();
                            bean.setVersion(version);
                        }
                    }
                    // Stored categories for this user are replaced by the parsed list.
                    NoteGroupsService.deleteAll(context, uidStr);
                    NoteGroupsService.addGroups(context, beans);
                    iDataCallBack.onServerDataCallBack(beans, httpRequestID);
                }
                /*********** 首次注册 ************/
                else if (httpRequestID == HttpRequestID.VIP_FIRST_REGISTRATION) {
                    // An empty reply reports error 0. message and success must both be present,
                    // because getString and getInt throw otherwise.
                    if (TextUtils.isEmpty(jsonString)) {
                        iDataCallBack.onServerDataErrorCallBack(0, httpRequestID);
                        return;
                    }
                    try {
                        JSONObject jsonObj = new JSONObject(jsonString);
                        if (jsonObj != null) {
                            String message = jsonObj.getString("message");
                            int success = jsonObj.getInt("success");
                            Bundle bundle = new Bundle();
                            bundle.putString("message", message);
                            bundle.putInt("success", success);
                            iDataCallBack.onServerDataCallBack(bundle, httpRequestID);
                        } else {
                            iDataCallBack.onServerDataErrorCallBack(0, httpRequestID);
                        }
                    } catch (JSONException e) {
                        // A JSONException ends this branch without any callback.
                        e.printStackTrace();
                    }
                }
                /*********** 注册 ************/
                else if (httpRequestID == HttpRequestID.VIP_REGISTRATION) {
                    if (TextUtils.isEmpty(jsonString)) {
                        iDataCallBack.onServerDataErrorCallBack(0, httpRequestID);
                        return;
                    }
                    UserBean bean = new UserBean();
                    // The registration reply is parsed by UserBean.parserJsonToUser and handed
                    // back without being stored as the login user.
                    bean = UserBean.parserJsonToUser(context, jsonString);

                    iDataCallBack.onServerDataCallBack(bean, httpRequestID);
                }
                /*********** 验证手机号 ************/
                else if (httpRequestID == HttpRequestID.VERIFY_PHONE) {
                    try {
                        if (TextUtils.isEmpty(jsonString)) {
                            iDataCallBack.onServerDataErrorCallBack(0, httpRequestID);
                            return;
                        }
                        JSONObject jsonObj = new JSONObject(jsonString);
                        if (jsonObj != null) {
                            String message = jsonObj.getString("message");
                            int success = jsonObj.getInt("success");
                            Bundle bundle = new Bundle();
                            bundle.putString("message", message);
                            bundle.putInt("success", success);
                            iDataCallBack.onServerDataCallBack(bundle, httpRequestID);
                        } else {
                            iDataCallBack.onServerDataErrorCallBack(0, httpRequestID);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                /********** 查询产品信息接口 ***********/
                else if (httpRequestID == HttpRequestID.QUERY_GOODS) {
                    // paseJson returns the bean passed back to the caller.
                    ProInfoBean bean = new ProInfoBean();
                    if (!TextUtils.isEmpty(jsonString)) {
                        bean = bean.paseJson(jsonString);
                        iDataCallBack.onServerDataCallBack(bean, httpRequestID);
                    } else {
                        iDataCallBack.onServerDataErrorCallBack(0, httpRequestID);
                    }
                }
                /********** 申请加入家谱接口 ***********/
                else if (httpRequestID == HttpRequestID.APPLY_MEMBER) {
                    if (!TextUtils.isEmpty(jsonString)) {
                        OrderBean bean = new OrderBean();
                        // paseJSON returns a new OrderBean, and that one is passed back.
                        bean = bean.paseJSON(jsonString);
                        iDataCallBack.onServerDataCallBack(bean, httpRequestID);
                    } else {
                        iDataCallBack.onServerDataErrorCallBack(0, httpRequestID);
                    }
                }
                /********** 购买内存卡接口 ***********/
                else if (httpRequestID == HttpRequestID.BUY_MEMORY_STICK) {
                    if (!TextUtils.isEmpty(jsonString)) {
                        OrderBean bean = new OrderBean();
                        bean = bean.paseJSON(jsonString);
                        iDataCallBack.onServerDataCallBack(bean, httpRequestID);
                    } else {
                        iDataCallBack.onServerDataErrorCallBack(0, httpRequestID);
                    }
                }
                /********** 支付订单接口 ***********/
                else if (httpRequestID == HttpRequestID.PUSH_ORDER) {
                    OrderBean bean = new OrderBean();
                    if (!TextUtils.isEmpty(jsonString)) {
                        bean = bean.paseJSON(jsonString);
                        iDataCallBack.onServerDataCallBack(bean, httpRequestID);
                    } else {
                        iDataCallBack.onServerDataErrorCallBack(0, httpRequestID);
                    }
                }
                /********** 管理/获取用户信息接口 ***********/
                else if (httpRequestID == HttpRequestID.MANAGE_USER_INFO || httpRequestID == HttpRequestID.MODIFY_PERSONAL_INFO) {
                    AppLog.d("ddk", "获取的个人信息");
                    if (!TextUtils.isEmpty(jsonString)) {
                        // When success is 1, the bean becomes the login user through both
                        // User.setLoginUser and the User.loginUser field, and it is persisted; on
                        // failure the bean is still handed back so the caller can read its status.
                        UserBean bean = UserBean.parserJsonToUser(context, jsonString);
                        if (bean.getSuccess() == 1) {// 说明成功
                            User.setLoginUser(bean);
                            User.loginUser = bean;
                            UserDaoService.AddOrUpdata(context, bean);
                        }
                        iDataCallBack.onServerDataCallBack(bean, httpRequestID);
                    } else {
                        iDataCallBack.onServerDataErrorCallBack(0, httpRequestID);
                    }
                }
                /********** 申请永恒锁 ***********/
                else if (httpRequestID == HttpRequestID.APPLY_LOCK) {
                    if (!TextUtils.isEmpty(jsonString)) {
                        Bundle bundle = new Bundle();
                        try {
                            // success, message and errorcode are all read with get methods, so a
                            // response missing any of them throws JSONException and no callback
                            // fires.
                            JSONObject json = new JSONObject(jsonString);
                            if (json != null) {
                                int success = json.getInt("success");
                                bundle.putInt("success", success);
                                String message = json.getString("message");
                                bundle.putString("message", message);
                                String errorcode = json.getString("errorcode");
                                bundle.putString("errorcode", errorcode);
                                iDataCallBack.onServerDataCallBack(bundle, httpRequestID);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    } else {
                        iDataCallBack.onServerDataErrorCallBack(0, httpRequestID);
                    }

                }
                /***************** 查询订单 *********************/
                else if (httpRequestID == HttpRequestID.QUERY_ORDER) {
                    if (!TextUtils.isEmpty(jsonString)) {
                        OrderBean bean = new OrderBean();
                        // Order queries are parsed with paseJSONArray, unlike the single-order
                        // replies above.
                        bean = bean.paseJSONArray(jsonString);
                        iDataCallBack.onServerDataCallBack(bean, httpRequestID);
                    } else {
                        iDataCallBack.onServerDataErrorCallBack(0, httpRequestID);
                    }
                }
                /***************** 查询全部订单 *********************/
                else if (httpRequestID == HttpRequestID.QUERY_ALL_ORDER) {
                    if (!TextUtils.isEmpty(jsonString)) {
                        OrderBean bean = new OrderBean();
                        bean = bean.paseJSONArray(jsonString);
                        iDataCallBack.onServerDataCallBack(bean, httpRequestID);
                    } else {
                        iDataCallBack.onServerDataErrorCallBack(0, httpRequestID);
                    }
                }
                /***************** 刷新验证码 *********************/
                else if (httpRequestID == HttpRequestID.GET_VERIFI) {
                    if (!TextUtils.isEmpty(jsonString)) {
                        // A successful refresh replaces the login user in the same two places as
                        // MANAGE_USER_INFO and persists it.
                        UserBean bean = UserBean.parserJsonToUser(context, jsonString);
                        if (bean.getSuccess() == 1) {// 说明成功
                            User.loginUser = bean;
                            User.setLoginUser(bean);
                            UserDaoService.AddOrUpdata(context, bean);
                        }
                        iDataCallBack.onServerDataCallBack(bean, httpRequestID);
                    } else {
                        iDataCallBack.onServerDataErrorCallBack(0, httpRequestID);
                    }
                }
                /***************** 查询服务 *********************/
                else if (httpRequestID == HttpRequestID.QUERY_SERVICES) {
                    if (!TextUtils.isEmpty(jsonString)) {
                        ServiceBean bean = new ServiceBean();
                        // The service list reply is parsed into a ServiceBean.
                        bean = bean.paseJSONString(jsonString);
                        iDataCallBack.onServerDataCallBack(bean, httpRequestID);
                    } else {
                        iDataCallBack.onServerDataErrorCallBack(0, httpRequestID);
                    }
                }
                /***************** 查询服务详情 *********************/
                else if (httpRequestID == HttpRequestID.QUERY_SERVICES_DETAIL) {
                    if (!TextUtils.isEmpty(jsonString)) {
                        ProviderEntry bean = new ProviderEntry();
                        // The detail reply is parsed into a ProviderEntry.
                        bean = bean.pase(jsonString);
                        iDataCallBack.onServerDataCallBack(bean, httpRequestID);
                    } else {
                        iDataCallBack.onServerDataErrorCallBack(0, httpRequestID);
                    }
                }
                /***************** 取消订单 *********************/
                else if (httpRequestID == HttpRequestID.CANCEL_ORDER) {
                    if (!TextUtils.isEmpty(jsonString)) {
                        OrderBean bean = new OrderBean();
                        bean = bean.paseJSON(jsonString);
                        iDataCallBack.onServerDataCallBack(bean, httpRequestID);
                    } else {
                        iDataCallBack.onServerDataErrorCallBack(0, httpRequestID);
                    }
                }
                /***************** 申请成为义工 *********************/
                else if (httpRequestID == HttpRequestID.APPLY_VOLUNTEER) {
                    if (!TextUtils.isEmpty(jsonString)) {
                        OrderBean bean = new OrderBean();
                        bean = bean.paseJSON(jsonString);
                        iDataCallBack.onServerDataCallBack(bean, httpRequestID);
                    } else {
                        iDataCallBack.onServerDataErrorCallBack(0, httpRequestID);
                    }
                }
                /***************** 意见反馈 *********************/
                else if (httpRequestID == HttpRequestID.FEED_BACK) {
                    if (!TextUtils.isEmpty(jsonString)) {
                        Bundle bundle = new Bundle();
                        try {
                            JSONObject json = new JSONObject(jsonString);
                            if (json != null) {
                                // message and success are copied only when present and not JSON
                                // null, so the callback may receive an empty Bundle, but it always
                                // fires for parsable JSON.
                                if (!json.isNull("message")) {
                                    bundle.putString("message", json.getString("message"));
                                }
                                if (!json.isNull("success")) {
                                    bundle.putInt("success", json.getInt("success"));
                                }
                                iDataCallBack.onServerDataCallBack(bundle, httpRequestID);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    } else {
                        iDataCallBack.onServerDataErrorCallBack(0, httpRequestID);
                    }
                }
                /***************** 扫码登陆 *********************/
                else if (httpRequestID == HttpRequestID.SCAN_LOGIN) {
                    if (!TextUtils.isEmpty(jsonString)) {
                        Bundle bundle = new Bundle();
                        UserBean bean = new UserBean();
                        // The scan reply is parsed into a UserBean and handed back; the stored
                        // login user is not changed.
                        bean = UserBean.parserJsonToUser(context, jsonString);
                        iDataCallBack.onServerDataCallBack(bean, httpRequestID);
                    } else {
                        iDataCallBack.onServerDataErrorCallBack(0, httpRequestID);
                    }
                }
                /***************** 单独排序接口 *********************/
                else if (httpRequestID == HttpRequestID.PHOTO_SORT) {
                    if (!TextUtils.isEmpty(jsonString)) {
                        // The raw reply string is passed back unparsed.
                        iDataCallBack.onServerDataCallBack(jsonString, httpRequestID);
                    } else {
                        iDataCallBack.onServerDataErrorCallBack(0, httpRequestID);
                    }
                }
            }
        });
    }

    /**
     * This override and the three below do nothing, so their callbacks are never invoked and a
     * request made through them gets no answer.
     */
    @Override
    public void addData(Context context, Object obj, HttpRequestID httpRequestID, IAddDataCallBack iAddDataCallBack) {

    }

    @Override
    public void updateData(Context context, Object obj, HttpRequestID httpRequestID, IUpdateDataCallBack iUpdateDataCallBack) {

    }

    @Override
    public void deleteData(Context context, Object obj, HttpRequestID httpRequestID, IDeleteDataCallBack iDeleteDataCallBack) {

    }

    @Override
    public void uploadData(Context context, Object obj, HttpRequestID httpRequestID, IUploadDataCallBack iUploadDataCallBack) {

    }

}
