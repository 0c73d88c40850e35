/*
 * Notebook record with field annotations but no table annotation, so ORMLite uses its default
 * table name. groupId is an assigned key.
 */
package com.lorranix.db.bean;

import com.j256.ormlite.field.DatabaseField;

/**
 * 笔记本(便签组)，groupId为服务器编号
 */
public class NoteGroupBean {
	@DatabaseField(id = true)
	private int groupId;
	@DatabaseField
	private String uid;
	@DatabaseField
	private String groupName;
	/**
	 * ORMLite takes the column name from the field name by default, so renaming this field changes
	 * the column it maps to.
	 */
	@DatabaseField
	private long cteateTime;
	@DatabaseField
	private int count;
	/**
	 * Has a setter only; nothing here reads it back.
	 */
	@DatabaseField
	private int theorder;
	/**
	 * Stored as given; this class applies no version logic.
	 */
	@DatabaseField
	private int version;

	public int getGroupId() {
		return groupId;
	}
	public void setGroupId(int groupId) {
		this.groupId = groupId;
	}
	public String getUid() {
		return uid;
	}
	public void setUid(String uid) {
		this.uid = uid;
	}
	public String getGroupName() {
		return groupName;
	}
	public void setGroupName(String groupName) {
		this.groupName = groupName;
	}
	public long getCteateTime() {
		return cteateTime;
	}
	public void setCteateTime(long cteateTime) {
		this.cteateTime = cteateTime;
	}
	public int getCount() {
		return count;
	}
	public void setCount(int count) {
		this.count = count;
	}
	public void setTheorder(int theorder) {
		this.theorder = theorder;
	}
	public int getVersion() {
		return version;
	}
	public void setVersion(int version) {
		this.version = version;
	}
}
