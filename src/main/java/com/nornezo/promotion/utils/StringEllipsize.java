package com.nornezo.promotion.utils;

import android.widget.TextView;

public class StringEllipsize {

	/** Shows text, cut to maxChars characters followed by "..." when it is longer. */
	public static void resetText(TextView tv, String text, int maxChars) {
		if (text != null && text.length() > maxChars) {
			text = text.substring(0, maxChars) + "...";
		}
		tv.setText(text);
	}
}
