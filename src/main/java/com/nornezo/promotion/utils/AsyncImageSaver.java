/*
 * A single shared instance that writes a drawable's bitmap as a PNG into the file LocalMemory
 * derives from the URL and folder.
 */
package com.nornezo.promotion.utils;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Writes downloaded images into the LocalMemory cache.
 */
public class AsyncImageSaver {

	private static AsyncImageSaver instance = new AsyncImageSaver();

	public static AsyncImageSaver getInstance() {
		return instance;
	}

	public void saveImage(BitmapDrawable drawable, String url, String dir) throws IOException {
		File file = LocalMemory.cacheFile(url, dir);
		// Creates the cache folder first, so that opening the stream does not fail on a missing
		// directory; write errors reach the caller as IOException.
		file.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(file)) {
			drawable.getBitmap().compress(Bitmap.CompressFormat.PNG, 100, out);
		}
	}
}
