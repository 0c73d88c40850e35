/*
 * Collects, as static constants, the relative request paths sent to the server, storage keys,
 * action bar item ids, home-style settings and external-storage folders. HOME_STYLE_PATH,
 * APK_DOWNLOAD and SCAN_LOGIN are computed at class initialization. SCAN_LOGIN reads
 * Addresses.LOGIN_PORT_NUMBER only then, so a later port change is not seen, and touching Constant
 * also initializes Addresses.
 */
package com.lorranix;

import android.os.Environment;

/**
 * @ClassName: Constant
 * @Description: 请求接口路径及其他常量
 * 
 */
public class Constant {
	
	/**
	 * Most request paths have no leading slash and no /api/ part. Many names share one value: five
	 * constants equal group/managegroup. Editing one constant leaves its twins unchanged.
	 */
	public static final String URL_CHECKEXISTS = "user/checkexists";

	// 存储首次进来时的引导图状态
	public static final String OPEN_ACCESS = "open_access";

	// 用户登录
	public static final String USER_LOGIN = "user/login";
	// 向服务器推送选择的服务
	public static final String PUSH_ORDER = "goods/buyMemoryStick";
	// 设置一个默认的的tips
	public static final String DEFAULT_TIPS = "enternal_default_tips";
	/**
	 * Distinct ids from 101 to 106.
	 */
	public static final int ACTIONBAR_ITEM_ID_1 = 101;
	public static final int ACTIONBAR_ITEM_ID_2 = 102;
	public static final int ACTIONBAR_ITEM_ID_3 = 103;
	public static final int ACTIONBAR_ITEM_ID_4 = 104;
	public static final int ACTIONBAR_ITEM_ID_5 = 105;
	public static final int ACTIONBAR_ITEM_ID_6 = 106;
	// 注销退出
	public static final String LOGOUT = "user/logout";
	/**
	 * Same path as LOGOUT.
	 */
	public static final String DELETE_PUSH = "user/logout";
	// 直接选购
	public static final String QUERY_GOODS = "goods/queryGoods";
	// 申请录用
	public static final String APPLY_MEMBER = "goods/applyMember";
	// 申请志愿者
	public static final String APPLY_VOLUNTEER = "goods/applyVolunteer";
	// 查看企业服务
	public static final String QUERY_SERVICES = "service/queryServices";
	// 记忆购买
	public static final String GET_TRADE_NUMBER = "order/pushorder";
	/**
	 * Equal to PUSH_ORDER. GET_TRADE_NUMBER and PUSH_MEMBER_ORDER likewise share order/pushorder.
	 */
	public static final String BUY_MEMORY_STICK = "goods/buyMemoryStick";
	public static final String REGISTER = "user/register";
	public static final String GET_VERIFI = "user/generateauthcode";
	public static final String APPLY_LOCK = "user/applyStorage";
	/**
	 * photo/photolist is shared by GET_PHOTOLIST, GET_ALBUM_PHOTOS, GET_COLLECTION and
	 * GET_WALL_PHOTO.
	 */
	public static final String GET_PHOTOLIST = "photo/photolist";
	public static final String DEL_PHOTO = "photo/delete";
	public static final String DEL_ALBUM = "group/managegroup";
	public static final String UPDATE_CONTENT = "photo/updateContent";
	public static final String PHOTO_SORT = "photo/sort";
	public static final String MOVE_PHOTOS = "photo/move";
	public static final String GET_NOTE_LIST_BY_GROUP = "blog/listblog";
	public static final String URL_NOTE_GROUP = "group/managegroup";
	public static final String MODIFY_ALBUM = "group/managegroup";
	public static final String ALBUM_CREAT_ALBUM = "group/managegroup";
	public static final String ALBUM_GROUP = "group/managegroup";
	public static final String UPDATE_VIDEO = "video/updateVideo";
	public static final String DELETE_VIDEO = "video/deleteVideo";
	// 个人信息
	public static final String PERSONAL_INFO = "user/manageuserinfo";
	/**
	 * Same value as PERSONAL_INFO.
	 */
	public static final String MODIFY_PERSONAL_INFO = "user/manageuserinfo";
	public static final String IMPROVE_CHECK_SID = "user/checksid";
	public static final String IMPROVE_CHECK_EMAIL = "user/checkEmail";
	public static final String VERIFY_MOBILE = "user/checkMobile";

	// 视频
	public static final String VIDEO_LIST = "video/listVideo";
	/**
	 * Names a script under home rather than a module/action pair. VIDEO_LIST_ETERNAL_NUM holds the
	 * same string.
	 */
	public static final String VIDEO_LIST_CODE = "home/video.js";
	public static final String VIDEO_LIST_ETERNAL_NUM = "home/video.js";
	public static final String GET_ALBUM_PHOTOS = "photo/photolist";
	/**
	 * A different path from MOVE_PHOTOS, which is photo/move.
	 */
	public static final String MOVE_COLLECTION = "photo/update";
	public static final String GET_COLLECTION = "photo/photolist";
	/**
	 * Same value as UPDATE_CONTENT.
	 */
	public static final String MODIFY_PHOTO = "photo/updateContent";
	// 家人

	public static final String FAMILY_MEMBER_CONNECTION = "/family/associate";
	public static final String FAMILY_MEMBER_ADD = "family/addmember";
	public static final String FAMILY_MEMBER_EDIT = "family/updatemember";
	public static final String FAMILY_MEMBER_HEAD_EDIT = "family/uploadHeadImage";
	public static final String FAMILY_MEMBER_DELETE = "family/deletemember";
	public static final String SAVE_ANDROID_PUSH_INFO = "user/saveAndroidPushInfo";
	public static final String FAMILY_MEMBER_GET_INFO = "family/getUserinfo";
	public static final String SAVE_BUG_LOG = "more/addBugInfo";
	public static final String GET_WALL_PHOTO = "photo/photolist";

	public static final String SAVE_USER_INFO = "enternal_user_infos";
	public static final String DEL_VOICE = "photo/deleteVoice";
	public static final String ALBUM_DEL_VOICE = "group/deleteVoice";

	public static final String GET_NEW_FAMILY_MEMBERS = "family/listmember";

	public static final String SUBMIT_FEEDBACK = "more/feedback";

	public static final String MODIFY_PASSWORD = "user/modifypassword";

	public static final String CHECK_UPDATE = "version/getClientVersion";

	public static final String CHECK_USER_NAME = "user/checkusername";

	public static final String GET_MORE_USERDATA = "more/userdata";

	public static final String GET_MUSIC_LIST = "music/manageMusic";

	/**
	 * Same path as GET_MUSIC_LIST.
	 */
	public static final String DEL_MUSIC = "music/manageMusic";

	public static final String DELETE_TEMP_VIDEO = "temp/delete";

	public static final String LEAVE_MESSAGE = "more/leaveMessage";

	public static final String GET_APPLY = "user/getApply";

	public static final String GET_MORE_HOMEUSERDATA = "more/getuserdata";

	public final static String QUERY_ORDER = "order/queryorder";

	public final static String UPLOAD_PHOTO = "photo/upload";

	public final static String SYSTEM_LISTWEBVIEW = "system/listWebView";

	public final static String ADD_FAMILY_MEMBER = "more/addmember";

	public final static String CANCEL_ORDER = "order/cancelorder";

	public final static String UPLOAD_MUSIC = "music/uploadMusic";

	/**
	 * A separate path from UPLOAD_MUSIC, not an alias.
	 */
	public final static String SOCKET_UPLOAD_MUSIC = "music/socketuploadMusic";

	public final static String GET_FAMILY_MEMBERS = "more/listmember";

	/**
	 * A different path from USER_LOGIN.
	 */
	public final static String AUTO_LOGIN = "user/authlogin";

	public final static String UPLOAD_VIDEO = "video/uploadvideo";
	public final static String PUSH_MEMBER_ORDER = "order/pushorder";
	public final static String UPLOAD_VOICE = "photo/uploadVoice";
	public final static String UPLOAD_ALBUM_VOICE = "group/uploadVoice";
	/**
	 * Same path as UPLOAD_PHOTO.
	 */
	public final static String UPLOAD_IMAGE = "photo/upload";
	// note接口
	public final static String URL_CREATE_NOTE = "blog/addblog";
	/**
	 * Same value as GET_NOTE_LIST_BY_GROUP.
	 */
	public final static String URL_NOTE_LIST = "blog/listblog";
	public final static String URL_NOTE_DETAIL = "blog/getblog";
	public final static String URL_MODIFY_NOTE = "blog/updateblog";
	public final static String URL_NOTE_DELETE = "blog/deleteblog";
	public final static String URL_MOVE_NOTE = "blog/move";

	// 更换主状态
	public static final String SET_HOME_STYLE = "style/manageStyle";

	public static final int DefaultHomeStyleId = 2; // 主页初始状态

	/** 主页背景下载的版本 **/
	public static final String HOME_STYLE_DOWNLOAD_VERSION_KEY = "HOME_STYLE_DOWNLOAD_VERSION_KEY";
	/**
	 * As a static final int, this is inlined into every class that reads it. A change takes effect
	 * in those classes only after they are recompiled.
	 */
	public static final int HOME_STYLE_DOWNLOAD_VERSION = 15;

	/** 主页缓存路径 **/
	public static final String HOME_STYLE_PATH = Environment
			.getExternalStorageDirectory().getAbsolutePath() + "/ETMemory/style";
	/** APK路径 **/
	public static final String APK_DOWNLOAD = Environment
			.getExternalStorageDirectory().getAbsolutePath() + "/ETMemory/apk";
	/** VersionsFile **/
	public static final String VERSIONSFILE = "VERSIONSFILE";

	/** 扫码登录地址 **/
	public static final String SCAN_LOGIN = "http://api.service.example:"
			+ Addresses.LOGIN_PORT_NUMBER + "/api/user/authCodeLogin";

}
