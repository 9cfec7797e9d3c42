package com.nornezo.promotion.player.PlayerSpecialFeatures;

/**
 * Keeps the video size for the special display features.
 */
public class CSpecialFeatures {
	private int mVideoWidth;
	private int mVideoHeight;

	public void setVideoWidth(int width) {
		mVideoWidth = width;
	}

	public void setVideoHeight(int height) {
		mVideoHeight = height;
	}
}
