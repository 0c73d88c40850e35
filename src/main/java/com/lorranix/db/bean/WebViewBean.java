/*
 * Stores one web view settings record through ORMLite, with device and system details kept as
 * strings. Values enter only through setters, and ORMLite reads the fields directly.
 */
package com.lorranix.db.bean;

import com.j256.ormlite.field.DatabaseField;

/**
 * 网页浏览设置，按机型/系统版本记录，id为服务器编号
 */
public class WebViewBean {
	/**
	 * id=true makes the given number the key rather than a generated one, so it must be set with
	 * setId before storing.
	 */
	@DatabaseField(id = true)
	private int id;
	@DatabaseField
	private String createtime;
	@DatabaseField
	private String androidVersion;
	@DatabaseField
	private String mobileModel;
	@DatabaseField
	private String osVersion;
	@DatabaseField
	private String googleBrowser;
	@DatabaseField
	private String platform;

	public void setId(int id) {
		this.id = id;
	}
	public void setCreatetime(String createtime) {
		this.createtime = createtime;
	}
	public void setAndroidVersion(String androidVersion) {
		this.androidVersion = androidVersion;
	}
	public void setMobileModel(String mobileModel) {
		this.mobileModel = mobileModel;
	}
	public void setOsVersion(String osVersion) {
		this.osVersion = osVersion;
	}
	public void setGoogleBrowser(String googleBrowser) {
		this.googleBrowser = googleBrowser;
	}
	public void setPlatform(String platform) {
		this.platform = platform;
	}
}
