/*
 * Turns locally stored data into small JavaScript snippets for a web page, and keeps no state
 * between calls. Each getter reads one source: a user's music directory, type-1 messages, family
 * members, or note groups with their messages. It maps every item to a JSONObject with fixed keys
 * and wraps the JSONArray in a self-invoking function that passes it to a window loader.
 * getFamilyArray does the family mapping for both getMyFamilyJs and getAssociateFamliyJs, and
 * those two return null instead of a script when there are no members, so callers must check
 * before injecting.
 */
package com.lorranix.ui.more;

import android.content.Context;
import android.text.TextUtils;

import com.lorranix.cache.FileCache;
import com.lorranix.db.bean.MessageBean;
import com.lorranix.db.bean.NewFamilyMember;
import com.lorranix.db.bean.NoteGroupBean;
import com.lorranix.db.dao.service.MessageService;
import com.lorranix.db.dao.service.NewFamilyMemberService;
import com.lorranix.db.dao.service.NoteGroupsService;
import com.lorranix.db.dao.service.UserDaoService;
import com.lorranix.util.FileDirManager;

import java.io.File;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyHomeService {
    /**
     * Puts one object in the array for each entry in the user's music directory, as given by
     * FileDirManager. Only fullURL carries real data; size, duration and name are fixed
     * placeholders.
     */
    public static String getMusicJs(Context ctx, String userId) {
        JSONArray musicsArray = new JSONArray();
        FileDirManager dirManager = new FileDirManager(userId);
        File musicDir = new File(dirManager.getMUSIC());
        // When the directory is missing, the script still calls loadmusic, with an empty array.
        if (musicDir.exists()) {
            for (File music : musicDir.listFiles()) {
                JSONObject musicObj = new JSONObject();
                try {
                    musicObj.put("attachSize", 0);
                    musicObj.put("duration", 0);
                    musicObj.put("fullURL", music.getAbsolutePath());
                    musicObj.put("musicName", "");
                } catch (JSONException e) {
                    // The object is still added after a JSONException, so it may hold only the
                    // keys set before the failure.
                    e.printStackTrace();
                }
                musicsArray.put(musicObj);
            }
        }

        // Wrapping the assignment in a function keeps musics local to that call. One file gives (
        // function() { var musics = [{...}];window.loadmusic(musics);}()); with the array text
        // inlined.
        return "( function() { var musics = " + musicsArray.toString() + ";window.loadmusic(musics);}()); ";
    }

    /**
     * Resolves one image path for each type-1 message of the user, falling back from url to surl,
     * and drops messages that have neither usable value.
     */
    public static String getPhotoJs(Context ctx, String userId) {
        FileCache fCache = new FileCache(ctx);
        JSONArray photosArray = new JSONArray();
        List<MessageBean> messageBeans = MessageService.getMessagesByType(ctx, 1, userId);
        for (MessageBean bean : messageBeans) {
            String savePath;
            String url = bean.getUrl();
            if (TextUtils.isEmpty(url)) {
                // With no url, the surl value is used exactly as stored, without any cache lookup.
                if (bean.getSurl() != null)
                    savePath = bean.getSurl();
                else
                    continue;
            } else {
                // With a url, the FileCache path for it is preferred. If no file exists there, the
                // cache path of surl is used instead, without checking that it exists.
                savePath = fCache.getSavePath(url);
                File f = new File(savePath);
                if (!f.exists()) {
                    if (bean.getSurl() != null) {
                        savePath = bean.getSurl();
                        savePath = fCache.getSavePath(savePath);
                    } else
                        continue;
                }
            }
            // Apart from the resolved path and the message content, every key holds a constant
            // placeholder.
            JSONObject blogObj = new JSONObject();
            try {
                blogObj.put("attachSize", 0);
                blogObj.put("attachURL", savePath);
                blogObj.put("blogId", "");
                blogObj.put("blogType", "");
                blogObj.put("content", bean.getContent());
                blogObj.put("groupId", 0);
                blogObj.put("thumbnail", "");
                blogObj.put("title", "");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            photosArray.put(blogObj);
        }
        return "( function() {var photos = " + photosArray.toString() + ";window.loadphoto(photos);}()); ";
    }

    public static String getMyFamilyJs(Context ctx, String userId) {
        JSONArray family = getFamilyArray(ctx, userId);
        if (family == null) {
            return null;
        }
        return "( function() {var families = " + family.toString() + ";window.loadfamily(families);}());";
    }

    /**
     * Returns null, not an empty array, when the service gives null or an empty list. That null is
     * the signal both script builders turn into a null result.
     */
    public static JSONArray getFamilyArray(Context ctx, String userId) {
        FileCache fCache = new FileCache(ctx);
        JSONArray family = null;
        List<NewFamilyMember> familyMembers = NewFamilyMemberService.getNewFamilyMembersByUserId(ctx, userId);
        if (familyMembers != null && familyMembers.size() != 0) {
            family = new JSONArray();
            for (NewFamilyMember member : familyMembers) {
                JSONObject memberObj = new JSONObject();
                try {
                    memberObj.put("address", member.getAddress());
                    memberObj.put("associateAuthCode", member.getAssociateAuthCode());
                    memberObj.put("associateKey", member.getAssociateKey());
                    memberObj.put("associateUserId", member.getAssociateUserId());
                    memberObj.put("associateValue", member.getAssociateValue());
                    memberObj.put("associated", member.getAssociated());
                    memberObj.put("birthDate", member.getBirthDate());
                    memberObj.put("birthWarnTime", member.getBirthWarnTime());
                    memberObj.put("birthWarned", member.getIsBirthWarned());
                    memberObj.put("deathDate", member.getDeathDate());
                    memberObj.put("deathWarnTime", member.getDeathWarnTime());
                    memberObj.put("deathWarned", member.getIsDeathWarned());
                    memberObj.put("directLine", member.getDirectLine());
                    memberObj.put("eternalCode", member.getEternalCode());
                    memberObj.put("eternalnum", member.getEternalNum());
                    // The portrait value is mapped through FileCache, so the page gets a local
                    // cache path rather than the stored value.
                    memberObj.put("headPortrait", fCache.getSavePath(member.getHeadPortrait()));
                    memberObj.put("intro", member.getIntro());
                    memberObj.put("isDead", member.getIsDead());
                    memberObj.put("kinRelation", member.getKinRelation());
                    memberObj.put("level", member.getLevel());
                    memberObj.put("memberId", member.getMemberId());
                    memberObj.put("motherId", member.getMotherId());
                    memberObj.put("name", member.getName());
                    memberObj.put("nickName", member.getNickName());
                    memberObj.put("parentId", member.getParentId());
                    memberObj.put("partnerId", member.getPartnerId());
                    // partners is always an empty array and updatetime is always 0, whatever the
                    // member holds.
                    memberObj.put("partners", new JSONArray());
                    memberObj.put("sex", member.getSex());
                    memberObj.put("subTitle", member.getSubTitle());
                    memberObj.put("updatetime", 0);
                    memberObj.put("userId", member.getUserId());
                    // The add sits inside the try, so a member whose fields throw JSONException is
                    // left out of the array entirely.
                    family.put(memberObj);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        return family;
    }

    /**
     * Builds one object per note group, with a nested blogs array holding that group's messages.
     * blogcount is messages.size(), so it always equals the length of the nested array.
     */
    public static String getBlogJs(Context ctx, String userId) {
        JSONArray groupsArray = new JSONArray();
        List<NoteGroupBean> noteGroups = NoteGroupsService.getAllGroups(ctx,
                userId);
        JSONArray blogsArray;
        JSONObject groupObj;
        JSONObject blogObj;
        // With no groups, loadblog receives []. A JSONException in a group or in any of its
        // messages drops the whole group, because the add at the end is inside the same try.
        for (NoteGroupBean bean : noteGroups) {
            groupObj = new JSONObject();
            try {
                blogsArray = new JSONArray();
                List<MessageBean> messages = MessageService.getMessageByGroupId(
                        ctx, bean.getGroupId(), userId);
                groupObj.put("blogType", "");
                groupObj.put("blogcount", messages.size());
                groupObj.put("groupId", bean.getGroupId());
                groupObj.put("latestPhotoURL", "");
                groupObj.put("photos", new JSONArray());
                groupObj.put("remark", "");
                groupObj.put("theorder", 0);
                groupObj.put("title", bean.getGroupName());
                groupObj.put("url", "");
                for (MessageBean msgBean : messages) {
                    blogObj = new JSONObject();
                    blogObj.put("blogType", msgBean.getType());
                    blogObj.put("content", msgBean.getContent());
                    blogObj.put("createTime", msgBean.getCreateTime());
                    blogObj.put("groupId", msgBean.getGroupId());
                    blogObj.put("remark", "");
                    blogObj.put("theorder", 0);
                    blogObj.put("title", msgBean.getTitle());
                    blogsArray.put(blogObj);
                }
                groupObj.put("blogs", blogsArray);
                groupsArray.put(groupObj);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return "( function() {var blogs = " + groupsArray.toString()
                + " ;window.loadblog(blogs);}());";
    }

    /**
     * Loads the family of the member's associated user, not of the member, and keys that array by
     * the member's eternal code.
     */
    public static String getAssociateFamliyJs(Context ctx,
                                              NewFamilyMember member) {
        JSONArray myfamily = getFamilyArray(ctx, member.getAssociateUserId());
        if (myfamily == null)
            return null;
        String eternalCode = member.getEternalCode();
        // JSONObject.quote escapes the code into a valid JS string literal, and String.valueOf
        // turns a null code into the key "null". For example, code AB12 gives
        // appendfamilies["AB12"] = [ ...members... ].
        return "( function() {\tvar appendfamilies = {};\tappendfamilies[" + JSONObject.quote(String.valueOf(eternalCode)) + "] = " + myfamily.toString() + "; window.appendfamily(appendfamilies);}());";
    }
}
