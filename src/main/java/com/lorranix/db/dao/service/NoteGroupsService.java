/*
 * Static pass-throughs to NoteGroupDao for adding, deleting, updating and looking up note groups,
 * each building a new dao from the Context. Most lookups are scoped by a uid, but
 * getLastedNoteGroupBean takes none. deleteNoteGroup by id is an instance method and needs an
 * object of this class.
 */
package com.lorranix.db.dao.service;

import android.content.Context;

import com.lorranix.db.bean.NoteGroupBean;
import com.lorranix.db.dao.NoteGroupDao;

import java.util.List;

/**
 * 密笔分组管理的Service
 *
 */
public class NoteGroupsService {
    public static Integer addGroup(Context context, NoteGroupBean noteGroupBean) {
        NoteGroupDao dao = new NoteGroupDao(context);
        return dao.addGroup(noteGroupBean);
    }

    public static void addGroups(Context context, List<NoteGroupBean> lstNoteGroupBean) {
        NoteGroupDao dao = new NoteGroupDao(context);
        dao.addGroups(lstNoteGroupBean);
    }

    /**
     * Unlike the other methods, this one is not static, and it deletes by numeric id rather than
     * by bean.
     */
    public Integer deleteNoteGroup(Context context, int id) {

        NoteGroupDao dao = new NoteGroupDao(context);
        return dao.deleteGroup(id);
    }

    public static Integer deleteNoteGroup(Context context, NoteGroupBean noteGroupBean) {
        NoteGroupDao dao = new NoteGroupDao(context);
        return dao.deleteGroup(noteGroupBean);
    }

    public static Integer updateGroup(Context context, NoteGroupBean noteGroupBean) {
        NoteGroupDao dao = new NoteGroupDao(context);
        return dao.updateGroup(noteGroupBean);
    }

    public static List<NoteGroupBean> getAllGroups(Context context, String uid) {
        NoteGroupDao dao = new NoteGroupDao(context);
        return dao.getAllGroups(uid);
    }


    public static String getGroupNameById(Context context, int groupId, String uid) {
        NoteGroupDao dao = new NoteGroupDao(context);
        return dao.getGroupNameById(groupId, uid);
    }

    public static void deleteAll(Context context, String uid) {
        NoteGroupDao dao = new NoteGroupDao(context);
        dao.deleteAll(uid);
    }

    @Deprecated
    public static Integer getGroupIdByName(Context context, String groupName, String uid) {
        NoteGroupDao dao = new NoteGroupDao(context);
        return dao.getGroupIdByName(groupName, uid);
    }


    /**
     * No uid is passed, so which group comes back is decided entirely by the dao.
     */
    public static NoteGroupBean getLastedNoteGroupBean(Context context) {
        NoteGroupDao dao = new NoteGroupDao(context);
        return dao.getLastedNoteGroupBean();
    }

    /**
     * Returns a list for a single group id, scoped to the given uid.
     */
    public static List<NoteGroupBean> getLastedNoteGroupBeanByGroupId(Context context, int groupId, String uid) {
        NoteGroupDao dao = new NoteGroupDao(context);
        return dao.getGroupBeanByGroupId(groupId, uid);
    }
}
