/*
 * Registers the device for push messages with one blocking GET to the portal, sending the static
 * UserInfo.imei as the imei parameter and logging the reply body.
 */
package com.velbeno.alpha.ningxia.service;

import android.content.Context;

import com.nornezo.platform.bean.UserInfo;
import com.nornezo.platform.httpconnect.WasuWebUtils;
import com.nornezo.platform.util.WasuLog;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

/**
 * 向门户登记本机（IMEI），以便接收推送消息。
 */
public class PushMessageRegister {

	private static final String TAG = "PushMessageRegister";

	private static final String REGISTER_URL = "http://m.portal.example/push/register";

	/**
	 * Runs the network call on the caller's thread and lets any IOException from doGet reach the
	 * caller.
	 */
	public static void httpRegister(Context context) throws IOException {
		Map<String, String> params = new HashMap<String, String>();
		params.put("imei", UserInfo.imei);
		WasuLog.i(TAG, "register " + WasuWebUtils.doGet(REGISTER_URL, params));
	}
}
