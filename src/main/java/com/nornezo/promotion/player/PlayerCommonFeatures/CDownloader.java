/*
 * Copies a URL's body over HTTP into a file in a local folder on a background thread, and posts
 * progress to the UI listener on the main thread. open checks or creates the folder and starts the
 * thread. download opens the connection, reports OPEN_COMPLETE after an HTTP 200, streams the body
 * in 8 KiB chunks, then reports MANIFEST_OK with the file's absolute path unless stopped. stop,
 * close and destroy share the volatile mStopped flag and mConnection with the worker thread to end
 * a transfer early.
 */
package com.nornezo.promotion.player.PlayerCommonFeatures;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.nornezo.promotion.player.PlayerBehavior.AppBehaviorManager;
import com.visualon.OSMPPlayer.VOOSMPType;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads a stream into a local folder so that the player plays the local copy. It reports
 * STREAMING_DOWNLOADER_OPEN_COMPLETE once the source answers, then STREAMING_DOWNLOADER_MANIFEST_OK
 * with the local path once the file is complete (on the main thread).
 */
public class CDownloader implements APPCommonPlayerAssetSelection {
	private static final String TAG = "CDownloader";

	private final Handler mMainHandler = new Handler(Looper.getMainLooper());
	private AppBehaviorManager mBehavior;
	private CPlayer.APPUIEventListener mListener;
	private volatile HttpURLConnection mConnection;
	private volatile boolean mStopped;

	public CDownloader(Context context) {
	}

	public void setBehavior(AppBehaviorManager behavior) {
		mBehavior = behavior;
	}

	public void setUIListener(CPlayer.APPUIEventListener listener) {
		mListener = listener;
	}

	public VOOSMPType.VO_OSMP_RETURN_CODE open(final String url, int flags, String localDir) {
		final File dir = new File(localDir);
		// A null URL, or a folder that neither exists nor can be created, fails here before any
		// thread starts.
		if (url == null || !(dir.isDirectory() || dir.mkdirs()))
			return VOOSMPType.VO_OSMP_RETURN_CODE.VO_OSMP_ERR_POINTER;
		String name = Uri.parse(url).getLastPathSegment();
		final File file = new File(dir, name == null ? "download" : name);
		mStopped = false;
		new Thread(new Runnable() {
			@Override
			public void run() {
				download(url, file);
			}
		}, TAG).start();
		return VOOSMPType.VO_OSMP_RETURN_CODE.VO_OSMP_ERR_NONE;
	}

	private void download(String url, File file) {
		try {
			HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
			mConnection = conn;
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK)
				throw new java.io.IOException("HTTP " + conn.getResponseCode());
			report(CPlayer.APP_UI_EVENT_ID.APP_UI_EVENT_STREAMING_DOWNLOADER_OPEN_COMPLETE, null);
			try (InputStream in = conn.getInputStream(); OutputStream out = new FileOutputStream(file)) {
				byte[] buf = new byte[8192];
				// The loop ends at the end of the stream or after stop(); a stopped copy leaves a
				// partial file and sends no MANIFEST_OK.
				for (int n; (n = in.read(buf)) != -1 && !mStopped;) {
					out.write(buf, 0, n);
				}
			}
			if (!mStopped)
				report(CPlayer.APP_UI_EVENT_ID.APP_UI_EVENT_STREAMING_DOWNLOADER_MANIFEST_OK, file.getAbsolutePath());
		} catch (Exception e) {
			voLog.e(TAG, "download %s failed: %s", url, e.toString());
		} finally {
			mConnection = null;
		}
	}

	public void stop() {
		mStopped = true;
		// mConnection is read once into a local, so the worker clearing the field between the
		// check and disconnect cannot lead to a call on null.
		HttpURLConnection conn = mConnection;
		if (conn != null)
			conn.disconnect();
	}

	public void close() {
		stop();
	}

	public void destroy() {
		stop();
		mListener = null;
	}

	/**
	 * Downloads carry no DRM, so the key never expires.
	 */
	public VOOSMPType.VO_OSMP_DRM_KEY_EXPIRED_STATUS getDRMKeyExpiredStatus() {
		return VOOSMPType.VO_OSMP_DRM_KEY_EXPIRED_STATUS.VO_OSMP_DRM_KEY_EXPIRED_NO;
	}

	private void report(final CPlayer.APP_UI_EVENT_ID event, final Object obj) {
		mMainHandler.post(new Runnable() {
			@Override
			public void run() {
				// mStopped is checked again when the runnable runs on the main thread, so an event
				// posted before stop or destroy is dropped.
				if (mListener != null && !mStopped)
					mListener.onDownloadEvent(event, 0, 0, obj);
			}
		});
	}
}
