/*
 * Describes one local media file record stored through ORMLite, with kind telling the sort of
 * media. The class is a plain holder: every value comes in through setters or from the database,
 * and nothing here parses or computes. The local path, the remote url and the transcoding url are
 * kept side by side, along with sizes and position values.
 */
package com.lorranix.db.bean;

import com.j256.ormlite.field.DatabaseField;

/**
 * 视频、音乐、首页风格等本地文件记录(表videobean)
 * kind: 0视频 1音乐 2首页风格 4相册配音
 */
public class VideoBean {
	/**
	 * generatedId makes the database assign the id on insert; before that it is 0, and ORMLite
	 * writes the new value back into the object after create.
	 */
	@DatabaseField(generatedId = true)
	private int id;
	/**
	 * A separate string identifier, distinct from the generated numeric id; nothing here ties the
	 * two together or makes it unique.
	 */
	@DatabaseField
	private String videoId;
	@DatabaseField
	private String uid;
	@DatabaseField
	private String name;
	@DatabaseField
	private String describe;
	@DatabaseField
	private String path;
	@DatabaseField
	private String url;
	@DatabaseField
	private String transcodingURL;
	@DatabaseField
	private int type;
	@DatabaseField
	private int kind;
	@DatabaseField
	private int status;
	@DatabaseField
	private int isLocal;
	@DatabaseField
	private int category;
	@DatabaseField
	private int styleId;
	@DatabaseField
	private int voicekind;
	@DatabaseField
	private int deleteStatus;
	@DatabaseField
	private int transcodingState;
	/**
	 * An int, so it holds at most 2147483647, while transcodingSize and the position fields are
	 * long.
	 */
	@DatabaseField
	private int videoSize;
	@DatabaseField
	private long transcodingSize;
	@DatabaseField
	private long position;
	@DatabaseField
	private long pausePosition;
	@DatabaseField
	private long uploadHttpPausePosition;
	/**
	 * Stored as int, unlike uploadHttpPausePosition and the other positions, which are long.
	 */
	@DatabaseField
	private int uploadPosition;

	public int getId() {
		return id;
	}
	public void setId(int id) {
		this.id = id;
	}
	public String getVideoId() {
		return videoId;
	}
	public void setVideoId(String videoId) {
		this.videoId = videoId;
	}
	public String getUid() {
		return uid;
	}
	public void setUid(String uid) {
		this.uid = uid;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getDescribe() {
		return describe;
	}
	public void setDescribe(String describe) {
		this.describe = describe;
	}
	public String getPath() {
		return path;
	}
	public void setPath(String path) {
		this.path = path;
	}
	public String getUrl() {
		return url;
	}
	public void setUrl(String url) {
		this.url = url;
	}
	public String getTranscodingURL() {
		return transcodingURL;
	}
	public void setTranscodingURL(String transcodingURL) {
		this.transcodingURL = transcodingURL;
	}
	public int getType() {
		return type;
	}
	public void setType(int type) {
		this.type = type;
	}
	public int getKind() {
		return kind;
	}
	public void setKind(int kind) {
		this.kind = kind;
	}
	public int getStatus() {
		return status;
	}
	public void setStatus(int status) {
		this.status = status;
	}
	public int getIsLocal() {
		return isLocal;
	}
	public void setIsLocal(int isLocal) {
		this.isLocal = isLocal;
	}
	public int getCategory() {
		return category;
	}
	public void setCategory(int category) {
		this.category = category;
	}
	public int getStyleId() {
		return styleId;
	}
	public void setStyleId(int styleId) {
		this.styleId = styleId;
	}
	public void setVoicekind(int voicekind) {
		this.voicekind = voicekind;
	}
	public void setDeleteStatus(int deleteStatus) {
		this.deleteStatus = deleteStatus;
	}
	public int getTranscodingState() {
		return transcodingState;
	}
	public void setTranscodingState(int transcodingState) {
		this.transcodingState = transcodingState;
	}
	public int getVideoSize() {
		return videoSize;
	}
	public void setVideoSize(int videoSize) {
		this.videoSize = videoSize;
	}
	public long getTranscodingSize() {
		return transcodingSize;
	}
	public void setTranscodingSize(long transcodingSize) {
		this.transcodingSize = transcodingSize;
	}
	public long getPosition() {
		return position;
	}
	public void setPosition(long position) {
		this.position = position;
	}
	public long getPausePosition() {
		return pausePosition;
	}
	public void setPausePosition(long pausePosition) {
		this.pausePosition = pausePosition;
	}
	public void setUploadHttpPausePosition(long uploadHttpPausePosition) {
		this.uploadHttpPausePosition = uploadHttpPausePosition;
	}
	public void setUploadPosition(int uploadPosition) {
		this.uploadPosition = uploadPosition;
	}
}
