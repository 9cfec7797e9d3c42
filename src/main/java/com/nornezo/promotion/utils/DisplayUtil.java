/*
 * Converts density-independent pixels to screen pixels by delegating to DrawableUtil.
 */
package com.nornezo.promotion.utils;

import android.content.Context;

import com.nornezo.platform.util.DrawableUtil;

public class DisplayUtil {

	public static int dip2px(Context context, float dp) {
		return DrawableUtil.dip2px(context, dp);
	}
}
