/*
 * Holds the signed-in user as an ORMLite row keyed by userId and fills it from a login,
 * registration or user info response. parserJsonToUser is the only code here that reads JSON. It
 * sets success and message, then copies each field out of the data object by key, and derives
 * styleId from favoriteStyle instead of reading it. Everything else is plain getters and setters,
 * several fields having only a setter.
 */
package com.lorranix.db.bean;

import android.content.Context;

import com.j256.ormlite.field.DatabaseField;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 登录用户信息，userId为主键
 */
public class UserBean {

	/**
	 * The server's userId string is the row key; a response without userId leaves it null.
	 */
	@DatabaseField(id = true)
	private String userId;
	@DatabaseField
	private String userName;
	@DatabaseField
	private String realName;
	@DatabaseField
	private int sex;
	/**
	 * Declared as Long, yet the parser always assigns it through autoboxing, so a parsed user
	 * holds 0 rather than null when birthdate is missing.
	 */
	@DatabaseField
	private Long birthDate;
	@DatabaseField
	private int isDead;
	@DatabaseField
	private long deathDate;
	@DatabaseField
	private String email;
	@DatabaseField
	private int emailverified;
	@DatabaseField
	private String mobile;
	@DatabaseField
	private int verified;
	@DatabaseField
	private String SID;
	@DatabaseField
	private String intro;
	@DatabaseField
	private String country;
	@DatabaseField
	private String province;
	@DatabaseField
	private int provinceid;
	@DatabaseField
	private String city;
	@DatabaseField
	private int cityid;
	@DatabaseField
	private String district;
	@DatabaseField
	private int districtid;
	@DatabaseField
	private String addressDetail;
	@DatabaseField
	private String invitation;
	@DatabaseField
	private String clientToken;
	@DatabaseField
	private String serverAuth;
	@DatabaseField
	private String memoryCode;
	@DatabaseField
	private String authCode;
	@DatabaseField
	private String tempAuthCode;
	@DatabaseField
	private int authLimitTime;
	@DatabaseField
	private long authLeftTime;
	@DatabaseField
	private long authStartTime;
	@DatabaseField
	private long authEndTime;
	@DatabaseField
	private int lockState;
	@DatabaseField
	private int openStatus;
	@DatabaseField
	private long eternalNum;
	@DatabaseField
	private long favoriteMusic;
	@DatabaseField
	private long favoriteStyle;
	@DatabaseField
	private long lastLoginTime;
	@DatabaseField
	private long latestVersion;
	@DatabaseField
	private long spaceTotal;
	/**
	 * Boxed like birthDate, and likewise set to 0, not null, by the parser when spaceUsed is
	 * absent.
	 */
	@DatabaseField
	private Long spaceUsed;
	@DatabaseField
	private long videofullsize;
	@DatabaseField
	private long videosize;
	@DatabaseField
	private long videousedsize;
	@DatabaseField
	private long mamount;
	@DatabaseField
	private int score;
	@DatabaseField
	private String savetimeinfo;
	@DatabaseField
	private boolean member;
	@DatabaseField
	private boolean buyms;
	@DatabaseField
	private boolean volunteer;
	@DatabaseField
	private String specifiedhost;
	@DatabaseField
	private int specifiedport;
	/**
	 * Not read from any JSON key; the parser copies favoriteStyle into it.
	 */
	@DatabaseField
	private int styleId;
	/**
	 * zipPath, fileSize and noteClientVersion have no JSON key in the parser, so a parsed user
	 * holds their defaults until the setters are used.
	 */
	@DatabaseField
	private String zipPath;
	@DatabaseField
	private int fileSize;
	/**
	 * Boxed, so unlike fileSize it stays null rather than 0 until set.
	 */
	@DatabaseField
	private Integer noteClientVersion;

	/** 接口返回的结果标志(1成功)和提示，不入库 */
	private int success;
	/**
	 * optString makes this the empty string when the key is absent; it stays null only when the
	 * text fails to parse.
	 */
	private String message;

	/**
	 * 解析登录、注册、用户信息接口的返回：success、message及data中的用户字段
	 */
	public static UserBean parserJsonToUser(Context context, String jsonString) {
		// A new user is built on every call, so nothing from an earlier parse carries over.
		UserBean user = new UserBean();
		try {
			// Only this constructor can throw JSONException here, since every later read uses an
			// opt method or isNull. On invalid text the user comes back with every field at its
			// default and success 0.
			JSONObject json = new JSONObject(jsonString);
			user.success = json.optInt("success");
			user.message = json.optString("message");
			// Without a data object only success and message are set.
			JSONObject data = json.optJSONObject("data");
			if (data != null) {
				// Missing keys and JSON null both give null for text fields, because isNull is
				// true for either.
				user.userId = data.isNull("userId") ? null : data.optString("userId");
				user.userName = data.isNull("userName") ? null : data.optString("userName");
				user.realName = data.isNull("realName") ? null : data.optString("realName");
				// Numeric fields use opt readers that yield 0 for a missing key and, in Android's
				// JSONObject, also accept numeric strings, so sex "2" gives 2.
				user.sex = data.optInt("sex");
				// The key is lower-case birthdate although the field is birthDate; a response that
				// sends only birthDate leaves 0 here.
				user.birthDate = data.optLong("birthdate");
				user.isDead = data.optInt("isDead");
				user.deathDate = data.optLong("deathDate");
				user.email = data.isNull("email") ? null : data.optString("email");
				user.emailverified = data.optInt("emailverified");
				user.mobile = data.isNull("mobile") ? null : data.optString("mobile");
				user.verified = data.optInt("verified");
				user.SID = data.isNull("SID") ? null : data.optString("SID");
				user.intro = data.isNull("intro") ? null : data.optString("intro");
				user.country = data.isNull("country") ? null : data.optString("country");
				user.province = data.isNull("province") ? null : data.optString("province");
				user.provinceid = data.optInt("provinceid");
				user.city = data.isNull("city") ? null : data.optString("city");
				user.cityid = data.optInt("cityid");
				user.district = data.isNull("district") ? null : data.optString("district");
				user.districtid = data.optInt("districtid");
				// Like birthdate, the keys addressdetail, lockstate and eternalnum differ in case
				// from their fields, and JSON keys are matched exactly.
				user.addressDetail = data.isNull("addressdetail") ? null : data.optString("addressdetail");
				user.invitation = data.isNull("invitation") ? null : data.optString("invitation");
				user.clientToken = data.isNull("clientToken") ? null : data.optString("clientToken");
				user.serverAuth = data.isNull("serverAuth") ? null : data.optString("serverAuth");
				user.memoryCode = data.isNull("memoryCode") ? null : data.optString("memoryCode");
				user.authCode = data.isNull("authCode") ? null : data.optString("authCode");
				user.tempAuthCode = data.isNull("tempAuthCode") ? null : data.optString("tempAuthCode");
				// optInt drops any fraction, so 30.5 gives 30.
				user.authLimitTime = data.optInt("authLimitTime");
				user.authLeftTime = data.optLong("authLeftTime");
				user.authStartTime = data.optLong("authStartTime");
				user.authEndTime = data.optLong("authEndTime");
				user.lockState = data.optInt("lockstate");
				user.openStatus = data.optInt("openStatus");
				user.eternalNum = data.optLong("eternalnum");
				user.favoriteMusic = data.optLong("favoriteMusic");
				user.favoriteStyle = data.optLong("favoriteStyle");
				user.lastLoginTime = data.optLong("lastLoginTime");
				user.latestVersion = data.optLong("latestVersion");
				user.spaceTotal = data.optLong("spaceTotal");
				user.spaceUsed = data.optLong("spaceUsed");
				user.videofullsize = data.optLong("videofullsize");
				user.videosize = data.optLong("videosize");
				user.videousedsize = data.optLong("videousedsize");
				user.mamount = data.optLong("mamount");
				user.score = data.optInt("score");
				user.savetimeinfo = data.isNull("savetimeinfo") ? null : data.optString("savetimeinfo");
				// optBoolean accepts a JSON boolean or the strings true and false in any case; any
				// other value, such as 1, gives false.
				user.member = data.optBoolean("member");
				user.buyms = data.optBoolean("buyms");
				user.volunteer = data.optBoolean("volunteer");
				user.specifiedhost = data.isNull("specifiedhost") ? null : data.optString("specifiedhost");
				user.specifiedport = data.optInt("specifiedport");
				// 首页风格即用户选用的风格
				user.styleId = (int) user.favoriteStyle;
			}
		} catch (JSONException e) {
			// Reached only when the text is not a JSON object; the trace is printed and the
			// default user returned.
			e.printStackTrace();
		}
		return user;
	}

	public String getUserId() {
		return userId;
	}
	public void setUserId(String userId) {
		this.userId = userId;
	}
	public String getUserName() {
		return userName;
	}
	public void setUserName(String userName) {
		this.userName = userName;
	}
	public String getRealName() {
		return realName;
	}
	public void setRealName(String realName) {
		this.realName = realName;
	}
	public int getSex() {
		return sex;
	}
	public void setSex(int sex) {
		this.sex = sex;
	}
	/**
	 * May return null for a user not built by the parser, for example one whose birthDate was set
	 * to null.
	 */
	public Long getBirthDate() {
		return birthDate;
	}
	public void setBirthDate(Long birthDate) {
		this.birthDate = birthDate;
	}
	public void setIsDead(int isDead) {
		this.isDead = isDead;
	}
	public void setDeathDate(long deathDate) {
		this.deathDate = deathDate;
	}
	public String getEmail() {
		return email;
	}
	public void setEmail(String email) {
		this.email = email;
	}
	public void setEmailverified(int emailverified) {
		this.emailverified = emailverified;
	}
	public String getMobile() {
		return mobile;
	}
	public void setMobile(String mobile) {
		this.mobile = mobile;
	}
	public int getVerified() {
		return verified;
	}
	public void setVerified(int verified) {
		this.verified = verified;
	}
	public String getSID() {
		return SID;
	}
	public void setSID(String SID) {
		this.SID = SID;
	}
	public String getIntro() {
		return intro;
	}
	public void setIntro(String intro) {
		this.intro = intro;
	}
	public String getCountry() {
		return country;
	}
	public String getProvince() {
		return province;
	}
	public int getProvinceid() {
		return provinceid;
	}
	public String getCity() {
		return city;
	}
	public int getCityid() {
		return cityid;
	}
	public String getDistrict() {
		return district;
	}
	public int getDistrictid() {
		return districtid;
	}
	public String getAddressDetail() {
		return addressDetail;
	}
	public void setAddressDetail(String addressDetail) {
		this.addressDetail = addressDetail;
	}
	public String getInvitation() {
		return invitation;
	}
	public String getClientToken() {
		return clientToken;
	}
	public void setClientToken(String clientToken) {
		this.clientToken = clientToken;
	}
	public String getServerAuth() {
		return serverAuth;
	}
	public void setServerAuth(String serverAuth) {
		this.serverAuth = serverAuth;
	}
	public void setMemoryCode(String memoryCode) {
		this.memoryCode = memoryCode;
	}
	public void setAuthCode(String authCode) {
		this.authCode = authCode;
	}
	public String getTempAuthCode() {
		return tempAuthCode;
	}
	public void setTempAuthCode(String tempAuthCode) {
		this.tempAuthCode = tempAuthCode;
	}
	public int getAuthLimitTime() {
		return authLimitTime;
	}
	public void setAuthLimitTime(int authLimitTime) {
		this.authLimitTime = authLimitTime;
	}
	public long getAuthLeftTime() {
		return authLeftTime;
	}
	public void setAuthLeftTime(long authLeftTime) {
		this.authLeftTime = authLeftTime;
	}
	public long getAuthStartTime() {
		return authStartTime;
	}
	public void setAuthStartTime(long authStartTime) {
		this.authStartTime = authStartTime;
	}
	public long getAuthEndTime() {
		return authEndTime;
	}
	public void setAuthEndTime(long authEndTime) {
		this.authEndTime = authEndTime;
	}
	public int getLockState() {
		return lockState;
	}
	public void setLockState(int lockState) {
		this.lockState = lockState;
	}
	public void setOpenStatus(int openStatus) {
		this.openStatus = openStatus;
	}
	public void setEternalNum(long eternalNum) {
		this.eternalNum = eternalNum;
	}
	public void setFavoriteMusic(long favoriteMusic) {
		this.favoriteMusic = favoriteMusic;
	}
	public long getFavoriteStyle() {
		return favoriteStyle;
	}
	public void setFavoriteStyle(long favoriteStyle) {
		this.favoriteStyle = favoriteStyle;
	}
	public long getLastLoginTime() {
		return lastLoginTime;
	}
	public void setLastLoginTime(long lastLoginTime) {
		this.lastLoginTime = lastLoginTime;
	}
	public void setLatestVersion(long latestVersion) {
		this.latestVersion = latestVersion;
	}
	public long getSpaceTotal() {
		return spaceTotal;
	}
	public void setSpaceTotal(long spaceTotal) {
		this.spaceTotal = spaceTotal;
	}
	public Long getSpaceUsed() {
		return spaceUsed;
	}
	public void setSpaceUsed(Long spaceUsed) {
		this.spaceUsed = spaceUsed;
	}
	public void setVideofullsize(long videofullsize) {
		this.videofullsize = videofullsize;
	}
	public void setVideosize(long videosize) {
		this.videosize = videosize;
	}
	public void setVideousedsize(long videousedsize) {
		this.videousedsize = videousedsize;
	}
	public void setMamount(long mamount) {
		this.mamount = mamount;
	}
	public int getScore() {
		return score;
	}
	public String getSavetimeinfo() {
		return savetimeinfo;
	}
	public boolean isMember() {
		return member;
	}
	public void setMember(boolean member) {
		this.member = member;
	}
	public boolean isBuyms() {
		return buyms;
	}
	public void setBuyms(boolean buyms) {
		this.buyms = buyms;
	}
	public boolean isVolunteer() {
		return volunteer;
	}
	public void setVolunteer(boolean volunteer) {
		this.volunteer = volunteer;
	}
	public void setSpecifiedhost(String specifiedhost) {
		this.specifiedhost = specifiedhost;
	}
	public void setSpecifiedport(int specifiedport) {
		this.specifiedport = specifiedport;
	}
	/**
	 * For a parsed user this equals favoriteStyle until setStyleId or setFavoriteStyle changes one
	 * of them on its own.
	 */
	public int getStyleId() {
		return styleId;
	}
	public void setStyleId(int styleId) {
		this.styleId = styleId;
	}
	public String getZipPath() {
		return zipPath;
	}
	public void setZipPath(String zipPath) {
		this.zipPath = zipPath;
	}
	public int getFileSize() {
		return fileSize;
	}
	public void setFileSize(int fileSize) {
		this.fileSize = fileSize;
	}
	public Integer getNoteClientVersion() {
		return noteClientVersion;
	}
	public void setNoteClientVersion(Integer noteClientVersion) {
		this.noteClientVersion = noteClientVersion;
	}
	/**
	 * 0 both when the server sent 0 and when the key or the whole text could not be read; success
	 * has no setter.
	 */
	public int getSuccess() {
		return success;
	}
	public String getMessage() {
		return message;
	}
	public void setMessage(String message) {
		this.message = message;
	}
}
