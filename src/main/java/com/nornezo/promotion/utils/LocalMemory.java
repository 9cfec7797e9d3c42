package com.nornezo.promotion.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;

import java.io.File;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Image cache on external storage: one PNG per URL in &lt;external&gt;/dir, named by the URL's MD5.
 */
public class LocalMemory {

	static File cacheFile(String url, String dir) {
		try {
			byte[] md5 = MessageDigest.getInstance("MD5").digest(url.getBytes());
			return new File(new File(Environment.getExternalStorageDirectory(), dir),
					String.format("%032x.png", new BigInteger(1, md5)));
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}

	/** The cached image of url, or null when it is not cached. */
	public BitmapDrawable getSdcardDrawable(String url, String dir) {
		File file = cacheFile(url, dir);
		Bitmap bitmap = file.exists() ? BitmapFactory.decodeFile(file.getPath()) : null;
		return bitmap == null ? null : new BitmapDrawable(bitmap);
	}

	public void clearSdcardDrawable(String dir) {
		File[] files = new File(Environment.getExternalStorageDirectory(), dir).listFiles();
		if (files != null) {
			for (File file : files) {
				file.delete();
			}
		}
	}
}
