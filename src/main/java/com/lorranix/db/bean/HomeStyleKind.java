/*
 * Mapped fields without a table annotation, so ORMLite falls back to its default table name for
 * the class. sid is an assigned key.
 */
package com.lorranix.db.bean;

import com.j256.ormlite.field.DatabaseField;

import java.util.List;

/**
 * 首页风格种类，sid为主键，styles按sid关联HomeStyle，不入库
 */
public class HomeStyleKind {
	@DatabaseField(id = true)
	private int sid;
	@DatabaseField
	private String typeName;
	@DatabaseField
	private String remark;
	/**
	 * Not mapped; starts null and holds only what a caller sets.
	 */
	private List<HomeStyle> styles;

	public int getSid() {
		return sid;
	}
	public void setSid(int sid) {
		this.sid = sid;
	}
	public String getTypeName() {
		return typeName;
	}
	public void setTypeName(String typeName) {
		this.typeName = typeName;
	}
	public void setRemark(String remark) {
		this.remark = remark;
	}
	public List<HomeStyle> getStyles() {
		return styles;
	}
	public void setStyles(List<HomeStyle> styles) {
		this.styles = styles;
	}
}
