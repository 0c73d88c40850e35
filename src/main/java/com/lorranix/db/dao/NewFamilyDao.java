/*
 * Reads and writes family-member rows for one owning user through an ORMLite Dao, which the
 * constructor takes from a shared DBHelper. Reads either filter by column values or run raw SQL,
 * and the raw mappers fill only the columns each caller needs. Writes go through callBatchTasks so
 * a whole list is stored in one batch. Every method catches its database error, prints it, and
 * reports failure as null, false or -1 instead of throwing.
 */
package com.lorranix.db.dao;

import android.content.Context;

import com.lorranix.db.bean.AlarmBean;
import com.lorranix.db.bean.NewFamilyMember;
import com.lorranix.db.impl.DBHelper;
import com.lorranix.util.AppLog;
import com.lorranix.util.Tool;
import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.dao.GenericRawResults;
import com.j256.ormlite.dao.RawRowMapper;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

public class NewFamilyDao {
	/**
	 * Filled lazily by getHelper, so the helper is fetched from OpenHelperManager at most once per
	 * instance.
	 */
	private DBHelper dbHelper = null;
	private Context context;
	private Dao<NewFamilyMember, Integer> dao;

	/**
	 * Every query below goes through dao; if the helper cannot supply it, the error is only
	 * printed and dao stays null.
	 */
	public NewFamilyDao(Context context) {
		this.context = context;
		try {
			dao = getHelper().getNewFamilyMemberDao();
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	public DBHelper getHelper() {
		if (dbHelper == null) {
			dbHelper = OpenHelperManager.getHelper(context, DBHelper.class);
		}
		return dbHelper;
	}

	/**
	 * 获取所有FamilyMembers家庭成员
	 * 
	 * @param userId
	 * @return
	 */
	public List<NewFamilyMember> getNewFamilyMembersByUserId(String userId) {
		List<NewFamilyMember> newFamilyMemberList = null;
		try {
			// Returns every row whose userId column equals the argument, or null when the query
			// fails.
			newFamilyMemberList = dao.queryForEq("userId", userId);
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return newFamilyMemberList;
	}

	/**
	 * 获取有被关联的成员的关联id,和关联code
	 * 
	 * @param userId
	 * @return
	 */
	public List<NewFamilyMember> getAssociateUserIdList(String userId) {
		// Keeps only rows that have a non-empty associateUserId that differs from that row's own
		// userId, which leaves out entries pointing back at the owner.
		String sql = "SELECT * FROM newfamilymember WHERE associateUserId != ''"
				+ " AND associateUserId != userId "
				+ " AND userId = ?";
		try {
			List<NewFamilyMember> list = new ArrayList<NewFamilyMember>();
			GenericRawResults<NewFamilyMember> querryResul = dao.queryRaw(sql, new RawRowMapper<NewFamilyMember>() {

				@Override
				public NewFamilyMember mapRow(String[] columnNames, String[] resultColumns) throws SQLException {
					Map<String, String> map = new HashMap<String, String>();
					for (int i = 0; i < columnNames.length; i++) {
						map.put(columnNames[i], resultColumns[i]);
					}
					NewFamilyMember bean = new NewFamilyMember();
					bean.setAssociateUserId(map.get("associateUserId"));
					bean.setEternalCode(map.get("eternalCode"));
					return bean;
				}
			}, userId);
			for (NewFamilyMember bean : querryResul) {
				list.add(bean);
			}
			return list;
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * 获取所有成员的绝对头像地址
	 * 
	 * @param userId
	 * @return
	 */
	public List<NewFamilyMember> getAllNewFamilyMembersImages(String userId) {
		String sql = "SELECT headPortrait" + " FROM newfamilymember"
				+ " WHERE headPortrait is not ''"
				+ "AND userId = ?";
		try {
			List<NewFamilyMember> list = new ArrayList<NewFamilyMember>();
			GenericRawResults<NewFamilyMember> querryResul = dao.queryRaw(sql, new RawRowMapper<NewFamilyMember>() {

				@Override
				public NewFamilyMember mapRow(String[] columnNames, String[] resultColumns) throws SQLException {
					Map<String, String> map = new HashMap<String, String>();
					for (int i = 0; i < columnNames.length; i++) {
						map.put(columnNames[i], resultColumns[i]);
					}
					NewFamilyMember bean = new NewFamilyMember();
					// Only the portrait path is set on each bean; callers get nothing else about
					// the member.
					bean.setHeadPortrait(map.get("headPortrait"));
					return bean;
				}
			}, userId);
			for (NewFamilyMember bean : querryResul) {
				list.add(bean);
			}
			return list;
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * 根据成员ID获取信息
	 * 
	 * @param memberId
	 * @return
	 */
	public List<NewFamilyMember> getNewFamilyMemberByMemberId(String memberId) {
		List<NewFamilyMember> newFamilyMemberList = null;
		try {
			newFamilyMemberList = dao.queryForEq("memberId", memberId);
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return newFamilyMemberList;
	}

	public List<NewFamilyMember> getMotherNewFamilyMemberByMemberId(String memberId) {
		List<NewFamilyMember> newFamilyMemberList = null;
		try {
			// Matches the partnerId column against the given member id, so the result is the rows
			// that name that member as partner.
			newFamilyMemberList = dao.queryForEq("partnerId", memberId);
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return newFamilyMemberList;
	}

	/**
	 * 根据level获取关联人的基本信息
	 * 
	 * @param level
	 * @return
	 */
	public List<NewFamilyMember> getNewFamilyMemberByLevel(int level, String userId) {
		List<NewFamilyMember> newFamilyMemberList = null;
		try {
			// All three pairs are ANDed, so a row must have this level, directLine equal to 1 and
			// this owner.
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("level", level);
			map.put("directLine", 1);
			map.put("userId", userId);
			newFamilyMemberList = dao.queryForFieldValues(map);
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return newFamilyMemberList;
	}

	/**
	 * 连接过的用户;
	 * 
	 * @param uid
	 * @return
	 */
	public List<NewFamilyMember> getNewFamilyMemberByConnection(String uid) {
		try {
			// Collected first and removed afterwards, because removing from list while the
			// for-each loop walks it would throw ConcurrentModificationException.
			List<NewFamilyMember> deletemembers = new ArrayList<NewFamilyMember>();
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("userId", uid);
			map.put("associated", 1);
			List<NewFamilyMember> list = dao.queryForFieldValues(map);

			for (NewFamilyMember member : list) {
				// Drops the owner's own row: with uid "u1" and associated rows for members "u1"
				// and "m2", only the "m2" row is returned.
				if (member.getMemberId().equals(uid)) {
					deletemembers.add(member);
				}
			}

			list.removeAll(deletemembers);
			return list;
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * 获取所有要提醒的家庭成员，用作提醒
	 * 
	 * @param userId
	 * @return
	 */
	public List<AlarmBean> getAlarmMembers(String userId) {
		/*
		 * 0:memberId,1:name,2:nickName,3:birthDate,4:deathDate,5:IsBirthWarned,
		 * 6:IsDeathWarned
		 */
		String sql = "SELECT memberId,name,nickName,birthDate,deathDate,IsBirthWarned,IsDeathWarned"
				+ " FROM newfamilymember WHERE 1=1 AND (IsBirthWarned = 1 OR IsDeathWarned = 1)"
				+ " AND userId = ?";
		try {
			List<AlarmBean> list = new ArrayList<AlarmBean>();
			GenericRawResults<AlarmBean> querryResul = dao.queryRaw(sql, new RawRowMapper<AlarmBean>() {

				@Override
				public AlarmBean mapRow(String[] columnNames, String[] resultColumns) throws SQLException {
					// Each row passes only if IsBirthWarned or IsDeathWarned is 1; the mapper then
					// turns it into an AlarmBean owned by userId.
					Map<String, String> map = new HashMap<String, String>();
					for (int i = 0; i < columnNames.length; i++) {
						map.put(columnNames[i], resultColumns[i]);
					}
					// Both date columns must hold integer text for Long.parseLong;
					// Tool.calMonthAndDay gives an array read here as month at index 0 and day at
					// index 1.
					int[] birth = Tool.calMonthAndDay(Long.parseLong(map.get("birthDate")));
					int[] death = Tool.calMonthAndDay(Long.parseLong(map.get("deathDate")));

					AlarmBean alarm = new AlarmBean();
					alarm.setUid(map.get("memberId"));
					alarm.setUserUid(userId);
					alarm.setRelation(map.get("nickName"));
					alarm.setName(map.get("name"));
					alarm.setBirthmonth(birth[0]);
					alarm.setBirthday(birth[1]);
					alarm.setDeathmonth(death[0]);
					alarm.setDeathday(death[1]);
					// The flag columns arrive as strings, so only the exact text "1" enables a
					// reminder and any other value disables it.
					if ("1".equals(map.get("IsBirthWarned"))) {
						alarm.setBirthenable(true);
					} else {
						alarm.setBirthenable(false);
					}
					if ("1".equals(map.get("IsDeathWarned"))) {
						alarm.setDeathenable(true);
					} else {
						alarm.setDeathenable(false);
					}
					return alarm;
				}
			}, userId);
			try {
				for (AlarmBean alarm : querryResul) {
					list.add(alarm);
				}
			} finally {
				// The results are closed in finally even when mapping throws midway, and a failure
				// while closing is only printed so it does not hide the list.
				try {
					querryResul.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			return list;
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * 存储最新的家庭成员数据到数据库中
	 * 
	 * @param newFamilyMembers
	 */
	public void saveToDB(final List<NewFamilyMember> newFamilyMembers) {
		try {
			// Runs all inserts as one batch; createIfNotExists skips a member whose id is already
			// stored, so existing rows keep their old values.
			dao.callBatchTasks(new Callable<Object>() {
				@Override
				public Object call() throws Exception {
					for (NewFamilyMember newFamilyMember : newFamilyMembers) {
						dao.createIfNotExists(newFamilyMember);
					}
					return null;
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void delAllNewFamilyMembers(String userId) {
		try {
			// Deletes the rows found by getNewFamilyMembersByUserId, so it removes exactly what
			// that query returns for this owner.
			dao.delete(getNewFamilyMembersByUserId(userId));
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 添加单个家庭人员
	 * 
	 * @param newFamilyMember
	 */
	public void addNewFamilyMember(final NewFamilyMember newFamilyMember) {
		try {
			dao.callBatchTasks(new Callable<Object>() {
				@Override
				public NewFamilyMember call() throws Exception {
					// createOrUpdate inserts when the id is new and overwrites the stored row
					// otherwise, so this and updateNewFamilyMember behave the same.
					dao.createOrUpdate(newFamilyMember);
					return null;
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 更新数据库的单个家庭人员信息
	 * 
	 * @param newFamilyMember
	 */
	public void updateNewFamilyMember(final NewFamilyMember newFamilyMember) {
		try {
			dao.callBatchTasks(new Callable<Object>() {
				@Override
				public NewFamilyMember call() throws Exception {
					dao.createOrUpdate(newFamilyMember);
					return null;
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 根据被关联id删除
	 * 
	 * @param uid
	 * @return
	 */
	public boolean deleteNewFamilyMembersByUid(String uid) {
		try {
			// Removes rows owned by uid, then rows that point at uid as associate; true comes back
			// only when both deletes succeed, and a failure in the second leaves the first in
			// place.
			dao.delete(dao.queryForEq("userId", uid));
			dao.delete(dao.queryForEq("associateUserId", uid));
			return true;
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * 删除一个对象
	 * 
	 * @param member
	 * @return
	 */
	public int deleteNewFamilyMember(NewFamilyMember member) {
		int count;
		try {
			// Holds the number of rows removed, or -1 when the delete throws.
			count = dao.delete(member);
		} catch (Exception e) {
			e.printStackTrace();
			count = -1;
		}
		return count;
	}

	public List<String[]> getMembersByName(String userId, String seachName) {
		/*
		 * 0:memberId,1:name,2:birthDate
		 */
		String sql = "SELECT memberId,name,birthDate FROM newfamilymember WHERE name like ? "
				+ "    AND userId = ?";
		AppLog.d("long", "getMembersByName sql:" + sql);
		try {
			List<String[]> list = new ArrayList<String[]>();
			GenericRawResults<String[]> querryResul = dao.queryRaw(sql, new RawRowMapper<String[]>() {

				@Override
				public String[] mapRow(String[] columnNames, String[] resultColumns) throws SQLException {

					return resultColumns;
				}
			}, seachName + "%", userId);
			for (String[] row : querryResul) {
				list.add(row);
			}
			return list;
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return null;
	}
}
