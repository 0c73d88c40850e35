/*
 * Static pass-throughs to UserDao for saving, reading and deleting UserBean rows, each call
 * building a new dao from the Context. getLoginUser adds one step: it reads a uid from
 * SharePreferenceUtil and then looks that user up.
 */
package com.lorranix.db.dao.service;

import android.content.Context;

import com.lorranix.db.bean.UserBean;
import com.lorranix.db.dao.UserDao;
import com.lorranix.util.SharePreferenceUtil;

public class UserDaoService {

    /**
     * Calls the dao's AddOrUpdata, while AddUser below calls addUser, which is a separate dao
     * method.
     */
    public static void AddOrUpdata(Context context, UserBean userBean) {
        UserDao dao = new UserDao(context);
        dao.AddOrUpdata(userBean);
    }

    public static void AddUser(Context context, UserBean userBean) {
        UserDao dao = new UserDao(context);
        dao.addUser(userBean);
    }


    /**
     * 通过SharedPreference的uid来获取本地存储的登录用户
     */
    public static UserBean getLoginUser(Context context) {
        // The uid comes from SharePreferenceUtil opened with the name "uid", so the result follows
        // whatever uid was last stored there.
        SharePreferenceUtil util = new SharePreferenceUtil(context, "uid");
        String uid = util.getUid();
        return getUserByUid(context, uid);
    }

    public static UserBean getUserByUid(Context context, String uid) {
        UserDao dao = new UserDao(context);
        return dao.getUser(uid);
    }

    /**
     * Despite its name, it takes a UserBean and passes the whole bean to deleteUser.
     */
    public static void deleteUserByUid(Context context, UserBean oneUser) {
        UserDao dao = new UserDao(context);
        dao.deleteUser(oneUser);
    }

    public static void deleteAllUser(Context context) {
        UserDao dao = new UserDao(context);
        dao.deleteAllUser();
    }

    public static void updateLoginUser(Context context, UserBean userBean) {
        UserDao dao = new UserDao(context);
        dao.update(userBean);
    }
}
