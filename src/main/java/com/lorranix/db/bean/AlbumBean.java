/*
 * Holds one album row for ORMLite: each @DatabaseField field becomes a column, with groupId as the
 * primary key. Instances come either from the no-argument constructor, which ORMLite uses when
 * loading rows before filling the fields, or from the all-fields constructor. Equality and hashing
 * both rest only on groupId, so two beans for the same album compare equal whatever their other
 * fields hold, and a HashSet keeps just one of them. Being Serializable, instances can also be
 * written to Java object streams.
 */
package com.lorranix.db.bean;

import com.j256.ormlite.field.DatabaseField;

import java.io.Serializable;

/**
 * 家园相册Bean
 */
public class AlbumBean implements Serializable{

	/**
	 * Fixed stream version; changing it makes previously serialized AlbumBean streams fail to
	 * deserialize with InvalidClassException.
	 */
	private static final long serialVersionUID = 1L;
	
	@DatabaseField
	private int accessLevel;
	@DatabaseField
	private int blogType;
	@DatabaseField
	private int blogcount;
	@DatabaseField
	private long createTime;
	@DatabaseField
	private int deleteStatus;
	@DatabaseField
	private int duration;
	@DatabaseField
	private int fontsize;
	/**
	 * Primary key column: equals and hashCode use it alone, so changing it on a bean already held
	 * in a HashSet or HashMap leaves the bean filed under its old hash.
	 */
	@DatabaseField(id = true)
	private int groupId;
	@DatabaseField
	private int isdefault;
	@DatabaseField
	private String latestPhotoURL;
	@DatabaseField
	private String remark;
	@DatabaseField
	private int status;
	@DatabaseField
	private long syncTime;
	@DatabaseField
	private int theorder;
	@DatabaseField
	private String title;
	@DatabaseField
	private String typeface;
	@DatabaseField
	private String url;
	@DatabaseField
	private String userId;
	/**
	 * Boxed Long, unlike the other numeric fields, so it can hold null; getVoiceSize may return
	 * null, and callers unboxing it must check first.
	 */
	@DatabaseField
	private Long voiceSize;
	@DatabaseField
	private String voiceURL;
	@DatabaseField
	private int versions;
	@DatabaseField
	private int localVersions;
	
	@Override
	public String toString() {
		// Log text covers fields up to userId; duration, voiceSize, voiceURL, versions and
		// localVersions are not printed.
		return "AlbumBean [accessLevel=" + accessLevel + ", blogType="
				+ blogType + ", blogcount=" + blogcount + ", createTime="
				+ createTime + ", deleteStatus=" + deleteStatus + ", fontsize="
				+ fontsize + ", groupId=" + groupId + ", isdefault="
				+ isdefault + ", latestPhotoURL=" + latestPhotoURL + ", remark="
				+ remark + ", status=" + status + ", syncTime=" + syncTime
				+ ", theorder=" + theorder + ", title=" + title + ", typeface="
				+ typeface + ", url=" + url + ", userId=" + userId + "]";
	}

	/**
	 * Assigns every column field from its argument; positions matter because many neighbouring
	 * parameters are int, so swapping two of them still compiles and silently stores values in the
	 * wrong columns.
	 */
	public AlbumBean(int accessLevel, int blogType, int blogcount,
			long createTime, int deleteStatus, int duration, int fontsize,
			int groupId, int isdefault, String latestPhotoURL, String remark,
			int status, long syncTime, int theorder, String title,
			String typeface, String url, String userId, Long voiceSize,
			String voiceURL, int versions, int localVersions) {
		super();
		this.accessLevel = accessLevel;
		this.blogType = blogType;
		this.blogcount = blogcount;
		this.createTime = createTime;
		this.deleteStatus = deleteStatus;
		this.duration = duration;
		this.fontsize = fontsize;
		this.groupId = groupId;
		this.isdefault = isdefault;
		this.latestPhotoURL = latestPhotoURL;
		this.remark = remark;
		this.status = status;
		this.syncTime = syncTime;
		this.theorder = theorder;
		this.title = title;
		this.typeface = typeface;
		this.url = url;
		this.userId = userId;
		this.voiceSize = voiceSize;
		this.voiceURL = voiceURL;
		this.versions = versions;
		this.localVersions = localVersions;
	}

	/**
	 * ORMLite builds the object through this constructor and then sets fields by reflection when
	 * reading a row; until then all fields hold Java defaults (0 or null).
	 */
	public AlbumBean()
	{}

	public int getAccessLevel() {
		return accessLevel;
	}

	public void setAccessLevel(int accessLevel) {
		this.accessLevel = accessLevel;
	}

	public int getBlogType() {
		return blogType;
	}

	public void setBlogType(int blogType) {
		this.blogType = blogType;
	}

	public int getBlogcount() {
		return blogcount;
	}

	public void setBlogcount(int blogcount) {
		this.blogcount = blogcount;
	}

	public long getCreateTime() {
		return createTime;
	}

	public void setCreateTime(long createTime) {
		this.createTime = createTime;
	}

	public int getDeleteStatus() {
		return deleteStatus;
	}

	public void setDeleteStatus(int deleteStatus) {
		this.deleteStatus = deleteStatus;
	}

	public int getFontsize() {
		return fontsize;
	}

	public void setFontsize(int fontsize) {
		this.fontsize = fontsize;
	}

	public int getGroupId() {
		return groupId;
	}

	public void setGroupId(int groupId) {
		this.groupId = groupId;
	}

	public int getIsdefault() {
		return isdefault;
	}

	public void setIsdefault(int isdefault) {
		this.isdefault = isdefault;
	}

	public String getLatestPhotoURL() {
		return latestPhotoURL;
	}

	public void setLatestPhotoURL(String latestPhotoURL) {
		this.latestPhotoURL = latestPhotoURL;
	}

	public String getRemark() {
		return remark;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public long getSyncTime() {
		return syncTime;
	}

	public void setSyncTime(long syncTime) {
		this.syncTime = syncTime;
	}

	public int getTheorder() {
		return theorder;
	}

	public void setTheorder(int theorder) {
		this.theorder = theorder;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getTypeface() {
		return typeface;
	}

	public void setTypeface(String typeface) {
		this.typeface = typeface;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public int getDuration() {
		return duration;
	}

	public void setDuration(int duration) {
		this.duration = duration;
	}

	public Long getVoiceSize() {
		return voiceSize;
	}

	public void setVoiceSize(Long voiceSize) {
		this.voiceSize = voiceSize;
	}

	public String getVoiceURL() {
		return voiceURL;
	}

	public void setVoiceURL(String voiceURL) {
		this.voiceURL = voiceURL;
	}

	public int getVersions() {
		return versions;
	}

	public void setVersions(int versions) {
		this.versions = versions;
	}

	public int getLocalVersions() {
		return localVersions;
	}

	public void setLocalVersions(int localVersions) {
		this.localVersions = localVersions;
	}
	
	@Override
	public boolean equals(Object o) {
		// instanceof is false for null, so equals(null) returns false.
		if (!(o instanceof AlbumBean)) return false;
		AlbumBean bean = (AlbumBean) o;
		return groupId == bean.getGroupId();
	}

	@Override
	public int hashCode() {
		// Same single key as equals, so equal beans always share a hash; for example groupId 42
		// hashes to 42.
		return groupId;
	}
	
}
