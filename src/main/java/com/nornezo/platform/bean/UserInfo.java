package com.nornezo.platform.bean;

/**
 * The user's identity, filled at init.
 */
public class UserInfo {
	public static String imei;
	public static String imsi;
	public static String phone_num;
}
