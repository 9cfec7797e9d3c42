package com.nornezo.promotion.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Network type of the active connection.
 */
public class TANetWorkUtil {

	public enum netType {
		wifi, CMNET, CMWAP, none
	}

	/**
	 * Wi-Fi, no connection, or otherwise mobile: CMWAP when the APN names a wap gateway, else CMNET.
	 */
	static netType getAPNType(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		if (info == null || !info.isConnected()) {
			return netType.none;
		}
		if (info.getType() == ConnectivityManager.TYPE_WIFI) {
			return netType.wifi;
		}
		String apn = info.getExtraInfo();
		return apn != null && apn.toLowerCase().contains("wap") ? netType.CMWAP : netType.CMNET;
	}
}
