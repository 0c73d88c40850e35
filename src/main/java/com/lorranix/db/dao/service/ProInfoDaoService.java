/*
 * Static pass-throughs to ProInfoDao that save or read a ProInfoBean, each call building a new dao
 * from the Context.
 */
package com.lorranix.db.dao.service;

import android.content.Context;

import com.lorranix.db.bean.ProInfoBean;
import com.lorranix.db.dao.ProInfoDao;

public class ProInfoDaoService
{
    /**
     * 添加并更新
     */
    public static void addOrUpdate(Context context, ProInfoBean proInfoBean)
    {
        ProInfoDao proInfoDao = new ProInfoDao(context);
        proInfoDao.addOrUpdate(proInfoBean);
    }

    /**
     * 添加并更新
     */
    public static void addOrUpdate(Context context, ProInfoBean proInfoBean, String gType)
    {
        // Same as the single-argument addOrUpdate, but it also forwards gType, the key that
        // queryByType reads by.
        ProInfoDao proInfoDao = new ProInfoDao(context);
        proInfoDao.addOrUpdate(proInfoBean, gType);
    }


    /**
     * 查询
     */
    public static ProInfoBean queryByType(Context context, String gType)
    {
        ProInfoDao proInfoDao = new ProInfoDao(context);
        return proInfoDao.queryByType(gType);
    }

}
