/*
 * Converts dp to whole pixels by multiplying by screen density and adding 0.5 before truncating,
 * so 3dp at density 1.5 gives 5px.
 */
package com.lorranix.util;

import android.content.Context;

/**
 * 屏幕密度换算
 */
public class DensityUtil {

	/** dp转px */
	public static int dip2px(Context context, float dpValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		return (int) (dpValue * scale + 0.5f);
	}
}
