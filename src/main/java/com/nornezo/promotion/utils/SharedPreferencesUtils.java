package com.nornezo.promotion.utils;

import android.content.Context;
import android.content.SharedPreferences;

public class SharedPreferencesUtils {

	private static final String LOADING_PAGE = "loading_page";
	private static final String PLAYER_VOLUME = "player_volume";

	/** Index of the splash folder shown last; -1 when none was shown, so the rotation starts at 0. */
	public static int getLoadingPage(SharedPreferences prefs) {
		return prefs.getInt(LOADING_PAGE, -1);
	}

	public static void setLoadingPage(SharedPreferences prefs, int index) {
		prefs.edit().putInt(LOADING_PAGE, index).commit();
	}

	private static SharedPreferences playerPrefs(Context context) {
		return context.getSharedPreferences("player_settings", Context.MODE_PRIVATE);
	}

	/** volume is 0..100. */
	public static void putPlayerVolume(Context context, int volume) {
		playerPrefs(context).edit().putInt(PLAYER_VOLUME, volume).commit();
	}

	/** The stored volume, or defaultValue when none is stored. */
	public static int readPlayerVolume(Context context, int defaultValue) {
		return playerPrefs(context).getInt(PLAYER_VOLUME, defaultValue);
	}
}
