/*
 * ORMLite entity for rm_area with an assigned key. subAreas has no field annotation, so children
 * exist only in memory and must be attached by the caller.
 */
package com.lorranix.db.bean;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.List;

/**
 * 地区表rm_area(finaldb.db)：level 1省 2市 3区县，pid为上级地区
 */
@DatabaseTable(tableName = "rm_area")
public class AreaBean {
	/**
	 * With id = true the caller supplies the key instead of the database generating it. Because it
	 * is an Integer, it may be null.
	 */
	@DatabaseField(id = true)
	private Integer area_id;
	@DatabaseField
	private String title;
	@DatabaseField
	private Integer pid;
	@DatabaseField
	private Integer level;
	/** 下级地区，不入库 */
	private List<AreaBean> subAreas;

	public Integer getArea_id() {
		return area_id;
	}
	public void setArea_id(Integer area_id) {
		this.area_id = area_id;
	}
	public String getTitle() {
		return title;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	/**
	 * pid and level have setters but no getters, so other code can store them but cannot read them
	 * back through this class.
	 */
	public void setPid(Integer pid) {
		this.pid = pid;
	}
	public void setLevel(Integer level) {
		this.level = level;
	}
	public List<AreaBean> getSubAreas() {
		return subAreas;
	}
	public void setSubAreas(List<AreaBean> subAreas) {
		this.subAreas = subAreas;
	}
}
