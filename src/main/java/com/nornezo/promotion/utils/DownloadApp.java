/*
 * Downloads an APK on a new thread into a given file and reports each stage to the caller's
 * Handler as a Message whose obj is a Progress. A temporary redirect that has no length is
 * followed once. An existing file of the same size is installed directly, and at least 10 MB of
 * free external storage is needed before any bytes are written. Progress messages are sent in
 * steps of at least five percent, followed by INSTALLING after a full read or UPDATE_FAILURE
 * otherwise. A map from app name to DLNotification holds the notifications.
 */
package com.nornezo.promotion.utils;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.widget.Toast;

import com.nornezo.platform.httpconnect.WasuWebUtils;
import com.nornezo.platform.util.WasuLog;
import com.nornezo.promotion.activity.UpdateActivity;
import com.nornezo.promotion.bean.AppConstant;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.util.HashMap;
import java.util.Map;

public class DownloadApp {

	private static final String TAG = "DownloadApp";

	private static DownloadApp instance = null;

	private Context mContext;

	private Handler mHandler;
	
	// 下载通知消息队列
    public Map<String, DLNotification> mNotifyQueue = new HashMap<String, DLNotification>();

	// 下载通知
	public int mNotifyNum=0;
	
	public DownloadApp(Context ctx, Handler handler) {
		this.mContext = ctx;
		this.mHandler = handler;
	}

	public void setmContext(Context mContext) {
		this.mContext = mContext;
	}

	/**
	 * The context and handler from the first call are kept; later calls ignore their arguments,
	 * though setmContext can swap the context.
	 */
	public static DownloadApp getInstance(Context ctx, Handler handler) {
		if (instance == null) {
			instance = new DownloadApp(ctx, handler);
		}
		return instance;
	}

	/**
	 * The download count is recorded on the calling thread before the worker thread starts;
	 * NotifyId travels to the handler as Progress.key.
	 */
	public void downloadApp(final String appfilename,final File appfile,final int NotifyId, final String url ) {
		GameCountUtil gameCountUtil=new GameCountUtil(mContext);
		gameCountUtil.gameCount(appfilename, url);
		new Thread() {
			public void run() {
				InputStream is = null;
				FileOutputStream fileOutputStream = null;
				try {
					is = WasuWebUtils.doPostReturnAsStream(url, null, 30000, 30000);
					if (is == null) {
						WasuLog.i(TAG, "downException1");
						downException();
					} else {
						long length = WasuWebUtils.getContentLength();
						WasuLog.i(TAG, "getContentLength="+length);
						WasuLog.i(TAG, "getResponseCode="+WasuWebUtils.getResponseCode());
						// A length of -1 with a 302 status is treated as a redirect, and the
						// Location header is requested once.
						if (length == -1 && WasuWebUtils.getResponseCode().intValue() == HttpURLConnection.HTTP_MOVED_TEMP) {
							if (WasuWebUtils.getLocation() != null && WasuWebUtils.getLocation().length() > 0) {
								// Closes the first stream before the second request.
								is.close();
								is = WasuWebUtils.doPostReturnAsStream(WasuWebUtils.getLocation(), null, 30000, 30000);
							}
							// If Location was empty or the second request returned null, length
							// stays -1 and the failure branch below reports it.
							if (is != null) {
								length = WasuWebUtils.getContentLength();
							}
						}
						
						WasuLog.i(TAG, "software length=" + length);
						if (length == -1) {
							WasuLog.i(TAG, "downException");
							downException();
						} else {
							WasuLog.i(TAG, "software length=" + length);
							if (appfile.exists()) {
								WasuLog.i(TAG, "已经存在的版本大小="+appfile.length());
								WasuLog.i(TAG, "网关的版本大小="+length);
								WasuLog.i(TAG, "是否相同="+(length==appfile.length()));
								// A file whose size equals the server length counts as complete:
								// it is installed with no message sent, and returning here still
								// runs the finally block.
								if (length==appfile.length()) {
									WasuLog.i(TAG, "install");
									installApp(appfilename);
									return;
								} else {
									WasuLog.i(TAG, "delete");
									appfile.delete();
								}
							}
							WasuLog.i(TAG, "available");
							// Free space is compared in megabytes and must be at least 10.
							if (UpdateActivity.getAvailableStore(Environment.getExternalStorageDirectory().getPath())/1024/1024>=10) {
								// 开始下载
								sendProgressMessage(AppConstant.DOWNLOAD_START, appfilename, null, 0,
										NotifyId, mContext);
								WasuLog.i(TAG, "down");
								long total=0;
								File dir = appfile.getParentFile();
								if (!dir.exists()) {
									dir.mkdirs();
								}
								appfile.createNewFile();
								fileOutputStream = new FileOutputStream(appfile);
								byte[] buf = new byte[1024];
								int ch = -1;
								int temp = 0;
								while ((ch = is.read(buf)) > 0) {
									fileOutputStream.write(buf, 0, ch);
									total+=ch;
									// total is a long, so total*100 cannot overflow int. For
									// example, length 2,000,000 and total 150,000 give 7; since
									// 7-0 >= 5, a message carrying 0 is sent and temp becomes 7.
									int tempProgress=(int) (total*100/length);
									if (temp != tempProgress) {
										if (tempProgress-temp>=5) {
											// 下载进度
											sendProgressMessage(AppConstant.PROGRESS_UPDATE, appfilename, null, temp, NotifyId,
													mContext);
											temp=tempProgress;
											WasuLog.i(TAG, "NotifyId="+NotifyId + "down arg1="+ temp+" total="+total+" length="+length);
										}
										
									}
								}
								// Closed here before the size check; the finally block closes it
								// again harmlessly.
								fileOutputStream.flush();
								if (fileOutputStream != null) {
									fileOutputStream.close();
								}
								// Fewer bytes than Content-Length means failure; otherwise
								// INSTALLING is sent with 100, and installApp is not called from
								// this path.
								if (total<length) {
									downException();
								}else{
									// 下载完成
									sendProgressMessage(AppConstant.INSTALLING, appfilename, null, 100,
											NotifyId, mContext);
									WasuLog.i(TAG, appfilename + "开始安装");
								}
									
							} else {
								// This runs on the worker thread, so the Toast is posted to the
								// main looper.
								new Handler(Looper.getMainLooper()).post(new Runnable() {
									public void run() {
										Toast.makeText(mContext, "SDCard不存在或者容量不足，无法下载应用！", Toast.LENGTH_SHORT).show();
									}
								});
							}
						}
					}
				} catch (Exception e) {
					WasuLog.i(TAG, "eee="+e.toString());
					e.printStackTrace();
					// Any exception becomes UPDATE_FAILURE; the finally block closes both streams.
					downException();
				} finally {
					try {
						if (fileOutputStream != null) {
							fileOutputStream.close();
						}
						if (is != null) {
							is.close();
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
			// The only message that carries appfile; all the others pass null.
			private void downException() {
				// 下载异常
				sendProgressMessage(AppConstant.UPDATE_FAILURE, appfilename, appfile, 100, NotifyId,
						mContext);
			}
		}.start();
	}
	
	private void sendMessage(int what, Object obj)
	 {
	     Message msg = new Message();
	     msg.what = what;
	     msg.obj = obj;
	     // The handler processes the message on its own thread.
	     this.mHandler.sendMessage(msg);
	 }
	
	 private void sendProgressMessage(int what, String name, File file, int progress, int key, Context ctx)
	 {
	     Progress obj = new Progress(name, file, progress, key, ctx);
	     sendMessage(what, obj);
	 }
	 
	/**
	 * Installs the file named app under AppConstant.apk_path on external storage, not the File
	 * given to downloadApp, so both must point to the same place for the size-match shortcut to
	 * install the file it checked.
	 */
	public void installApp(String app) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.fromFile(new File(Environment.getExternalStorageDirectory() + File.separator
				+ AppConstant.apk_path + File.separator + app)), "application/vnd.android.package-archive");
		// Required when mContext is not an Activity.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		mContext.startActivity(intent);
	}
	
	/**
	 * A null or empty name returns null and stores nothing; a name already present is replaced.
	 * The notification is not begun here.
	 */
	public DLNotification addDownload(int id, String appName)
    {
        DLNotification notify = null;
        if(appName != null && !appName.equals(""))
        {
            notify = new DLNotification(mContext, id, appName);
            if(notify != null)
            {
                mNotifyQueue.put(appName, notify);
            }
        }
        
        return notify;
    }
    
    public DLNotification getDownload(String appName)
    {
        DLNotification notify = null;
        if(appName != null && !appName.equals(""))
        {
            notify = mNotifyQueue.get(appName);
        }
        
        return notify;
    }
    
    /**
     * Returns true for any non-null name, even one that was never added.
     */
    public boolean delDownload(String appName)
    {
        boolean ret = false;
        if(appName == null)
        {
            return ret;
        }
        
        mNotifyQueue.remove(appName);
        ret = true;
        
        return ret;
    }
	
	
	/**
	 * Payload for handler messages: progress is a percentage, key is the notify id, and file is
	 * set only on failure.
	 */
	public class Progress
    {
        public int progress;
        public int key;
        public String name;
        public File file;
        public Context ctx;
        
        Progress(String name, File file, int progress, int key, Context ctx)
        {
            this.name = name;
            this.file = file;
            this.progress = progress;
            this.key = key;
            this.ctx = ctx;
        }
    }
}
