/*
 * Wraps one named SharedPreferences file with typed getters and setters for login state, user
 * identity, home style, versions and one-time tip flags, plus methods keyed by the caller. One
 * editor is made per instance and every setter calls commit, so each write reaches storage before
 * the setter returns, and the boolean result is dropped. Getters return fixed defaults for absent
 * keys.
 */
package com.lorranix.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;

import com.lorranix.Addresses;
import com.lorranix.Constant;
import com.lorranix.EternalApp;

/**
 * 功能：存储含有的数据
 * 
 */

public class SharePreferenceUtil {
	private SharedPreferences sp;
	private SharedPreferences.Editor editor;

	@SuppressLint("CommitPrefEdits")
	public SharePreferenceUtil(Context ctx, String file) {
		// Opens the named file in MODE_PRIVATE through EternalApp.getInstance(); instances naming
		// the same file see the same stored values.
		sp = EternalApp.getInstance().getSharedPreferences(file,
				Context.MODE_PRIVATE);
		// One editor serves every setter, because an editor stays usable after commit.
		editor = sp.edit();
	}

	/**
	 * 设置个人网盘是否开通
	 */
	public void setOpenAccess(boolean open) {
		editor.putBoolean("open", open);
		editor.commit();
	}

	public boolean getOpenAccess() {
		return sp.getBoolean("open", true);
	}

	/**
	 * 设置UID
	 */
	public void setUid(String uid) {
		editor.putString("uid", uid);
		editor.commit();
	}

	public String getUid() {
		return sp.getString("uid", "");
	}

	/**
	 * 设置下载请求的ID
	 */
	public void setDownLoadId(Long downLoadId) {
		// A null downLoadId throws NullPointerException when it is unboxed to long.
		editor.putLong("downLoadId", downLoadId);
		editor.commit();
	}

	public long getDownLoadId() {
		return sp.getLong("downLoadId", 0);
	}

	/**
	 * 设置uname
	 */
	public void setUname(String uname) {
		editor.putString("uname", uname);
		editor.commit();
	}

	public String getUname() {
		return sp.getString("uname", "");
	}

	/**
	 * 设置首选的我的家风格
	 */
	public void setHomeStyleId(int id) {
		editor.putInt("homestyle", id);
		editor.commit();
	}
	
	public int getHomeStyleId(){
		// Falls back to Constant.DefaultHomeStyleId, while the name and index getters have their
		// own defaults, so until all three are set they can describe different styles.
		return sp.getInt("homestyle", Constant.DefaultHomeStyleId);
	}
	
	/**
	 * 设置首选的我的家风格名称
	 */
	public void setHomeStyleName(String name) {
		editor.putString("homestylename", name);
		editor.commit();
	}

	public String getHomeStyleName() {
		return sp.getString("homestylename", "欧式家园");
	}

	/**
	 * 设置首选的我的家 风格index
	 */
	public void setHomeStyleIndex(String index) {

		editor.putString("homestyleindex", index);
		editor.commit();
	}
	
	/**
	 * 设置数据包解压缩之后的存储路径
	 */
	public void setStyleDowloadNetPath(String path){
		editor.putString("StyleDowloadNetPath", path);
		editor.commit();
	}
	
	/**
	 * 获取数据包解压缩之后的存储路径
	 */
	public String getStyleDowloadNetPath(){
		return sp.getString("StyleDowloadNetPath", "");
	}

	public String getHomeStyleIndex() {
		// Falls back to Addresses.MY_HOME_STYLE1 when no index is stored.
		return sp.getString("homestyleindex", Addresses.MY_HOME_STYLE1);
	}

	/**
	 * 保存日记版本号
	 */
	public void setClientNoteVersion(int noteVersion) {

		editor.putInt("noteVersion", noteVersion);
		editor.commit();
	}

	public int getClientNoteVersion() {
		return sp.getInt("noteVersion", 0);
	}

	/**
	 * 保存密码
	 */
	public void setPassword(String password) {
		editor.putString("password", password);
		editor.commit();
	}

	public String getPassword() {
		return sp.getString("password", "");
	}

	/**
	 * 判断用户是不是第一次进入软件
	 */
	public void setIsFirst(boolean isFirst) {
		editor.putBoolean("isFirst", isFirst);
		editor.commit();
	}

	public boolean getisFirst() {
		// Defaults to true, so an absent key counts as the first entry.
		return sp.getBoolean("isFirst", true);
	}

	/**
	 * 设置日记编辑是不是第一次进入
	 */
	public void setIsNoteGroupEditFirst(boolean flag) {
		editor.putBoolean("isEditFirst", flag);
		editor.commit();
	}

	public boolean getisIsNoteGroupEditFirst() {
		return sp.getBoolean("isEditFirst", true);
	}

	/**
	 * 保存背景路径
	 */
	public void setWelBack(String background) {

		editor.putString("background", background);
		editor.commit();
	}

	public String getWelBack() {
		return sp.getString("background", "");
	}

	/**
	 * 用于标识是否需要重新登录
	 */
	public void setIsNeedLogin(boolean needLogin) {
		editor.putBoolean("isNeedLogin", needLogin);
		editor.commit();
	}

	public boolean getIsNeedLogin() {
		// Defaults to true, so an absent key reads as needing login.
		return sp.getBoolean("isNeedLogin", true);
	}

	/**
	 * 清除所有存储的数据
	 */
	public void clear() {
		// Removes every key in this file, both the fixed ones and any written through saveString,
		// saveInteger, setLoginTime or setCollectionVersion.
		editor.clear();
		editor.commit();
	}

	/**
	 * 存储String
	 */
	public void saveString(String key, String value) {
		// Keys share one namespace with the fixed ones, so saveString("uid", x) overwrites what
		// setUid stored.
		editor.putString(key, value);
		editor.commit();
	}

	/**
	 * The second argument is the default for an absent key; a key holding another type throws
	 * ClassCastException.
	 */
	public String getString(String key, String value) {
		return sp.getString(key, value);
	}

	/**
	 * 设置是否播放完成
	 */
	public void setIsPlayComplete(boolean isPlayComplete) {
		editor.putBoolean("isPlayComplete", isPlayComplete);
		editor.commit();
	}

	public boolean getIsPlayComplete() {
		return sp.getBoolean("isPlayComplete", false);
	}

	public void setVersionType(String versionType) {
		editor.putString("versionType", versionType);
		editor.commit();
	}

	public String getVersionType() {
		return sp.getString("versionType", "");
	}

	/**
	 * 登陆是否成功
	 */
	public void setLoginSucess(boolean success) {
		editor.putBoolean("isLoginSucess", success);
		editor.commit();
	}

	public boolean getLoginSucess() {
		return sp.getBoolean("isLoginSucess", false);
	}

	/**
	 * 存储int
	 */
	public void saveInteger(String key, int value) {
		editor.putInt(key, value);
		editor.commit();
	}

	public int getInteger(String key) {
		// -1 marks an absent key here, while getLoginTime and getColletionVersion use a default of
		// 0 for the same kind of int.
		return sp.getInt(key, -1);
	}

	/**
	 * 手动添加家庭成员来源
	 */
	public void setFamilyMemberFrom(String value) {
		editor.putString("familyfrom", value);
		editor.commit();
	}

	public String getFamilyMemberFrom() {
		return sp.getString("familyfrom", "myhome");
	}

	/**
	 * 用户是否第一次相册排序
	 */
	public void setIsFirstSort(boolean isFirstSort) {
		editor.putBoolean("isFirstSort", isFirstSort);
		editor.commit();
	}

	public boolean getIsFirstSort() {
		return sp.getBoolean("isFirstSort", false);
	}

	/**
	 * 是否需要开启添加家庭成员的对话框
	 */
	public void setIsOpenDailog(boolean isOpenDailog) {
		editor.putBoolean("isOpenDailog", isOpenDailog);
		editor.commit();
	}

	public boolean getIsOpenDailog() {
		return sp.getBoolean("isOpenDailog", false);
	}

	/**
	 * 记录服务器返回的version
	 */
	public void setVersion(int version) {
		editor.putInt("serverversion", version);
		editor.commit();
	}

	public int getVersion() {
		return sp.getInt("serverversion", 0);
	}

	/**
	 * 登陆密码的长度
	 */
	public void setLoginPwdLength(int length) {
		editor.putInt("length", length);
		editor.commit();
	}

	public int getLoginPwdLength() {
		// Defaults to 6; the key "length" can also be written by the generic int methods.
		return sp.getInt("length", 6);
	}

	/**
	 * 用户是否完善信息
	 */
	public void setIsNeedPerfect(boolean isNeedPerfect) {
		editor.putBoolean("isNeedPerfect", isNeedPerfect);
		editor.commit();
	}

	public boolean getIsNeedPerfect() {
		return sp.getBoolean("isNeedPerfect", false);
	}

	/**
	 * 设置登录的次数
	 */
	public void setLoginTime(String key, int loginTimes) {
		// Any key may be used; if that key already holds a non-int value, getLoginTime throws
		// ClassCastException.
		editor.putInt(key, loginTimes);
		editor.commit();
	}

	public int getLoginTime(String key) {
		return sp.getInt(key, 0);
	}

	/**
	 * 记录收藏的版本号 colletionType区分分类的key值
	 */
	public void setCollectionVersion(String colletionType, int version) {
		// colletionType is the key itself, so each category keeps its own version under that name,
		// and 0 means none stored.
		editor.putInt(colletionType, version);
		editor.commit();
	}

	public int getColletionVersion(String colletionType) {
		return sp.getInt(colletionType, 0);
	}

	/**
	 * 笔记分组中是否进行提示
	 */
	public void setIsTipNoteGroup(boolean flag) {
		editor.putBoolean("tipnotegroup", flag);
		editor.commit();
	}

	public boolean getIsTipNoteGroup() {
		// Like the other tip flags below, this defaults to true until it is set to false.
		return sp.getBoolean("tipnotegroup", true);
	}

	public void setIsTipHome(boolean flag) {
		editor.putBoolean("tiphome", flag);
		editor.commit();
	}

	public boolean getIsTipHome() {
		return sp.getBoolean("tiphome", true);
	}

	public void setIsTipLifeTime(boolean flag) {
		editor.putBoolean("tiplifetime", flag);
		editor.commit();
	}

	public boolean getIsTipLifeTime() {
		return sp.getBoolean("tiplifetime", true);
	}

	public void setIsTipLifeTimePhotos(boolean flag) {
		editor.putBoolean("tiplifetimephotos", flag);
		editor.commit();
	}

	public boolean getIsTipLifeTimePhotos() {
		return sp.getBoolean("tiplifetimephotos", true);
	}

	public void setIsTipLifeTimeDescribe(boolean flag) {
		editor.putBoolean("tiplifetimedescribe", flag);
		editor.commit();
	}

	public boolean getIsTipLifeTimeDescribe() {
		return sp.getBoolean("tiplifetimedescribe", true);
	}

	public void setIsTipRegister(boolean flag) {
		editor.putBoolean("tipregister", flag);
		editor.commit();
	}

	public boolean getIsTipRegister() {
		return sp.getBoolean("tipregister", true);
	}

	public void setIsTipAlbum(boolean flag) {
		editor.putBoolean("tipalbum", flag);
		editor.commit();
	}

	public boolean getIsTipAlbum() {
		return sp.getBoolean("tipalbum", true);
	}

	public void setIsTipHomeSearch(boolean flag) {
		editor.putBoolean("tiphomesearch", flag);
		editor.commit();
	}

	public boolean getIsTipHomeSearch() {
		return sp.getBoolean("tiphomesearch", true);
	}
}
