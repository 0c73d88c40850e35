/*
 * A circular avatar ImageView that adds nothing of its own and only passes its two constructors to
 * CircleImageView.
 */
package com.lorranix.view;

import android.content.Context;
import android.util.AttributeSet;

import com.lorranix.ui.widget.CircleImageView;

/**
 * 圆形头像用的 ImageView，裁剪方式同 CircleImageView
 */
public class RoundedImageView extends CircleImageView {

	public RoundedImageView(Context context) {
		super(context);
	}

	public RoundedImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
