/*
 * ORMLite entity for the alarms table, one row per reminder. Each row holds the key, the user and
 * member ids, relation and name, and a month, day and on flag for each of the two dates. Months
 * and days are separate ints with no year. ORMLite builds rows through the implicit no-argument
 * constructor, so adding a constructor with parameters requires an explicit no-argument one too.
 */
package com.lorranix.db.bean;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * 家庭成员生日/忌日提醒，userUid为登录用户，uid为成员
 */
@DatabaseTable(tableName = "alarms")
public class AlarmBean {
	/**
	 * Stays 0 until ORMLite's create assigns the database-generated value.
	 */
	@DatabaseField(generatedId = true)
	private int kid;
	@DatabaseField
	private String userUid;
	@DatabaseField
	private String uid;
	@DatabaseField
	private String relation;
	@DatabaseField
	private String name;
	/**
	 * No range is checked; any int is stored, and unset values are 0.
	 */
	@DatabaseField
	private int birthmonth;
	@DatabaseField
	private int birthday;
	/**
	 * Each flag switches its own reminder, independent of the other date.
	 */
	@DatabaseField
	private boolean birthenable;
	@DatabaseField
	private int deathmonth;
	@DatabaseField
	private int deathday;
	@DatabaseField
	private boolean deathenable;

	public String getUserUid() {
		return userUid;
	}
	public void setUserUid(String userUid) {
		this.userUid = userUid;
	}
	public String getUid() {
		return uid;
	}
	public void setUid(String uid) {
		this.uid = uid;
	}
	public void setRelation(String relation) {
		this.relation = relation;
	}
	public void setName(String name) {
		this.name = name;
	}
	public void setBirthmonth(int birthmonth) {
		this.birthmonth = birthmonth;
	}
	public void setBirthday(int birthday) {
		this.birthday = birthday;
	}
	public void setBirthenable(boolean birthenable) {
		this.birthenable = birthenable;
	}
	public void setDeathmonth(int deathmonth) {
		this.deathmonth = deathmonth;
	}
	public void setDeathday(int deathday) {
		this.deathday = deathday;
	}
	public void setDeathenable(boolean deathenable) {
		this.deathenable = deathenable;
	}
	public int getKid() {
		return kid;
	}
	public void setKid(int kid) {
		this.kid = kid;
	}
	public String getRelation() {
		return relation;
	}
	public String getName() {
		return name;
	}
	public int getBirthmonth() {
		return birthmonth;
	}
	public int getBirthday() {
		return birthday;
	}
	public boolean isBirthenable() {
		return birthenable;
	}
	public int getDeathmonth() {
		return deathmonth;
	}
	public int getDeathday() {
		return deathday;
	}
	public boolean isDeathenable() {
		return deathenable;
	}
}
