/*
 * Turns dip values into pixels using the display density read from the context.
 */
package com.dream.smartcommunity.utils;

import android.content.Context;

/**
 * Conversions between dip and pixels.
 */
public class DensityUtil {

	/**
	 * dip to pixels for the screen's density, rounded to the nearest pixel.
	 */
	public static int dip2px(Context context, float dpValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		// Adding 0.5 before the cast rounds: 3dp at density 1.5 gives 4.5 + 0.5 = 5.0, so the
		// result is 5.
		return (int) (dpValue * scale + 0.5f);
	}
}
