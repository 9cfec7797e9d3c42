/*
 * Maps method codes to request URLs. The game-count URL can be overridden with the system property
 * game.count.url; any other code gets an empty string.
 */
package com.nornezo.promotion.https;

public class HttpUrl {

    public static final String GAME_COUNT_URL = "http://203.0.113.10:9090/PortalData/MobileServlet";

	/*
	 * 地址统一管理
	 */
	public static String getUrl(int method) {
		// Stays empty for codes that have no case below.
		String url = "";
		switch (method) {
		case MethodCode.GAME_COUNT_CODE:
			url = System.getProperty("game.count.url", GAME_COUNT_URL);
			break;
		}
		return url;
	}
}
