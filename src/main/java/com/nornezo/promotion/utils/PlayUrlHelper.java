package com.nornezo.promotion.utils;

import com.nornezo.promotion.activity.WasuDetailPlayer;

public class PlayUrlHelper {

	/**
	 * Sets p.realUrl, the key under which the player keeps the resume position, to p.playUrl
	 * without its query: the lookup (WasuDetailPlayer.getPosition) drops the query before comparing.
	 */
	public static void parse(WasuDetailPlayer.Params p) {
		String url = p.playUrl;
		int q = url == null ? -1 : url.indexOf('?');
		p.realUrl = q < 0 ? url : url.substring(0, q);
	}
}
