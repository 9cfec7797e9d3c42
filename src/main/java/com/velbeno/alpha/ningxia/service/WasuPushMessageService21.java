/*
 * Keeps a long-lived TCP connection to a push server and turns each received line into a UI
 * action. onCreate starts a thread that runs listen: it reads the host:port address from the
 * stored column, connects, sends one JSON listen line with the IMEI, then reads messages line by
 * line. Each parsed message is posted to the main looper, where deal chooses the handling.
 * onDestroy and the listener thread share mSocket and mStopped. Closing the socket is what ends
 * the blocking read.
 */
package com.velbeno.alpha.ningxia.service;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.nornezo.platform.bean.Column;
import com.nornezo.platform.bean.InterfaceUrl;
import com.nornezo.platform.bean.UserInfo;
import com.nornezo.platform.bean.pushmessage.PushMessageResponse;
import com.nornezo.platform.database.DBUtil;
import com.nornezo.platform.util.WasuLog;
import com.nornezo.promotion.activity.PushImageActivity;
import com.nornezo.promotion.utils.PushMessageUtil;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.Socket;

/**
 * 推送消息服务：连上"推送消息地址21"栏目给出的推送服务器（ip:port），发送 listen 行，
 * 之后每收到一行消息（PushMessageResponse JSON）就处理：状态为 1 且带图片的弹出 PushImageActivity，
 * 其余交给 PushMessageUtil.messageDeal。
 */
public class WasuPushMessageService21 extends Service {

	private static final String TAG = "WasuPushMessageService21";

	/**
	 * Bound to the main looper so deal, which starts activities, runs on the UI thread and not on
	 * the socket thread.
	 */
	private Handler mHandler = new Handler(Looper.getMainLooper());

	/**
	 * Volatile because the listener thread assigns it while onDestroy, on the main thread, closes
	 * it.
	 */
	private volatile Socket mSocket;

	/**
	 * Set only by onDestroy; the listener checks it after connecting and before calling stopSelf.
	 */
	private volatile boolean mStopped = false;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		new Thread() {
			public void run() {
				listen();
				// listening ended (no address, or the server went away): stop, so a later start can retry
				if (!mStopped) {
					stopSelf();
				}
			}
		}.start();
	}

	@Override
	public void onDestroy() {
		// Set before closing the socket, so the listener thread sees the stop when its read fails
		// and does not call stopSelf.
		mStopped = true;
		try {
			if (mSocket != null) {
				mSocket.close();
			}
		} catch (Exception e) {
			WasuLog.i(TAG, "close " + e);
		}
		super.onDestroy();
	}

	private void listen() {
		DBUtil dbUtil = new DBUtil(this);
		// Read once per service start, so a changed address takes effect only when the service is
		// created again.
		Column column = InterfaceUrl.getInterColumn(dbUtil, "推送消息地址21");
		dbUtil.close();
		if (column == null || column.getColumn_url() == null) {
			WasuLog.i(TAG, "no push address");
			return;
		}
		String[] address = column.getColumn_url().split(":");
		Gson gson = new Gson();
		try {
			mSocket = new Socket(address[0], Integer.parseInt(address[1]));
			// Covers a destroy that ran while connect was blocking: mSocket was still null then,
			// so this close is the only one.
			if (mStopped) {
				mSocket.close();
				return;
			}
			JsonObject listen = new JsonObject();
			listen.addProperty("cmd", "listen");
			listen.addProperty("imei", UserInfo.imei);
			OutputStream out = mSocket.getOutputStream();
			out.write((listen.toString() + "\n").getBytes("UTF-8"));
			out.flush();
			BufferedReader reader = new BufferedReader(new InputStreamReader(mSocket.getInputStream(), "UTF-8"));
			String line;
			// readLine returns null when the server closes the connection, which ends listen and
			// lets the thread in onCreate stop the service.
			while ((line = reader.readLine()) != null) {
				WasuLog.i(TAG, "message " + line);
				// A line that is not valid JSON throws here and ends the loop through the catch
				// below.
				final PushMessageResponse message = gson.fromJson(line, PushMessageResponse.class);
				mHandler.post(new Runnable() {
					public void run() {
						deal(message);
					}
				});
			}
		} catch (Exception e) {
			// Also reached when onDestroy closes the socket under a blocking read.
			WasuLog.i(TAG, "listen " + e);
		}
	}

	private void deal(PushMessageResponse message) {
		// Example: status 1 with an empty image list still goes to messageDeal; both conditions
		// are needed for the image screen.
		if (message.getStatus() == 1 && message.getImage_list() != null && message.getImage_list().size() > 0) {
			Intent intent = new Intent(this, PushImageActivity.class);
			intent.putExtra("PUSH_DATA", message);
			// Required to start an activity from a Service context, which has no task of its own.
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(intent);
		} else {
			new PushMessageUtil().messageDeal(message, this);
		}
	}
}
