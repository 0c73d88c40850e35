/*
 * Stores one service item as an ORMLite row keyed by sid and builds such items from JSON. pase
 * reads the array under a given key and creates one new entry per element. As it goes, it also
 * records each title, in order, into the calling instance's titles array, which is not a database
 * column.
 */
package com.lorranix.db.bean;

import com.j256.ormlite.field.DatabaseField;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ServiceEntry {
	@DatabaseField
	private long createTime;
	@DatabaseField
	private String intro;
	@DatabaseField
	private String packageintro;
	@DatabaseField
	private String processintro;
	@DatabaseField(id = true)
	private String sid;
	@DatabaseField
	private long syncTime;
	@DatabaseField
	private int theorder;
	@DatabaseField
	private String title;
	/**
	 * Not persisted. pase fills it on the instance it is called on, one slot per array element,
	 * not on the entries it returns.
	 */
	private String[] titles;

	public long getCreateTime() {
		return createTime;
	}

	public void setCreateTime(long createTime) {
		this.createTime = createTime;
	}

	public String getIntro() {
		return intro;
	}

	public void setIntro(String intro) {
		this.intro = intro;
	}

	public String getPackageintro() {
		return packageintro;
	}

	public void setPackageintro(String packageintro) {
		this.packageintro = packageintro;
	}

	public String getProcessintro() {
		return processintro;
	}

	public void setProcessintro(String processintro) {
		this.processintro = processintro;
	}

	public String getSid() {
		return sid;
	}

	public void setSid(String sid) {
		this.sid = sid;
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
	
	/**
	 * Returns null both when the array under the key is empty and on any JSONException, including
	 * a missing key or field, so callers never get a partial list.
	 */
	public List<ServiceEntry> pase(JSONObject jsonObject,String key){
		try {
			JSONArray array = jsonObject.getJSONArray(key);
			if (array != null && array.length() > 0) {
				List<ServiceEntry> entries = new ArrayList<ServiceEntry>();
				// Allocated before the loop, so a failure partway leaves the earlier titles set
				// and the later slots null, even though the method returns null.
				this.titles = new String[array.length()];
				for (int i = 0; i < array.length(); i++) {
					JSONObject json_obj = array.getJSONObject(i);
					ServiceEntry entry = new ServiceEntry();
					entry.setCreateTime(json_obj.getLong("createTime"));
					entry.setIntro(json_obj.getString("intro"));
					entry.setPackageintro(json_obj.getString("packageintro"));
					entry.setProcessintro(json_obj.getString("processintro"));
					entry.setSid(json_obj.getString("sid"));
					entry.setSyncTime(json_obj.getLong("syncTime"));
					entry.setTheorder(json_obj.getInt("theorder"));
					entry.setTitle(json_obj.getString("title"));
					// titles[i] lines up with entries.get(i), since both are filled at the same
					// index.
					titles[i] = json_obj.getString("title");
					entries.add(entry);
				}
				return entries;
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		return null;
	}
}
