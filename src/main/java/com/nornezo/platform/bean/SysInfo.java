package com.nornezo.platform.bean;

/**
 * The handset, as reported at init.
 */
public class SysInfo {
	public static String model;
	public static String mobile_os_ver;
}
