/*
 * Holds static references to the shared CPlayer, CDownloader and preferences, set and read through
 * plain setters and getters. Also offers helpers to copy an asset into the app's files folder and
 * to format times.
 */
package com.nornezo.promotion.player.PlayerCommonFeatures;

import android.content.Context;
import android.content.SharedPreferences;

import com.nornezo.promotion.dlna.tool.profile;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Player helpers and the process-wide player and downloader.
 */
public class CommonFunc {
	private static final String TAG = "CommonFunc";

	private static SharedPreferences sPreferences;
	private static CPlayer sPlayer;
	private static CDownloader sDownloader;

	/**
	 * Copies assets/assetName to getUserPath(context)/destName.
	 */
	public static void copyfile(Context context, String assetName, String destName) {
		// The destination lies in the app's internal files folder and is overwritten; on an
		// IOException the error is logged and a partial copy may remain.
		try (InputStream in = context.getAssets().open(assetName);
				OutputStream out = new FileOutputStream(getUserPath(context) + "/" + destName)) {
			byte[] buf = new byte[4096];
			for (int n; (n = in.read(buf)) != -1;) {
				out.write(buf, 0, n);
			}
		} catch (IOException e) {
			voLog.e(TAG, "copyfile %s failed: %s", assetName, e.toString());
		}
	}

	public static void setApplicationSharedPreference(SharedPreferences preferences) {
		sPreferences = preferences;
	}

	public static String getUserPath(Context context) {
		return context.getFilesDir().getPath();
	}

	public static void setCPlayer(CPlayer player) {
		sPlayer = player;
	}

	public static CPlayer getCPlayer() {
		return sPlayer;
	}

	public static void setCDownloader(CDownloader downloader) {
		sDownloader = downloader;
	}

	public static CDownloader getCDownloader() {
		return sDownloader;
	}

	/**
	 * Formats seconds as "HH:MM:SS".
	 */
	public static String formatTime(long seconds) {
		// Converts to milliseconds first; for example, 90 seconds is passed as 90000.
		return profile.getInstance().stringForTime(seconds * 1000);
	}
}
