/*
 * Turns JSON response text from the server into app beans, lists, maps or plain message strings,
 * and for some responses also writes the parsed data to the local database or to shared
 * preferences. The public generic parsBean checks the response's "success" flag and hands the
 * parsed object to a private dispatcher, which picks one branch by HttpRequestID and casts what it
 * builds to whatever type the caller asked for. The other public methods each handle one fixed
 * response shape: message lists, photo and collection sync lists, micro-film lists, home styles,
 * auth codes and memory-store applications. Each method catches JSONException and prints it, and
 * then returns null, a partly filled object or the items parsed so far, depending on the method.
 * Many paths look up the logged-in user through UserDaoService and EternalApp.getInstance(), so
 * they depend on the app instance and a logged-in user.
 */
package com.lorranix.util;

import android.text.TextUtils;

import com.lorranix.EternalApp;
import com.lorranix.db.bean.AlbumBean;
import com.lorranix.db.bean.CartoonBean;
import com.lorranix.db.bean.HomeStyle;
import com.lorranix.db.bean.HomeStyleKind;
import com.lorranix.db.bean.MemoryStore;
import com.lorranix.db.bean.MessageBean;
import com.lorranix.db.bean.NewFamilyMember;
import com.lorranix.db.bean.NoteGroupBean;
import com.lorranix.db.bean.UserBean;
import com.lorranix.db.bean.VideoBean;
import com.lorranix.db.bean.WebViewBean;
import com.lorranix.db.dao.service.AlbumBeanService;
import com.lorranix.db.dao.service.MessageService;
import com.lorranix.db.dao.service.UserDaoService;
import com.lorranix.network.HttpRequestID;
import com.lorranix.ui.family.DeleteNewFamilyMember;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds only static methods and no fields. Calls share no state in memory; the only thing they
 * share is the database and preferences that some of the parsers write to.
 */
public class JsonUtils {
	/**
	 * Entry point for responses that are parsed by request ID. T is inferred at the call site and
	 * the cast inside is unchecked, so asking for the wrong type fails with a ClassCastException
	 * at the caller's assignment, not in here. The result is null when success is 0, when the text
	 * is not valid JSON, or when the dispatcher finds no branch or hits a JSON error.
	 */
	public static <T> T parsBean(HttpRequestID requestID, String jsonString) {
		JSONObject jsonObject;
		T t = null;
		try {
			jsonObject = new JSONObject(jsonString);
			// The flag is read as a string and then parsed, so {"success":"1"} and {"success":1}
			// both give 1, and any nonzero value is accepted. A value that is not an integer
			// string makes parseInt throw NumberFormatException, which reaches the caller because
			// only JSONException is caught.
			int success = Integer.parseInt(jsonObject.getString("success"));
			if (success != 0)
				t = parsBean(requestID, jsonObject);
		} catch (JSONException e) {
			// On a JSON error t keeps its initial null, so the caller cannot tell a bad response
			// apart from one that reported failure.
			e.printStackTrace();
		}
		return t;
	}

	/**
	 * The dispatcher compares requestID by identity against each constant in turn, and every
	 * branch ends by returning its result. org.json getters throw JSONException when a key is
	 * missing, so one missing required field in any branch makes the whole call return null.
	 * Database writes that ran before the throw are kept.
	 */
	@SuppressWarnings("unchecked")
	private static <T> T parsBean(HttpRequestID requestID, JSONObject jsonObject) {
		try {
			// Web-view list. The top-level meta.googleBrowser.paraValue is read once, before the
			// loop, and copied into each WebViewBean. The data array gives the per-row fields, and
			// the result is a List<WebViewBean> in server order.
			if (requestID == HttpRequestID.SYSTEM_LISTWEBVIEW) {
				JSONObject js = jsonObject.getJSONObject("meta");
				JSONObject jsBrowser = js.getJSONObject("googleBrowser");
				String googleBrowser = jsBrowser.getString("paraValue");
				JSONArray jsonArray = jsonObject.getJSONArray("data");
				List<WebViewBean> webviews = new ArrayList<WebViewBean>();
				for (int i = 0; i < jsonArray.length(); i++) {
					JSONObject jObject = jsonArray.getJSONObject(i);
					WebViewBean webview = new WebViewBean();
					webview.setId(jObject.getInt("id"));
					webview.setCreatetime(jObject.getString("createTime"));
					webview.setAndroidVersion(jObject.getString("androidVersion"));
					webview.setMobileModel(jObject.getString("mobileModel"));
					webview.setOsVersion(jObject.getString("osVersion"));
					webview.setGoogleBrowser(googleBrowser);
					webview.setPlatform(jObject.getString("platform"));
					webviews.add(webview);
				}
				return (T) webviews;
			}
			// 便签 标签组
			else if (requestID == HttpRequestID.NOTE_GROUP) {
				// Note groups, read from the data array. The server's "title" becomes the group
				// name and "blogcount" becomes the count, giving a List<NoteGroupBean> in server
				// order.
				JSONArray jsonArray = jsonObject.getJSONArray("data");
				List<NoteGroupBean> groups = new ArrayList<NoteGroupBean>();
				for (int i = 0; i < jsonArray.length(); i++) {
					JSONObject jObject = jsonArray.getJSONObject(i);
					NoteGroupBean bean = new NoteGroupBean();
					bean.setGroupId(jObject.getInt("groupId"));
					bean.setGroupName(jObject.getString("title"));
					bean.setCteateTime(jObject.getInt("createTime"));
					bean.setCount(jObject.getInt("blogcount"));
					bean.setTheorder(jObject.getInt("theorder"));
					groups.add(bean);
				}
				return (T) groups;
			}
			// 相册 语音
			else if (requestID == HttpRequestID.UPLOAD_ALBUM_VOICE
					|| requestID == HttpRequestID.ALBUM_DEL_VOICE) {
				// A single AlbumBean is read from the data object. Unlike ALBUM_GROUP below, this
				// branch takes userId from the response and does not read "versions".
				JSONObject jObject = jsonObject.getJSONObject("data");
				AlbumBean albumBean = new AlbumBean();
				albumBean.setAccessLevel(jObject.getInt("accessLevel"));
				albumBean.setBlogcount(jObject.getInt("blogcount"));
				albumBean.setBlogType(jObject.getInt("blogType"));
				albumBean.setCreateTime(jObject.getLong("createTime"));
				albumBean.setDeleteStatus(jObject.getInt("deleteStatus"));
				albumBean.setDuration(jObject.getInt("duration"));
				albumBean.setFontsize(jObject.getInt("fontsize"));
				albumBean.setGroupId(jObject.getInt("groupId"));
				albumBean.setIsdefault(jObject.getInt("isdefault"));
				albumBean.setLatestPhotoURL(jObject.getString("latestPhotoURL"));
				albumBean.setRemark(jObject.getString("remark"));
				albumBean.setStatus(jObject.getInt("status"));
				albumBean.setSyncTime(jObject.getLong("syncTime"));
				albumBean.setTheorder(jObject.getInt("theorder"));
				albumBean.setTitle(jObject.getString("title"));
				albumBean.setTypeface(jObject.getString("typeface"));
				albumBean.setUrl(jObject.getString("url"));
				albumBean.setUserId(jObject.getString("userId"));
				albumBean.setVoiceSize(jObject.getLong("voiceSize"));
				albumBean.setVoiceURL(jObject.getString("voiceURL"));
				return (T) albumBean;
			}
			// 获取相册分组列表
			else if (requestID == HttpRequestID.ALBUM_GROUP) {
				// Album group list. It has two jobs: it builds and returns the album beans from
				// data, and as a side effect it stores the photos listed under meta.photos in the
				// local database.
				JSONArray jsonArray = jsonObject.getJSONArray("data");
				List<AlbumBean> albumBeans = new ArrayList<AlbumBean>();
				for (int i = 0; i < jsonArray.length(); i++) {
					JSONObject jObject = jsonArray.getJSONObject(i);
					AlbumBean albumBean = new AlbumBean();
					albumBean.setAccessLevel(jObject.getInt("accessLevel"));
					albumBean.setBlogcount(jObject.getInt("blogcount"));
					albumBean.setBlogType(jObject.getInt("blogType"));
					albumBean.setCreateTime(jObject.getLong("createTime"));
					albumBean.setDeleteStatus(jObject.getInt("deleteStatus"));
					albumBean.setDuration(jObject.getInt("duration"));
					albumBean.setFontsize(jObject.getInt("fontsize"));
					albumBean.setGroupId(jObject.getInt("groupId"));
					albumBean.setIsdefault(jObject.getInt("isdefault"));
					albumBean.setLatestPhotoURL(jObject.getString("latestPhotoURL"));
					albumBean.setRemark(jObject.getString("remark"));
					albumBean.setStatus(jObject.getInt("status"));
					albumBean.setSyncTime(jObject.getLong("syncTime"));
					albumBean.setTheorder(jObject.getInt("theorder"));
					albumBean.setTitle(jObject.getString("title"));
					albumBean.setTypeface(jObject.getString("typeface"));
					albumBean.setUrl(jObject.getString("url"));
					// The owner comes from the logged-in user, not from the response. This needs
					// an active login at parse time.
					albumBean.setUserId(UserDaoService.getLoginUser(EternalApp.getInstance()).getUserId());
					albumBean.setVoiceSize(jObject.getLong("voiceSize"));
					albumBean.setVoiceURL(jObject.getString("voiceURL"));
					// "versions" is required here, so an album entry without it aborts the whole
					// response.
					albumBean.setVersions(jObject.getInt("versions"));
					albumBeans.add(albumBean);
				}
				// 新增相片列表
				JSONObject jsonObject2 = jsonObject.getJSONObject("meta");
				// meta中的图片信息
				JSONArray jsonArray2 = jsonObject2.getJSONArray("photos");
				// Each photo is marked as not exchanged and as needing neither sync nor update.
				// Its local and server versions are both set from the one "versions" value, so a
				// freshly downloaded photo starts with matching versions.
				List<MessageBean> messageBeans = new ArrayList<MessageBean>();
				for (int i = 0; i < jsonArray2.length(); i++) {
					JSONObject jObject = jsonArray2.getJSONObject(i);
					MessageBean messageBean = new MessageBean();
					messageBean.setMesgId(jObject.getString("blogId"));
					messageBean.setType(jObject.getInt("blogType"));
					messageBean.setContent(jObject.getString("content"));
					messageBean.setUrl(jObject.getString("attachURL"));
					messageBean.setSecret(jObject.getInt("accessLevel"));
					messageBean.setCreateTime(jObject.getLong("createTime"));
					messageBean.setStatus(MessageBean.MESSAGEBEAN_STATUS_NOEXCHANGE);
					messageBean.setNeedSyn(0);
					messageBean.setNeedUpdate(0);
					messageBean.setGroupId(jObject.getInt("groupId"));
					messageBean.setSurl(jObject.getString("thumbnail"));
					messageBean.setServerVer(jObject.getInt("versions"));
					messageBean.setLocalVer(jObject.getInt("versions"));
					messageBean.setDuration(jObject.getInt("duration"));
					messageBean.setVoiceSize(jObject.getLong("voiceSize"));
					messageBean.setVoiceURL(jObject.getString("voiceURL"));
					messageBean.setPhotowall(jObject.getInt("photowall"));
					messageBean.setTheorder(jObject.getLong("theorder"));
					messageBean.setUid(UserDaoService.getLoginUser(EternalApp.getInstance()).getUserId());
					messageBeans.add(messageBean);
				}
				// 删除相应分类相片信息（还没有照片时没有可删的）
				if (!messageBeans.isEmpty())
				MessageService.deleteMessageByGroupId(EternalApp.getInstance().getApplicationContext(), messageBeans.get(0)
						.getGroupId(), UserDaoService.getLoginUser(EternalApp.getInstance()).getUserId());
				// 添加信息到数据库
				MessageService.addMessages(EternalApp.getInstance(), messageBeans);
				// The caller receives only the album list; the photos parsed above reach the app
				// through the database.
				return (T) albumBeans;
			}
			// 便签标签组字段
			else if (requestID == HttpRequestID.CREATE_NOTE_GROUP) {
				// Only the new group's ID and title are taken from data; the bean's other fields
				// stay at their defaults.
				JSONObject dataObject = jsonObject.getJSONObject("data");
				NoteGroupBean bean = new NoteGroupBean();
				bean.setGroupId(dataObject.getInt("groupId"));
				bean.setGroupName(dataObject.getString("title"));
				return (T) bean;
				// 便签标签组重命名，删除 ,图片删除,音乐删除
			} else if (requestID == HttpRequestID.RENAME_NOTE_GROUP
					|| requestID == HttpRequestID.DELETE_NOTE_GROUP
					|| requestID == HttpRequestID.DEL_PHOTO || requestID == HttpRequestID.DEL_MUSIC) {
				// These four requests carry nothing the caller needs besides the top-level
				// "message" text, which is returned as a String.
				return (T) jsonObject.getString("message");
			}
			// 新建文字便签的字段
			else if (requestID == HttpRequestID.CREATE_NEW_NOTE) {
				// Builds the MessageBean for a newly created text note. "url" and "typeface" carry
				// numeric codes for the background style and the font colour, not addresses or
				// font names.
				JSONObject dataObject = jsonObject.getJSONObject("data");
				MessageBean messageBean = new MessageBean();
				messageBean.setMesgId(dataObject.getString("blogId"));
				messageBean.setType(dataObject.getInt("blogType"));
				messageBean.setTitle(dataObject.getString("title"));
				messageBean.setGroupId(dataObject.getInt("groupId"));
				messageBean.setServerVer(dataObject.getInt("versions"));
				String url = dataObject.getString("url");
				String typeface = dataObject.getString("typeface");
				AppLog.d("dingding", "url==" + url + "typeface==" + typeface);
				// The background code is parsed only if Tool.isLong accepts the text, so "3" gives
				// 3, while a non-numeric value falls through to -1.
				if (Tool.isLong(url)) {
					messageBean.setNote_bg(Integer.parseInt(dataObject.getString("url")));// 背景样式

				} else {
					// -1 marks a background value that is not numeric. The list parsers further
					// down use 0 for the same case.
					messageBean.setNote_bg(-1);
				}
				if (Tool.isLong(typeface)) {
					messageBean.setColor(Integer.parseInt(dataObject.getString("typeface")));// 字体颜色
				} else {
					messageBean.setColor(-1);
				}
				// The times are read as strings and converted with Long.valueOf, so the server may
				// send them either as JSON numbers or as numeric strings.
				messageBean.setCreateTime(Long.valueOf(dataObject.getString("createTime")));
				messageBean.setUpdateTime(Long.valueOf(dataObject.getString("lastModifyTime")));
				String content = dataObject.getString("content");
				if (!TextUtils.isEmpty(content)) {
					// The summary is the first 50 characters of the content. A 120-character note
					// gets characters 0 to 49, and a 30-character note gets all of it. With empty
					// content the summary stays unset, but the content is still stored.
					int length = content.length();
					if (length > 50) {
						length = 50;
					}
					messageBean.setSummary(content.substring(0, length));
				}
				messageBean.setContent(content);
				return (T) messageBean;
			} else if (requestID == HttpRequestID.GET_NOTE_LIST || requestID == HttpRequestID.GET_NOTE_LIST_BY_GROUP) {
				// Both note-list requests share this mapping. A non-numeric typeface or url gives
				// 0 here, not the -1 used by create and modify.
				JSONArray jsonArray = jsonObject.getJSONArray("data");
				List<MessageBean> beans = new ArrayList<MessageBean>();
				for (int i = 0; i < jsonArray.length(); i++) {
					MessageBean bean = new MessageBean();
					JSONObject beanObject = jsonArray.getJSONObject(i);
					bean.setSecret(beanObject.getInt("accessLevel"));
					bean.setMesgId(beanObject.getString("blogId"));
					bean.setCreateTime(beanObject.getLong("createTime"));
					bean.setGroupId(beanObject.getInt("groupId"));
					bean.setUpdateTime(beanObject.getLong("lastModifyTime"));
					bean.setContent(beanObject.getString("content"));
					bean.setTitle(beanObject.getString("title"));
					bean.setServerVer(beanObject.getInt("versions"));
					bean.setDeleteStatus(beanObject.getInt("deleteStatus")); // 删除标识
					if (Tool.isLong(beanObject.getString("typeface"))) {
						bean.setColor(Integer.parseInt(beanObject.getString("typeface")));// 字体颜色
					} else {
						bean.setColor(0);
					}
					if (Tool.isLong(beanObject.getString("url"))) {
						bean.setNote_bg(Integer.parseInt(beanObject.getString("url")));// 背景样式
					} else {
						bean.setNote_bg(0);
					}
					// The order is reset to 0 for each note in the list, whatever the server
					// sends.
					bean.setTheorder(0L);
					beans.add(bean);
				}
				return (T) beans;
			} else if (requestID == HttpRequestID.NOTE_DETAIL) {
				// Note detail returns just the content string from data, not a bean.
				JSONObject dataObject = jsonObject.getJSONObject("data");
				return (T) dataObject.getString("content");
			}
			// 修改文字便签
			else if (requestID == HttpRequestID.MODIFY_NOTE) {
				// Result of modifying a note. The local and server versions are both set to the
				// returned "versions", and non-numeric style codes fall back to -1, as in
				// CREATE_NEW_NOTE.
				JSONObject dataObject = jsonObject.getJSONObject("data");
				MessageBean bean = new MessageBean();
				bean.setSecret(dataObject.getInt("accessLevel"));
				bean.setGroupId(dataObject.getInt("groupId"));
				bean.setUpdateTime(dataObject.getLong("lastModifyTime"));
				bean.setLocalVer(dataObject.getInt("versions"));
				bean.setServerVer(dataObject.getInt("versions"));
				bean.setMesgId(dataObject.getString("blogId"));
				bean.setTitle(dataObject.getString("title"));
				bean.setCreateTime(dataObject.getLong("createTime"));
				bean.setContent(dataObject.getString("content"));
				String url = dataObject.getString("url");
				String typeface = dataObject.getString("typeface");
				AppLog.d("dingding", "url==" + url + "typeface==" + typeface);
				if (Tool.isLong(url)) {
					bean.setNote_bg(Integer.parseInt(dataObject.getString("url")));// 背景样式

				} else {
					bean.setNote_bg(-1);
				}
				if (Tool.isLong(typeface)) {
					bean.setColor(Integer.parseInt(dataObject.getString("typeface")));// 字体颜色

				} else {
					bean.setColor(-1);
				}
				return (T) bean;
			}
			// 修改个人信息接口
			else if (requestID == HttpRequestID.MODIFY_PERSONAL_INFO || requestID == HttpRequestID.MODIFY_INTRODUCT) {
				// Both profile edits return the server's message text, which is also logged.
				AppLog.d("xinxin", "message===" + jsonObject.getString("message"));
				return (T) jsonObject.getString("message");
			}
			// 修改密码接口
			else if (requestID == HttpRequestID.MODIFY_PASSWORD) {

				// The password change likewise returns only the server's message text.
				return (T) jsonObject.getString("message");
			}
			// 检测更新
			else if (requestID == HttpRequestID.CHECK_UPDATE) {
				// Returns a Map with exactly two keys, "versions" and "fullURL". Both values are
				// strings even if the server sends a number, because getString converts whatever
				// value it finds to text.
				JSONObject dataObject = jsonObject.getJSONObject("data");
				Map<String, String> map = new HashMap<String, String>();
				map.put("versions", dataObject.getString("versions"));
				map.put("fullURL", dataObject.getString("fullURL"));
				return (T) map;
			}
			// 便签删除，移动
			else if (requestID == HttpRequestID.NOTE_DELETE || requestID == HttpRequestID.MOVE_NOTE) {
				// Returns "data" converted to text by getString, whether the server sent a string,
				// a number or an object.
				return (T) jsonObject.getString("data");
			}
			// 上传图片 相册 图片同步
			else if (requestID == HttpRequestID.UPLOAD_IMAGE || requestID == HttpRequestID.UPLOAD_PHOTO) {
				// Image and photo uploads are read from data. userId is taken from the response.
				// author, specialtype and writetime are optional: isNull is true for a missing key
				// and for JSON null, so those setters are skipped. Every other key here is
				// required.
				MessageBean bean = new MessageBean();
				JSONObject jsonObject2 = jsonObject.getJSONObject("data");
				bean.setMesgId(jsonObject2.getString("blogId"));
				bean.setType(jsonObject2.getInt("blogType"));
				bean.setContent(jsonObject2.getString("content"));
				bean.setUrl(jsonObject2.getString("attachURL"));
				bean.setSecret(jsonObject2.getInt("accessLevel"));
				bean.setCreateTime(jsonObject2.getLong("createTime"));
				bean.setStatus(MessageBean.MESSAGEBEAN_STATUS_NOEXCHANGE);
				bean.setNeedSyn(0);
				bean.setNeedUpdate(0);
				bean.setGroupId(jsonObject2.getInt("groupId"));
				bean.setSurl(jsonObject2.getString("thumbnail"));
				bean.setServerVer(jsonObject2.getInt("versions"));
				bean.setLocalVer(jsonObject2.getInt("versions"));
				bean.setDuration(jsonObject2.getInt("duration"));
				bean.setVoiceSize(jsonObject2.getLong("voiceSize"));
				bean.setVoiceURL(jsonObject2.getString("voiceURL"));
				bean.setPhotowall(jsonObject2.getInt("photowall"));
				bean.setTheorder(jsonObject2.getLong("theorder"));
				bean.setUid(jsonObject2.getString("userId"));
				bean.setTitle(jsonObject2.getString("title"));

				if (!jsonObject2.isNull("author")) {
					bean.setAuthor(jsonObject2.getString("author"));
				}
				if (!jsonObject2.isNull("specialtype")) {
					bean.setSpecialtype(jsonObject2.getString("specialtype"));
				}
				if (!jsonObject2.isNull("writetime")) {
					bean.setWritetime(jsonObject2.getLong("writetime"));
				}
				return (T) bean;
			} else if (requestID == HttpRequestID.UPLOAD_VOICE) {
				MessageBean bean = new MessageBean();
				JSONObject jsonObject2 = jsonObject.getJSONObject("data");
				bean.setMesgId(jsonObject2.getString("blogId"));
				// The type is fixed to 1 here instead of being read from "blogType".
				bean.setType(1);// 语音是type=1
				bean.setContent(jsonObject2.getString("content"));
				bean.setUrl(jsonObject2.getString("attachURL"));
				bean.setSecret(jsonObject2.getInt("accessLevel"));
				bean.setCreateTime(jsonObject2.getLong("createTime"));
				bean.setStatus(MessageBean.MESSAGEBEAN_STATUS_NOEXCHANGE);
				bean.setNeedSyn(0);
				bean.setNeedUpdate(0);
				bean.setGroupId(jsonObject2.getInt("groupId"));
				bean.setSurl(jsonObject2.getString("thumbnail"));
				bean.setServerVer(jsonObject2.getInt("versions"));
				bean.setLocalVer(jsonObject2.getInt("versions"));
				bean.setDuration(jsonObject2.getInt("duration"));
				bean.setVoiceSize(jsonObject2.getLong("voiceSize"));
				bean.setVoiceURL(jsonObject2.getString("voiceURL"));
				bean.setPhotowall(jsonObject2.getInt("photowall"));
				bean.setTheorder(jsonObject2.getLong("theorder"));
				bean.setUid(jsonObject2.getString("userId"));
				bean.setTitle(jsonObject2.getString("title"));

				if (!jsonObject2.isNull("author")) {
					bean.setAuthor(jsonObject2.getString("author"));
				}
				if (!jsonObject2.isNull("specialtype")) {
					bean.setSpecialtype(jsonObject2.getString("specialtype"));
				}
				if (!jsonObject2.isNull("writetime")) {
					bean.setWritetime(jsonObject2.getLong("writetime"));
				}

				// The userId read from the response is replaced by the logged-in user's ID. The
				// earlier getString still needs the key to be present, so its absence makes the
				// branch return null.
				bean.setUid(UserDaoService.getLoginUser(EternalApp.getInstance()).getUserId());
				return (T) bean;
			}

			// 上传视频
			else if (requestID == HttpRequestID.UPLOAD_VIDEO) {

				// Starting a video upload returns a raw Map: "videoId" holds the blogId string,
				// "position" the integer offset as a boxed Integer, and "path" the relative path.
				JSONObject dataJsonObject = jsonObject.getJSONObject("data");
				if (dataJsonObject == null) {
					return null;
				}
				String fileId = dataJsonObject.getString("blogId");
				int position = dataJsonObject.getInt("position");
				String path = dataJsonObject.getString("relativePath");
				Map hashMap = new HashMap();
				hashMap.put("videoId", fileId);
				hashMap.put("position", position);
				hashMap.put("path", path);
				return (T) hashMap;
			}
			// 上传视频(续传)
			else if (requestID == HttpRequestID.REUPLOAD_VIDEO) {
				JSONObject dataJsonObject = jsonObject.getJSONObject("data");
				// A resumed upload returns only the server's position, as a string; a position of
				// 1048576 comes back as "1048576".
				return (T) String.valueOf(dataJsonObject.getInt("position"));
			}
			// 暂停上传视频
			else if (requestID == HttpRequestID.PAUSE_VIDEO) {
				// Returns the success flag as a string. The dispatcher is only reached when
				// success is nonzero, so a typical value is "1".
				return (T) String.valueOf(jsonObject.getInt("success"));
			}

			// 删除指定视频文件
			else if (requestID == HttpRequestID.DELETE_VIDEO) {
				// After a video is deleted, the logged-in user's bean gets the new used space from
				// meta.spaceused and the server message, and that bean is returned. Nothing in
				// this method saves it.
				JSONObject json = jsonObject.getJSONObject("meta");
				UserBean userBean = UserDaoService.getLoginUser(EternalApp.getInstance());
				userBean.setSpaceUsed(json.getLong("spaceused"));
				userBean.setMessage(jsonObject.getString("message"));
				AppLog.d("dingding", "jsonObject===" + jsonObject);
				return (T) userBean;
			} else if (requestID == HttpRequestID.DELETE_TEMP_VIDEO) {
				// Deleting a temporary video returns only the message text.
				String message = jsonObject.getString("message");
				AppLog.d("dingding", "message===" + message);
				return (T) message;

			} else if (requestID == HttpRequestID.VIDEO_LIST) {
				// Video list. Each entry becomes a VideoBean, and its display name is taken from
				// the URL that will actually be played.
				JSONArray jsonArray = jsonObject.getJSONArray("data");
				List<VideoBean> beans = new ArrayList<VideoBean>();
				for (int i = 0; i < jsonArray.length(); i++) {
					JSONObject beanObject = jsonArray.getJSONObject(i);
					VideoBean bean = new VideoBean();
					bean.setUrl(beanObject.getString("attachURL"));
					bean.setDescribe(beanObject.getString("content"));// 视频描述
					bean.setVideoSize(beanObject.getInt("attachSize"));
					bean.setDeleteStatus(beanObject.getInt("deleteStatus"));
					bean.setVideoId(beanObject.getString("blogId"));// 视频id
					bean.setTranscodingSize(beanObject.getLong("transcodingSize"));
					bean.setTranscodingState(beanObject.getInt("transcodingState"));
					bean.setTranscodingURL(beanObject.getString("transcodingURL"));
					String url;
					/** 根据转码状态判断播放源路径 */
					if (bean.getTranscodingState() != 3 || bean.getTranscodingURL() == null
							|| bean.getTranscodingURL().equals("")) {
						url = bean.getUrl();
					} else {
						url = bean.getTranscodingURL();
					}
					// The name is whatever follows the last slash, so "/v/clip.mp4" gives
					// "clip.mp4". A URL with no slash gives lastIndexOf -1, so the index is 0 and
					// the whole string is kept.
					int index = url.lastIndexOf("/") + 1;
					bean.setName(url.substring(index, url.length()));
					AppLog.d("dingding", "bean.getUrl()====" + bean.getUrl() + "bean.setTranscodingURL()===="
							+ bean.getTranscodingURL());
					beans.add(bean);
				}
				AppLog.d("dingding", "size===" + beans.size());
				return (T) beans;
			} else if (requestID == HttpRequestID.FAMILY_MEMBER_DELETE) {
				// data must be an array whose element 0 is the array of deleted member IDs and
				// whose element 1 is the array of direct-line member IDs. An array with fewer than
				// two elements throws JSONException, so the result is null.
				JSONArray jsonArrayAll = jsonObject.getJSONArray("data");
				// The casts need both elements to be JSON arrays. Any other element type throws
				// ClassCastException, which the JSONException handler does not catch.
				JSONArray jsonArrayDelete = (JSONArray) jsonArrayAll.get(0);
				JSONArray jsonArrayDirectline = (JSONArray) jsonArrayAll.get(1);
				List<DeleteNewFamilyMember> deleteNewFamilyMembers = new ArrayList<DeleteNewFamilyMember>();
				DeleteNewFamilyMember deleteNewFamilyMember = new DeleteNewFamilyMember();
				List<NewFamilyMember> deletedMembers = new ArrayList<NewFamilyMember>();
				List<NewFamilyMember> directlineMembers = new ArrayList<NewFamilyMember>();
				for (int i = 0; i < jsonArrayDelete.length(); i++) {
					NewFamilyMember newFamilyMember = new NewFamilyMember();
					// Each entry is stored as text through toString, so a numeric ID 42 becomes
					// "42". The literal "deleteAll" is passed through as a member ID for the
					// consumer to recognise.
					if ("deleteAll".equals(jsonArrayDelete.get(i).toString())) {
						newFamilyMember.setMemberId("deleteAll");
					} else {
						newFamilyMember.setMemberId(jsonArrayDelete.get(i).toString());
					}
					deletedMembers.add(newFamilyMember);
				}
				deleteNewFamilyMember.setDeleteMemberId(deletedMembers);
				for (int i = 0; i < jsonArrayDirectline.length(); i++) {
					NewFamilyMember newFamilyMember = new NewFamilyMember();
					if ("deleteAll".equals(jsonArrayDirectline.get(i).toString())) {
						newFamilyMember.setMemberId("deleteAll");
					} else {
						newFamilyMember.setMemberId(jsonArrayDirectline.get(i).toString());
					}
					directlineMembers.add(newFamilyMember);
				}
				deleteNewFamilyMember.setDirectlineMemberId(directlineMembers);
				// The result is a list that always holds a single DeleteNewFamilyMember carrying
				// both ID lists.
				deleteNewFamilyMembers.add(deleteNewFamilyMember);
				return (T) deleteNewFamilyMembers;
			} else if (requestID == HttpRequestID.FAMILY_MEMBER_EDIT) {
				// Editing a member returns the full member record from data, wrapped in a
				// one-element raw List. The three add-member branches below read exactly the same
				// keys.
				JSONObject json = jsonObject.getJSONObject("data");
				List members = new ArrayList<NewFamilyMember>();
				NewFamilyMember newFamilyMember = new NewFamilyMember();
				newFamilyMember.setAddress(json.getString("address"));
				newFamilyMember.setAssociateAuthCode(json.getString("associateAuthCode"));
				newFamilyMember.setAssociateKey(json.getString("associateKey"));
				newFamilyMember.setAssociateUserId(json.getString("associateUserId"));
				newFamilyMember.setAssociateValue(json.getString("associateValue"));
				newFamilyMember.setAssociated(json.getInt("associated"));
				newFamilyMember.setBirthDate(json.getLong("birthDate"));
				newFamilyMember.setDirectLine(json.getInt("directLine"));
				newFamilyMember.setEternalCode(json.getString("eternalCode"));
				newFamilyMember.setEternalNum(json.getInt("eternalnum"));
				newFamilyMember.setHeadPortrait(json.getString("headPortrait"));
				newFamilyMember.setIntro(json.getString("intro"));
				newFamilyMember.setKinRelation(json.getInt("kinRelation"));
				newFamilyMember.setLevel(json.getInt("level"));
				newFamilyMember.setMemberId(json.getString("memberId"));
				newFamilyMember.setName(json.getString("name"));
				newFamilyMember.setNickName(json.getString("nickName"));
				newFamilyMember.setParentId(json.getString("parentId"));
				newFamilyMember.setPartnerId(json.getString("partnerId"));
				newFamilyMember.setDeathWarnTime(json.getLong("deathWarnTime"));
				newFamilyMember.setSex(json.getInt("sex"));
				newFamilyMember.setSubTitle(json.getString("subTitle"));
				newFamilyMember.setUserId(json.getString("userId"));
				members.add(newFamilyMember);
				return (T) members;
			} else if (requestID == HttpRequestID.FAMILY_MEMBER_ADD_FATHER) {
				// Same mapping as the edit branch, for the added father.
				JSONObject json = jsonObject.getJSONObject("data");
				List members = new ArrayList<NewFamilyMember>();
				NewFamilyMember newFamilyMember = new NewFamilyMember();
				newFamilyMember.setAddress(json.getString("address"));
				newFamilyMember.setAssociateAuthCode(json.getString("associateAuthCode"));
				newFamilyMember.setAssociateKey(json.getString("associateKey"));
				newFamilyMember.setAssociateUserId(json.getString("associateUserId"));
				newFamilyMember.setAssociateValue(json.getString("associateValue"));
				newFamilyMember.setAssociated(json.getInt("associated"));
				newFamilyMember.setBirthDate(json.getLong("birthDate"));
				newFamilyMember.setDirectLine(json.getInt("directLine"));
				newFamilyMember.setEternalCode(json.getString("eternalCode"));
				newFamilyMember.setEternalNum(json.getInt("eternalnum"));
				newFamilyMember.setHeadPortrait(json.getString("headPortrait"));
				newFamilyMember.setIntro(json.getString("intro"));
				newFamilyMember.setKinRelation(json.getInt("kinRelation"));
				newFamilyMember.setLevel(json.getInt("level"));
				newFamilyMember.setMemberId(json.getString("memberId"));
				newFamilyMember.setName(json.getString("name"));
				newFamilyMember.setNickName(json.getString("nickName"));
				newFamilyMember.setParentId(json.getString("parentId"));
				newFamilyMember.setPartnerId(json.getString("partnerId"));
				newFamilyMember.setDeathWarnTime(json.getLong("deathWarnTime"));
				newFamilyMember.setSex(json.getInt("sex"));
				newFamilyMember.setSubTitle(json.getString("subTitle"));
				newFamilyMember.setUserId(json.getString("userId"));
				members.add(newFamilyMember);
				return (T) members;
			} else if (requestID == HttpRequestID.FAMILY_MEMBER_ADD_SPOUSE) {
				// Same mapping as the edit branch, for the added spouse.
				JSONObject json = jsonObject.getJSONObject("data");
				List members = new ArrayList<NewFamilyMember>();
				NewFamilyMember newFamilyMember = new NewFamilyMember();
				newFamilyMember.setAddress(json.getString("address"));
				newFamilyMember.setAssociateAuthCode(json.getString("associateAuthCode"));
				newFamilyMember.setAssociateKey(json.getString("associateKey"));
				newFamilyMember.setAssociateUserId(json.getString("associateUserId"));
				newFamilyMember.setAssociateValue(json.getString("associateValue"));
				newFamilyMember.setAssociated(json.getInt("associated"));
				newFamilyMember.setBirthDate(json.getLong("birthDate"));
				newFamilyMember.setDirectLine(json.getInt("directLine"));
				newFamilyMember.setEternalCode(json.getString("eternalCode"));
				newFamilyMember.setEternalNum(json.getInt("eternalnum"));
				newFamilyMember.setHeadPortrait(json.getString("headPortrait"));
				newFamilyMember.setIntro(json.getString("intro"));
				newFamilyMember.setKinRelation(json.getInt("kinRelation"));
				newFamilyMember.setLevel(json.getInt("level"));
				newFamilyMember.setMemberId(json.getString("memberId"));
				newFamilyMember.setName(json.getString("name"));
				newFamilyMember.setNickName(json.getString("nickName"));
				newFamilyMember.setParentId(json.getString("parentId"));
				newFamilyMember.setPartnerId(json.getString("partnerId"));
				newFamilyMember.setDeathWarnTime(json.getLong("deathWarnTime"));
				newFamilyMember.setSex(json.getInt("sex"));
				newFamilyMember.setSubTitle(json.getString("subTitle"));
				newFamilyMember.setUserId(json.getString("userId"));
				members.add(newFamilyMember);
				return (T) members;
			} else if (requestID == HttpRequestID.FAMILY_MEMBER_ADD_SON_DAUGHTER) {
				// Same mapping as the edit branch, for the added son or daughter.
				JSONObject json = jsonObject.getJSONObject("data");
				List members = new ArrayList<NewFamilyMember>();
				NewFamilyMember newFamilyMember = new NewFamilyMember();
				newFamilyMember.setAddress(json.getString("address"));
				newFamilyMember.setAssociateAuthCode(json.getString("associateAuthCode"));
				newFamilyMember.setAssociateKey(json.getString("associateKey"));
				newFamilyMember.setAssociateUserId(json.getString("associateUserId"));
				newFamilyMember.setAssociateValue(json.getString("associateValue"));
				newFamilyMember.setAssociated(json.getInt("associated"));
				newFamilyMember.setBirthDate(json.getLong("birthDate"));
				newFamilyMember.setDirectLine(json.getInt("directLine"));
				newFamilyMember.setEternalCode(json.getString("eternalCode"));
				newFamilyMember.setEternalNum(json.getInt("eternalnum"));
				newFamilyMember.setHeadPortrait(json.getString("headPortrait"));
				newFamilyMember.setIntro(json.getString("intro"));
				newFamilyMember.setKinRelation(json.getInt("kinRelation"));
				newFamilyMember.setLevel(json.getInt("level"));
				newFamilyMember.setMemberId(json.getString("memberId"));
				newFamilyMember.setName(json.getString("name"));
				newFamilyMember.setNickName(json.getString("nickName"));
				newFamilyMember.setParentId(json.getString("parentId"));
				newFamilyMember.setPartnerId(json.getString("partnerId"));
				newFamilyMember.setDeathWarnTime(json.getLong("deathWarnTime"));
				newFamilyMember.setSex(json.getInt("sex"));
				newFamilyMember.setSubTitle(json.getString("subTitle"));
				newFamilyMember.setUserId(json.getString("userId"));
				members.add(newFamilyMember);
				return (T) members;
			} else if (requestID == HttpRequestID.FAMILY_MEMBER_MEMORY_CODE_CONNECTION) {
				// Connecting by memory code returns a one-element list. Any of the sixteen keys
				// read below being missing aborts the parse with null.
				JSONObject json = jsonObject.getJSONObject("data");
				List members = new ArrayList<NewFamilyMember>();
				NewFamilyMember newFamilyMember = new NewFamilyMember();
				// The three connection branches read fewer fields than edit/add. Address,
				// deathWarnTime and (except for cancel) kinRelation, nickName, parentId, partnerId
				// and subTitle are left at the bean's defaults.
				newFamilyMember.setAssociateAuthCode(json.getString("associateAuthCode"));
				newFamilyMember.setAssociateKey(json.getString("associateKey"));
				newFamilyMember.setAssociateUserId(json.getString("associateUserId"));
				newFamilyMember.setAssociateValue(json.getString("associateValue"));
				newFamilyMember.setAssociated(json.getInt("associated"));
				newFamilyMember.setBirthDate(json.getLong("birthDate"));
				newFamilyMember.setDirectLine(json.getInt("directLine"));
				newFamilyMember.setEternalCode(json.getString("eternalCode"));
				newFamilyMember.setEternalNum(json.getInt("eternalnum"));
				newFamilyMember.setHeadPortrait(json.getString("headPortrait"));
				newFamilyMember.setIntro(json.getString("intro"));
				newFamilyMember.setLevel(json.getInt("level"));
				newFamilyMember.setMemberId(json.getString("memberId"));
				newFamilyMember.setName(json.getString("name"));
				newFamilyMember.setSex(json.getInt("sex"));
				newFamilyMember.setUserId(json.getString("userId"));
				members.add(newFamilyMember);
				return (T) members;
			} else if (requestID == HttpRequestID.FAMILY_MEMBER_EMPOWER_CODE_CONNECTION) {
				// Connecting by empower code reads the same keys as the memory-code branch.
				JSONObject json = jsonObject.getJSONObject("data");
				List members = new ArrayList<NewFamilyMember>();
				NewFamilyMember newFamilyMember = new NewFamilyMember();
				newFamilyMember.setAssociateAuthCode(json.getString("associateAuthCode"));
				newFamilyMember.setAssociateKey(json.getString("associateKey"));
				newFamilyMember.setAssociateUserId(json.getString("associateUserId"));
				newFamilyMember.setAssociateValue(json.getString("associateValue"));
				newFamilyMember.setAssociated(json.getInt("associated"));
				newFamilyMember.setBirthDate(json.getLong("birthDate"));
				newFamilyMember.setDirectLine(json.getInt("directLine"));
				newFamilyMember.setEternalCode(json.getString("eternalCode"));
				newFamilyMember.setEternalNum(json.getInt("eternalnum"));
				newFamilyMember.setHeadPortrait(json.getString("headPortrait"));
				newFamilyMember.setIntro(json.getString("intro"));
				newFamilyMember.setLevel(json.getInt("level"));
				newFamilyMember.setMemberId(json.getString("memberId"));
				newFamilyMember.setName(json.getString("name"));
				newFamilyMember.setSex(json.getInt("sex"));
				newFamilyMember.setUserId(json.getString("userId"));
				members.add(newFamilyMember);
				return (T) members;
			} else if (requestID == HttpRequestID.FAMILY_MEMBER_CANCLE_CONNECTION) {
				// Cancelling a connection reads the connection keys plus the tree and label keys.
				JSONObject json = jsonObject.getJSONObject("data");
				List members = new ArrayList<NewFamilyMember>();
				NewFamilyMember newFamilyMember = new NewFamilyMember();
				newFamilyMember.setAssociateAuthCode(json.getString("associateAuthCode"));
				newFamilyMember.setAssociateKey(json.getString("associateKey"));
				newFamilyMember.setAssociateUserId(json.getString("associateUserId"));
				newFamilyMember.setAssociateValue(json.getString("associateValue"));
				newFamilyMember.setAssociated(json.getInt("associated"));
				newFamilyMember.setBirthDate(json.getLong("birthDate"));
				newFamilyMember.setDirectLine(json.getInt("directLine"));
				newFamilyMember.setEternalCode(json.getString("eternalCode"));
				newFamilyMember.setEternalNum(json.getInt("eternalnum"));
				newFamilyMember.setHeadPortrait(json.getString("headPortrait"));
				newFamilyMember.setIntro(json.getString("intro"));
				newFamilyMember.setLevel(json.getInt("level"));
				newFamilyMember.setMemberId(json.getString("memberId"));
				newFamilyMember.setName(json.getString("name"));
				newFamilyMember.setSex(json.getInt("sex"));
				newFamilyMember.setUserId(json.getString("userId"));
				// The result replaces the stored row, so the tree links and labels come along too.
				newFamilyMember.setParentId(json.getString("parentId"));
				newFamilyMember.setPartnerId(json.getString("partnerId"));
				newFamilyMember.setKinRelation(json.getInt("kinRelation"));
				newFamilyMember.setNickName(json.getString("nickName"));
				newFamilyMember.setSubTitle(json.getString("subTitle"));
				members.add(newFamilyMember);
				return (T) members;
			}
			// 获取音乐
			else if (requestID == HttpRequestID.GET_MUSIC_LIST) {
				// Music entries reuse VideoBean. mId is read as an int and turned into a string
				// ID, and the name is taken from the text after the last slash of fullURL.
				List<VideoBean> list = new ArrayList<VideoBean>();
				JSONArray jsonArray = jsonObject.getJSONArray("data");
				for (int i = 0; i < jsonArray.length(); i++) {
					JSONObject jsonObject2 = jsonArray.getJSONObject(i);
					VideoBean musicBean = new VideoBean();
					musicBean.setVideoSize(jsonObject2.getInt("attachSize"));
					musicBean.setVideoId(jsonObject2.getInt("mId") + "");
					String url = jsonObject2.getString("fullURL");
					musicBean.setUrl(url);
					int index = url.lastIndexOf("/") + 1;
					musicBean.setName(url.substring(index, url.length()));
					musicBean.setDescribe(jsonObject2.getString("musicName"));
					// kind, status and type are fixed values given to each music item; none of
					// them comes from the response.
					musicBean.setKind(1);
					musicBean.setStatus(6);
					musicBean.setType(2);
					AppLog.i("tt", "--name--" + musicBean.getName());
					list.add(musicBean);
				}

				AppLog.d("dingding", list.size() + "");
				return (T) list;
			}
			// 上传音乐
			else if (requestID == HttpRequestID.UPLOAD_MUSIC) {
				// A single uploaded track is mapped the same way as one entry of the music list.
				JSONObject json = jsonObject.getJSONObject("data");
				VideoBean musicBean = new VideoBean();
				musicBean.setVideoSize(json.getInt("attachSize"));
				musicBean.setVideoId(json.getInt("mId") + "");
				String url = json.getString("fullURL");
				musicBean.setUrl(url);
				int index = url.lastIndexOf("/") + 1;
				musicBean.setName(url.substring(index, url.length()));
				musicBean.setDescribe(json.getString("musicName"));
				musicBean.setKind(1);
				musicBean.setStatus(6);
				musicBean.setType(2);
				AppLog.i("tt", "--name--" + musicBean.getName());
				return (T) musicBean;
			} else if (requestID == HttpRequestID.GET_HOME_NOTE_LIST) {
				// Home-widget notes come from meta.blogs, not data. The mapping matches
				// GET_NOTE_LIST except that theorder is left unset.
				JSONObject json = jsonObject.getJSONObject("meta");
				// 便签小部件，文字便签
				JSONArray jsonArray = json.getJSONArray("blogs");// 便签部件
																	// 文字便签列表
				List<MessageBean> beans = new ArrayList<MessageBean>();
				for (int i = 0; i < jsonArray.length(); i++) {
					MessageBean bean = new MessageBean();
					JSONObject beanObject = jsonArray.getJSONObject(i);
					bean.setSecret(beanObject.getInt("accessLevel"));
					bean.setMesgId(beanObject.getString("blogId"));
					bean.setCreateTime(beanObject.getLong("createTime"));
					bean.setGroupId(beanObject.getInt("groupId"));
					bean.setUpdateTime(beanObject.getLong("lastModifyTime"));
					bean.setContent(beanObject.getString("content"));
					bean.setTitle(beanObject.getString("title"));
					bean.setServerVer(beanObject.getInt("versions"));
					bean.setDeleteStatus(beanObject.getInt("deleteStatus")); // 删除标识
					if (Tool.isLong(beanObject.getString("typeface"))) {
						bean.setColor(Integer.parseInt(beanObject.getString("typeface")));// 字体颜色
					} else {
						bean.setColor(0);
					}
					if (Tool.isLong(beanObject.getString("url"))) {
						bean.setNote_bg(Integer.parseInt(beanObject.getString("url")));// 背景样式
					} else {
						bean.setNote_bg(0);
					}
					beans.add(bean);
				}
				return (T) beans;
			} else if (requestID == HttpRequestID.GET_HOME_NOTEGROUP_LIST) {
				// Home-widget note groups come from meta.bloggroups and carry only ID, title and
				// count; createTime and theorder are not set.
				JSONObject json = jsonObject.getJSONObject("meta");
				JSONArray jsonArray = json.getJSONArray("bloggroups");
				List<NoteGroupBean> groups = new ArrayList<NoteGroupBean>();
				for (int i = 0; i < jsonArray.length(); i++) {
					JSONObject jObject = jsonArray.getJSONObject(i);
					NoteGroupBean bean = new NoteGroupBean();
					bean.setGroupId(jObject.getInt("groupId"));
					bean.setGroupName(jObject.getString("title"));
					bean.setCount(jObject.getInt("blogcount"));
					groups.add(bean);
				}
				return (T) groups;
			} else if (requestID == HttpRequestID.MODIFY_PHOTO) {
				// These four requests return fixed success strings without reading the body; the
				// caller has already checked the success flag.
				return (T) "同步成功";
			} else if (requestID == HttpRequestID.MOVE_COLLECTION) {
				return (T) "移动成功";
			} else if (requestID == HttpRequestID.DEL_VOICE) {
				return (T) "删除音频成功";
			} else if (requestID == HttpRequestID.SAVE_ANDROID_PUSH_INFO) {
				return (T) "推送信息成功";
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// Reached when no branch matches the ID or when any branch throws JSONException.
		return null;
	}

	// 解析消息列表
	public static List<MessageBean> parserJson(String jsonString) {
		// Parses a message list from data without checking the success flag. On a JSON error it
		// returns the items parsed so far: with five items where the fourth has no "thumbnail",
		// the list holds three.
		List<MessageBean> list = new ArrayList<MessageBean>();
		try {
			JSONObject jsonObject = new JSONObject(jsonString);
			JSONArray jsonArray = jsonObject.getJSONArray("data");
			for (int i = 0; i < jsonArray.length(); i++) {
				MessageBean message = new MessageBean();
				JSONObject jsonObject2 = jsonArray.getJSONObject(i);
				message.setMesgId(jsonObject2.getString("blogId"));
				message.setType(jsonObject2.getInt("blogType"));
				message.setContent(jsonObject2.getString("content"));
				message.setUrl(jsonObject2.getString("attachURL"));
				message.setSecret(jsonObject2.getInt("accessLevel"));
				message.setCreateTime(jsonObject2.getLong("createTime"));
				message.setStatus(MessageBean.MESSAGEBEAN_STATUS_NOEXCHANGE);
				message.setNeedSyn(0);
				message.setNeedUpdate(0);
				message.setGroupId(jsonObject2.getInt("groupId"));
				message.setSurl(jsonObject2.getString("thumbnail"));
				message.setServerVer(jsonObject2.getInt("versions"));
				message.setLocalVer(jsonObject2.getInt("versions"));
				message.setDuration(jsonObject2.getInt("duration"));
				message.setVoiceSize(jsonObject2.getLong("voiceSize"));
				message.setVoiceURL(jsonObject2.getString("voiceURL"));
				message.setPhotowall(jsonObject2.getInt("photowall"));
				message.setTheorder(jsonObject2.getLong("theorder"));
				// Each message is owned by the logged-in user, not by a userId field in the
				// response.
				message.setUid(UserDaoService.getLoginUser(EternalApp.getInstance()).getUserId());
				message.setTitle(jsonObject2.getString("title"));
				if (!jsonObject2.isNull("author")) {
					message.setAuthor(jsonObject2.getString("author"));
				}
				if (!jsonObject2.isNull("specialtype")) {
					message.setSpecialtype(jsonObject2.getString("specialtype"));
				}
				if (!jsonObject2.isNull("writetime")) {
					message.setWritetime(jsonObject2.getLong("writetime"));
				}
				list.add(message);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return list;
	}

	/**
	 * 相册列表，同步版本，删除列表
	 */
	public static List<MessageBean> parserJsonToPhoto(String jsonString) {
		// Photo sync. It parses the photo items, then uses meta to record the album's server
		// version and to delete locally the IDs in meta.deletelist. Unlike parserJson, a JSON
		// error returns null, but database writes made before the error are kept.
		List<MessageBean> list = new ArrayList<MessageBean>();
		try {
			JSONObject jsonObject = new JSONObject(jsonString);
			JSONArray jsonArray = jsonObject.getJSONArray("data");
			for (int i = 0; i < jsonArray.length(); i++) {
				MessageBean message = new MessageBean();
				JSONObject jsonObject2 = jsonArray.getJSONObject(i);
				message.setMesgId(jsonObject2.getString("blogId"));
				message.setType(jsonObject2.getInt("blogType"));
				message.setContent(jsonObject2.getString("content"));
				message.setUrl(jsonObject2.getString("attachURL"));
				message.setSecret(jsonObject2.getInt("accessLevel"));
				message.setCreateTime(jsonObject2.getLong("createTime"));
				message.setStatus(MessageBean.MESSAGEBEAN_STATUS_NOEXCHANGE);
				message.setNeedSyn(0);
				message.setNeedUpdate(0);
				message.setGroupId(jsonObject2.getInt("groupId"));
				message.setSurl(jsonObject2.getString("thumbnail"));
				message.setServerVer(jsonObject2.getInt("versions"));
				message.setLocalVer(jsonObject2.getInt("versions"));
				message.setDuration(jsonObject2.getInt("duration"));
				message.setVoiceSize(jsonObject2.getLong("voiceSize"));
				message.setVoiceURL(jsonObject2.getString("voiceURL"));
				message.setPhotowall(jsonObject2.getInt("photowall"));
				message.setTheorder(jsonObject2.getLong("theorder"));
				message.setUid(UserDaoService.getLoginUser(EternalApp.getInstance()).getUserId());
				message.setTitle(jsonObject2.getString("title"));
				if (!jsonObject2.isNull("author")) {
					message.setAuthor(jsonObject2.getString("author"));
				}
				if (!jsonObject2.isNull("specialtype")) {
					message.setSpecialtype(jsonObject2.getString("specialtype"));
				}
				if (!jsonObject2.isNull("writetime")) {
					message.setWritetime(jsonObject2.getLong("writetime"));
				}

				list.add(message);
			}
			// The key "meta" is required; if it is missing, the JSONException makes the method
			// return null. When meta is an empty string, the version and delete steps are skipped
			// and the parsed list is returned.
			if (!jsonObject.getString("meta").equals("")) {
				JSONObject jsonObject3 = jsonObject.getJSONObject("meta");
				int version = jsonObject3.getInt("serverversion");
				// The album is found through the first item's group ID. If data is empty while
				// meta is present, the album is unknown, so only the deletions below run.
				if (!list.isEmpty()) {
					int groupId = list.get(0).getGroupId();
					AlbumBean albumBean = AlbumBeanService.getAlbumBean(EternalApp.getInstance(), groupId, UserDaoService
							.getLoginUser(EternalApp.getInstance()).getUserId());
					// The stored album for this group and the current user gets serverversion as
					// its local version and is then written back.
					albumBean.setLocalVersions(version);
					AlbumBeanService.updateAlbumBean(EternalApp.getInstance(), albumBean);
				}
				// 删除应删除的数据
				if (!jsonObject3.isNull("deletelist") && jsonObject3.getJSONArray("deletelist") != null) {
					JSONArray jsonArray2 = jsonObject3.getJSONArray("deletelist");
					for (int j = 0; j < jsonArray2.length(); j++) {
						String msgId = (String) jsonArray2.get(j);
						MessageService.deleteMessage(EternalApp.getInstance(), msgId);
					}
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
			// null signals to the caller that the sync response failed to parse.
			list = null;
		}
		return list;
	}

	/**
	 * 收藏列表，同步版本，删除列表
	 */
	public static List<MessageBean> parserJsonToConllection(String jsonString, int colletionType) {
		// Collection sync. The item mapping matches parserJsonToPhoto, but the server version is
		// kept in shared preferences instead of on an album, and a JSON error returns the partial
		// list rather than null.
		List<MessageBean> list = new ArrayList<MessageBean>();
		try {
			JSONObject jsonObject = new JSONObject(jsonString);
			JSONArray jsonArray = jsonObject.getJSONArray("data");
			for (int i = 0; i < jsonArray.length(); i++) {
				MessageBean message = new MessageBean();
				JSONObject jsonObject2 = jsonArray.getJSONObject(i);
				message.setMesgId(jsonObject2.getString("blogId"));
				message.setType(jsonObject2.getInt("blogType"));
				message.setContent(jsonObject2.getString("content"));
				message.setUrl(jsonObject2.getString("attachURL"));
				message.setSecret(jsonObject2.getInt("accessLevel"));
				message.setCreateTime(jsonObject2.getLong("createTime"));
				message.setStatus(MessageBean.MESSAGEBEAN_STATUS_NOEXCHANGE);
				message.setNeedSyn(0);
				message.setNeedUpdate(0);
				message.setGroupId(jsonObject2.getInt("groupId"));
				message.setSurl(jsonObject2.getString("thumbnail"));
				message.setServerVer(jsonObject2.getInt("versions"));
				message.setLocalVer(jsonObject2.getInt("versions"));
				message.setDuration(jsonObject2.getInt("duration"));
				message.setVoiceSize(jsonObject2.getLong("voiceSize"));
				message.setVoiceURL(jsonObject2.getString("voiceURL"));
				message.setPhotowall(jsonObject2.getInt("photowall"));
				message.setTheorder(jsonObject2.getLong("theorder"));
				message.setUid(UserDaoService.getLoginUser(EternalApp.getInstance()).getUserId());
				message.setTitle(jsonObject2.getString("title"));
				if (!jsonObject2.isNull("author")) {
					message.setAuthor(jsonObject2.getString("author"));
				}
				if (!jsonObject2.isNull("specialtype")) {
					message.setSpecialtype(jsonObject2.getString("specialtype"));
				}
				if (!jsonObject2.isNull("writetime")) {
					message.setWritetime(jsonObject2.getLong("writetime"));
				}

				list.add(message);
			}
			if (!jsonObject.getString("meta").equals("")) {
				JSONObject jsonObject3 = jsonObject.getJSONObject("meta");
				int version = jsonObject3.getInt("serverversion");
				String typeName = "";
				// Only the painting constant selects the painting key; any other colletionType
				// value, including an unexpected one, records the version under the curio key.
				if (MessageBean.MESSAGEBEAN_COLLECITON_PAINTING == colletionType) {
					typeName = MessageBean.MESSAGEBEAN_COLLECITON_PAINTING_STR;
				} else {
					typeName = MessageBean.MESSAGEBEAN_COLLECITON_CURIO_STR;
				}
				// The version is written to the "enternal_user_infos" preference file under the
				// key for this collection type.
				SharePreferenceUtil util = new SharePreferenceUtil(EternalApp.getInstance(),
						"enternal_user_infos");
				util.setCollectionVersion(typeName, version);
				// 删除应删除的数据
				if (!jsonObject3.isNull("deletelist") && jsonObject3.getJSONArray("deletelist") != null) {
					JSONArray jsonArray2 = jsonObject3.getJSONArray("deletelist");
					for (int j = 0; j < jsonArray2.length(); j++) {
						String msgId = (String) jsonArray2.get(j);
						MessageService.deleteMessage(EternalApp.getInstance(), msgId);
					}
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return list;
	}

	// 微电影
	public static List<CartoonBean> parserJsonToCartoon(String jsonString) {
		// Parses micro-film items into CartoonBean with the same field mapping as the message
		// lists, but with no meta handling and no success check. A JSON error returns the items
		// parsed so far.
		List<CartoonBean> list = new ArrayList<CartoonBean>();
		try {
			JSONObject jsonObject = new JSONObject(jsonString);
			JSONArray jsonArray = jsonObject.getJSONArray("data");
			for (int i = 0; i < jsonArray.length(); i++) {
				CartoonBean message = new CartoonBean();
				JSONObject jsonObject2 = jsonArray.getJSONObject(i);
				message.setMesgId(jsonObject2.getString("blogId"));
				message.setType(jsonObject2.getInt("blogType"));
				message.setContent(jsonObject2.getString("content"));
				message.setUrl(jsonObject2.getString("attachURL"));
				message.setSecret(jsonObject2.getInt("accessLevel"));
				message.setCreateTime(jsonObject2.getLong("createTime"));
				message.setStatus(CartoonBean.MESSAGEBEAN_STATUS_NOEXCHANGE);
				message.setNeedSyn(0);
				message.setNeedUpdate(0);
				message.setGroupId(jsonObject2.getInt("groupId"));
				message.setSurl(jsonObject2.getString("thumbnail"));
				message.setServerVer(jsonObject2.getInt("versions"));
				message.setLocalVer(jsonObject2.getInt("versions"));
				message.setDuration(jsonObject2.getInt("duration"));
				message.setVoiceSize(jsonObject2.getLong("voiceSize"));
				message.setVoiceURL(jsonObject2.getString("voiceURL"));
				message.setPhotowall(jsonObject2.getInt("photowall"));
				message.setTheorder(jsonObject2.getLong("theorder"));
				message.setUid(UserDaoService.getLoginUser(EternalApp.getInstance()).getUserId());
				message.setTitle(jsonObject2.getString("title"));

				if (!jsonObject2.isNull("author")) {
					message.setAuthor(jsonObject2.getString("author"));
				}
				if (!jsonObject2.isNull("specialtype")) {
					message.setSpecialtype(jsonObject2.getString("specialtype"));
				}
				if (!jsonObject2.isNull("writetime")) {
					message.setWritetime(jsonObject2.getLong("writetime"));
				}

				list.add(message);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return list;
	}

	/**
	 * Builds the styles of one kind and tags each with that kind's sid, passed in by the caller.
	 * On a JSON error it returns the styles read so far, and the caller goes on to use them.
	 */
	private static List<HomeStyle> parserJsonToHomeStyle(JSONArray jsonArray, int sid) {
		List<HomeStyle> list = new ArrayList<HomeStyle>();
		try {
			for (int i = 0; i < jsonArray.length(); i++) {
				HomeStyle homeStyle = new HomeStyle();
				JSONObject j = jsonArray.getJSONObject(i);
				homeStyle.setFiledId(j.getInt("fileId"));
				homeStyle.setFullUrl(j.getString("fullURL"));
				homeStyle.setIntro(j.getString("intro"));
				homeStyle.setModifyTime(j.getString("modifyTime"));
				homeStyle.setRemark(j.getString("remark"));
				homeStyle.setStyleId(j.getInt("styleId"));
				homeStyle.setStyleName(j.getString("styleName"));
				homeStyle.setStyleType(j.getString("styleType"));
				// Here the thumbnail comes from "bigimagepath", while the single-style parser
				// below reads "thumbnail".
				homeStyle.setThumbnail(j.getString("bigimagepath"));
				homeStyle.setZippath(j.getString("zippath"));
				homeStyle.setFileSize(j.getInt("filesize"));
				homeStyle.setSid(sid);
				list.add(homeStyle);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return list;
	}

	/**
	 * Parses the style kinds and, for each kind, its nested styles through the helper above. If
	 * success is not exactly 1 the list is empty; on a JSON error it holds the kinds finished
	 * before the error.
	 */
	public static List<HomeStyleKind> parserJsonToHomeStyleKind(String jsonString) {

		AppLog.d("dingding", "HomeStyleKind    jsonString===" + jsonString);
		List<HomeStyleKind> kinds = new ArrayList<HomeStyleKind>();
		try {
			JSONObject jsonObject = new JSONObject(jsonString);
			// Unlike parsBean, which accepts any nonzero flag, this needs exactly 1: a success of
			// 2 gives an empty list here.
			if (jsonObject.getInt("success") == 1) {
				JSONArray jsonArray = jsonObject.getJSONArray("data");
				for (int i = 0; i < jsonArray.length(); i++) {
					JSONObject kindObject = jsonArray.getJSONObject(i);
					HomeStyleKind kind = new HomeStyleKind();
					kind.setRemark(kindObject.getString("remark"));
					kind.setSid(kindObject.getInt("sid"));
					kind.setTypeName(kindObject.getString("typename"));
					JSONArray stylesArray = kindObject.getJSONArray("styles");
					List<HomeStyle> styles = parserJsonToHomeStyle(stylesArray, kind.getSid());
					AppLog.d("long", "styles.size()：" + styles.size());
					kind.setStyles(styles);
					kinds.add(kind);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return kinds;
	}

	/**
	 * Reads one favourite style from meta.favoriteStyle. The return value is never null: on a JSON
	 * error the caller gets a bean with only the fields set before the failing key, and sid is
	 * never set here.
	 */
	public static HomeStyle parserJsonToHomeStyle(String json) {
		HomeStyle homeStyle = new HomeStyle();
		try {
			JSONObject j = new JSONObject(json).getJSONObject("meta").getJSONObject("favoriteStyle");
			homeStyle.setFiledId(j.getInt("fileId"));
			homeStyle.setFullUrl(j.getString("fullURL"));
			homeStyle.setIntro(j.getString("intro"));
			homeStyle.setModifyTime(j.getString("modifyTime"));
			homeStyle.setRemark(j.getString("remark"));
			homeStyle.setStyleId(j.getInt("styleId"));
			homeStyle.setStyleName(j.getString("styleName"));
			homeStyle.setStyleType(j.getString("styleType"));
			homeStyle.setThumbnail(j.getString("thumbnail"));
			homeStyle.setZippath(j.getString("zippath"));
			homeStyle.setFileSize(j.getInt("filesize"));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return homeStyle;
	}

	// 解析关联码，亲情码
	public static String[] getAuthCode(String json) {
		// Returns {authCode, tempAuthCode}, or null when success is not 1.
		String codeString = "";
		String tempAuthCode = "";
		try {
			JSONObject jsonObject = new JSONObject(json);
			// A missing "success" key throws, so control skips to the catch and an array is
			// returned instead of null; slots not yet read keep their initial values.
			if (jsonObject.getInt("success") == 1) {
				JSONObject jsonObject2 = jsonObject.getJSONObject("data");
				codeString = jsonObject2.getString("authCode");
				tempAuthCode = jsonObject2.getString("tempAuthCode");
			} else {
				return null;
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		String[] authCode = new String[2];
		authCode[0] = codeString;
		authCode[1] = tempAuthCode;
		return authCode;
	}

	/**
	 * Reads a memory-store application from data with no success check. applyTime stays a string,
	 * and any JSON error returns null instead of a partly filled object.
	 */
	public static MemoryStore parserJsonToMemoryStore(String json) {
		MemoryStore store = new MemoryStore();
		try {
			JSONObject j = new JSONObject(json).getJSONObject("data");
			store.setApplyId(j.getInt("applyId"));
			store.setApplyTime(j.getString("applytime"));
			store.setReason(j.getString("reason"));
			store.setStatus(j.getInt("status"));
		} catch (JSONException e) {
			e.printStackTrace();
			store = null;
		}
		return store;
	}
}
