/*
 * Holds app-wide constants: profile names, a loading-image file name, endpoint strings, a home
 * page, an upgrade path, a start-page label, integer status codes and a region enum. versionName,
 * apk_path and the two image endpoints are non-final statics, so other code can change them at
 * runtime.
 */
package com.nornezo.promotion.bean;

public class AppConstant {
	public static final String PROFILE_NAME = "nxClientH5_cj";
	public static final String WAP_PROFILE_NAME = "wasunitedh5_cj";
	public static final String LOADING_IMAGE_FILE_NAME = "load.dat";

	public static String versionName = "";
	public static final String HOME_PAGE = "http://m.portal.example/?profile=nxClientH5_cj";
	public static String apk_path = "documents/wasu/Upgrade";
	public static String GET_PLAY_LOADING_IMG =
			"http://m.portal.example/bfdt?profile=portalClientH5_cj";
	public static String GET_LOADPAGE_LOADING_IMG =
			"http://m.portal.example/qdtj?profile=portalClientH5_cj";

	public static final String START_PAGE_NAME = "启动页";

	public static final String TIME_TAG = "timetag";
	/**
	 * The four status codes are distinct values, so a handler can switch on them.
	 */
	public static final int UPDATE_FAILURE = 21;
	public static final int PROGRESS_UPDATE = 20;
	public static final int DOWNLOAD_START = 22;
	public static final int INSTALLING = 23;

	public enum Region {
		GUIZHOU, TIANJIN, SHANGHAI_ZHEJIANG, HENAN;

		/**
		 * Three known labels map to their own constants, and any other non-null label falls back
		 * to SHANGHAI_ZHEJIANG. A null label throws NullPointerException from the string switch.
		 */
		public static Region getEnum(String region) {
			switch (region) {
				case "贵州":
					return GUIZHOU;
				case "天津":
					return TIANJIN;
				case "河南":
					return HENAN;
				default:
					return SHANGHAI_ZHEJIANG;
			}
		}
	}
}
