/*
 * On its own thread, fetches an image URL with 10-second connect and read timeouts, decodes the
 * body into a Bitmap, and then sends one message to the given handler.
 */
package com.nornezo.promotion.share;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;

import com.nornezo.platform.util.WasuLog;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads the share image and posts Message(what, Bitmap), or obj null on any failure.
 */
public class GetAssertShareImgThread extends Thread {

	private String mImageUrl;
	private int mWhat;
	private Handler mHandler;

	public GetAssertShareImgThread(String imageUrl, int what, Handler handler) {
		mImageUrl = imageUrl;
		mWhat = what;
		mHandler = handler;
	}

	@Override
	public void run() {
		Bitmap bitmap = null;
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(mImageUrl).openConnection();
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(10000);
			// Only a 200 answer is decoded; other codes leave bitmap null, and decodeStream also
			// yields null for data it cannot decode.
			if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
				InputStream is = conn.getInputStream();
				bitmap = BitmapFactory.decodeStream(is);
				is.close();
			}
		} catch (Exception e) {
			WasuLog.e("GetAssertShareImgThread", "share image failed: " + e);
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
		// Sent after the connection is closed, also after a failure, so the receiver gets null
		// rather than no message.
		mHandler.obtainMessage(mWhat, bitmap).sendToTarget();
	}
}
