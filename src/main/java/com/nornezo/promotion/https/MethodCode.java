/*
 * Numeric method codes that HttpUrl.getUrl turns into URLs and HttpDataClient sends as w-m.
 */
package com.nornezo.promotion.https;

public class MethodCode {
	/**
	 * 游戏数量
	 */
	public static final int GAME_COUNT_CODE = 30101;
}
