/*
 * Maps one downloaded-style row for ORMLite, keyed by styleId, storing its name, icon path and
 * index as text; the implicit no-argument constructor lets ORMLite build instances.
 */
package com.lorranix.db.bean;

import com.j256.ormlite.field.DatabaseField;

public class HomeStyleDownload {

	@DatabaseField(id=true)
	private int styleId;
	@DatabaseField
	private String styleName;
	@DatabaseField 
	private String iconPath;
	/**
	 * styleIndex is a String column, so comparing or sorting it goes by text, for example "10"
	 * before "9".
	 */
	@DatabaseField
	private String styleIndex;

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

	public String getIconPath() {
		return iconPath;
	}

	public void setIconPath(String iconPath) {
		this.iconPath = iconPath;
	}

	public String getStyleIndex() {
		return styleIndex;
	}

	public void setStyleIndex(String styleIndex) {
		this.styleIndex = styleIndex;
	}
	
	@Override
	public String toString() {
		return "HomeStyleDownload [styleId=" + styleId + ", styleName="
				+ styleName + ", iconPath=" + iconPath + ", styleIndex="
				+ styleIndex + "]";
	}

}
