/*
 * Sends edit, move, delete and push-registration requests for notes, photos, collections, the user
 * profile and family members to the server, then writes accepted changes into the local database.
 * updateData picks an endpoint path by HttpRequestID, initParams builds the POST fields for the
 * same id, and updateData2Server posts them. In its listener, updateData2Server parses the reply,
 * writes local rows and reports through IUpdateDataCallBack. The object given to updateData
 * reaches both initParams and the listener, so its shape must match the id in both places. The
 * moveIds field is overwritten each time a MOVE_NOTE request is built.
 */
package com.lorranix.data;

import android.content.Context;
import android.text.TextUtils;

import com.lorranix.EternalApp;
import com.lorranix.db.bean.AlbumBean;
import com.lorranix.db.bean.MessageBean;
import com.lorranix.db.bean.NewFamilyMember;
import com.lorranix.db.bean.NoteGroupBean;
import com.lorranix.db.bean.PushInfoBean;
import com.lorranix.db.bean.UserBean;
import com.lorranix.db.dao.service.AlbumBeanService;
import com.lorranix.db.dao.service.MessageService;
import com.lorranix.db.dao.service.NewFamilyMemberService;
import com.lorranix.db.dao.service.NoteGroupsService;
import com.lorranix.db.dao.service.UserDaoService;
import com.lorranix.network.HttpRequestID;
import com.lorranix.network.WebParameters;
import com.lorranix.ui.family.DeleteNewFamilyMember;
import com.lorranix.util.AppLog;
import com.lorranix.util.HttpRequstUtil;
import com.lorranix.util.JsonUtils;
import com.lorranix.util.SharePreferenceUtil;
import com.lorranix.util.Tool;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Of the DataManager entry points only updateData does work here; each id it handles maps to one
 * server path and one reply branch in the listener.
 */
public class UpdateDataManager extends DataManager{

	/**
	 * Comma-joined ids of the notes in the latest MOVE_NOTE request, e.g. "7,9" for two notes or
	 * "7" for one; written by initParams and shared by every request built on this instance.
	 */
	private String moveIds;

	/**
	 * The add, delete, get and upload entry points are empty, so calling them on this manager
	 * sends nothing and never calls the callback.
	 */
	@Override
	public void addData(Context context, Object obj, HttpRequestID rID,
			IAddDataCallBack iAddDataCallBack) {
		
	}

	@Override
	public void deleteData(Context context, Object obj, HttpRequestID rID,
			IDeleteDataCallBack iDeleteDataCallBack) {
		
	}

	/**
	 * Dispatches on rID through separate if checks; each check tests a different constant, so at
	 * most one runs. An id not listed here sends nothing and gets no callback. obj goes both to
	 * initParams for the request fields and to the listener for the local write-back.
	 */
	@Override
	public void updateData(final Context context, final Object obj, final HttpRequestID rID,
			final IUpdateDataCallBack iUpdateDataCallBack) {
		if(rID == HttpRequestID.RENAME_NOTE_GROUP){
			updateData2Server(context, "group/managegroup", initParams(obj,rID),rID,iUpdateDataCallBack,obj);
		}
		if(rID == HttpRequestID.MODIFY_NOTE){
			MessageBean bean = (MessageBean) obj;
			// A note without a server id cannot be updated, so when a callback is present the
			// request stops with code 800 before any network call; with no callback the request is
			// still sent.
			if(TextUtils.isEmpty(bean.getMesgId()) && iUpdateDataCallBack != null){
				iUpdateDataCallBack.onUpdateDataErrorCallBack(800, rID);
				return;
			}
			updateData2Server(context, "blog/updateblog", initParams(obj,rID),rID,iUpdateDataCallBack,obj);
		}
		if(rID == HttpRequestID.MODIFY_PERSONAL_INFO){
			updateData2Server(context, "user/manageuserinfo", initParams(obj, rID), rID, iUpdateDataCallBack, obj);
		}
		if(rID == HttpRequestID.MODIFY_INTRODUCT){
			updateData2Server(context, "user/manageuserinfo", initParams(obj, rID), rID, iUpdateDataCallBack, obj);
		}
		if(rID == HttpRequestID.MODIFY_PASSWORD){
			updateData2Server(context, "user/modifypassword", initParams(obj, rID), rID, iUpdateDataCallBack, obj);
		}
		if(rID == HttpRequestID.MOVE_NOTE){
			// For MOVE_NOTE obj is a two-item list: index 0 holds the List of MessageBean to move,
			// index 1 the target group id.
			List<Object> list = ((List<Object>) obj);
			updateData2Server(context, "blog/move", initParams(list, rID), rID, iUpdateDataCallBack, list);
		}
		if(rID == HttpRequestID.MODIFY_PHOTO){
			updateData2Server(context, "photo/updateContent", initParams(obj, rID), rID, iUpdateDataCallBack, obj);
		}
		if(rID == HttpRequestID.MOVE_PHOTOS){
			updateData2Server(context, "photo/move", initParams(obj, rID), rID, iUpdateDataCallBack, obj);
		}
		if(rID == HttpRequestID.MOVE_COLLECTION){
			// MOVE_COLLECTION changes a collection item's type and goes to photo/update, not to
			// photo/move like MOVE_PHOTOS.
			updateData2Server(context, "photo/update", initParams(obj, rID), rID, iUpdateDataCallBack, obj);
		}
		if(rID == HttpRequestID.FAMILY_MEMBER_HEAD_EDIT){
			updateData2Server(context, "family/uploadHeadImage", initParams(obj, rID), rID, iUpdateDataCallBack, obj);
		}
		if(rID == HttpRequestID.FAMILY_MEMBER_EDIT){
			updateData2Server(context, "family/updatemember", initParams(obj, rID), rID, iUpdateDataCallBack, obj);
		}
		if(rID == HttpRequestID.FAMILY_MEMBER_DELETE){
			updateData2Server(context, "family/deletemember", initParams(obj, rID), rID, iUpdateDataCallBack, obj);
		}
		if(rID == HttpRequestID.SAVE_ANDROID_PUSH_INFO){
			updateData2Server(context, "user/saveAndroidPushInfo", initParams(obj, rID), rID, iUpdateDataCallBack, obj);
		}
	}

	@Override
	public void getData(Context context, Object obj, HttpRequestID rID,
			IDataCallBack iDataCallBack) {
		
	}

	@Override
	public void uploadData(Context context, Object obj, HttpRequestID rID,
			IUploadDataCallBack iUploadDataCallBack) {
		
	}

	/**
	 * 初始化 请求 参数
	 * 
	 * @param obj
	 * @param rID
	 * @return 请求参数，未知请求类型时为 null
	 */
	private WebParameters initParams(Object obj, HttpRequestID rID) {
		// Every branch begins with clienttoken and serverauth taken from the logged-in user, so a
		// user must be logged in before any request is built.
		WebParameters params = null;
		if(rID == HttpRequestID.RENAME_NOTE_GROUP){
			NoteGroupBean bean = (NoteGroupBean) obj;
			params = new WebParameters();
			params.add("clienttoken", UserDaoService.getLoginUser(EternalApp.getInstance()).getClientToken());
			params.add("serverauth", UserDaoService.getLoginUser(EternalApp.getInstance()).getServerAuth());
			params.add("operation", "modify");
			params.add("groupid", bean.getGroupId());
			params.add("title", bean.getGroupName());
		}else if(rID == HttpRequestID.MODIFY_NOTE){
			MessageBean bean = (MessageBean) obj;
			params = new WebParameters();
			params.add("clienttoken", UserDaoService.getLoginUser(EternalApp.getInstance()).getClientToken());
			params.add("serverauth", UserDaoService.getLoginUser(EternalApp.getInstance()).getServerAuth());
			params.add("blogid", bean.getMesgId());
			params.add("groupid", bean.getGroupId());
			params.add("title", bean.getTitle());
			params.add("content", bean.getContent());
			// lastmodifytime carries the bean's own update time, not the current clock.
			params.add("lastmodifytime", bean.getUpdateTime());
			params.add("typeface", bean.getColor());
			params.add("url", bean.getNote_bg());
		}else if(rID == HttpRequestID.MODIFY_PERSONAL_INFO){
			UserBean user = (UserBean)obj;
			params = new WebParameters();
			params.add("clienttoken", UserDaoService.getLoginUser(EternalApp.getInstance()).getClientToken());
			params.add("serverauth", UserDaoService.getLoginUser(EternalApp.getInstance()).getServerAuth());
			// flag 1 sends the profile fields; MODIFY_INTRODUCT sends flag 2 with only intro,
			// while both use the same user/manageuserinfo path.
			params.add("flag",1);
			params.add("operation", "modify");
			params.add("realName",user.getRealName());
			params.add("addressdetail",user.getAddressDetail());
			params.add("SID",user.getSID());
			params.add("email",user.getEmail());
			params.add("mobile",user.getMobile());
			// birthDate is unboxed here, so it must be non-null on the bean.
			params.add("birthdate",user.getBirthDate().longValue());
		}else if(rID == HttpRequestID.MODIFY_INTRODUCT){
			UserBean user = (UserBean)obj;
			params = new WebParameters();
			params.add("clienttoken", UserDaoService.getLoginUser(EternalApp.getInstance()).getClientToken());
			params.add("serverauth", UserDaoService.getLoginUser(EternalApp.getInstance()).getServerAuth());
			params.add("flag",2);
			params.add("operation", "modify");
			params.add("intro",user.getIntro());
		}else if(rID == HttpRequestID.MODIFY_PASSWORD){
			params = new WebParameters();
			params.add("clienttoken", UserDaoService.getLoginUser(EternalApp.getInstance()).getClientToken());
			params.add("serverauth", UserDaoService.getLoginUser(EternalApp.getInstance()).getServerAuth());
			// obj is a String array: index 0 holds the current password, index 1 the new one.
			String[] passwords = (String[])obj;
			params.add("password", passwords[0]);
			params.add("newpassword", passwords[1]);
		}else if(rID == HttpRequestID.MOVE_NOTE){
			params = new WebParameters();
			params.add("clienttoken", UserDaoService.getLoginUser(EternalApp.getInstance()).getClientToken());
			params.add("serverauth", UserDaoService.getLoginUser(EternalApp.getInstance()).getServerAuth());
			List<Object> list = (List<Object>)obj;
			List<MessageBean> messages = (List<MessageBean>) list.get(0);
			// Index 1 must be an Integer for this cast to succeed.
			int groupId = (Integer) list.get(1);
			// Several ids are joined with commas and the trailing comma is cut off: ids 5, 6 and 8
			// give "5,6,8," and then "5,6,8". A single id is used as it is. The list must hold at
			// least one message.
			if(messages.size() != 1){
				StringBuilder sb = new StringBuilder();
				for (MessageBean message : messages) {
					sb.append(message.getMesgId()).append(",");
				}
				moveIds = sb.toString().substring(0, sb.length()-1);
				params.add("blogid", moveIds);
			}else{
				moveIds = messages.get(0).getMesgId();
				params.add("blogid", moveIds);
			}
			params.add("groupid", groupId);
		}else if(rID == HttpRequestID.MODIFY_PHOTO){
			MessageBean bean = (MessageBean)obj;
			params = new WebParameters();
			params.add("clienttoken", UserDaoService.getLoginUser(EternalApp.getInstance()).getClientToken());
			params.add("serverauth", UserDaoService.getLoginUser(EternalApp.getInstance()).getServerAuth());
			// A bean with no special type is an ordinary photo and sends its id and content; a
			// collection item sends title, author and writetime instead, with no blogid.
			if(Tool.isStrEmpty(bean.getSpecialtype())){
				params.add("blogid", bean.getMesgId());
				params.add("content", bean.getContent());
			}else{
				params.add("title", bean.getTitle());
				params.add("author", bean.getAuthor());
				params.add("writetime", bean.getWritetime());
			}
		}else if(rID == HttpRequestID.MOVE_COLLECTION){
			// Unlike MOVE_PHOTOS, the trailing comma stays here, so two beans with ids 3 and 4
			// give "3,4,".
			List<MessageBean> messageBeans = (List<MessageBean>) obj;
			String blogids = "";
			for (MessageBean messageBean : messageBeans) {
				blogids += (messageBean.getMesgId() + ",");
			}
			String specialType;
			// Only the first bean decides the type. With isMove 0 it flips between the painting
			// and curio constants: painting becomes curio, and any other value becomes painting.
			// Otherwise the first bean's own type is sent. On the isMove 0 path the first bean's
			// special type must be non-null.
			if(messageBeans.get(0).getIsMove() == 0){
				specialType = messageBeans.get(0).getSpecialtype().equals(MessageBean.MESSAGEBEAN_COLLECITON_PAINTING_STR) ? MessageBean.MESSAGEBEAN_COLLECITON_CURIO_STR : MessageBean.MESSAGEBEAN_COLLECITON_PAINTING_STR;
			}else{
				specialType = messageBeans.get(0).getSpecialtype();
			}
			params = new WebParameters();
			params.add("clienttoken", UserDaoService.getLoginUser(EternalApp.getInstance()).getClientToken());
			params.add("serverauth", UserDaoService.getLoginUser(EternalApp.getInstance()).getServerAuth());
			params.add("flag", "movecollection");
			params.add("blogids", blogids);
			params.add("specialtype", specialType);
		}else if(rID == HttpRequestID.MOVE_PHOTOS){
			// 最后一个元素只携带目标相册的 groupId
			List<MessageBean> messageBeans = (List<MessageBean>) obj;
			String blogids = "";
			// The loop stops one short of the end so the group carrier adds no id: beans A and B
			// plus carrier C give "A,B," then "A,B", with groupid taken from C. At least two
			// elements are needed.
			for (int i = 0; i < messageBeans.size()-1; i++) {
				blogids += (messageBeans.get(i).getMesgId() + ",");
			}
			params = new WebParameters();
			params.add("clienttoken", UserDaoService.getLoginUser(EternalApp.getInstance()).getClientToken());
			params.add("serverauth", UserDaoService.getLoginUser(EternalApp.getInstance()).getServerAuth());
			params.add("flag", "movecollection");
			params.add("blogid", blogids.substring(0, blogids.length()-1));
			params.add("groupid", messageBeans.get(messageBeans.size()-1).getGroupId());
			AppLog.d("JML", "blogids = " + blogids + "    beans.get(beans.size() - 1).getGroupId() = " + messageBeans.get(messageBeans.size() - 1).getGroupId());
		}else if(rID == HttpRequestID.FAMILY_MEMBER_EDIT){//家譜編輯
			NewFamilyMember bean = (NewFamilyMember) obj;
			params = new WebParameters();
			params.add("platform", "android");
			params.add("operation", "updateinfo");
			params.add("clienttoken", UserDaoService.getLoginUser(EternalApp.getInstance()).getClientToken());
			params.add("serverauth", UserDaoService.getLoginUser(EternalApp.getInstance()).getServerAuth());
			params.add("memberid", bean.getMemberId());
			params.add("nickname", bean.getNickName());
			params.add("name", bean.getName());
			params.add("sex", bean.getSex());
			// birthDate and deathDate are both unboxed with longValue, so both must be non-null on
			// the member.
			params.add("birthdate", bean.getBirthDate().longValue());
			AppLog.d("dingding", "请求的接口  motherid==="+ bean.getMotherId()+"parentid==="+bean.getParentId());
			params.add("motherid", bean.getMotherId());
			params.add("parentid", bean.getParentId());
            params.add("partnerid", bean.getPartnerId());
            params.add("isdead", bean.getIsDead()); 
            params.add("birthwarned", bean.getIsBirthWarned());
            params.add("deathwarned", bean.getIsDeathWarned());
            params.add("directline", bean.getDirectLine());
            params.add("level", bean.getLevel());
	    	params.add("deathdate", bean.getDeathDate().longValue());
	    	params.add("subtitle", bean.getSubTitle());
	    	params.add("motherrelation", bean.getMotherrelation());
		}else if(rID == HttpRequestID.FAMILY_MEMBER_HEAD_EDIT){
			// A head-image edit sends only the member id and name. The listener has no reply
			// branch for FAMILY_MEMBER_HEAD_EDIT, so its caller receives no callback from it.
			NewFamilyMember bean = (NewFamilyMember) obj;
			params = new WebParameters();
			params.add("platform", "android");
			params.add("clienttoken", UserDaoService.getLoginUser(EternalApp.getInstance()).getClientToken());
			params.add("serverauth", UserDaoService.getLoginUser(EternalApp.getInstance()).getServerAuth());
			params.add("memberid", bean.getMemberId());
			params.add("name", bean.getName());
		}else if(rID == HttpRequestID.FAMILY_MEMBER_DELETE){//家譜刪除
			NewFamilyMember bean = (NewFamilyMember) obj;
			params = new WebParameters();
			params.add("clienttoken", UserDaoService.getLoginUser(EternalApp.getInstance()).getClientToken());
			params.add("serverauth", UserDaoService.getLoginUser(EternalApp.getInstance()).getServerAuth());
			params.add("memberid", bean.getMemberId());
			// Every delete sends cascade with the literal value "cascade"; the reply may name
			// several removed members and direct-line changes, which the listener applies.
			params.add("cascade", "cascade");
		}else if(rID == HttpRequestID.SAVE_ANDROID_PUSH_INFO){
			PushInfoBean bean = (PushInfoBean) obj;
			params = new WebParameters();
			params.add("clienttoken", UserDaoService.getLoginUser(EternalApp.getInstance()).getClientToken());
			params.add("serverauth", UserDaoService.getLoginUser(EternalApp.getInstance()).getServerAuth());
			// Both values come from the PushInfoBean's user and channel fields.
			params.add("bai_userid", bean.getUserid());
			params.add("bai_channelid", bean.getChannelid());
		}
		return params;
	}

	private void updateData2Server(final Context context, String interface_address,
			WebParameters params, final HttpRequestID rID,
			final IUpdateDataCallBack iUpdateDataCallBack,final Object obj) {
		// Both listener methods receive an rID of their own and branch on that value, which
		// shadows the outer parameter; the captured obj and callback are reused in every branch.
		new HttpRequstUtil(context).HttpRequestByPost(interface_address, params, rID,
				new HttpRequestListrener() {
					
					@Override
					public void httpResponseError(int statuCode, HttpRequestID rID) {
						// Only eight ids get an error callback, always with code -1:
						// RENAME_NOTE_GROUP, MODIFY_NOTE, FAMILY_MEMBER_DELETE,
						// FAMILY_MEMBER_EDIT, MOVE_NOTE, MODIFY_PHOTO, MOVE_COLLECTION and
						// MOVE_PHOTOS. The profile, introduction, password, head-image and
						// push-info requests get no callback on a transport error.
						if(rID == HttpRequestID.RENAME_NOTE_GROUP&&iUpdateDataCallBack!=null){
							iUpdateDataCallBack.onUpdateDataErrorCallBack(-1, rID);
						}
						if(rID == HttpRequestID.MODIFY_NOTE&&iUpdateDataCallBack!=null){
							iUpdateDataCallBack.onUpdateDataErrorCallBack(-1, rID);
						}
						if(rID == HttpRequestID.FAMILY_MEMBER_DELETE&&iUpdateDataCallBack!=null){
							iUpdateDataCallBack.onUpdateDataErrorCallBack(-1, rID);
						}
						if(rID == HttpRequestID.FAMILY_MEMBER_EDIT&&iUpdateDataCallBack!=null){
							iUpdateDataCallBack.onUpdateDataErrorCallBack(-1, rID);
						}
						if(rID == HttpRequestID.MOVE_NOTE&&iUpdateDataCallBack!=null){
							iUpdateDataCallBack.onUpdateDataErrorCallBack(-1, rID);
						}
						if(rID == HttpRequestID.MODIFY_PHOTO&&iUpdateDataCallBack!=null){
							iUpdateDataCallBack.onUpdateDataErrorCallBack(-1, rID);
						}
						if(rID == HttpRequestID.MOVE_COLLECTION&&iUpdateDataCallBack!=null){
							iUpdateDataCallBack.onUpdateDataErrorCallBack(-1, rID);
						}
						if(rID == HttpRequestID.MOVE_PHOTOS&&iUpdateDataCallBack!=null){
							iUpdateDataCallBack.onUpdateDataErrorCallBack(-1, rID);
						}
					}
					
					// Apart from MODIFY_NOTE, the branches below call the
					// callback without a null check, so callers of these ids must pass one.
					@Override
					public void httpResponse(String responseBody, HttpRequestID rID) {
						if(rID == HttpRequestID.RENAME_NOTE_GROUP){
							// parsBean yields a String message on success and null otherwise; the
							// group is renamed locally only after the server accepts it, and then
							// the callback gets the server text.
							String message = (String) JsonUtils.parsBean(rID, responseBody);
							if(message != null){
								updateData2DB(context,obj,rID);
								iUpdateDataCallBack.onUpdateDataSuccessCallBack(message, rID);
							}else{
								iUpdateDataCallBack.onUpdateDataErrorCallBack(0, rID);
							}
						}if(rID == HttpRequestID.MODIFY_NOTE){
							// Here the bean returned by the server, not obj, is saved. It is
							// marked synced (needSyn 0, status NOEXCHANGE), takes its summary from
							// the local bean and is stamped with the logged-in user's id.
							MessageBean bean = (MessageBean) JsonUtils.parsBean(rID, responseBody);
							if(bean != null){
								MessageBean localMessBean = (MessageBean)obj;
								bean.setNeedSyn(0);
								bean.setStatus(MessageBean.MESSAGEBEAN_STATUS_NOEXCHANGE);
								bean.setSummary(localMessBean.getSummary());
								bean.setUid(UserDaoService.getLoginUser(context).getUserId());
								int number = MessageService.updateMessage(context,bean);
								AppLog.d("dingdong", "更新数据库   count===="+number);
								if(iUpdateDataCallBack!=null)
								iUpdateDataCallBack.onUpdateDataSuccessCallBack("更新成功", rID);
							}else{
								if(iUpdateDataCallBack!=null)
								iUpdateDataCallBack.onUpdateDataErrorCallBack(0, rID);
							}
							
						}
						if(rID == HttpRequestID.MODIFY_PERSONAL_INFO){
							 AppLog.d("xinxin", "jsonString=="+responseBody);
							 // On success the callback gets the server's message text. On failure
							 // the server's errorcode is passed on instead of 0. A body that is
							 // not valid JSON, or lacks either field, ends in the catch, and the
							 // error callback gets 0.
							 try {
								 JSONObject o =new JSONObject(responseBody);
								 String messageContent=o.getString("message");
								 int errorCode=o.getInt("errorcode");
								 String message = (String) JsonUtils.parsBean(rID, responseBody);
								 if(message != null){
									 updateData2DB(context,obj,rID);
									 iUpdateDataCallBack.onUpdateDataSuccessCallBack(messageContent, rID);
								 }else{
									 iUpdateDataCallBack.onUpdateDataErrorCallBack(errorCode, rID);
								 }
							 }catch (JSONException e) {
								 e.printStackTrace();
								 iUpdateDataCallBack.onUpdateDataErrorCallBack(0, rID);
							 }
							
						}
						if(rID == HttpRequestID.MODIFY_INTRODUCT){
							AppLog.d("xinxin", "jsonString=="+responseBody);
							// Same flow as the profile branch but without reading raw JSON: the
							// callback gets the parsed message, and a failure always reports 0.
							String message = (String) JsonUtils.parsBean(rID, responseBody);
							if(message != null){
								updateData2DB(context,obj,rID);
								iUpdateDataCallBack.onUpdateDataSuccessCallBack(message, rID);
							}else{
								iUpdateDataCallBack.onUpdateDataErrorCallBack(0, rID);
							}
						}
						if(rID == HttpRequestID.MODIFY_PASSWORD){
							// A password change touches no local data, and a failure reports code
							// 1016 instead of 0.
							String message = (String) JsonUtils.parsBean(rID, responseBody);
							if(message != null)
								iUpdateDataCallBack.onUpdateDataSuccessCallBack(message, rID);
							else
								iUpdateDataCallBack.onUpdateDataErrorCallBack(1016, rID);
						}
						if(rID == HttpRequestID.MOVE_NOTE){
							String message = (String) JsonUtils.parsBean(rID, responseBody);
							if(message == null){
								iUpdateDataCallBack.onUpdateDataErrorCallBack(0, rID);
							}else{
								List<Object> list = (List<Object>) obj;
								List<MessageBean> messages = (List<MessageBean>) list.get(0);
								// The target group id comes from the request list, not from the
								// reply.
								int groupId = Integer.valueOf(String.valueOf(list.get(1)));
								// Each moved note takes the new group, is marked synced, is
								// stamped with the current time and is saved with its own update
								// call.
								for (MessageBean messageBean : messages) {
									messageBean.setGroupId(groupId);
									messageBean.setStatus(MessageBean.MESSAGEBEAN_STATUS_NOEXCHANGE);
									messageBean.setNeedSyn(0);
									messageBean.setUid(UserDaoService.getLoginUser(context).getUserId());
									messageBean.setUpdateTime(System.currentTimeMillis());
									MessageService.updateMessage(context, messageBean);
								}
								// The success text is a fixed string, not the server's message.
								iUpdateDataCallBack.onUpdateDataSuccessCallBack("移动成功", rID);
							}
						}
						if(rID == HttpRequestID.MOVE_PHOTOS){
							// The reply is read as raw JSON, and an errorcode of "0000" alone
							// decides success. The versions value in meta is stored both in the
							// "enternal_user_infos" preferences and as the target album's local
							// version. The groupid in meta becomes the photos' new group.
							String message = null,code = null;
							int groupId = 0;
							// A JSONException stops at the first missing field and leaves the
							// later values at their defaults. If errorcode is missing, code stays
							// null and the error callback fires. If only the meta fields are
							// missing, groupId stays 0 for the loop below.
							try {
								JSONObject json = new JSONObject(responseBody);
								message = json.getString("message");
								code = json.getString("errorcode");
								JSONObject meta = json.getJSONObject("meta");
								String versions = meta.getString("versions");
								SharePreferenceUtil sp = new SharePreferenceUtil(EternalApp.getInstance(),"enternal_user_infos");
								sp.setVersion(Integer.valueOf(versions));
								groupId = Integer.valueOf(meta.getString("groupid"));
								AlbumBean album = AlbumBeanService.getAlbumBean(context, groupId, UserDaoService.getLoginUser(EternalApp.getInstance()).getUserId());
								album.setLocalVersions(Integer.valueOf(versions));
								AlbumBeanService.updateAlbumBean(context, album);
							} catch (JSONException e) {
								e.printStackTrace();
							}
							if("0000".equals(code)){
								List<MessageBean> messages = (List<MessageBean>) obj;
								// As in the request, the last list element only carried the group
								// id, so the loop skips it; each moved photo gets the new group
								// and isMove 0.
								for (int i = 0; i < messages.size()-1; i++) {
									MessageBean messageBean = messages.get(i);
									messageBean.setGroupId(groupId);
									messageBean.setIsMove(0);
									MessageService.updateMessage(context, messageBean);
								}
								iUpdateDataCallBack.onUpdateDataSuccessCallBack(message, rID);
							}else{
								iUpdateDataCallBack.onUpdateDataErrorCallBack(0, rID);
							}
						}
						if(rID == HttpRequestID.MODIFY_PHOTO){
							String result = (String) JsonUtils.parsBean(rID, responseBody);
							AppLog.d("dingdong", "图片更新=result=="+result);
							if(result == null){
								iUpdateDataCallBack.onUpdateDataErrorCallBack(0, rID);
							}else{
								// The photo is saved as synced before the voice step, so that step
								// cannot undo the local write; its result only decides which
								// callback the caller gets.
								final MessageBean bean = (MessageBean)obj;
								bean.setStatus(MessageBean.MESSAGEBEAN_STATUS_NOEXCHANGE);
								bean.setNeedSyn(0);
								MessageService.updateMessage(context, bean);
								if(!TextUtils.isEmpty(bean.getVoiceURL()) && !bean.getVoiceURL().contains("http://")){
									AppLog.d("dingdong", "图片更新  voice !=null");
									AddDataManager manager = new AddDataManager();
									manager.addData(context, bean, HttpRequestID.UPLOAD_VOICE, new IAddDataCallBack() {
										
										@Override
										public void onAddDataSuccessCallBack(String message, HttpRequestID rID) {
											AppLog.d("dingdong", "图片更新  voice!=null   message=="+message);
											iUpdateDataCallBack.onUpdateDataSuccessCallBack("success", HttpRequestID.MODIFY_PHOTO);
										}
										
										@Override
										public void onAddDataErrorCallBack(Object msg, HttpRequestID rID) {
											AppLog.d("dingdong", "图片更新  voice!=null   code=="+msg);
											iUpdateDataCallBack.onUpdateDataErrorCallBack(0, HttpRequestID.MODIFY_PHOTO);
										}
									});
								}else if(TextUtils.isEmpty(bean.getVoiceURL())){
									AppLog.d("dingdong", "图片更新  voice ==null");
									DeleteDataManager manager = new DeleteDataManager();
									manager.deleteData(context, bean, HttpRequestID.DEL_VOICE, new IDeleteDataCallBack() {
										
										@Override
										public void onDeleteDataSuccessCallBack(String message,
												HttpRequestID rID) {
											AppLog.d("dingdong", "图片更新  voice!=null   message=="+message);
											iUpdateDataCallBack.onUpdateDataSuccessCallBack("success", HttpRequestID.MODIFY_PHOTO);
										}
										
										@Override
										public void onDeleteDataErrorCallBack(int code,
												HttpRequestID rID) {
											AppLog.d("dingdong", "图片更新  voice!=null   code=="+code);
											iUpdateDataCallBack.onUpdateDataErrorCallBack(0, HttpRequestID.MODIFY_PHOTO);
										}
									});
								}else{
									iUpdateDataCallBack.onUpdateDataSuccessCallBack("success", HttpRequestID.MODIFY_PHOTO);
								}
							}
						}
						if(rID == HttpRequestID.MOVE_COLLECTION){
							String newSpecialType = (String) JsonUtils.parsBean(rID, responseBody);
							if(newSpecialType == null){
								iUpdateDataCallBack.onUpdateDataErrorCallBack(0, rID);
							}else{
								List<MessageBean> messageBeans = (List<MessageBean>) obj;
								// The local type written back is the one the request sent for the
								// first bean. The value the server returns is only checked for
								// null. All beans get that type and isMove 0, and are saved in one
								// batch update.
								String specialType = messageBeans.get(0).getIsMove() != 0 ? messageBeans.get(0).getSpecialtype() : messageBeans.get(0).getSpecialtype().equals(MessageBean.MESSAGEBEAN_COLLECITON_PAINTING_STR) ? MessageBean.MESSAGEBEAN_COLLECITON_CURIO_STR : MessageBean.MESSAGEBEAN_COLLECITON_PAINTING_STR;
								for (MessageBean messageBean : messageBeans) {
									messageBean.setSpecialtype(specialType);
									messageBean.setIsMove(0);
								}
								MessageService.updateMessages(context, messageBeans);
								iUpdateDataCallBack.onUpdateDataSuccessCallBack(specialType, HttpRequestID.MOVE_COLLECTION);
							}
						}
						if(rID == HttpRequestID.FAMILY_MEMBER_EDIT){
							AppLog.d("dingding", "jsonString家谱===="+responseBody);
							 // The reply parses to a list of members and only its first element is
							 // used, so a non-null reply must hold at least one member.
							 List<NewFamilyMember> memberList = (List<NewFamilyMember>) JsonUtils.parsBean(rID, responseBody);
							if(memberList == null){
								iUpdateDataCallBack.onUpdateDataErrorCallBack(0, rID);
							}else{
								// The server's values are copied onto the local bean. Fields that
								// were sent but are not copied, such as motherid, isdead and
								// deathdate, keep the values already on the local bean.
								NewFamilyMember newfamilyMember = (NewFamilyMember) obj;
								// 只保存本地需要更新的字段
								newfamilyMember.setAddress(memberList.get(0).getAddress());
								newfamilyMember.setAssociateAuthCode(memberList.get(0).getAssociateAuthCode());
								newfamilyMember.setAssociateKey(memberList.get(0).getAssociateKey());
								newfamilyMember.setAssociateUserId(memberList.get(0).getAssociateUserId());
								newfamilyMember.setAssociateValue(memberList.get(0).getAssociateValue());
								newfamilyMember.setAssociated(memberList.get(0).getAssociated());
								newfamilyMember.setBirthDate(memberList.get(0).getBirthDate());
								newfamilyMember.setDirectLine(memberList.get(0).getDirectLine());
								newfamilyMember.setEternalCode(memberList.get(0).getEternalCode());
								newfamilyMember.setEternalNum(memberList.get(0).getEternalNum());
								newfamilyMember.setHeadPortrait(memberList.get(0).getHeadPortrait());
								newfamilyMember.setIntro(memberList.get(0).getIntro());
								newfamilyMember.setKinRelation(memberList.get(0).getKinRelation());
								AppLog.d("dingdong", "返回birthDate==="+newfamilyMember.getKinRelation()+"返回生日==="+Tool.getDate(newfamilyMember.getBirthDate()));
								newfamilyMember.setLevel(memberList.get(0).getLevel());
								newfamilyMember.setMemberId(memberList.get(0).getMemberId());
								newfamilyMember.setName(memberList.get(0).getName());
								newfamilyMember.setNickName(memberList.get(0).getNickName());
								newfamilyMember.setParentId(memberList.get(0).getParentId());
								newfamilyMember.setPartnerId(memberList.get(0).getPartnerId());
								newfamilyMember.setDeathWarnTime(memberList.get(0).getDeathWarnTime());
								newfamilyMember.setSex(memberList.get(0).getSex());
								newfamilyMember.setSubTitle(memberList.get(0).getSubTitle());
								newfamilyMember.setUserId(memberList.get(0).getUserId());
								
								// The merged bean replaces the stored row, and the caller receives
								// the member id returned by the server.
								NewFamilyMemberService.updateNewFamilyMember(context, newfamilyMember);
								iUpdateDataCallBack.onUpdateDataSuccessCallBack(newfamilyMember.getMemberId(), rID);
							}
						}
						//刪除成員
						if(rID == HttpRequestID.FAMILY_MEMBER_DELETE){
							AppLog.d("dingding", "jsonString家谱删除===="+responseBody);
							 // The reply holds one DeleteNewFamilyMember with two lists: members
							 // removed on the server and members that are now on the direct line.
							 List<DeleteNewFamilyMember> delList = (List<DeleteNewFamilyMember>) JsonUtils.parsBean(rID, responseBody);
							if(delList == null){
								iUpdateDataCallBack.onUpdateDataErrorCallBack(0, rID);
							}else{
								DeleteNewFamilyMember deleteResult = delList.get(0);
								List<NewFamilyMember> deletedMembers = deleteResult.getDeleteMemberId();
								if (deletedMembers != null && deletedMembers.size() > 0) {
									for (int i = 0; i < deletedMembers.size(); i++) {
										NewFamilyMember member = deletedMembers.get(i);
										// The marker id "deleteAll" clears every stored member of
										// the logged-in user; any other id deletes only the first
										// stored match, and an id with no local row is skipped.
										if ("deleteAll".equals(member.getMemberId())) {
											NewFamilyMemberService.delAllNewFamilyMembers(context,UserDaoService.getLoginUser(EternalApp.getInstance()).getUserId());
										}else{
											List<NewFamilyMember> members = NewFamilyMemberService.getNewFamilyMembersByMemberId(context, member.getMemberId());
											NewFamilyMember storedMember = members.isEmpty() ? null : members.get(0);
											if (storedMember != null) {			
											  NewFamilyMemberService.deleteNewFamilyMember(context, storedMember);
											}
										}
										
									}
								}
								List<NewFamilyMember> directLineMembers = deleteResult.getDirectlineMemberId();
								if (directLineMembers != null && directLineMembers.size() > 0) {
									for (int i = 0; i < directLineMembers.size(); i++) {
										NewFamilyMember member = directLineMembers.get(i);
										// Each direct-line member found locally gets directLine 1
										// and is saved, and the "deleteAll" marker is ignored in
										// this list; members not named keep their stored flag.
										if (!"deleteAll".equals(member.getMemberId())) {
											List<NewFamilyMember> members = NewFamilyMemberService.getNewFamilyMembersByMemberId(context, member.getMemberId());
											NewFamilyMember storedMember = members.isEmpty() ? null : members.get(0);
											if (storedMember != null) {		
												storedMember.setDirectLine(1);
												NewFamilyMemberService.updateNewFamilyMember(context, storedMember);
											}
										}
										
									}
								}
								iUpdateDataCallBack.onUpdateDataSuccessCallBack("删除成员以及更换主线成功！", rID);
							}
						}
						if(rID == HttpRequestID.SAVE_ANDROID_PUSH_INFO){
							// Any non-null parse result counts as success, and the caller gets an
							// empty message.
							Object result = JsonUtils.parsBean(rID, responseBody);
							if(result == null){
								iUpdateDataCallBack.onUpdateDataErrorCallBack(0, rID);
							}else{
								iUpdateDataCallBack.onUpdateDataSuccessCallBack("", rID);
							}
						}
					}

				});
	}
	
	/**
	 * Writes the request bean to the local store after the server has accepted it; the listener
	 * calls this for the group rename, profile and introduction replies.
	 */
	private void updateData2DB(Context context, Object obj, HttpRequestID rID) {
		if(rID == HttpRequestID.RENAME_NOTE_GROUP){
			int row = NoteGroupsService.updateGroup(context, (NoteGroupBean)obj);
			AppLog.d("note", "影响行数row==="+row);
		}
		// For a note, needSyn becomes 1 and the status is ADD when the bean has no server id,
		// otherwise UPDATE; e.g. an empty mesgId gives MESSAGEBEAN_STATUS_ADD.
		if(rID == HttpRequestID.MODIFY_NOTE){
			MessageBean bean = (MessageBean) obj;
			bean.setNeedSyn(1);
			int status = MessageBean.MESSAGEBEAN_STATUS_UPDATE;
			if(TextUtils.isEmpty(bean.getMesgId())){
				status = MessageBean.MESSAGEBEAN_STATUS_ADD;
			}
			bean.setStatus(status);
			AppLog.d("dingding", "GroupName======="+bean.getGroupName());
			AppLog.d("dingding", "GroupId======="+bean.getGroupId());
			MessageService.updateMessage(context,bean);
		}
		// Both profile requests overwrite the stored login user with the edited bean, so later
		// reads of the login user see the new values.
		if(rID == HttpRequestID.MODIFY_PERSONAL_INFO || rID == HttpRequestID.MODIFY_INTRODUCT){
			UserDaoService.updateLoginUser(context, (UserBean)obj);
		}
	}

}
