/*
 * Holds a photo waiting to be uploaded: picture path, voice path and duration, plus an optional
 * group and type. Equality and hashing use the paths and duration only, so list lookups treat two
 * beans with the same media as the same photo.
 */
package com.lorranix.db.bean;

/**
 * 待上传的照片：图片路径、配音路径及时长；("", "", 0)表示添加图片的空格子
 */
public class PicBean {
	private String picPath;
	private String voicePath;
	private int duration;
	private int groupId;
	private String specialType;

	/**
	 * The three-argument form leaves groupId at 0 and specialType null.
	 */
	public PicBean(String picPath, String voicePath, int duration) {
		this.picPath = picPath;
		this.voicePath = voicePath;
		this.duration = duration;
	}

	public PicBean(String picPath, String voicePath, int duration, int groupId, String specialType) {
		this(picPath, voicePath, duration);
		this.groupId = groupId;
		this.specialType = specialType;
	}

	public String getPicPath() {
		return picPath;
	}
	public String getVoicePath() {
		return voicePath;
	}
	public int getDuration() {
		return duration;
	}
	public int getGroupId() {
		return groupId;
	}
	public void setGroupId(int groupId) {
		this.groupId = groupId;
	}
	public String getSpecialType() {
		return specialType;
	}
	public void setSpecialType(String specialType) {
		this.specialType = specialType;
	}

	// 路径和时长相同即为同一张
	@Override
	public boolean equals(Object o) {
		// String.valueOf makes a null path equal to another null path, and also to the literal
		// text "null". groupId and specialType are ignored, so any two ("", "", 0) placeholders
		// are equal.
		if (!(o instanceof PicBean)) {
			return false;
		}
		PicBean bean = (PicBean) o;
		return duration == bean.duration && String.valueOf(picPath).equals(String.valueOf(bean.picPath))
				&& String.valueOf(voicePath).equals(String.valueOf(bean.voicePath));
	}

	@Override
	public int hashCode() {
		// Uses only picPath and duration, both of which equals compares, so equal beans always
		// hash alike. A null path hashes as the text "null".
		return String.valueOf(picPath).hashCode() * 31 + duration;
	}
}
