/*
 * Plain record for one area row: id, name, parent id and level. It carries no mapping annotations,
 * so it is filled through its setters.
 */
package com.lorranix.db.area;

/**
 * t_area表中的一条区域记录
 */
public class NewArea {
	/** 区域编号 */
	private int areaId;
	/** 区域名称 */
	private String title;
	/** 上级区域编号，省级为0 */
	private int pid;
	/** 级别：1省 2市 3区县 */
	private int level;

	public int getAreaId() {
		return areaId;
	}

	public void setAreaId(int areaId) {
		this.areaId = areaId;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public int getPid() {
		return pid;
	}

	public void setPid(int pid) {
		this.pid = pid;
	}

	public int getLevel() {
		return level;
	}

	public void setLevel(int level) {
		this.level = level;
	}
}
