package com.lorranix.network;

import android.graphics.Bitmap;

import java.util.ArrayList;
import java.util.List;

/**
 * 请求参数：按加入的顺序保存键值，值为 null 的参数不发送
 */
public class WebParameters {

	private List<String> keys = new ArrayList<String>();
	private List<String> values = new ArrayList<String>();
	// 随请求上传的图片（如头像）
	private Bitmap bitmap;

	public void add(String key, String value) {
		if (key != null && value != null) {
			keys.add(key);
			values.add(value);
		}
	}

	public void add(String key, int value) {
		add(key, String.valueOf(value));
	}

	public void add(String key, long value) {
		add(key, String.valueOf(value));
	}

	public void setBitmap(Bitmap bitmap) {
		this.bitmap = bitmap;
	}

	public Bitmap getBitmap() {
		return bitmap;
	}

	/**
	 * 取第一个名为 key 的值，没有时返回 null
	 */
	public String getValue(String key) {
		int i = keys.indexOf(key);
		return i < 0 ? null : values.get(i);
	}

	public int size() {
		return keys.size();
	}

	public String getKey(int location) {
		return keys.get(location);
	}

	public String getValue(int location) {
		return values.get(location);
	}
}
