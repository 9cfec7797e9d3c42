/*
 * Converts a length in dp to whole pixels by the screen density, rounding half up: 10 dp at
 * density 1.5 gives 15.5, then 15 px.
 */
package com.nornezo.platform.util;

import android.content.Context;

public class DrawableUtil {

	/** Density-independent pixels to pixels, rounded. */
	public static int dip2px(Context context, float dp) {
		return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
	}
}
