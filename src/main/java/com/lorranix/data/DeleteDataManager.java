/*
 * Deletes note groups, notes, videos, music, photos and voice attachments on the server, or sends
 * a logout request, and then mirrors a confirmed result in the local database. deleteData picks an
 * endpoint from the HttpRequestID, initParams builds the POST form for that same id, and
 * deleteServerData sends it. Its response listener parses the answer, edits local rows through the
 * DAO services or deleteDBData, and reports to the caller's IDeleteDataCallBack. For NOTE_DELETE
 * the deleteIds field carries the requested ids from initParams to the response check, so the two
 * calls share state on this instance.
 */
package com.lorranix.data;

import android.content.Context;
import android.text.TextUtils;

import com.lorranix.EternalApp;
import com.lorranix.db.bean.AlbumBean;
import com.lorranix.db.bean.MessageBean;
import com.lorranix.db.bean.NoteGroupBean;
import com.lorranix.db.bean.UserBean;
import com.lorranix.db.bean.VideoBean;
import com.lorranix.db.dao.service.AlbumBeanService;
import com.lorranix.db.dao.service.MessageService;
import com.lorranix.db.dao.service.NoteGroupsService;
import com.lorranix.db.dao.service.UserDaoService;
import com.lorranix.db.dao.service.VideoService;
import com.lorranix.network.HttpRequestID;
import com.lorranix.network.WebParameters;
import com.lorranix.util.AppLog;
import com.lorranix.util.HttpRequstUtil;
import com.lorranix.util.JsonUtils;
import com.lorranix.util.Tool;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class DeleteDataManager extends DataManager {

	/**
	 * Comma-joined message ids of the latest NOTE_DELETE, written by initParams and read by the
	 * response handler to check that the server returned as many ids; a second NOTE_DELETE on this
	 * instance before the first answer arrives replaces them.
	 */
	private String deleteIds;
	@Override
	public void getData(Context context, Object params,
                        HttpRequestID requestID, IDataCallBack iDataCallBack) {

	}

	@Override
	public void updateData(Context context, Object params,
                           HttpRequestID requestID, IUpdateDataCallBack iUpdateDataCallBack) {

	}

	@Override
	public void addData(Context context, Object params,
                        HttpRequestID requestID, IAddDataCallBack iAddDataCallBack) {

	}

	@Override
	public void deleteData(final Context context, final Object params,
                           final HttpRequestID requestID, final IDeleteDataCallBack iDeleteDataCallBack) {
        // Each request id is checked by its own if; an id that none of them matches sends nothing
        // and never invokes the callback.
        if(requestID == HttpRequestID.DELETE_NOTE_GROUP){
			deleteServerData(context, "group/managegroup",
					initParams(params, requestID), requestID,iDeleteDataCallBack,params);
		}
		if (requestID == HttpRequestID.NOTE_DELETE) {
			List<MessageBean> temp = new ArrayList<MessageBean>();
			List<MessageBean> beans = (List<MessageBean>) params;
			// removeAll below edits the caller's own list, so afterwards it holds only the
			// messages that go to the server; for example, three messages with one empty mesgId
			// leave two.
			for (MessageBean messageBean : beans) {
				// mesgId为空的记录只在本地删除
				if (TextUtils.isEmpty(messageBean.getMesgId())) {
					temp.add(messageBean);
				}
			}
			if (temp!=null) {
				if (beans!=null) {
					if (temp.size()>0) {
						beans.removeAll(temp);
						for (int i = 0; i < temp.size(); i++) {
							MessageService.deleteMessage(context, temp.get(i));
						}
					}
				}
			}
            // When every message lacked a server id, success is reported without any request: for
            // example, two messages with empty mesgId are deleted from the database and the
            // callback fires at once.
            if (beans.size() <1 && iDeleteDataCallBack != null) {
				iDeleteDataCallBack.onDeleteDataSuccessCallBack("删除成功", requestID);
				return;
			}
			AppLog.d("dingding", "beans中delete的数量1111为"+beans.size());
			// The trimmed list serves both as the form source and as the params the response
			// handler deletes locally, so both act on the same messages.
			deleteServerData(context, "blog/deleteblog",
					initParams(beans, requestID), requestID,
					iDeleteDataCallBack,beans);
		}
        if(requestID == HttpRequestID.DELETE_TEMP_VIDEO){
			deleteServerData(context, "temp/delete",
					initParams(params, requestID), requestID,iDeleteDataCallBack,params);
		}
        if(requestID == HttpRequestID.DELETE_VIDEO){
			deleteServerData(context, "video/deleteVideo",
					initParams(params, requestID), requestID,iDeleteDataCallBack,params);
		}
        if(requestID == HttpRequestID.DEL_MUSIC){
			deleteServerData(context, "music/manageMusic",
					initParams(params, requestID), requestID,iDeleteDataCallBack,params);
		}
        if(requestID == HttpRequestID.DEL_PHOTO){
			deleteServerData(context, "photo/delete",
					initParams(params, requestID), requestID,iDeleteDataCallBack,params);
		}
        if(requestID == HttpRequestID.DEL_VOICE){
			deleteServerData(context, "photo/deleteVoice",
					initParams(params, requestID), requestID,iDeleteDataCallBack,params);
		}
        if(requestID == HttpRequestID.DELETE_PUSH){
			deleteServerData(context, "user/logout",
					initParams(params, requestID), requestID,iDeleteDataCallBack,params);
		}
       
	}

	@SuppressWarnings("unchecked")
	private WebParameters initParams(Object params, HttpRequestID requestID) {
		// Builds the form per request id, reading client token and server auth afresh from the
		// stored login user instead of the inherited static fields; getLoginUser's result is
		// dereferenced directly, so a null login user throws, and an id with no branch yields
		// null.
		WebParameters pas = null;
		if (requestID == HttpRequestID.DELETE_NOTE_GROUP) {
			pas = new WebParameters();
			pas.add("clienttoken",
					UserDaoService.getLoginUser(EternalApp.getInstance())
							.getClientToken());
			pas.add("serverauth", UserDaoService
					.getLoginUser(EternalApp.getInstance()).getServerAuth());
			pas.add("operation", "delete");
			pas.add("groupid", ((NoteGroupBean) params).getGroupId());
		} else if (requestID == HttpRequestID.NOTE_DELETE) {
			List<MessageBean> beans = (List<MessageBean>) params;
			pas = new WebParameters();
			pas.add("clienttoken",
					UserDaoService.getLoginUser(EternalApp.getInstance())
							.getClientToken());
			pas.add("serverauth", UserDaoService
					.getLoginUser(EternalApp.getInstance()).getServerAuth());
			// One message sends its id plus its groupid; several send only the comma-joined ids,
			// so mesgIds 12 and 15 build "12,15," and the substring trims it to "12,15"; either
			// way deleteIds is set for the response check.
			if (beans.size()!=1) {
				StringBuilder sb = new StringBuilder();
				for (MessageBean temp : beans) {
					sb.append(temp.getMesgId()).append(",");
				}
				AppLog.d("ids===", sb.toString());
				// 去掉末尾的逗号
				deleteIds = sb.toString().substring(0,
						sb.length() > 0 ? sb.length() - 1 : 0);
				pas.add("blogid", deleteIds);
			} else {
				deleteIds = beans.iterator().next().getMesgId();
				pas.add("blogid", deleteIds);
				pas.add("groupid", beans.iterator().next().getGroupId());
			}
		} else if (requestID == HttpRequestID.DELETE_TEMP_VIDEO) {
			pas = new WebParameters();
			pas.add("clienttoken",
					UserDaoService.getLoginUser(EternalApp.getInstance())
							.getClientToken());
			pas.add("serverauth", UserDaoService
					.getLoginUser(EternalApp.getInstance()).getServerAuth());
			// params must be a VideoBean here, a String for DELETE_VIDEO and DEL_MUSIC, and a
			// single MessageBean for DEL_VOICE; a wrong type throws ClassCastException.
			pas.add("fileid", ((VideoBean)params).getVideoId());
		}else if(requestID == HttpRequestID.DELETE_VIDEO){
			pas = new WebParameters();
			pas.add("clienttoken", UserDaoService.getLoginUser(EternalApp.getInstance())
					.getClientToken());
			pas.add("serverauth", UserDaoService
					.getLoginUser(EternalApp.getInstance()).getServerAuth());
			pas.add("flag", "more");
			pas.add("blogIds", (String)params);
		}else if(requestID == HttpRequestID.DEL_MUSIC){
			pas = new WebParameters();
			pas.add("clienttoken", UserDaoService.getLoginUser(EternalApp.getInstance())
					.getClientToken());
			pas.add("serverauth", UserDaoService
					.getLoginUser(EternalApp.getInstance()).getServerAuth());
			pas.add("operation", "deletes");
			pas.add("mIds", (String) params);
		}else if(requestID == HttpRequestID.DEL_PHOTO){
			List<MessageBean> beans = (List<MessageBean>) params;
			// beans.get(0) throws on an empty list, so DEL_PHOTO needs at least one message.
			AppLog.d("JMl", "params = " + beans.get(0).getSpecialtype());
			pas = new WebParameters();
			pas.add("clienttoken",
					UserDaoService.getLoginUser(EternalApp.getInstance())
							.getClientToken());
			pas.add("serverauth", UserDaoService
					.getLoginUser(EternalApp.getInstance()).getServerAuth());
			String ids = null;
			if(beans.size() != 1){
				StringBuilder sb = new StringBuilder();
				for (MessageBean temp : beans) {
					sb.append(temp.getMesgId()).append(",");
				}
				if(sb.length()>0){
					// Drops the trailing comma from the joined ids; the single-message branch
					// below needs no trimming.
					ids = sb.toString().substring(0, sb.toString().length() -1);
				}
			}else{
				MessageBean bean = beans.get(0);
				ids = bean.getMesgId();
			}
			pas.add("blogid", ids);
		}else if(requestID == HttpRequestID.DEL_VOICE){
			pas = new WebParameters();
			pas.add("clienttoken",
					UserDaoService.getLoginUser(EternalApp.getInstance())
							.getClientToken());
			pas.add("serverauth", UserDaoService
					.getLoginUser(EternalApp.getInstance()).getServerAuth());
			pas.add("blogid", ((MessageBean) params).getMesgId());
		}else if(requestID == HttpRequestID.DELETE_PUSH){
			pas = new WebParameters();
			// No item data is sent, only the platform and the credentials, to the logout endpoint.
			pas.add("platform", "android");
			pas.add("clienttoken",
					UserDaoService.getLoginUser(EternalApp.getInstance())
							.getClientToken());
			pas.add("serverauth", UserDaoService
					.getLoginUser(EternalApp.getInstance()).getServerAuth());
		}
		return pas;
	}

	private void deleteServerData(final Context context, String url,
                                  WebParameters parameters, final HttpRequestID requestID,
                                  final IDeleteDataCallBack iDeleteDataCallBack,final Object params) {
		// JsonUtils.parsBean decodes the answer by request id, giving a String for most ids and a
		// UserBean for DELETE_VIDEO; in every branch of this listener a null result is handled as
		// failure, and local rows change only after a non-null result.
		HttpRequstUtil request = new HttpRequstUtil(context);
		request.HttpRequestByPost(url, parameters, requestID,
				new HttpRequestListrener() {

					@SuppressWarnings("unchecked")
					@Override
					public void httpResponse(String jsonString,
							HttpRequestID requestID) {
						// Only NOTE_DELETE checks the callback for null in this method; the other
						// branches call it directly, so callers of those ids must pass one.
						if (requestID == HttpRequestID.DELETE_NOTE_GROUP) {
							String result = (String) JsonUtils.parsBean(
									requestID, jsonString);
							AppLog.d("note", "delete note group====="+result);
							if (result == null) {
								// Reads the server's errorcode from the body; if the body is not
								// JSON or lacks that field, 0 is reported.
								int errorcode = 0;
								try {
									JSONObject object = new JSONObject(jsonString);
									errorcode = object.getInt("errorcode");
								} catch (Exception e) {
								}
								iDeleteDataCallBack.onDeleteDataErrorCallBack(
										errorcode, requestID);
								return;
							} else {
								deleteDBData(context, params, requestID);
								iDeleteDataCallBack.onDeleteDataSuccessCallBack(
										result, requestID);
							}
						}
						if (requestID == HttpRequestID.NOTE_DELETE) {
							AppLog.d("dingding", "服务器删除执行wan了");
							final String result = (String) JsonUtils.parsBean(
									requestID, jsonString);
							if (result == null) {
								iDeleteDataCallBack.onDeleteDataErrorCallBack(
										800, requestID);
								return;
							} else {
								// The counts of requested and returned ids are compared: request
								// "7,9" with answer "7" gives 2 versus 1, so error 800 is reported
								// and no local row is touched; an empty answer splits to one empty
								// element, which is why isEmpty is checked separately.
								String[] resultIds = result.split(",");
								String[] requestIds = deleteIds.split(",");
								AppLog.d("dingding",
										"请求删除的id个数为："
												+ requestIds.length+"----服务器返回的id个数为"+resultIds.length);
								if ((TextUtils.isEmpty(result)
										|| resultIds.length != requestIds.length)
										&& iDeleteDataCallBack != null) {
									iDeleteDataCallBack
											.onDeleteDataErrorCallBack(
													800, requestID);
									return;
								}
								// 删除数据库数据
								List<MessageBean> beanList = (List<MessageBean>) params;
								// Rows are removed outright here, unlike deleteDBData's
								// NOTE_DELETE branch, which only marks them deleted.
								for (MessageBean messageBean : beanList) {
									MessageService.deleteMessage(context,
											messageBean);
								}
								if (iDeleteDataCallBack != null) {
									iDeleteDataCallBack
											.onDeleteDataSuccessCallBack(
													"删除成功", requestID);
								}
							}
						}
						if(requestID == HttpRequestID.DELETE_TEMP_VIDEO){
							String result = (String) JsonUtils.parsBean(
									requestID, jsonString);
							if (result == null) {
								iDeleteDataCallBack.onDeleteDataErrorCallBack(
										800, requestID);
							} else {
								// 删除数据库数据
								deleteDBData(context, params, requestID);
								iDeleteDataCallBack.onDeleteDataSuccessCallBack(
										result, requestID);
							}
						}
						if(requestID == HttpRequestID.DEL_MUSIC){
							String result = (String) JsonUtils.parsBean(
									requestID, jsonString);
							if (result == null) {
								iDeleteDataCallBack.onDeleteDataErrorCallBack(
										800, requestID);
							} else {
								iDeleteDataCallBack.onDeleteDataSuccessCallBack(
										result, requestID);
							}
						}
						if(requestID == HttpRequestID.DELETE_VIDEO){
							UserBean result = (UserBean) JsonUtils.parsBean(
									requestID, jsonString);
							if (result == null) {
								JSONObject object;
								// 800 stays the code when the body cannot be parsed as JSON with
								// an errorcode field.
								int errorCode = 800;
								try {
									object = new JSONObject(jsonString);
									errorCode = object.getInt("errorcode");
								} catch (JSONException e) {
									e.printStackTrace();
								}
								iDeleteDataCallBack
										.onDeleteDataErrorCallBack(errorCode,
												requestID);
								
							} else {
								//更新本地更数据
								UserBean userBean = UserDaoService.getUserByUid(context, UserDaoService.getLoginUser(context).getUserId());
								userBean.setSpaceUsed(result.getSpaceUsed());
								UserDaoService.updateLoginUser(context, userBean);
								iDeleteDataCallBack.onDeleteDataSuccessCallBack(
										result.getMessage(), requestID);
							}
						}
						if(requestID == HttpRequestID.DEL_PHOTO){
							String result = (String) JsonUtils.parsBean(
									requestID, jsonString);
							// versions is read before the result check and stays empty when meta
							// or versions is absent, in which case the album keeps its local
							// version.
							String versions = "";
							try {
								JSONObject object = new JSONObject(jsonString);
								JSONObject meta = object.getJSONObject("meta");
								versions = meta.getString("versions");
							} catch (JSONException e) {
								e.printStackTrace();
							}
							if (result == null) {
								iDeleteDataCallBack.onDeleteDataErrorCallBack(
										800, requestID);
							} else {
								// Each message is first saved as deleted and pending sync, and
								// deleteDBData below then removes the same rows from the database.
								List<MessageBean> beans = (List<MessageBean>) params;
								for (MessageBean messageBean : beans) {
									messageBean.setStatus(MessageBean.MESSAGEBEAN_STATUS_DELETE);
									messageBean.setNeedSyn(1);
									MessageService.updateMessage(context, messageBean);
								}
								// The album of the first message is adjusted for the whole batch:
								// a blogcount of 10 minus three deleted photos gives 7. This step
								// runs only when that message has an empty specialtype.
								MessageBean messageBean = beans.get(0);
								if(Tool.isStrEmpty(messageBean.getSpecialtype())){
									AlbumBean albumBean = AlbumBeanService.getAlbumBean(context, messageBean.getGroupId(), messageBean.getUid());
									albumBean.setBlogcount(albumBean.getBlogcount()-beans.size());
									if (!TextUtils.isEmpty(versions)) {
										albumBean.setLocalVersions(Integer.valueOf(versions));
									}
									AlbumBeanService.updateAlbumBean(context, albumBean);
								}
								// 删除数据库数据
								deleteDBData(context, params, requestID);
								iDeleteDataCallBack.onDeleteDataSuccessCallBack(
										result, requestID);
							}
						}
						if(requestID == HttpRequestID.DEL_VOICE){
							String result = (String) JsonUtils.parsBean(
									requestID, jsonString);
							if (result == null) {
								iDeleteDataCallBack.onDeleteDataErrorCallBack(
										800, requestID);
							} else {							
								// Only the voice attachment is gone, so the message stays and its
								// voice size, URL and duration are reset, with needSyn 0.
								MessageBean bean = (MessageBean)params;
								bean.setStatus(MessageBean.MESSAGEBEAN_STATUS_NOEXCHANGE);
								bean.setNeedSyn(0);
								bean.setVoiceSize(0L);
								bean.setVoiceURL("");
								bean.setDuration(0);
								MessageService.updateMessage(context, bean);
								iDeleteDataCallBack.onDeleteDataSuccessCallBack(
										result, requestID);
								
							}
						}
					}

					@Override
					public void httpResponseError(int errorStateCode,
							HttpRequestID requestID) {
						// Transport failures are forwarded with the network layer's code for the
						// ids listed. DELETE_TEMP_VIDEO and DELETE_PUSH have no branch, so their
						// callers get no callback on such a failure, and DELETE_PUSH gets none on
						// success either.
						if (requestID == HttpRequestID.NOTE_DELETE) {
							if (iDeleteDataCallBack != null) {
								iDeleteDataCallBack.onDeleteDataErrorCallBack(
										errorStateCode, requestID);
							}
						} else if(requestID == HttpRequestID.DELETE_NOTE_GROUP){
							if(iDeleteDataCallBack != null){
								iDeleteDataCallBack.onDeleteDataErrorCallBack(
										errorStateCode, requestID);
							}
						}else if(requestID == HttpRequestID.DEL_PHOTO){
							if(iDeleteDataCallBack != null){
								iDeleteDataCallBack.onDeleteDataErrorCallBack(
										errorStateCode, requestID);
							}
						}else if(requestID == HttpRequestID.DEL_MUSIC){
							if(iDeleteDataCallBack != null){
								iDeleteDataCallBack.onDeleteDataErrorCallBack(
										errorStateCode, requestID);
							}
						}else if(requestID == HttpRequestID.DELETE_VIDEO){
							if(iDeleteDataCallBack != null){
								iDeleteDataCallBack.onDeleteDataErrorCallBack(
										errorStateCode, requestID);
							}
						}else if(requestID == HttpRequestID.DEL_VOICE){
							if(iDeleteDataCallBack != null){
								iDeleteDataCallBack.onDeleteDataErrorCallBack(
										errorStateCode, requestID);
							}
						}
					}
				});
	}

	/**
	 * Mirrors a confirmed server delete locally per request id; NOTE_DELETE marks rows deleted and
	 * pending sync rather than removing them, and ids without a branch change nothing.
	 */
	private void deleteDBData(Context context, Object params,
			HttpRequestID requestID) {
		if(requestID == HttpRequestID.DELETE_NOTE_GROUP){
			NoteGroupsService.deleteNoteGroup(context, (NoteGroupBean) params);
		}
		if(requestID == HttpRequestID.NOTE_DELETE){
			AppLog.d("dingdong", "数据库删除执行了");
			List<MessageBean> beanList = (List<MessageBean>) params;
			for (MessageBean messageBean : beanList) {
				messageBean.setStatus(MessageBean.MESSAGEBEAN_STATUS_DELETE);
				messageBean.setNeedSyn(1);
				// Overwrites each row's uid with the current login user's id before saving.
				messageBean.setUid(UserDaoService.getLoginUser(context).getUserId());
				int temp = MessageService.updateMessage(context, messageBean);
				AppLog.d("dingdong", "数据库删除了"+temp+"条");
			}
		}
		if(requestID == HttpRequestID.DELETE_TEMP_VIDEO){
			VideoService.deleteVideo(context, (VideoBean)params);
		}
		if(requestID == HttpRequestID.DEL_PHOTO){
			@SuppressWarnings("unchecked")
			List<MessageBean> messageBeans = (List<MessageBean>) params;
			MessageService.deleteMessages(context, messageBeans);
		}
	}

	@Override
	public void uploadData(Context context, Object params,
                           HttpRequestID requestID,
                           IUploadDataCallBack iUploadDataCallBack) {
	
		
	}

}
