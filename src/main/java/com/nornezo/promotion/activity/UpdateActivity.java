/*
 * Forced-update screen: it takes the download URL from MMUpdateVerify.updateFile and saves the
 * file under the apk_path folder of external storage. DownloadApp reports its progress through
 * mHandler, which drives the bar and the status text. When the installing message arrives, the
 * handler starts installation of the downloaded file.
 */
package com.nornezo.promotion.activity;

import android.app.Activity;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.StatFs;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.velbeno.alpha.ningxia.R;
import com.nornezo.platform.mmstack.MMUpdateVerify;
import com.nornezo.promotion.bean.AppConstant;
import com.nornezo.promotion.utils.DownloadApp;

import java.io.File;

/**
 * 强制升级（which_update 0）：下载新版本并安装，显示进度。
 */
public class UpdateActivity extends Activity {

	private ProgressBar pbUpdate;
	private TextView tvStatus;
	private DownloadApp mDownloadApp;

	/**
	 * 路径所在存储的可用字节数
	 */
	public static long getAvailableStore(String path) {
		StatFs statFs = new StatFs(path);
		// The cast to long comes before the multiply so that large volumes do not overflow int:
		// 1,000,000 blocks of 4096 bytes are 4,096,000,000, which is more than 2^31.
		return (long) statFs.getAvailableBlocks() * statFs.getBlockSize();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		LinearLayout layout = new LinearLayout(this);
		layout.setOrientation(LinearLayout.VERTICAL);
		TextView tvTitle = new TextView(this);
		tvTitle.setText(R.string.update_title);
		layout.addView(tvTitle);
		pbUpdate = new ProgressBar(this, null, android.R.attr.progressBarStyleHorizontal);
		pbUpdate.setMax(100);
		layout.addView(pbUpdate);
		tvStatus = new TextView(this);
		layout.addView(tvStatus);
		setContentView(layout);

		// updateFile must have been set before this screen opens; if it is null, this line throws.
		String url = MMUpdateVerify.updateFile.getUrl();
		// The file name is the part after the last slash, for example app-2.apk; a URL with no
		// slash is used whole, because lastIndexOf returns -1.
		String appFileName = url.substring(url.lastIndexOf('/') + 1);
		File appFile = new File(Environment.getExternalStorageDirectory()
				+ File.separator + AppConstant.apk_path + File.separator + appFileName);
		mDownloadApp = new DownloadApp(this, mHandler);
		mDownloadApp.downloadApp(appFileName, appFile, 1, url);
	}

	/**
	 * As a field initializer, this runs while the activity is constructed, so the handler already
	 * exists when onCreate passes it to DownloadApp.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Only the progress and installing cases read dp, so the other messages may carry no
			// object.
			DownloadApp.Progress dp = (DownloadApp.Progress) msg.obj;
			switch (msg.what) {
			case AppConstant.DOWNLOAD_START:
				tvStatus.setText("开始下载");
				break;
			case AppConstant.PROGRESS_UPDATE:
				pbUpdate.setProgress(dp.progress);
				tvStatus.setText("正在下载 " + dp.progress + "%");
				break;
			case AppConstant.UPDATE_FAILURE:
				tvStatus.setText("网络不给力，下载失败！");
				break;
			case AppConstant.INSTALLING:
				pbUpdate.setProgress(100);
				tvStatus.setText("下载完成，正在安装");
				// Installs the file DownloadApp names in its message, which may differ from the
				// name computed in onCreate.
				mDownloadApp.installApp(dp.name);
				break;
			default:
				break;
			}
		}
	};
}
