/*
 * Reads the stored phone number and IMSI from private preferences, each null when absent; logout
 * removes both keys.
 */
package com.nornezo.promotion.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The stored login (written by WasuColumn.Init): prefs "login_info", keys "phone" and "imsi".
 */
public class PersonUtil {

	private static SharedPreferences prefs(Context context) {
		return context.getSharedPreferences("login_info", Context.MODE_PRIVATE);
	}

	public static String getPhoneNum(Context context) {
		return prefs(context).getString("phone", null);
	}

	public static String getLoginImsi(Context context) {
		return prefs(context).getString("imsi", null);
	}

	public static void logout(Context context) {
		// commit writes synchronously, so a read right after logout finds no login.
		prefs(context).edit().remove("phone").remove("imsi").commit();
	}
}
