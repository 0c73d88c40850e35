/*
 * Scales a view to 130% around its centre over 150 ms, and the single reversed repeat brings it
 * back to normal size, for 300 ms in all.
 */
package com.lorranix.util;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;

/**
 * 控件动画
 */
public class AnimationUtil {

	/** 选中时的缩放动画：先放大再回到原大小 */
	public static void addAnimation(View view) {
		ScaleAnimation animation = new ScaleAnimation(1.0f, 1.3f, 1.0f, 1.3f,
				Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
		animation.setDuration(150);
		animation.setRepeatCount(1);
		animation.setRepeatMode(Animation.REVERSE);
		view.startAnimation(animation);
	}
}
