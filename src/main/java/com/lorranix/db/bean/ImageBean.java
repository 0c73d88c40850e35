/*
 * Pairs an image URL with the ImageView meant to show it, with no mapping or logic.
 */
package com.lorranix.db.bean;

import android.widget.ImageView;

/**
 * 图片地址与显示它的控件
 */
public class ImageBean {
	private String url;
	private ImageView image;

	public String getUrl() {
		return url;
	}
	public void setUrl(String url) {
		this.url = url;
	}
	public ImageView getImage() {
		return image;
	}
	public void setImage(ImageView image) {
		this.image = image;
	}
}
