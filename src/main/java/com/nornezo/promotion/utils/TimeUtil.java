/*
 * Formats a millisecond count as text by delegating to the shared profile instance.
 */
package com.nornezo.promotion.utils;

import com.nornezo.promotion.dlna.tool.profile;

public class TimeUtil {

	/** ms as "HH:MM:SS". */
	public static String stringForTime(long ms) {
		return profile.getInstance().stringForTime(ms);
	}
}
