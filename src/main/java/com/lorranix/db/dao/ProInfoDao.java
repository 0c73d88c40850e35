/*
 * Caches product information rows, one per gtype value, through an ORMLite Dao taken from the
 * shared DBHelper. Writes either insert-or-update by id or replace the row that has the given
 * gtype. queryByType loads that row and turns its stored attribute text and image columns into the
 * list fields callers use. Errors are printed and result in null.
 */
package com.lorranix.db.dao;

import android.content.Context;
import android.text.TextUtils;

import com.lorranix.db.bean.ProInfoBean;
import com.lorranix.db.impl.DBHelper;
import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.j256.ormlite.dao.Dao;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 商品dao
 *
 */
public class ProInfoDao {
    private DBHelper dbHelper = null;
    private Context context;
    private Dao<ProInfoBean, Integer> dao;

    public ProInfoDao(Context context) {
        this.context = context;
        try {
            dao = getHelper().getProInfoDao();
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * Creates the helper on first use and returns the same one afterwards.
     */
    public DBHelper getHelper() {
        if (dbHelper == null) {
            dbHelper = OpenHelperManager.getHelper(context, DBHelper.class);
        }
        return dbHelper;
    }

    public void addOrUpdate(ProInfoBean proInfoBean) {
        try {
            // Inserts when the bean's id is new, otherwise overwrites the stored row with that id.
            dao.createOrUpdate(proInfoBean);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    public void addOrUpdate(ProInfoBean proInfoBean, String gType) {
        Map<String, Object> map = new HashMap<>();
        map.put("gtype", gType);
        try {
            // Existence is decided by gtype alone, so the stored row for that type first takes the
            // bean's id, and update then writes the bean over it.
            List<ProInfoBean> retProInfoBeans = dao.queryForFieldValues(map);
            if (retProInfoBeans.size() > 0) {
                // The gType argument, not a field of the bean, decides which stored row is
                // replaced.
                dao.updateId(retProInfoBeans.get(0), dao.extractId(proInfoBean));
                dao.update(proInfoBean);
            } else {
                dao.create(proInfoBean);
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    public ProInfoBean queryByType(String gType) {
        Map<String, Object> map = new HashMap<>();
        map.put("gtype", gType);
        try {
            List<ProInfoBean> beans = dao.queryForFieldValues(map);
            if (beans.size() > 0) {
                ProInfoBean bean = beans.get(0);
                // The bean's attributes column holds text that paseAttributes turns into a list,
                // which is set so callers need not parse it.
                List<ProInfoBean.Attributes> attributes = bean.paseAttributes(bean.getAttributes());
                bean.setList(attributes);
                ArrayList<String> images = new ArrayList<>();
                // Only non-empty image columns are kept, in order: image1 "a", image2 empty and
                // image3 "c" give the list ["a", "c"].
                if (!TextUtils.isEmpty(bean.getImage1())) {
                    images.add(bean.getImage1());
                }
                if (!TextUtils.isEmpty(bean.getImage2())) {
                    images.add(bean.getImage2());
                }
                if (!TextUtils.isEmpty(bean.getImage3())) {
                    images.add(bean.getImage3());
                }
                if (!TextUtils.isEmpty(bean.getImage4())) {
                    images.add(bean.getImage4());
                }
                if (!TextUtils.isEmpty(bean.getImage5())) {
                    images.add(bean.getImage5());
                }
                bean.setImages(images);
                return bean;
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return null;
    }


}
