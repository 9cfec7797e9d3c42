/*
 * Writes info and error messages to the Android log under the single tag "Logger".
 */
package com.nornezo.promotion.utils;

import android.util.Log;

public class Logger {
	private static final String TAG = "Logger";

	public static void i(String msg) {
		Log.i(TAG, msg);
	}

	public static void e(String msg) {
		Log.e(TAG, msg);
	}
}
