/*
 * Stores a user's alarms through an ORMLite Dao taken from the shared DBHelper, and finds each
 * alarm by the pair of userUid and uid. All writes go through addOrUpdataAlarm, which looks the
 * pair up and then updates or creates the row. The batch method simply loops over it inside
 * callBatchTasks. Reads and single deletes query on the same two columns. SQL errors are caught
 * and printed inside each method, so callers see null, an empty list or -1 rather than an
 * exception.
 */
package com.lorranix.db.dao;

import android.content.Context;

import com.lorranix.db.bean.AlarmBean;
import com.lorranix.db.impl.DBHelper;
import com.lorranix.util.AppLog;
import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.j256.ormlite.dao.Dao;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

/**
 * 提醒Dao
 *
 */
public class AlarmsDao {
	
	private Context context;
    /**
     * Set once in the constructor; stays null if getAlarmDao throws there.
     */
    private Dao<AlarmBean, Integer> dao = null;
    
    private DBHelper dbHelper = null;
    
    public AlarmsDao(Context context){
    	this.context = context;
    	try {
			dao = getHelper().getAlarmDao();
		} catch (SQLException e) {
			e.printStackTrace();
		}
    }
    
    /**
     * Created on the first call and cached in the field, so the constructor and later calls share
     * one helper.
     */
    public DBHelper getHelper() {
        if (dbHelper == null) {
            dbHelper = OpenHelperManager.getHelper(context, DBHelper.class);
        }
        return dbHelper;
    }
    /**
     * @Title: addOrUpdataAlarm
     * 添加或更新
     * @param alarmBean
     */
    public void addOrUpdataAlarm(AlarmBean alarmBean) {
    	try {
    		Map<String,Object> map = new HashMap<String,Object>();
    		map.put("uid", alarmBean.getUid());
    		map.put("userUid", alarmBean.getUserUid());
			// Both columns must match, so an alarm with the same uid under another userUid counts
			// as new. dao.update then writes by the bean's id column, not by these two fields.
			List<AlarmBean> existing = dao.queryForFieldValues(map);
			if(existing.size()>=1){
				dao.update(alarmBean);
			}else{
				dao.create(alarmBean);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
    /**
     * @Title: addOrUpdataAlarms
     * 批量添加或更新
     * @param alarms
     */
    public void addOrUpdataAlarms(final List<AlarmBean> alarms) {
    	try {
    		// The whole loop runs as one batch task. addOrUpdataAlarm catches its own exceptions,
    		// so one failing alarm does not end the loop.
    		dao.callBatchTasks(new Callable<Object>() {
				
				@Override
				public Object call() throws Exception {
					for(AlarmBean alarm:alarms){
						addOrUpdataAlarm(alarm);
					}
					return null;
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
    	
	}
    
    /**
     * @Title: deleteAlarm
     * 删除提醒
     * @param userUid
     * @param id
     */
    public void deleteAlarm(String userUid,String id){
    	try {
    		Map<String,Object> map = new HashMap<String,Object>();
    		map.put("userUid", userUid);
    		map.put("uid", id);
			// The matching rows are fetched first and then deleted as a collection; with no match
			// the list is empty and nothing is removed.
			dao.delete(dao.queryForFieldValues(map));
		} catch (SQLException e) {
			e.printStackTrace();
		}
    }
    /**
     * @Title: deleteAlarms
     * 批量删除提醒
     * @param alarms
     * @return
     */
    public int deleteAlarms(List<AlarmBean> alarms){
    	// Stays -1 when the delete throws, so callers can tell a failure from a delete of zero
    	// rows; otherwise it holds the row count the Dao returns.
    	int count = -1;
    	try {
    		count = dao.delete(alarms);
    		
		} catch (Exception e) {
		}
    	return count;
    }
    
    /**
     * @Title: getAlarms
     * 获取用户的提醒
     * @return
     */
    public List<AlarmBean> getAlarms(String userUid){
    	List<AlarmBean> alarms = new ArrayList<AlarmBean>();
		try {
			// If the query throws, the empty list created above is returned instead of null.
			alarms = dao.queryForEq("userUid", userUid);
		} catch (SQLException e) {
			e.printStackTrace();
		}
    	return alarms;
    }
    
    /**
     * @Title: getAlarm
     * 根据用户id和uid获取提醒
     * @param userUid
     * @param uid
     * @return
     */
	public AlarmBean getAlarm(String userUid,String uid) {
		String slq = "SELECT m.userUid,m.uid,m.relation,m.name,m.kid,m.deathmonth,m.deathenable,m.deathday,m.birthmonth,m.birthenable,m.birthday " +
    			"FROM alarms as m WHERE 1=1 AND m.userUid = '"+userUid+"' AND m.uid = '"+uid+"'";
		AppLog.i("TT","---slq---"+slq);
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("userUid", userUid);
		map.put("uid", uid);
		try {
			// When several rows match, the first one returned is used; null means no match or a
			// query error.
			List<AlarmBean> alarms = dao.queryForFieldValues(map);
			if (alarms.size() >= 1) {
				return alarms.get(0);
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return null;
	}
}
