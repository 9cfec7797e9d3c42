package com.nornezo.promotion.utils;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.view.WindowManager;
import android.widget.Toast;

import java.io.File;

public class PlayerUtils {

	/** Keeps the screen on while keepOn, else lets it turn off. */
	public static void controlBackLight(Activity activity, boolean keepOn) {
		if (keepOn) {
			activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		} else {
			activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		}
	}

	/** The file path of a file: or content: uri; any other uri as it is written. */
	public static String uriToFilePath(Context context, Uri uri) {
		if ("file".equals(uri.getScheme())) {
			return uri.getPath();
		}
		if ("content".equals(uri.getScheme())) {
			Cursor c = context.getContentResolver().query(uri, new String[] { "_data" }, null, null, null);
			if (c != null) {
				try {
					if (c.moveToFirst()) {
						return c.getString(0);
					}
				} finally {
					c.close();
				}
			}
			return null;
		}
		return uri.toString();
	}

	/** A stream url (http, https, rtsp, file) or the path of an existing file. */
	public static boolean isInputTextValid(String url) {
		if (url == null || url.trim().length() == 0) {
			return false;
		}
		String s = url.trim().toLowerCase();
		return s.startsWith("http://") || s.startsWith("https://") || s.startsWith("rtsp://")
				|| s.startsWith("file://") || new File(url).exists();
	}

	public static void showToast(Context context, String msg, boolean longDuration) {
		Toast.makeText(context, msg, longDuration ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT).show();
	}
}
