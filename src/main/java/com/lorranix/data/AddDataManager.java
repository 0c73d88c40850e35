/*
 * Sends add-type requests to the server and writes the replies into the local database, reporting
 * each outcome through an IAddDataCallBack. addData picks an endpoint from the HttpRequestID.
 * initParams turns the passed object into POST parameters for that same ID, and addData2Server
 * posts them through HttpRequstUtil and handles the reply in an anonymous listener. The listener
 * branches on the ID again: on success it parses the reply with JsonUtils.parsBean, stores the
 * result through the message, note group or family member services, and calls the success
 * callback; on failure it calls the error callback with a payload whose type depends on the ID.
 * The object passed to addData is captured for the reply, and the image and voice upload branches
 * read it back there. A successful image upload that carries a voice path starts a second addData
 * call for UPLOAD_VOICE with no callback.
 */
package com.lorranix.data;

import android.content.Context;

import com.lorranix.EternalApp;
import com.lorranix.db.bean.MessageBean;
import com.lorranix.db.bean.NewFamilyMember;
import com.lorranix.db.bean.NoteGroupBean;
import com.lorranix.db.bean.PicBean;
import com.lorranix.db.dao.service.MessageService;
import com.lorranix.db.dao.service.NewFamilyMemberService;
import com.lorranix.db.dao.service.NoteGroupsService;
import com.lorranix.db.dao.service.UserDaoService;
import com.lorranix.network.HttpRequestID;
import com.lorranix.network.WebParameters;
import com.lorranix.ui.register.QuickRegisterFragment;
import com.lorranix.util.AppLog;
import com.lorranix.util.HttpRequstUtil;
import com.lorranix.util.JsonUtils;
import com.lorranix.util.Tool;
import com.lorranix.util.VerifyUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds no fields. Each addData call builds its own HttpRequstUtil and listener, so requests
 * running at the same time share nothing through this class.
 */
public class AddDataManager extends DataManager{
    /**
     * Each if tests one request constant, and only a matching branch sends anything. An ID not
     * listed here sends no request and never calls the callback. The same object goes to
     * initParams to build parameters and to addData2Server, where the reply handlers can read it.
     */
    @Override
    public void addData(final Context context, Object object,
                        final HttpRequestID requestID, final IAddDataCallBack iAddDataCallBack) {
        // REGISTER expects a QuickRegisterFragment.RegisterInfo. initParams hashes its password
        // before it is sent.
        if(requestID == HttpRequestID.REGISTER) {
            addData2Server(context, "user/register", initParams(requestID, object),
                    requestID,iAddDataCallBack,object);
        }
        if(requestID == HttpRequestID.CREATE_NOTE_GROUP) {
            addData2Server(context, "group/managegroup",
                    initParams(requestID, object), requestID,iAddDataCallBack,object);
        }
        if(requestID == HttpRequestID.CREATE_NEW_NOTE) {
            addData2Server(context, "blog/addblog",
                    initParams(requestID, object), requestID,iAddDataCallBack,object);
        }
        // UPLOAD_IMAGE and UPLOAD_PHOTO post to the same endpoint but expect different objects: a
        // MessageBean here and a PicBean below. Their replies are stored differently.
        if(requestID == HttpRequestID.UPLOAD_IMAGE) {
            addData2Server(context, "photo/upload",
                    initParams(requestID, object), requestID,iAddDataCallBack,object);
        }
        if(requestID == HttpRequestID.UPLOAD_PHOTO) {
            addData2Server(context, "photo/upload",
                    initParams(requestID, object), requestID,iAddDataCallBack,object);
        }
        if(requestID == HttpRequestID.UPLOAD_VOICE) {
            addData2Server(context, "photo/uploadVoice",
                    initParams(requestID, object), requestID,iAddDataCallBack,object);
        }
        // These three IDs share "/family/associate". The request differs only in its parameters: a
        // linkcode, an associatekey with an auth code, or cancel=1.
        if(requestID == HttpRequestID.FAMILY_MEMBER_MEMORY_CODE_CONNECTION) {
            addData2Server(context, "/family/associate",
                    initParams(requestID, object), requestID,iAddDataCallBack,object);
        }
        if(requestID == HttpRequestID.FAMILY_MEMBER_EMPOWER_CODE_CONNECTION) {
            addData2Server(context, "/family/associate",
                    initParams(requestID, object), requestID,iAddDataCallBack,object);
        }
        if(requestID == HttpRequestID.FAMILY_MEMBER_CANCLE_CONNECTION) {
            addData2Server(context, "/family/associate",
                    initParams(requestID, object), requestID,iAddDataCallBack,object);
        }
        // These three IDs share "family/addmember". initParams tells them apart by addtype
        // partner, child or parent and by the anchor id each one sends.
        if(requestID == HttpRequestID.FAMILY_MEMBER_ADD_SPOUSE) {
            addData2Server(context,"family/addmember",
                    initParams(requestID, object), requestID,iAddDataCallBack,object);
        }
        if(requestID == HttpRequestID.FAMILY_MEMBER_ADD_SON_DAUGHTER) {
            addData2Server(context, "family/addmember",
                    initParams(requestID, object), requestID,iAddDataCallBack,object);
        }
        if(requestID == HttpRequestID.FAMILY_MEMBER_ADD_FATHER) {
            addData2Server(context, "family/addmember",
                    initParams(requestID, object), requestID,iAddDataCallBack,object);
        }
    }
    /**
     * context, requestID, callback and object are final so the anonymous listener can still use
     * them when the reply arrives. Inside the listener, the requestID parameter of each method
     * hides the outer one, so the branches test the ID the HTTP layer hands back.
     */
    private void addData2Server(final Context context,String url,WebParameters webParameters,
                                final HttpRequestID requestID,
                                final IAddDataCallBack iAddDataCallBack,final Object object){
        HttpRequstUtil httpRequstUtil = new HttpRequstUtil(context);
        httpRequstUtil.HttpRequestByPost(url, webParameters, requestID, new HttpRequestListrener() {

            // Handles failures reported by the HTTP layer. The error payload differs by ID: the
            // raw errorCode for most, null for CREATE_NEW_NOTE, the original request object for
            // UPLOAD_IMAGE, and the fixed text "网络不给力..." for the three add-member IDs. Every
            // branch checks the callback for null, which matters because the chained voice upload
            // is started without one.
            @Override
            public void httpResponseError(int errorCode, HttpRequestID requestID) {

                if(requestID == HttpRequestID.REGISTER) {
                    if(iAddDataCallBack != null)
                        iAddDataCallBack.onAddDataErrorCallBack(errorCode, requestID);
                }
                if(requestID == HttpRequestID.CREATE_NOTE_GROUP){
                    if(iAddDataCallBack != null) {
                        iAddDataCallBack.onAddDataErrorCallBack(errorCode, requestID);
                    }
                }
                if(requestID == HttpRequestID.CREATE_NEW_NOTE){
                    if(iAddDataCallBack != null) {
                        iAddDataCallBack.onAddDataErrorCallBack(null, requestID);
                    }
                }

                if(requestID == HttpRequestID.UPLOAD_VOICE) {
                    if(iAddDataCallBack != null) {
                        iAddDataCallBack.onAddDataErrorCallBack(errorCode, requestID);
                    }
                }
                if(requestID == HttpRequestID.UPLOAD_IMAGE) {
                    if(iAddDataCallBack != null) {
                        iAddDataCallBack.onAddDataErrorCallBack(object, requestID);
                    }
                }
                if(requestID == HttpRequestID.UPLOAD_PHOTO){
                    if(iAddDataCallBack != null) {
                        iAddDataCallBack.onAddDataErrorCallBack(errorCode, requestID);
                    }
                }
                if(requestID == HttpRequestID.FAMILY_MEMBER_MEMORY_CODE_CONNECTION ) {
                    if(iAddDataCallBack != null) {
                        iAddDataCallBack.onAddDataErrorCallBack(errorCode, requestID);
                    }
                }
                if(requestID == HttpRequestID.FAMILY_MEMBER_EMPOWER_CODE_CONNECTION) {
                    if(iAddDataCallBack != null) {
                        iAddDataCallBack.onAddDataErrorCallBack(errorCode, requestID);
                    }
                }
                if(requestID == HttpRequestID.FAMILY_MEMBER_CANCLE_CONNECTION) {
                    if(iAddDataCallBack != null) {
                        iAddDataCallBack.onAddDataErrorCallBack(errorCode, requestID);
                    }
                }
                if(requestID == HttpRequestID.FAMILY_MEMBER_ADD_SPOUSE) {
                    if(iAddDataCallBack != null) {
                        iAddDataCallBack.onAddDataErrorCallBack("网络不给力...", requestID);
                    }
                }
                if(requestID == HttpRequestID.FAMILY_MEMBER_ADD_SON_DAUGHTER) {
                    if(iAddDataCallBack != null) {
                        iAddDataCallBack.onAddDataErrorCallBack("网络不给力...", requestID);
                    }
                }
                if(requestID == HttpRequestID.FAMILY_MEMBER_ADD_FATHER) {
                    if(iAddDataCallBack != null) {
                        iAddDataCallBack.onAddDataErrorCallBack("网络不给力...", requestID);
                    }
                }
            }

            // Handles a reply that arrived. Whether the server accepted the request is decided per
            // ID from the JSON body. Only the UPLOAD_VOICE branch checks the callback for null;
            // every other ID needs a non-null callback because its branch calls it directly.
            @Override
            public void httpResponse(String jsonString, HttpRequestID requestID) {
                    if (requestID == HttpRequestID.REGISTER) {
                        try {
                            JSONObject jsonobject = new JSONObject(jsonString);
                            // "success" is read with get and cast to Integer. A value of 0 passes
                            // the server's "message" to the error callback and 1 reports "注册成功".
                            // Any other value calls neither callback. A body that is not JSON or
                            // lacks either key lands in the catch below.
                            int success = (Integer) jsonobject.get("success");
                            String message = (String) jsonobject.get("message");

                            //注册失败
                            if (success == 0) {
                                iAddDataCallBack.onAddDataErrorCallBack(message, requestID);
                                // Leaves the whole reply handler. No later branch would match
                                // REGISTER anyway.
                                return;
                            }
                            //注册成功
                            else if (1 == success) {
                                iAddDataCallBack.onAddDataSuccessCallBack("注册成功", requestID);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            iAddDataCallBack.onAddDataErrorCallBack("网络不给力...", requestID);
                        }
                    }
                    if (requestID == HttpRequestID.CREATE_NOTE_GROUP) {
                        // A null result from parsBean counts as failure and is reported as the
                        // integer 888.
                        NoteGroupBean group = (NoteGroupBean) JsonUtils.parsBean(requestID, jsonString);
                        if (null == group) {                                        //解析失败
                            iAddDataCallBack.onAddDataErrorCallBack(888, requestID);
                        } else {
                            // The parsed group is stamped with the logged-in user's id before it
                            // is saved, so getLoginUser must return a user at this point.
                            group.setUid(UserDaoService.getLoginUser(context).getUserId());
                            // The group is written locally before the success callback fires, so
                            // code reacting to success can already read it through
                            // NoteGroupsService.
                            addData2DB(context, group, requestID, iAddDataCallBack);
                            iAddDataCallBack.onAddDataSuccessCallBack("创建成功", requestID);
                        }
                    }
                    if (requestID == HttpRequestID.CREATE_NEW_NOTE) {
                        AppLog.d("note", "这是新建日志返回的信息：" + jsonString);
                        //db操作
                        MessageBean messageBean = (MessageBean) JsonUtils.parsBean(requestID, jsonString);
                        if (null == messageBean) {                                        //解析失败
                            iAddDataCallBack.onAddDataErrorCallBack(888, requestID);
                        } else {
                            // The server's record is stored with needSyn 0 and status
                            // MESSAGEBEAN_STATUS_NOEXCHANGE, the same two values the image and
                            // voice upload branches set.
                            messageBean.setNeedSyn(0);
                            messageBean.setStatus(MessageBean.MESSAGEBEAN_STATUS_NOEXCHANGE);
                            messageBean.setUid(UserDaoService.getLoginUser(context).getUserId());
                            List<MessageBean> msgs = new ArrayList<MessageBean>();
                            msgs.add(messageBean);
                            // Rows with the same creation time are deleted first and the server
                            // copy is then written. A local note with createTime 1000 is thus
                            // replaced by the server record instead of kept beside it. The match
                            // rests on createTime alone.
                            int delete_result = MessageService.deleteMessageBycreatetime(context, messageBean.getCreateTime());
                            AppLog.d("dingdongkai", "删除的message的数量==" + delete_result + "  createtime==" + messageBean.getCreateTime());
                            MessageService.createOrUpdateMessages(context, msgs);
                            // Success is reported with an empty message. The stored record is the
                            // only result.
                            iAddDataCallBack.onAddDataSuccessCallBack("", requestID);
                        }
                    }
                    if (requestID == HttpRequestID.UPLOAD_IMAGE) {
                        // A reply that does not parse into a message is reported as the integer 0.
                        MessageBean msg = (MessageBean) JsonUtils.parsBean(requestID, jsonString);
                        if (null == msg) {
                            iAddDataCallBack.onAddDataErrorCallBack(0, requestID);
                        }else {
                            // object is the MessageBean given to addData. Its specialtype, voice
                            // fields, duration and uid are copied onto the parsed message, so the
                            // stored record keeps the local voice path and owner.
                            MessageBean bean = (MessageBean)object;
                            if(msg != null) {
                                msg.setNeedSyn(0);
                                msg.setStatus(MessageBean.MESSAGEBEAN_STATUS_NOEXCHANGE);
                                msg.setSpecialtype(bean.getSpecialtype());
                                msg.setVoiceSize(bean.getVoiceSize());
                                msg.setVoiceURL(bean.getVoiceURL());
                                msg.setDuration(bean.getDuration());
                                msg.setUid(bean.getUid());
                                // The server version is added and the local original deleted, so
                                // the message is replaced, not duplicated.
                                MessageService.addMessage(context, msg);
                                MessageService.deleteMessage(context, bean);
                                iAddDataCallBack.onAddDataSuccessCallBack("图片上传成功", requestID);
                                // The voice URL here is the local path copied above. A null or
                                // empty value skips this, because "".equals(null) is false and the
                                // null test then fails. Otherwise a separate UPLOAD_VOICE request
                                // sends that file with blogid set to the parsed message's id. It
                                // runs with a null callback after success has already been
                                // reported, so no caller hears how it ends.
                                if(!"".equals(msg.getVoiceURL()) && msg.getVoiceURL() != null) {
                                    AddDataManager addDataManager = new AddDataManager();
                                    addDataManager.addData(context,msg,HttpRequestID.UPLOAD_VOICE,null);
                                }
                            }
                        }
                    }
                    if (requestID == HttpRequestID.UPLOAD_PHOTO) {
                        MessageBean msg = (MessageBean) JsonUtils.parsBean(requestID, jsonString);
                        if (null == msg) {
                            String errorcode = "0";
                            try {
                                JSONObject jsonObject = new JSONObject(jsonString);
                                errorcode = jsonObject.getString("errorcode");
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            // When parsing fails, the response's "errorcode" is reported. If it is
                            // absent, errorcode stays "0", the code the other failures here report.
                            iAddDataCallBack.onAddDataErrorCallBack(Integer.valueOf(errorcode), requestID);
                        }else {
                            // Unlike UPLOAD_IMAGE, the parsed message is stored as it came, with
                            // no fields copied and no local record removed. The callback receives
                            // its mesgId instead of text.
                            MessageService.addMessage(context, msg);
                            iAddDataCallBack.onAddDataSuccessCallBack(msg.getMesgId(), requestID);
                        }
                    }
                    if (requestID == HttpRequestID.UPLOAD_VOICE) {
                        AppLog.d("dingdong", "upload_voice====jsonString====" + jsonString);
                        MessageBean msg = (MessageBean) JsonUtils.parsBean(requestID, jsonString);
                        AppLog.d("dingdong", "upload_voice====msg====" + msg);
                        // When parsing fails, the error callback fires only if the body is JSON
                        // with success 0, and it receives "errorcode" as a String, not the int
                        // other branches use. A body that is not JSON, or one with any other
                        // success value, reports nothing.
                        if (null == msg) {
                            try {
                                JSONObject jsonObject = new JSONObject(jsonString);
                                int success = jsonObject.getInt("success");
                                if(success == 0 && iAddDataCallBack != null){
                                    String errorcode = jsonObject.getString("errorcode");
                                    iAddDataCallBack.onAddDataErrorCallBack(errorcode, requestID);
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        } else {
                            // Here object is the message handed over by the chained call from the
                            // UPLOAD_IMAGE branch, whose voice URL is still the local file path.
                            MessageBean bean = (MessageBean) object;//原来的msg对象
                            if (msg != null) {
                                msg.setNeedSyn(0);
                                msg.setStatus(MessageBean.MESSAGEBEAN_STATUS_NOEXCHANGE);
                                // The server's record overwrites the stored one through
                                // updateMessage, with needSyn and status set as in the other
                                // upload branches.
                                int update_result = MessageService.updateMessage(context, msg);
                                if (null != iAddDataCallBack) {
                                    iAddDataCallBack.onAddDataSuccessCallBack("音频上传成功", requestID);
                                }
                                // The local recording is renamed in place to the file name from
                                // the server URL. The directory comes from the local path up to
                                // its last '/', and the name from after the server URL's last '/'.
                                // For example, local "/rec/123.amr" with server
                                // ".../voice/abc.amr" gives "/rec/abc.amr". With no '/',
                                // lastIndexOf gives -1 and the +1 makes it 0, so the whole string
                                // becomes the name and the directory part is empty.
                                String voiceSeverUrl = msg.getVoiceURL();
                                int lastIndexSever = voiceSeverUrl.lastIndexOf("/") + 1;
                                int lastIndexDown = bean.getVoiceURL().lastIndexOf("/") + 1;
                                String desStr = bean.getVoiceURL().substring(0, lastIndexDown) +
                                        voiceSeverUrl.substring(lastIndexSever);
                                File file = new File(bean.getVoiceURL());
                                File desFile = new File(desStr);
                                file.renameTo(desFile);
                            }
                        }
                    }
                    if (requestID == HttpRequestID.FAMILY_MEMBER_MEMORY_CODE_CONNECTION) {
                        AppLog.d("dingding", "jsonString=====" + jsonString);
                        try {
                            JSONObject jsonObject = new JSONObject(jsonString);
                            int success = jsonObject.getInt("success");
                            // Any success value other than 0 counts as linked. A missing "success"
                            // key throws JSONException, and the error callback gets "网络不给力...".
                            if (success == 0) {
                                // A refusal passes the server's own "message" text to the caller.
                                String message = jsonObject.getString("message");
                                iAddDataCallBack.onAddDataErrorCallBack(message, requestID);
                            } else {
                                iAddDataCallBack.onAddDataSuccessCallBack("关联码关联成功！", requestID);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            iAddDataCallBack.onAddDataErrorCallBack("网络不给力...", requestID);
                        }
                    }
                    if (requestID == HttpRequestID.FAMILY_MEMBER_EMPOWER_CODE_CONNECTION) {
                        // For this ID parsBean yields a list of members. On failure the error
                        // callback always receives a list, never an int or a String.
                        List<NewFamilyMember> members = (List<NewFamilyMember>) JsonUtils.parsBean(requestID, jsonString);
                        if (null == members) {
                            List<NewFamilyMember> newerrorMemberS = new ArrayList<NewFamilyMember>();
                            try {
                                JSONObject jsonObject = new JSONObject(jsonString);
                                int errorcode = jsonObject.getInt("errorcode");
                                // Only errorcode 5024 is read further. Its "data" object supplies
                                // birthdate, realName and sex for one NewFamilyMember. Any other
                                // code, or a JSONException before the add, leaves the list empty,
                                // so the caller gets either no member or exactly that one.
                                if (errorcode == 5024) {
                                    //返回授权信息
                                    JSONObject json = jsonObject.getJSONObject("data");
                                    NewFamilyMember errorMember = new NewFamilyMember();
                                    errorMember.setBirthDate(json.getLong("birthdate"));
                                    errorMember.setName(json.getString("realName"));
                                    errorMember.setSex(json.getInt("sex"));
                                    newerrorMemberS.add(errorMember);
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            AppLog.d("dingding", "jsonString==" + jsonString);
                            iAddDataCallBack.onAddDataErrorCallBack(newerrorMemberS, requestID);
                        } else {
                            // Only the first member in the reply is used. It is updated if a
                            // lookup by its memberId returns a non-null list and added otherwise.
                            NewFamilyMember newFamilyMember = members.get(0);
                            List<NewFamilyMember> newFamilyMembers = NewFamilyMemberService.getNewFamilyMembersByMemberId(context, newFamilyMember.getMemberId());
                            if (newFamilyMembers != null) {
                                NewFamilyMemberService.updateNewFamilyMember(context, newFamilyMember);
                            } else {
                                NewFamilyMemberService.addNewFamilyMember(context, newFamilyMember);
                            }
                            iAddDataCallBack.onAddDataSuccessCallBack("授权码关联成功！", requestID);
                        }
                    }
                    if (requestID == HttpRequestID.FAMILY_MEMBER_CANCLE_CONNECTION) {
                        // A reply that does not parse is reported as the integer 0.
                        List<NewFamilyMember> members = (List<NewFamilyMember>) JsonUtils.parsBean(requestID, jsonString);
                        if (null == members) {
                            AppLog.d("dingding", "jsonString==" + jsonString);
                            iAddDataCallBack.onAddDataErrorCallBack(0, requestID);
                        } else {
                            // The reply must hold at least one member, since get(0) is called on
                            // it. That member's local row is updated with the server's state.
                            AppLog.d("dingding", "memberId===" + members.get(0).getMemberId());
                            NewFamilyMember newFamilyMember = members.get(0);
                            NewFamilyMemberService.updateNewFamilyMember(context, newFamilyMember);
                            AppLog.d("dingding", "取消关联1");
                            iAddDataCallBack.onAddDataSuccessCallBack("取消关联成功！", requestID);
                        }
                    }
                    // The three add-member branches share one shape. The first returned member is
                    // stored, and its memberId goes to the success callback. On a parse failure
                    // the server's "message" is passed on, or "网络不给力..." if the body has no such
                    // key.
                    if (requestID == HttpRequestID.FAMILY_MEMBER_ADD_SPOUSE) {
                        List<NewFamilyMember> members = (List<NewFamilyMember>) JsonUtils.parsBean(requestID, jsonString);
                        if (null == members) {
                            try {
                                JSONObject jsonObject = new JSONObject(jsonString);
                                String message = jsonObject.getString("message");
                                iAddDataCallBack.onAddDataErrorCallBack(message, requestID);
                            } catch (JSONException e) {
                                e.printStackTrace();
                                iAddDataCallBack.onAddDataErrorCallBack("网络不给力...", requestID);
                            }
                        } else {
                            NewFamilyMemberService.addNewFamilyMember(context, members.get(0));
                            iAddDataCallBack.onAddDataSuccessCallBack(members.get(0).getMemberId(), requestID);
                        }
                    }
                    // Same handling as the spouse branch above, for a child.
                    if (requestID == HttpRequestID.FAMILY_MEMBER_ADD_SON_DAUGHTER) {
                        List<NewFamilyMember> members = (List<NewFamilyMember>) JsonUtils.parsBean(requestID, jsonString);
                        if (null == members) {
                            try {
                                JSONObject jsonObject = new JSONObject(jsonString);
                                String message = jsonObject.getString("message");
                                iAddDataCallBack.onAddDataErrorCallBack(message, requestID);
                            } catch (JSONException e) {
                                e.printStackTrace();
                                iAddDataCallBack.onAddDataErrorCallBack("网络不给力...", requestID);
                            }
                        } else {
                            NewFamilyMemberService.addNewFamilyMember(context, members.get(0));
                            iAddDataCallBack.onAddDataSuccessCallBack(members.get(0).getMemberId(), requestID);
                        }
                    }
                    // Same handling as the spouse branch above, for a parent.
                    if (requestID == HttpRequestID.FAMILY_MEMBER_ADD_FATHER) {
                        List<NewFamilyMember> members = (List<NewFamilyMember>) JsonUtils.parsBean(requestID, jsonString);
                        if (null == members) {
                            try {
                                JSONObject jsonObject = new JSONObject(jsonString);
                                String message = jsonObject.getString("message");
                                iAddDataCallBack.onAddDataErrorCallBack(message, requestID);
                            } catch (JSONException e) {
                                e.printStackTrace();
                                iAddDataCallBack.onAddDataErrorCallBack("网络不给力...", requestID);
                            }
                        } else {
                            NewFamilyMemberService.addNewFamilyMember(context, members.get(0));
                            iAddDataCallBack.onAddDataSuccessCallBack(members.get(0).getMemberId(), requestID);
                        }
                }

            }
        });
    }
    /**
     * Builds POST parameters for the ID and returns null for any ID it does not list. Each ID that
     * addData sends has a branch here. Signed-in requests read serverauth and clienttoken from the
     * logged-in user through EternalApp.getInstance(), not the caller's context, and look that
     * user up again for each field.
     */
    private  WebParameters initParams(HttpRequestID requestID,Object object){
        WebParameters parameters = null;
        if(requestID == HttpRequestID.REGISTER){
            parameters = new WebParameters();
            QuickRegisterFragment.RegisterInfo info = (QuickRegisterFragment.RegisterInfo)object;
            // Registration is sent with flag "fast". The password goes out only as the
            // VerifyUtil.md5 hash of what the user typed.
            parameters.add("flag", "fast");
            parameters.add("platform", info.getPlatform());
            parameters.add("clienttoken", info.getClienttoken());
            parameters.add("username", info.getUsername());
            parameters.add("password", VerifyUtil.md5(info.getPassword()));
            parameters.add("regrandomcode",info.getRegrandomcode());
        }

        if (requestID == HttpRequestID.CREATE_NOTE_GROUP) {
            parameters = new WebParameters();
            parameters.add("serverauth", UserDaoService.getLoginUser(EternalApp.getInstance()).getServerAuth());
            parameters.add("clienttoken", UserDaoService.getLoginUser(EternalApp.getInstance()).getClientToken());
            parameters.add("operation", "add");
            parameters.add("type", "blog");
            parameters.add("title", ((NoteGroupBean) object).getGroupName());
            // The creation time comes from getCteateTime, the getter name NoteGroupBean uses.
            parameters.add("createtime", ((NoteGroupBean) object).getCteateTime());
        }
        //新建日志
        if(requestID == HttpRequestID.CREATE_NEW_NOTE){
            MessageBean messageBean = (MessageBean)object;
            parameters = new WebParameters();
            parameters.add("title",messageBean.getTitle());
            parameters.add("content", messageBean.getContent());
            parameters.add("blogtype", "text");
            parameters.add("serverauth", UserDaoService.getLoginUser(EternalApp.getInstance()).getServerAuth());
            parameters.add("clienttoken", UserDaoService.getLoginUser(EternalApp.getInstance()).getClientToken());
            parameters.add("groupid", messageBean.getGroupId());
            parameters.add("createtime", messageBean.getCreateTime());
            // An update time of -1 means the note was never edited, so the creation time is sent
            // instead. For example, createTime 1000 with updateTime -1 sends lastmodifytime 1000,
            // while updateTime 2000 sends 2000.
            if(messageBean.getUpdateTime() == -1){
                parameters.add("lastmodifytime", messageBean.getCreateTime());
            }else {
                parameters.add("lastmodifytime", messageBean.getUpdateTime());
            }
            parameters.add("typeface",messageBean.getColor());
            parameters.add("url",messageBean.getNote_bg());
            // getContent must be non-null here, since its length is logged.
            AppLog.d("dingding", "内容长度===" + messageBean.getContent().length());
        }
        if (requestID == HttpRequestID.UPLOAD_IMAGE) {
            MessageBean bean = (MessageBean) object;
            parameters = new WebParameters();
            parameters.add("serverauth", UserDaoService.getLoginUser(EternalApp.getInstance()).getServerAuth());
            parameters.add("clienttoken", UserDaoService.getLoginUser(EternalApp.getInstance()).getClientToken());
            parameters.add("pic", bean.getPaths());
            // An empty specialtype sends the image as plain content in a group. Otherwise the
            // special fields are sent in place of content and groupid.
            if(Tool.isStrEmpty(bean.getSpecialtype())){
                parameters.add("content", bean.getContent());
                parameters.add("groupid", bean.getGroupId());
            } else{
                parameters.add("specialtype", bean.getSpecialtype());
                parameters.add("title", bean.getTitle());
                parameters.add("author", bean.getAuthor());
                // A writetime of 0 leaves the parameter out entirely.
                if(0 != bean.getWritetime()) {
                    parameters.add("writetime", bean.getWritetime());
                }
            }
            // The content type travels as an ordinary parameter named "content-type".
            parameters.add("content-type", "image/*");
        }
        if (requestID == HttpRequestID.UPLOAD_PHOTO) {
            PicBean bean = (PicBean) object;
            parameters = new WebParameters();
            parameters.add("serverauth", UserDaoService.getLoginUser(EternalApp.getInstance()).getServerAuth());
            parameters.add("clienttoken", UserDaoService.getLoginUser(EternalApp.getInstance()).getClientToken());
            // Photo uploads always send an empty title and author and a null writetime, whatever
            // the PicBean holds.
            parameters.add("pic", bean.getPicPath());
            parameters.add("groupid",bean.getGroupId());
            parameters.add("specialtype",bean.getSpecialType());
            parameters.add("title","");
            parameters.add("author","");
            parameters.add("writetime",null);
            parameters.add("content-type", "image/*");
        }
        //上传音频
        if (requestID == HttpRequestID.UPLOAD_VOICE) {
            MessageBean bean = (MessageBean) object;//原来的bean对象
            parameters = new WebParameters();
            parameters.add("clienttoken", UserDaoService.getLoginUser(EternalApp.getInstance()).getClientToken());
            parameters.add("serverauth", UserDaoService.getLoginUser(EternalApp.getInstance()).getServerAuth());
            // audio carries the local file path and blogid the message id. When chained from an
            // image upload, that id comes from the server's reply.
            parameters.add("audio", bean.getVoiceURL());
            parameters.add("blogid", bean.getMesgId());
            parameters.add("duration", bean.getDuration());
            parameters.add("flag","update");
        }
        //家谱关联码关联
        if (requestID == HttpRequestID.FAMILY_MEMBER_MEMORY_CODE_CONNECTION) {
            NewFamilyMember member = (NewFamilyMember) object;
            parameters = new WebParameters();
            parameters.add("platform", "android");
            parameters.add("serverauth", UserDaoService.getLoginUser(EternalApp.getInstance()).getServerAuth());
            parameters.add("clienttoken", UserDaoService.getLoginUser(EternalApp.getInstance()).getClientToken());
            // Associates by link code. The server's answer is read only for its success flag and
            // message.
            parameters.add("memberid", member.getMemberId());
            parameters.add("linkcode", member.getLinkCode());
        }
        //家谱授权码关联
        if (requestID == HttpRequestID.FAMILY_MEMBER_EMPOWER_CODE_CONNECTION) {
            NewFamilyMember member = (NewFamilyMember) object;
            parameters = new WebParameters();
            parameters.add("platform", "android");
            parameters.add("serverauth", UserDaoService.getLoginUser(EternalApp.getInstance()).getServerAuth());
            parameters.add("clienttoken", UserDaoService.getLoginUser(EternalApp.getInstance()).getClientToken());
            parameters.add("memberid", member.getMemberId());
            // associatekey names the parameter that holds the value, so the value follows under
            // the key "eternalnum", together with the auth code.
            parameters.add("associatekey", "eternalnum");
            parameters.add("eternalnum", member.getAssociateValue());
            parameters.add("associateauthcode", member.getAssociateAuthCode());
        }
        if (requestID == HttpRequestID.FAMILY_MEMBER_CANCLE_CONNECTION) {
            NewFamilyMember member = (NewFamilyMember) object;
            parameters = new WebParameters();
            parameters.add("platform", "android");
            parameters.add("serverauth", UserDaoService.getLoginUser(EternalApp.getInstance()).getServerAuth());
            parameters.add("clienttoken", UserDaoService.getLoginUser(EternalApp.getInstance()).getClientToken());
            parameters.add("memberid", member.getMemberId());
            // cancel=1 is what sets this request apart from the two other calls to the same
            // endpoint.
            parameters.add("cancel", 1);
        }
        //添加配偶
        if (requestID == HttpRequestID.FAMILY_MEMBER_ADD_SPOUSE) {
            NewFamilyMember member = (NewFamilyMember) object;
            parameters = new WebParameters();
            parameters.add("platform", "android");
            parameters.add("serverauth", UserDaoService.getLoginUser(EternalApp.getInstance()).getServerAuth());
            parameters.add("clienttoken", UserDaoService.getLoginUser(EternalApp.getInstance()).getClientToken());
            // The three add-member branches send the same descriptive fields and differ in addtype
            // and anchor id: partnerid here, parentid for a child, currentid for a parent.
            // getBirthDate and getDeathDate must be non-null in all three, since longValue is
            // called on them.
            parameters.add("addtype", "partner");
            parameters.add("partnerid", member.getPartnerId());
            parameters.add("level", member.getLevel());
            parameters.add("name", member.getName());
            parameters.add("intro", member.getIntro());
            parameters.add("sex", member.getSex());
            parameters.add("birthdate", member.getBirthDate().longValue());
            parameters.add("subtitle", member.getSubTitle());
            parameters.add("nickname", member.getNickName());
            parameters.add("address", member.getAddress());
            parameters.add("headportrait", member.getHeadPortrait());
            parameters.add("kinrelation", member.getKinRelation());
            parameters.add("directline", member.getDirectLine());
            parameters.add("motherid", member.getMotherId());
            parameters.add("isdead", member.getIsDead());
            parameters.add("birthwarned", member.getIsBirthWarned());
            parameters.add("deathwarned", member.getIsDeathWarned());
            parameters.add("deathdate", member.getDeathDate().longValue());
        }
        //添加子女
        if (requestID == HttpRequestID.FAMILY_MEMBER_ADD_SON_DAUGHTER) {
            NewFamilyMember member = (NewFamilyMember) object;
            parameters = new WebParameters();
            parameters.add("platform", "android");
            parameters.add("serverauth", UserDaoService.getLoginUser(EternalApp.getInstance()).getServerAuth());
            parameters.add("clienttoken", UserDaoService.getLoginUser(EternalApp.getInstance()).getClientToken());
            parameters.add("addtype", "child");
            parameters.add("parentid", member.getParentId());
            parameters.add("level", member.getLevel());
            parameters.add("name", member.getName());
            parameters.add("intro", member.getIntro());
            parameters.add("sex", member.getSex());
            parameters.add("birthdate", member.getBirthDate().longValue());
            parameters.add("subtitle", member.getSubTitle());
            parameters.add("nickname", member.getNickName());
            // Only the child request also sends motherrelation.
            parameters.add("motherrelation", member.getMotherrelation());
            parameters.add("address", member.getAddress());
            parameters.add("headportrait", member.getHeadPortrait());
            parameters.add("kinrelation", member.getKinRelation());
            parameters.add("directline", member.getDirectLine());
            parameters.add("motherid", member.getMotherId());
            parameters.add("isdead", member.getIsDead());
            parameters.add("birthwarned", member.getIsBirthWarned());
            parameters.add("deathwarned", member.getIsDeathWarned());
            parameters.add("deathdate", member.getDeathDate().longValue());
        }

        if (requestID == HttpRequestID.FAMILY_MEMBER_ADD_FATHER) {
            NewFamilyMember member = (NewFamilyMember) object;
            parameters = new WebParameters();
            parameters.add("platform", "android");
            parameters.add("serverauth", UserDaoService.getLoginUser(EternalApp.getInstance()).getServerAuth());
            parameters.add("clienttoken", UserDaoService.getLoginUser(EternalApp.getInstance()).getClientToken());
            parameters.add("addtype", "parent");
            // currentid is the passed member's own memberId, where the other two add types send a
            // partnerid or parentid.
            parameters.add("currentid", member.getMemberId());
            parameters.add("level", member.getLevel());
            parameters.add("name", member.getName());
            parameters.add("intro", member.getIntro());
            parameters.add("sex", member.getSex());
            parameters.add("birthdate", member.getBirthDate().longValue());
            parameters.add("subtitle", member.getSubTitle());
            parameters.add("nickname", member.getNickName());
            parameters.add("address", member.getAddress());
            parameters.add("headportrait", member.getHeadPortrait());
            parameters.add("kinrelation", member.getKinRelation());
            parameters.add("directline", member.getDirectLine());
            parameters.add("motherid", member.getMotherId());
            parameters.add("isdead", member.getIsDead());
            parameters.add("birthwarned", member.getIsBirthWarned());
            parameters.add("deathwarned", member.getIsDeathWarned());
            parameters.add("deathdate", member.getDeathDate().longValue());
        }

        // Stays null when no branch matched.
        return parameters;
    }
    /**
     * Only CREATE_NOTE_GROUP is written here. Any other ID writes nothing and the method returns.
     */
    private void addData2DB(Context context,Object object,HttpRequestID requestID,
                            IAddDataCallBack iAddDataCallBack){
        if(requestID == HttpRequestID.CREATE_NOTE_GROUP) {
            NoteGroupsService.addGroup(context,(NoteGroupBean)object);
        }
    }

    /**
     * This and the three overrides below have empty bodies. Delete, update, get and upload calls
     * made on this manager send nothing and call no callback.
     */
    @Override
    public void deleteData(Context context, Object object, HttpRequestID requestID,
                           IDeleteDataCallBack iDeleteDataCallBack) {

    }

    @Override
    public void updateData(Context context, Object object, HttpRequestID requestID,
                           IUpdateDataCallBack iUpdateDataCallBack) {

    }

    @Override
    public void getData(Context context, Object object, HttpRequestID requestID,
                        IDataCallBack iDataCallBack) {

    }

    @Override
    public void uploadData(Context context, Object object, HttpRequestID requestID,
                           IUploadDataCallBack iUploadDataCallBack) {

    }
}
