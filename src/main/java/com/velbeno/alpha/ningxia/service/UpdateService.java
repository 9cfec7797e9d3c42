/*
 * Downloads an update APK in the background and installs it, showing progress in a notification.
 * onStartCommand picks the URL, names the file after the URL's last path segment and starts a
 * download only if that name is not already queued. DownloadApp reports back through mHandler on
 * the main thread. The handler creates, advances and ends the DLNotification for each file name
 * and stops the service once the queue is empty.
 */
package com.velbeno.alpha.ningxia.service;

import android.app.Service;
import android.content.Intent;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.widget.Toast;

import com.nornezo.platform.mmstack.MMUpdateVerify;
import com.nornezo.promotion.bean.AppConstant;
import com.nornezo.promotion.utils.DLNotification;
import com.nornezo.promotion.utils.DownloadApp;

import java.io.File;

/**
 * 可选升级（which_update 1）：后台下载新版本（通知栏显示进度）并安装。
 * 下载地址取自 updateFile（MMUpdateVerify.updateFile）或 updateUrl（推送消息）。
 */
public class UpdateService extends Service {

	/**
	 * Created on the first start command and reused, so its queue and notification counter carry
	 * across later commands.
	 */
	private DownloadApp mDownloadApp;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		String url = intent.getStringExtra("updateUrl");
		// A serialized updateFile extra wins over updateUrl when both are present.
		if (intent.hasExtra("updateFile")) {
			url = ((MMUpdateVerify.UpdateFile) intent.getSerializableExtra("updateFile")).getUrl();
		}
		if (mDownloadApp == null) {
			mDownloadApp = new DownloadApp(this, mHandler);
		}
		String appFileName = url.substring(url.lastIndexOf('/') + 1);
		if (!mDownloadApp.mNotifyQueue.containsKey(appFileName)) {
			File appFile = new File(Environment.getExternalStorageDirectory()
					+ File.separator + AppConstant.apk_path + File.separator + appFileName);
			// Each new download gets the next notification number, so downloads running at once
			// keep separate notifications.
			mDownloadApp.mNotifyNum = mDownloadApp.mNotifyNum + 1;
			mDownloadApp.downloadApp(appFileName, appFile, mDownloadApp.mNotifyNum, url);
		}
		return START_NOT_STICKY;
	}

	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			DownloadApp.Progress dp = (DownloadApp.Progress) msg.obj;
			// Looked up by name before the switch; only DOWNLOAD_START creates the entry, so later
			// messages for an unknown name skip the notification calls.
			DLNotification notify = mDownloadApp.getDownload(dp.name);
			switch (msg.what) {
			case AppConstant.DOWNLOAD_START:
				notify = mDownloadApp.addDownload(dp.key, dp.name);
				notify.begin();
				break;
			case AppConstant.PROGRESS_UPDATE:
				if (notify != null) {
					notify.downloading(dp.progress);
				}
				break;
			case AppConstant.UPDATE_FAILURE:
			case AppConstant.INSTALLING:
				if (notify != null) {
					notify.end();
				}
				// Removed from the queue before installing or reporting, so the emptiness check
				// below sees this download as finished.
				mDownloadApp.delDownload(dp.name);
				if (msg.what == AppConstant.INSTALLING) {
					mDownloadApp.installApp(dp.name);
				} else {
					Toast.makeText(UpdateService.this, "网络不给力，下载应用失败！", Toast.LENGTH_SHORT).show();
				}
				// Stops only when no other download is still queued; a failure and a finished
				// install end the service alike.
				if (mDownloadApp.mNotifyQueue.isEmpty()) {
					stopSelf();
				}
				break;
			default:
				break;
			}
		}
	};
}
