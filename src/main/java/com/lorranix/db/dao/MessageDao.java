/*
 * Stores and reads MessageBean rows through an ORMLite Dao that the constructor fetches once from
 * a DBHelper obtained via OpenHelperManager. Writers insert, update or delete beans by id, by a
 * column value, or in batches. Most readers filter by uid: simple ones use queryForEq or
 * queryForFieldValues, and the others run raw SQL whose RawRowMapper rebuilds each bean from a
 * column-name map. On SQLException each method prints the stack trace and returns a fallback (0,
 * null, an empty list or whatever was collected), depending on the method. Several methods are
 * synchronized on the instance, and some delete methods first call a query method in this class
 * and then delete what it returns.
 */
package com.lorranix.db.dao;

import android.content.Context;

import com.lorranix.db.bean.MessageBean;
import com.lorranix.db.impl.DBHelper;
import com.lorranix.util.AppLog;
import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.dao.GenericRawResults;
import com.j256.ormlite.dao.RawRowMapper;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

public class MessageDao {
	/**
	 * Filled lazily by getHelper; the constructor makes the first call.
	 */
	private DBHelper dbHelper = null;
	/**
	 * Assigned only in the constructor; if getMessageDao throws, the exception is just printed and
	 * this stays null.
	 */
	private Dao<MessageBean, Integer> dao;

	private Context context;
	public MessageDao(Context context){
		this.context = context;
		try {
			// getHelper runs before getMessageDao because the helper is created on its first call.
			dao = getHelper().getMessageDao();
		} catch (SQLException e){ 
			e.printStackTrace();
		}
	}
	/**
	 * Fetches the helper on the first call and returns the cached one after that; the null check
	 * is not synchronized.
	 */
	public DBHelper getHelper(){
		if (dbHelper == null){
			dbHelper = OpenHelperManager.getHelper(context,DBHelper.class);
			
		}
		return dbHelper;
	}
	public MessageBean addMessage(final MessageBean message){
		MessageBean m = null;
		try {
			// createIfNotExists inserts the bean unless a row with the same id exists, in which
			// case the stored row is returned; null is returned if the call fails.
			m = dao.createIfNotExists(message);
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return m;

	}
	public synchronized void addMessages(final List<MessageBean> beans){
		try {
			 // Wrapping the loop in a Callable lets callBatchTasks run every createOrUpdate as a
			 // single batch instead of one commit per bean.
			 Callable<Object> callable = new Callable<Object>() {
				@Override
				public Object call() throws Exception {
					for (MessageBean messageBean : beans) {
						// createOrUpdate inserts when the bean's id is not in the table, otherwise
						// it updates that row; an exception stops the loop and skips the remaining
						// beans.
						dao.createOrUpdate(messageBean);
					}
					return null;
				}; 
			};
				// Any exception from the batch, including the ones thrown inside call, reaches the
				// catch below and is only printed.
				dao.callBatchTasks(callable);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	/**
	 * 按倒序在一个批处理任务中写入消息
	 * @param beans
	 */
	public void  addMessagesDes(final List<MessageBean> beans){
		try {
			
			 Callable<Object> callable = new Callable<Object>() {
				@Override
				public Object call() throws Exception {
					// Walks from the last index to 0, so [a, b, c] is written c, b, a; with an
					// empty list size()-1 is -1 and the loop never runs.
					for (int i = beans.size() - 1; i >= 0; i--) {
						dao.createOrUpdate(beans.get(i));
					}
					return null;
				}; 
			};
				dao.callBatchTasks(callable);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public Integer deleteMessageBycreatetime(long createtime){
		try {
			List<MessageBean> deletes = new ArrayList<MessageBean>();
			 // Matches the createTime column by exact value, so every row sharing that timestamp
			 // is deleted together.
			 deletes = dao.queryForEq("createTime", createtime);
			// The size check means delete is called only when something matched; otherwise 0 is
			// returned.
			if (deletes.size() > 0) {
				return dao.delete(deletes);

			}

		} catch (SQLException e) {
			e.printStackTrace();
		}
		return 0;
	}

	public Integer deleteMessage(final MessageBean message){
		try {
			// Deletes by the bean's id and returns the number of rows removed, or 0 on error.
			return dao.delete(message);
		} catch (SQLException e) {
			e.printStackTrace();
		}

		return 0;
	}
	public Integer deleteMessage(String msgid){
		int count = 0;
		try {
			List<MessageBean> deletes = new ArrayList<MessageBean>();
			// Every row with this mesgId is removed. Unlike the createtime variant, the list is
			// passed to delete even when it is empty.
			deletes = dao.queryForEq("mesgId", msgid);
			count = dao.delete(deletes);
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return count;
	}

	public Integer deleteMessages(List<MessageBean> beans){
		try {
			// Each bean is deleted by its id; the result is the total number of rows removed.
			return dao.delete(beans);
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return 0;
	}
	public Integer updateMessage(MessageBean bean){
		Integer count = 0;
		try {
			// update writes every field of the bean to the row with the same id and returns the
			// number of rows changed, which is 0 if no row has that id.
			count = dao.update(bean);
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return count;
	}
	public void updateMessages(final List<MessageBean> beans){
		try {
			
			// Not batched, unlike addMessages: each createOrUpdate runs on its own, so if one
			// fails the earlier beans stay written and the rest are skipped.
			for (MessageBean messageBean : beans) {
				dao.createOrUpdate(messageBean);
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}
	/**
	 * 根据消息的类型查询
	 */
	public synchronized List<MessageBean> getMessagesByType(int type,String uid){
		List<MessageBean> list = new ArrayList<MessageBean>();
		try {
			// queryForFieldValues combines all map entries with AND, so a row must match both type
			// and uid.
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("type", type);
			map.put("uid", uid);
			// The empty list created above is returned only if the query throws.
			list = dao.queryForFieldValues(map);

		} catch (SQLException e) {
			e.printStackTrace();
		}
		return list;
	}
	
	public synchronized List<MessageBean> getCollectionByType(String type,String uid){
		List<MessageBean> list = new ArrayList<MessageBean>();
		try {
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("specialtype", type);
			// needSyn 0 limits the result to rows not flagged for syncing; rows with needSyn 1 are
			// left out.
			map.put("needSyn", 0);
			map.put("uid", uid);
			list = dao.queryForFieldValues(map);
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return list;
	}
	
	
	/**
	 * 按照类型和groupId查询消息
	 */
	public synchronized List<MessageBean>  getMessagesByTypeGroupId(int type,String uid,int groupId){
		List<MessageBean> list = new ArrayList<MessageBean>();
		try {
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("type", type);
			map.put("uid", uid);
			// Adds groupId as a third AND condition on top of the type and uid filter.
			map.put("groupId", groupId);
			list = dao.queryForFieldValues(map);

		} catch (SQLException e) {
			e.printStackTrace();
		}
		return list;
	}

	public List<MessageBean> getMessages(String uid){
		List<MessageBean> list = null;
		try {
			// Returns null, not an empty list, if the query fails.
			list = dao.queryForEq("uid", uid);
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return list;
	}
	/**
	 * condition 是直接拼接到 SQL 中的附加条件
	 */
	public synchronized List<MessageBean> getMessagesByTypeSQL(String condition,String uid){
		List<MessageBean> list = null;
		try {
			 list = new ArrayList<MessageBean>();
			// condition is spliced between the uid placeholder and the status filter, so it needs
			// its own leading AND: " AND m.type = 0" gives "... m.uid = ? AND m.type = 0 AND
			// m.status<>1 ORDER BY m.createTime DESC". Rows with status 1 are excluded and the
			// newest come first.
			GenericRawResults<MessageBean> results = dao.queryRaw("SELECT * FROM messagebean m WHERE 1=1 AND m.uid = ?"+condition+" AND m.status<>1 ORDER BY m.createTime DESC", new RawRowMapper<MessageBean>() {

				@Override
				public MessageBean mapRow(String[] columnName, String[] resultColumns) throws SQLException {
					// Values are looked up by column name, so the mapping does not depend on the
					// column order of SELECT *.
					Map<String,String> map = new HashMap<String, String>();
					for (int i = 0; i < columnName.length; i++) {
						map.put(columnName[i], resultColumns[i]);
					}
					MessageBean m = new MessageBean();
					m.setContent(map.get("content"));
					m.setUid(map.get("uid"));
					m.setUrl(map.get("url"));
					m.setTitle(map.get("title"));
					m.setSurl(map.get("surl"));
					// Numeric columns are parsed with Integer.valueOf or Long.valueOf, so each
					// must hold a decimal string. A NULL or non-numeric value throws
					// NumberFormatException, which the SQLException handler below does not catch.
					m.setNote_bg(Integer.valueOf(map.get("note_bg")));
					m.setColor(Integer.valueOf(map.get("color")));
					m.setGroupName(map.get("groupName"));
					m.setSummary(map.get("summary"));
					m.setSpaths(map.get("spaths"));
					m.setMesgId(map.get("mesgId"));
					m.setPaths(map.get("paths"));
					m.setNeedSyn(Integer.valueOf(map.get("needSyn")));
					m.setCreateTime(Long.valueOf(map.get("createTime")));
					m.setUpdateTime(Long.valueOf(map.get("updateTime")));
					m.setDeleteTime(Long.valueOf(map.get("deleteTime")));
					m.setServerVer(Integer.valueOf(map.get("serverVer")));
					m.setSize(Integer.valueOf(map.get("size")));
					m.setLocalVer(Integer.valueOf(map.get("localVer")));
					m.setStatus(Integer.valueOf(map.get("status")));
					m.setGroupId(Integer.valueOf(map.get("groupId")));
					m.setSecret(Integer.valueOf(map.get("secret")));
					m.setType(Integer.valueOf(map.get("type")));
					m.setNeedDownLoad(Integer.valueOf(map.get("needDownLoad")));
					m.setNeedUpdate(Integer.valueOf(map.get("needUpdate")));
					m.setVoiceSize(Long.valueOf(map.get("voiceSize")));
					m.setVoiceURL(map.get("voiceURL"));
					m.setDuration(Integer.valueOf(map.get("duration")));
					m.setPhotowall(Integer.valueOf(map.get("photowall")));
					m.setTheorder(Long.valueOf(map.get("theorder")));
					// This mapper also fills author, specialtype, writetime and isMove, which the
					// other raw-SQL mappers in this class do not set.
					m.setAuthor(map.get("author"));
					m.setSpecialtype(map.get("specialtype"));
					m.setWritetime(Long.valueOf(map.get("writetime")));
					m.setIsMove(Integer.valueOf(map.get("isMove")));
					return m;
				}
			}, uid);
			
			
			// Reading from the iterator is what runs the mapper; each mapped row is copied into
			// the list.
			Iterator<MessageBean> iterator = results.iterator();
			while (iterator.hasNext()) {
				MessageBean messageBean = iterator.next();
				list.add(messageBean);
			}
			

		} catch (SQLException e) {
			e.printStackTrace();
			// Any rows collected before the failure are discarded and null is returned.
			list = null;
		}
		
		return list;
		
	}
	
	public List<MessageBean> getNextPageMessagesByTypeSQL(String uid){
		List<MessageBean> list = null;
		try {
			 list = new ArrayList<MessageBean>();
			
			// type and status are fixed in the SQL and there is no LIMIT, so every type-0 row of
			// the user that does not have status 1 is returned, newest first.
			String sql = "SELECT * FROM messagebean m WHERE m.uid=? AND m.type = 0 AND m.status<>1 ORDER BY m.createTime DESC";
			GenericRawResults<MessageBean> results = dao.queryRaw(sql, new RawRowMapper<MessageBean>() {

				@Override
				public MessageBean mapRow(String[] columnName, String[] resultColumns) throws SQLException {
					Map<String,String> map = new HashMap<String, String>();
					for (int i = 0; i < columnName.length; i++) {
						map.put(columnName[i], resultColumns[i]);
					}
					MessageBean m = new MessageBean();
					m.setContent(map.get("content"));
					m.setUrl(map.get("url"));
					m.setUid(map.get("uid"));
					m.setTitle(map.get("title"));
					m.setSurl(map.get("surl"));
					m.setNote_bg(Integer.valueOf(map.get("note_bg")));
					m.setColor(Integer.valueOf(map.get("color")));
					m.setGroupName(map.get("groupName"));
					m.setSummary(map.get("summary"));
					m.setSpaths(map.get("spaths"));
					m.setMesgId(map.get("mesgId"));
					m.setPaths(map.get("paths"));
					m.setNeedSyn(Integer.valueOf(map.get("needSyn")));
					m.setCreateTime(Long.valueOf(map.get("createTime")));
					m.setUpdateTime(Long.valueOf(map.get("updateTime")));
					m.setDeleteTime(Long.valueOf(map.get("deleteTime")));
					m.setServerVer(Integer.valueOf(map.get("serverVer")));
					m.setSize(Integer.valueOf(map.get("size")));
					m.setLocalVer(Integer.valueOf(map.get("localVer")));
					m.setStatus(Integer.valueOf(map.get("status")));
					m.setGroupId(Integer.valueOf(map.get("groupId")));
					m.setSecret(Integer.valueOf(map.get("secret")));
					m.setType(Integer.valueOf(map.get("type")));
					m.setNeedDownLoad(Integer.valueOf(map.get("needDownLoad")));
					m.setNeedUpdate(Integer.valueOf(map.get("needUpdate")));
					m.setVoiceSize(Long.valueOf(map.get("voiceSize")));
					m.setVoiceURL(map.get("voiceURL"));
					m.setDuration(Integer.valueOf(map.get("duration")));
					m.setPhotowall(Integer.valueOf(map.get("photowall")));
					// author, specialtype, writetime and isMove are not read here, so those fields
					// keep whatever MessageBean sets by default.
					m.setTheorder(Long.valueOf(map.get("theorder")));
				
					return m;
				}
			}, uid);
			
			
			Iterator<MessageBean> iterator = results.iterator();
			while (iterator.hasNext()) {
				MessageBean messageBean = iterator.next();
				list.add(messageBean);
			}
			AppLog.d("dingdong", "msgList =="+list.size());
			

		} catch (SQLException e) {
			e.printStackTrace();
			list = null;
		}
		
		return list;
		
	}
	
	/**
	 * 分页显示
	 */
	public synchronized List<MessageBean> getMessageByGroupIdCreatetime(int groupId,String uid,long createtime){
		List<MessageBean> list = new ArrayList<MessageBean>();
		try {
			String sql = "";
			// A createtime of 0 selects the first load: every row of the group with no LIMIT. Any
			// other value selects at most 20 rows strictly older than it. With createtime 5000,
			// only rows whose createtime is below 5000 qualify, so passing the last row's
			// createTime fetches the next older page.
			if (0 == createtime) {
				// groupId and createtime are numbers concatenated into the SQL; only uid is bound
				// through the placeholder.
				sql = "SELECT * FROM messagebean m WHERE m.uid = ? AND m.groupId = "+groupId+" AND m.status <>1 ORDER BY m.createtime desc";
			}else {
				sql = "SELECT * FROM messagebean m WHERE m.uid = ? AND m.groupId = "+groupId+" AND m.createtime <"+createtime+" AND m.status <>1 ORDER BY m.createtime desc limit 20";
			}
			
			GenericRawResults<MessageBean> results = dao.queryRaw(sql, new RawRowMapper<MessageBean>() {

				@Override
				public MessageBean mapRow(String[] columnName, String[] resultColumns) throws SQLException {
					Map<String,String> map = new HashMap<String, String>();
					for (int i = 0; i < columnName.length; i++) {
						map.put(columnName[i], resultColumns[i]);
					}
					MessageBean m = new MessageBean();
					
					String content = map.get("content");
					m.setContent(content);
					m.setUrl(map.get("url"));
					m.setUid(map.get("uid"));
					m.setTitle(map.get("title"));
					m.setSurl(map.get("surl"));
					m.setNote_bg(Integer.valueOf(map.get("note_bg")));
					m.setColor(Integer.valueOf(map.get("color")));
					m.setGroupName(map.get("groupName"));
					// The summary is rebuilt from content and the stored summary column is
					// ignored: 200 characters of content give a 150-character summary, 80
					// characters give all 80. A null content fails at length().
					String summary = "";
					if (content.length() > 150) {
						summary = content.substring(0,150);
					} else {
						summary = content;
					}
					
					m.setSummary(summary);
					
					m.setSpaths(map.get("spaths"));
					m.setMesgId(map.get("mesgId"));
					m.setPaths(map.get("paths"));
					m.setNeedSyn(Integer.valueOf(map.get("needSyn")));
					m.setCreateTime(Long.valueOf(map.get("createTime")));
					m.setUpdateTime(Long.valueOf(map.get("updateTime")));
					m.setDeleteTime(Long.valueOf(map.get("deleteTime")));
					m.setServerVer(Integer.valueOf(map.get("serverVer")));
					m.setSize(Integer.valueOf(map.get("size")));
					m.setLocalVer(Integer.valueOf(map.get("localVer")));
					m.setStatus(Integer.valueOf(map.get("status")));
					m.setGroupId(Integer.valueOf(map.get("groupId")));
					m.setSecret(Integer.valueOf(map.get("secret")));
					m.setType(Integer.valueOf(map.get("type")));
					m.setNeedDownLoad(Integer.valueOf(map.get("needDownLoad")));
					m.setNeedUpdate(Integer.valueOf(map.get("needUpdate")));
					m.setVoiceSize(Long.valueOf(map.get("voiceSize")));
					m.setVoiceURL(map.get("voiceURL"));
					m.setDuration(Integer.valueOf(map.get("duration")));
					m.setPhotowall(Integer.valueOf(map.get("photowall")));
					m.setTheorder(Long.valueOf(map.get("theorder")));
					return m;
				}
			}, uid);
			
			Iterator<MessageBean> iterator = results.iterator();
			while (iterator.hasNext()) {
				MessageBean messageBean = iterator.next();
				list.add(messageBean);
			}
			AppLog.d("MMM", "msgList =="+list.size());
		} catch (SQLException e) {
			// Unlike the other raw-SQL readers, the list is not reset on error, so rows added
			// before the failure are still returned.
			e.printStackTrace();
		}
		
		return list;
	}
	
	public synchronized List<MessageBean> getMessageByGroupId(int groupId,String uid){
		List<MessageBean> list = null;
		try {
			 list = new ArrayList<MessageBean>();
			
			// Sorted by theorder ascending rather than by creation time, so the stored manual
			// order is kept.
			String sql = "SELECT * FROM messagebean m WHERE m.uid = ? AND m.groupId = "+groupId+" AND m.status<>1 ORDER BY m.theorder";
			GenericRawResults<MessageBean> results = dao.queryRaw(sql, new RawRowMapper<MessageBean>() {

				@Override
				public MessageBean mapRow(String[] columnName, String[] resultColumns) throws SQLException {
					Map<String,String> map = new HashMap<String, String>();
					for (int i = 0; i < columnName.length; i++) {
						map.put(columnName[i], resultColumns[i]);
					}
					MessageBean m = new MessageBean();
					m.setContent(map.get("content"));
					m.setUrl(map.get("url"));
					m.setUid(map.get("uid"));
					m.setTitle(map.get("title"));
					m.setSurl(map.get("surl"));
					m.setNote_bg(Integer.valueOf(map.get("note_bg")));
					m.setColor(Integer.valueOf(map.get("color")));
					m.setGroupName(map.get("groupName"));
					m.setSummary(map.get("summary"));
					m.setSpaths(map.get("spaths"));
					m.setMesgId(map.get("mesgId"));
					m.setPaths(map.get("paths"));
					m.setNeedSyn(Integer.valueOf(map.get("needSyn")));
					m.setCreateTime(Long.valueOf(map.get("createTime")));
					m.setUpdateTime(Long.valueOf(map.get("updateTime")));
					m.setDeleteTime(Long.valueOf(map.get("deleteTime")));
					m.setServerVer(Integer.valueOf(map.get("serverVer")));
					m.setSize(Integer.valueOf(map.get("size")));
					m.setLocalVer(Integer.valueOf(map.get("localVer")));
					m.setStatus(Integer.valueOf(map.get("status")));
					m.setGroupId(Integer.valueOf(map.get("groupId")));
					m.setSecret(Integer.valueOf(map.get("secret")));
					m.setType(Integer.valueOf(map.get("type")));
					m.setNeedDownLoad(Integer.valueOf(map.get("needDownLoad")));
					m.setNeedUpdate(Integer.valueOf(map.get("needUpdate")));
					m.setVoiceSize(Long.valueOf(map.get("voiceSize")));
					m.setVoiceURL(map.get("voiceURL"));
					m.setDuration(Integer.valueOf(map.get("duration")));
					m.setPhotowall(Integer.valueOf(map.get("photowall")));
					m.setTheorder(Long.valueOf(map.get("theorder")));
					return m;
				}
			}, uid);
			
			Iterator<MessageBean> iterator = results.iterator();
			while (iterator.hasNext()) {
				MessageBean messageBean = iterator.next();
				list.add(messageBean);
			}
			AppLog.d("dingding", "groupId =="+groupId+"msgList =="+list.size());

		} catch (SQLException e) {
			e.printStackTrace();
			list = null;
		}
		
		return list;
		
	}
	/**
	 * 删除对应groupId下所有的消息
	 * @param groupId
	 * @param uid
	 * @return
	 */
	public synchronized int deleteMessageByGroupId(int groupId,String uid){
		int count = 0;
		try {
			
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("groupId", groupId);
			map.put("uid", uid);
			// The rows are loaded first because the Dao delete used here takes beans; the count is
			// the number of rows removed.
			List<MessageBean> messages = dao.queryForFieldValues(map);
			count = dao.delete(messages);
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return count;
	}
	
	public List<MessageBean> getMessageByGroupName(String groupName,String uid){
		List<MessageBean> list = null;
		try {
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("groupName", groupName);
			map.put("uid", uid);
			list = dao.queryForFieldValues(map);
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return list;
	}

	public MessageBean getMessageById(int id){
		MessageBean messageDB = null;
		try {
			// queryForId returns null when no row has this id, and the same null comes back on
			// error.
			messageDB = dao.queryForId(id);
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return messageDB;
	}
	public List<MessageBean> getMessageByMsgId(String msgId){

		try {
			List<MessageBean> messageDB = new ArrayList<MessageBean>();
			// Returns the matches only when there are some; both no match and an error give null,
			// not an empty list.
			messageDB = dao.queryForEq("mesgId", msgId);
			if (messageDB.size() > 0) {
				return messageDB;

			}
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return null;
	}
	
	public List<MessageBean> getMessagesNotSynchro(String uid){
		List<MessageBean> list = null;
		try {
			Map<String, Object> map = new HashMap<String, Object>();
			// needSyn 1 marks rows still to be sent to the server; this returns all of them for
			// the user regardless of type.
			map.put("needSyn", 1);
			map.put("uid", uid);
			list = dao.queryForFieldValues(map);
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return list;
	}
	/**
	 * 按照类型查询需要和服务器同步的消息
	 * @param uid
	 * @param type
	 * @return
	 */
	public List<MessageBean> getMessagesNotSynchroByType(String uid,int type){
		List<MessageBean> list = null;
		try {
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("needSyn", 1);
			map.put("uid", uid);
			// Same as getMessagesNotSynchro with an extra AND on type.
			map.put("type", type);
			list = dao.queryForFieldValues(map);
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return list;
	}
	
	/**
	 * 按照类型，查询对象的所有消息并删除
	 * @param type
	 * @param uid
	 * @return
	 */
	public synchronized int deleteMessageByType(int type,String uid){
		int count = 0;
		try {
			// getMessagesByType is also synchronized on this instance; Java monitors are
			// reentrant, so the nested call does not block. If that query fails it returns an
			// empty list, and nothing is deleted.
			final List<MessageBean> messages = getMessagesByType(type,uid);
			count = dao.delete(messages);
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return count;
	}
	
	
	
	
	/**
	 * 按照类型查询对象的消息，删除其中 needSyn 为 0 且 type 不为 3 的
	 * @param type
	 * @param uid
	 * @return
	 */
	public synchronized int deleteMessageByTypeExceptSyn(int type,String uid){
		int count = 0;
		try {
			final List<MessageBean> messages = getMessagesByType(type,uid);
			List<MessageBean> list = new ArrayList<MessageBean>();
			for (MessageBean messageBean : messages) {
				// Only rows that are not pending sync and whose type is not 3 are deleted. Because
				// every fetched row already has the requested type, calling this with type 3
				// deletes nothing, while with type 1 every row with needSyn 0 is removed.
				if (0 == messageBean.getNeedSyn() && 3 != messageBean.getType()) {
					list.add(messageBean);
				}
			}
			count = dao.delete(list);
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return count;
	}
	
	/**
	 * 删除指定 specialtype 下已同步的收藏
	 * @param specialtype
	 * @param userId
	 * @return
	 */
	public int deleteCollectionByType(String specialtype,String userId){
		// getCollectionByType already filters to needSyn 0, so rows still waiting to sync are
		// kept. This method is not synchronized itself, but that lookup is.
		List<MessageBean> list  =getCollectionByType(specialtype, userId);
		try {
			return dao.delete(list);
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return 0;
	}
	
}
