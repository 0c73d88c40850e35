/*
 * Holds a user id and a channel id as plain strings, with no persistence annotations and no
 * parsing of its own.
 */
package com.lorranix.db.bean;

/**
 * 推送服务绑定信息
 */
public class PushInfoBean {
	private String userid;
	private String channelid;

	public String getUserid() {
		return userid;
	}
	public void setUserid(String userid) {
		this.userid = userid;
	}
	public String getChannelid() {
		return channelid;
	}
	public void setChannelid(String channelid) {
		this.channelid = channelid;
	}
}
