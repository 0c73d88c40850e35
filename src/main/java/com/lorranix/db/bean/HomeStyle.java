/*
 * Maps one style row for ORMLite, keyed by styleId, with a getter and setter for each column and
 * no logic of its own.
 */
package com.lorranix.db.bean;

import com.j256.ormlite.field.DatabaseField;

/**
 * No constructor is declared, so Java supplies the public no-argument one that ORMLite uses to
 * create instances.
 */
public class HomeStyle {
	/**
	 * Primary key column, so no two stored rows share a styleId.
	 */
	@DatabaseField(id=true)
	private int styleId;
	@DatabaseField
	private String styleName;
	@DatabaseField
	private String styleType;
	/**
	 * Stored as text, not a number, so any ordering by it in queries is string ordering.
	 */
	@DatabaseField
	private String modifyTime;
	@DatabaseField
	private String zippath;
	@DatabaseField
	private String fullUrl;
	/**
	 * An int column, so it holds at most Integer.MAX_VALUE.
	 */
	@DatabaseField
	private int fileSize;
	/**
	 * filedId and sid are separate int columns; nothing here ties them to styleId.
	 */
	@DatabaseField
	private int filedId;
	@DatabaseField
	private String thumbnail;
	@DatabaseField
	private String intro;
	@DatabaseField
	private String remark;
	@DatabaseField
	private int sid;
	
	public int getFiledId() {
		return filedId;
	}
	public void setFiledId(int filedId) {
		this.filedId = filedId;
	}
	public String getFullUrl() {
		return fullUrl;
	}
	public void setFullUrl(String fullUrl) {
		this.fullUrl = fullUrl;
	}
	public String getIntro() {
		return intro;
	}
	public void setIntro(String intro) {
		this.intro = intro;
	}
	public String getModifyTime() {
		return modifyTime;
	}
	public void setModifyTime(String modifyTime) {
		this.modifyTime = modifyTime;
	}
	public String getRemark() {
		return remark;
	}
	public void setRemark(String remark) {
		this.remark = remark;
	}
	public int getStyleId() {
		return styleId;
	}
	public void setStyleId(int styleId) {
		this.styleId = styleId;
	}
	public String getStyleName() {
		return styleName;
	}
	public void setStyleName(String styleName) {
		this.styleName = styleName;
	}
	public String getStyleType() {
		return styleType;
	}
	public void setStyleType(String styleType) {
		this.styleType = styleType;
	}
	public String getThumbnail() {
		return thumbnail;
	}
	public void setThumbnail(String thumbnail) {
		this.thumbnail = thumbnail;
	}
	public String getZippath() {
		return zippath;
	}
	public void setZippath(String zippath) {
		this.zippath = zippath;
	}
	public int getFileSize() {
		return fileSize;
	}
	public void setFileSize(int fileSize) {
		this.fileSize = fileSize;
	}
	
	public int getSid() {
		return sid;
	}
	public void setSid(int sid) {
		this.sid = sid;
	}
	
}
