/*
 * Stores and looks up note groups for a user, keyed by the uid column, through an ORMLite Dao
 * taken from the shared DBHelper. Additions use createIfNotExists, so re-adding a group with a
 * stored id leaves that row as it is. Lookups that filter on groupId or groupName together with
 * uid return the first match. Errors are printed and turned into null, 0 or empty results.
 */
package com.lorranix.db.dao;

import android.content.Context;

import com.lorranix.db.bean.NoteGroupBean;
import com.lorranix.db.impl.DBHelper;
import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.j256.ormlite.dao.Dao;

import java.sql.SQLException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

/**
 * 此dao是anotegroup的总管，所有与anotegroup直接相关的请调用此dao
 *
 */
public class NoteGroupDao {
	private DBHelper dbHelper = null;
	private Context context;
	private Dao<NoteGroupBean, Integer> dao;

	public NoteGroupDao(Context context) {
		this.context = context;
		try {
			dao = getHelper().getNoteGroupDao();
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Caches the helper so OpenHelperManager is asked only once per instance.
	 */
	private DBHelper getHelper() {
		if (dbHelper == null) {
			dbHelper = OpenHelperManager.getHelper(context, DBHelper.class);
		}
		return dbHelper;
	}

	/**
	 * 添加组
	 * @param noteBean 
	 * @return 始终返回0
	 */
	public int addGroup(NoteGroupBean noteBean) {
		int id = 0;
		try {
			// Groups whose id is already stored are skipped silently rather than updated.
			dao.createIfNotExists(noteBean);
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return id;
	}
	
	/**
	 * 批量添加组
	 * @param list 组们
	 */
	public void addGroups(final List<NoteGroupBean> list) {
		try {
			// Adds the whole list in one batch; one failure stops the batch and is only printed.
			dao.callBatchTasks(new Callable<Object>() {

				@Override
				public Object call() throws Exception {
					for (NoteGroupBean group : list) {
						dao.createIfNotExists(group);
					}
					return null;
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 删除组
	 * @param groupId
	 * @return
	 */
	public Integer deleteGroup(int groupId) {
		Integer count = null;
		try {
			// Returns the number of rows deleted for this id, or null when the delete fails.
			count = dao.deleteById(groupId);
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return count;

	}
	
	/**
	 * 删除组
	 * @param noteGroup
	 * @return
	 */
	public Integer deleteGroup(NoteGroupBean noteGroup) {

		// Unlike the id overload, failure here yields 0 rather than null.
		Integer count = 0;
		try {
			count = dao.delete(noteGroup);
		} catch (SQLException e) {

			e.printStackTrace();
		}
		return count;

	}
	public void deleteAll(String uid) {
		try {
			// Removes every group whose uid column matches, by first querying them and then
			// deleting that list.
			dao.delete(dao.queryForEq("uid", uid));
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}
	/**
	 * 更新组
	 * @param noteBean
	 * @return
	 */
	public Integer updateGroup(NoteGroupBean noteBean) {
		Integer count = null;
		try {
			// Writes the bean over the row that has its id; null means the update threw.
			count = dao.update(noteBean);
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return count;
	}
	
	/**
	 * 返回查询到的所有笔记本的list
	 * @return
	 */
	public List<NoteGroupBean> getAllGroups(String uid) {
		List<NoteGroupBean> list = null;
		try {
			list = dao.queryForEq("uid", uid);
		} catch (SQLException e) {

			e.printStackTrace();
		}
		return list;
	}

	/**
	 * 根据id获得分组名
	 * @param groupId
	 * @return
	 */
	public String getGroupNameById(int groupId, String uid) {
		// Requires both groupId and uid to match, and takes the name of the first row found; null
		// when nothing matches.
		String groupName = null;
		try {
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("groupId", groupId);
			map.put("uid", uid);
			List<NoteGroupBean> groups = null;
			groups = dao.queryForFieldValues(map);
			if (groups != null && groups.size()>0) {
				groupName = groups.get(0).getGroupName();
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return groupName;

	}
	/**
	 * Returns the id of the first row with both this name and uid, or null when none matches or
	 * the query fails.
	 */
	@Deprecated
	/**
	 * 根据分组名查询id（返回第一个id）
	 * @param groupName
	 * @return null或id(Integer)
	 */
	public Integer getGroupIdByName(String groupName, String uid) {
		Integer id = null;
		try {
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("groupName", groupName);
			map.put("uid", uid);
			List<NoteGroupBean> groups = null;
			groups = dao.queryForFieldValues(map);
			if (groups != null && !groups.isEmpty()) {
				id = groups.get(0).getGroupId();
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return id;
	}

	/**
	 * Same filter as getGroupNameById but returns the whole matching list.
	 */
	@Deprecated
	/**
	 * 根据groupid获得分组实体beans
	 * @param groupId
	 * @return
	 */
	public List<NoteGroupBean> getGroupBeanByGroupId(int groupId, String uid) {
		List<NoteGroupBean> groups = null;
		try {
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("groupId", groupId);
			map.put("uid", uid);
			groups = dao.queryForFieldValues(map);
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return groups;

	}

	/**
	 * 获得最新一个NoteGroup实体
	 * @return
	 */
	public NoteGroupBean getLastedNoteGroupBean(){
		NoteGroupBean lastGroup = null;
		try {
			// Reads every group of every uid and takes the last one in the order the database
			// returns them.
			List<NoteGroupBean> list = dao.queryForAll();
			if (!list.isEmpty()) {
				lastGroup = list.get(list.size()-1);
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return lastGroup;
	}
}
