/*
 * Keeps photo album rows per user through an ORMLite Dao from the shared DBHelper, where one album
 * is found by the userId column plus its groupId. Adds use createIfNotExists, so an album whose id
 * is already stored is skipped rather than overwritten, and changes go through updateAlbumBean.
 * Reading all of a user's albums and deleting them by user both use the same userId query. Each
 * method catches and prints its own SQL errors, so failures reach callers only as a null return
 * from the getters, or not at all.
 */
package com.lorranix.db.dao;

import android.content.Context;

import com.lorranix.db.bean.AlbumBean;
import com.lorranix.db.impl.DBHelper;
import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.j256.ormlite.dao.Dao;

import java.sql.SQLException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

/**
 * 相册Dao
 */
public class AlbumDao {

    private Context context;
    /**
     * Null if getAlbumDao throws in the constructor.
     */
    private Dao<AlbumBean, Integer> dao;
    private DBHelper dbHelper = null;

    public AlbumDao(Context context) {
        this.context = context;
        try {
            dao = getHelper().getAlbumDao();
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * Creates the helper on the first call and reuses it afterwards.
     */
    public DBHelper getHelper() {
        if (dbHelper == null) {
            dbHelper = OpenHelperManager.getHelper(context, DBHelper.class);
        }
        return dbHelper;
    }

    /**
     * @Title: addAlbumBean
     * 添加相册
     * @param albumBean 相册实体
     */
    public void addAlbumBean(AlbumBean albumBean) {
    	 try {
             // ORMLite checks the bean's id first; if a row with that id exists nothing is
             // written, so changed fields of an existing album are not saved by this call.
             dao.createIfNotExists(albumBean);
         } catch (SQLException e) {
             e.printStackTrace();
         }
    }

    /**
     * @Title: addAlbumBeans
     * 批量添加相册
     * @param albumBeans
     */
    public void addAlbumBeans(final List<AlbumBean> albumBeans) {
    	try {
    		// Each item goes through addAlbumBean, which catches its own error, so one failing
    		// album does not end the batch.
    		dao.callBatchTasks(new Callable<Object>() {
				
				@Override
				public Object call() throws Exception {
					for(AlbumBean albumBean:albumBeans){
						addAlbumBean(albumBean);
					}
					return null;
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
        
    }

    /**
     * @Title: deleteAlbumBeans
     * 批量删除相册
     * @param albumBeans
     */
    public void deleteAlbumBeans(List<AlbumBean> albumBeans, String uid) {
    	try {
            dao.delete(albumBeans);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }
    
    /**
     * @Title: deleteAlbumBeans
     * 根据用户id删除相册
     * @param uid
     */
    public void deleteAlbumBeans(String uid) {
        try {
            // getAlbumBeans returns null after a query error, hence the null check; an empty list
            // simply deletes nothing.
            List<AlbumBean> albums = getAlbumBeans(uid);
            if (albums != null) {
                dao.delete(albums);
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * @Title: deleteAlbumBean
     * 删除相册
     * @param albumBean
     */
    public void deleteAlbumBean(AlbumBean albumBean) {
    	 try {
             // Deletes by the bean's id column.
             dao.delete(albumBean);
         } catch (SQLException e) {
             e.printStackTrace();
         }
    }

    /**
     * @Title: updateAlbumBean
     * 更新相册信息
     * @param albumBean
     */
    public void updateAlbumBean(AlbumBean albumBean) {
    	 try {
             dao.update(albumBean);
         } catch (SQLException e) {
             e.printStackTrace();
         }
    }

    /**
     * @Title: getAlbumBean
     * 根据相册id获取相册
     * @param groupId 相册id
     * @param uid  用户id
     * @return 相册实体
     */
    public AlbumBean getAlbumBean(int groupId, String uid) {
    	// The userId column is matched against the uid argument, and both columns must match.
    	Map<String, Object> map = new HashMap<String, Object>();
        map.put("userId", uid);
        map.put("groupId", groupId);
        AlbumBean album = null;
         try {
			List<AlbumBean> list = dao.queryForFieldValues(map);
			// If several albums match, the first returned row is used; null means none found or
			// the query failed.
			if(list.size() > 0){
				album = list.get(0);
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}
        return album;
    }

    /**
     * @Title: getAlbumBeans
     * 获取相册集合
     * @param uid 用户id
     * @return 相册集合
     */
    public List<AlbumBean> getAlbumBeans(String uid) {
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("userId", uid);
        // Stays null if the query throws, unlike a user with no albums, who gets an empty list.
        List<AlbumBean> albums = null;
	        try {
				albums = dao.queryForFieldValues(map);
			} catch (SQLException e) {
				e.printStackTrace();
			}
        return albums;
    }

}
