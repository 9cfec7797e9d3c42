/*
 * Tells whether a service with the given class name is among the running services that
 * ActivityManager reports.
 */
package com.nornezo.promotion.utils;

import android.app.ActivityManager;
import android.content.Context;

public class ServiceUtil {

	public boolean isServiceRunning(Context context, String serviceClassName) {
		ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		for (ActivityManager.RunningServiceInfo info : am.getRunningServices(Integer.MAX_VALUE)) {
			// Compares against ComponentName's class name, which includes the package, so the
			// caller must pass the full name.
			if (info.service.getClassName().equals(serviceClassName)) {
				return true;
			}
		}
		return false;
	}
}
