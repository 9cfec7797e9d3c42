/*
 * Sends SOAP AVTransport actions to the control URL of the projection device chosen in
 * DeviceManage. Each action builds its XML on the caller's thread, posts it on a new thread, and
 * reports success or an error text to the single callback on the main thread. setMultimediaURI
 * stores the instance id that the following play reuses.
 */
package com.nornezo.promotion.dlna.tool;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.nornezo.platform.util.WasuLog;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.Proxy;
import java.net.URL;

/**
 * Drives the projection device's AVTransport service with SOAP actions, each on its own thread;
 * the result reaches the callback on the main thread (action 0 = SetAVTransportURI, 1 = Play).
 */
public class TVProjectionPlayer {
	/**
	 * The action codes passed to actionResult, which tell the callback which request finished.
	 */
	static final int SET_MULTIMEDIAURI_ACTION = 0;
	static final int PLAY_ACTION = 1;
	private static final String AVTRANSPORT = "urn:schemas-upnp-org:service:AVTransport:1";

	public interface TVProjectionPlayerCallBack {
		void actionResult(int actionType, boolean bSuccess, String errMsg, Object data);
	}

	private static TVProjectionPlayer sInstance;
	private TVProjectionPlayerCallBack mCallBack;
	private boolean mTVMode;
	/**
	 * Set by setMultimediaURI and reused by play, so play sends the id of the last URI that was
	 * set, or 0 if none was.
	 */
	private int mInstanceID;

	public static TVProjectionPlayer getInstance() {
		if (sInstance == null)
			sInstance = new TVProjectionPlayer();
		return sInstance;
	}

	public void setCallBack(TVProjectionPlayerCallBack callBack) {
		mCallBack = callBack;
	}

	public void setTVMode(boolean tvMode) {
		mTVMode = tvMode;
	}

	/** Returns whether the request was started: false when no projection device is set. */
	public boolean setMultimediaURI(String uri, String didlMetaData, int instanceID) {
		DeviceItem device = profile.getInstance().getDeviceManage().getRemoteControlDevice();
		// With no projection device nothing is sent and no callback follows.
		if (device == null)
			return false;
		mInstanceID = instanceID;
		// htmlEncode escapes the URI and the metadata, so they sit as text inside their elements;
		// an & in the URI becomes &amp;.
		send(device, SET_MULTIMEDIAURI_ACTION, "SetAVTransportURI", "<CurrentURI>" + TextUtils.htmlEncode(uri)
				+ "</CurrentURI><CurrentURIMetaData>" + TextUtils.htmlEncode(didlMetaData) + "</CurrentURIMetaData>");
		return true;
	}

	public void play() {
		// Play does not check for a device; with none set, the request fails on its thread and the
		// callback reports action 1 as failed.
		send(profile.getInstance().getDeviceManage().getRemoteControlDevice(), PLAY_ACTION, "Play", "<Speed>1</Speed>");
	}

	private void send(final DeviceItem device, final int actionType, final String action, final String args) {
		final String body = "<?xml version=\"1.0\" encoding=\"utf-8\"?><s:Envelope xmlns:s=\"http://schemas.xmlsoap.org/soap/envelope/\""
				+ " s:encodingStyle=\"http://schemas.xmlsoap.org/soap/encoding/\"><s:Body><u:" + action + " xmlns:u=\""
				+ AVTRANSPORT + "\"><InstanceID>" + mInstanceID + "</InstanceID>" + args + "</u:" + action
				+ "></s:Body></s:Envelope>";
		// Each action runs on its own thread, so two calls made back to back can reach the device
		// in either order; wait for the SetAVTransportURI result before calling play.
		new Thread(new Runnable() {
			@Override
			public void run() {
				String error = null;
				try {
					if (device == null)
						throw new IllegalStateException("no projection device");
					HttpURLConnection conn = (HttpURLConnection) new URL(device.mControlURL).openConnection(Proxy.NO_PROXY);
					// Connect and read timeouts, in ms, keep an unreachable device from holding
					// the thread indefinitely.
					conn.setConnectTimeout(3000);
					conn.setReadTimeout(5000);
					conn.setDoOutput(true);
					conn.setRequestProperty("Content-Type", "text/xml; charset=\"utf-8\"");
					// SOAP requires the action header in the form "service#action", wrapped in
					// quotes.
					conn.setRequestProperty("SOAPACTION", "\"" + AVTRANSPORT + "#" + action + "\"");
					try (OutputStream out = conn.getOutputStream()) {
						out.write(body.getBytes("UTF-8"));
					}
					int code = conn.getResponseCode();
					// Any status other than 200 counts as a failure, even when the request itself
					// went through.
					if (code != HttpURLConnection.HTTP_OK)
						error = action + " answered HTTP " + code;
					conn.disconnect();
				} catch (Exception e) {
					error = action + " failed: " + e;
				}
				if (error != null)
					WasuLog.e(profile.TAG, "[TVProjectionPlayer] " + error);
				final String errMsg = error;
				// The result is delivered on the main thread; the callback is read at delivery
				// time, so it goes to whichever callback is set when it arrives.
				new Handler(Looper.getMainLooper()).post(new Runnable() {
					@Override
					public void run() {
						if (mCallBack != null)
							mCallBack.actionResult(actionType, errMsg == null, errMsg, null);
					}
				});
			}
		}).start();
	}
}
