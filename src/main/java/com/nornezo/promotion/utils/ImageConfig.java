package com.nornezo.promotion.utils;

import android.content.Context;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

public class ImageConfig {

	/**
	 * Starts Universal-Image-Loader once: memory cache and the default (unlimited) disk cache, whose
	 * get(url) names the file even before it is loaded, as LoadActivity's prefetch expects.
	 */
	public static void initImageConfig(Context context) {
		if (ImageLoader.getInstance().isInited()) {
			return;
		}
		DisplayImageOptions options = new DisplayImageOptions.Builder()
				.cacheInMemory(true).cacheOnDisk(true).build();
		ImageLoader.getInstance().init(new ImageLoaderConfiguration.Builder(context)
				.defaultDisplayImageOptions(options).build());
	}
}
