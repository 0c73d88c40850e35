/*
 * An ImageView subclass that adds nothing; it only passes the XML constructor arguments through.
 */
package com.lorranix.ui.photo;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * 本地相册选图网格中的图片控件（布局child_image中使用）
 */
public class MyImageView extends ImageView {

	public MyImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
