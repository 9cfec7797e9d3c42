// Stand-in for the Laiwang SDK's LWAPIFactory: makes an ILWAPI that sees whether Laiwang
// (com.alibaba.android.babylon) is installed and hands messages to it with a plain ACTION_SEND
// Intent, and makes share messages. No server.
package com.laiwang.sdk.openapi;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;

import com.laiwang.sdk.message.IILWMessage;

public class LWAPIFactory {
	private static final String LW_PACKAGE = "com.alibaba.android.babylon";

	public static ILWAPI createLWAPI(final Context context, final String appToken, String appSecret, long appId,
			final String packageName, final String appName) {
		return new ILWAPI() {
			private IILaiwangApiCallback callback;

			@Override
			public void registCallback(IILaiwangApiCallback callback) {
				this.callback = callback;
			}

			@Override
			public boolean isLWAppInstalled() {
				try {
					context.getPackageManager().getPackageInfo(LW_PACKAGE, 0);
					return true;
				} catch (PackageManager.NameNotFoundException e) {
					return false;
				}
			}

			@Override
			public void transactData(Activity activity, IILWMessage message, long appId) {
				Message m = (Message) message;
				Intent i = new Intent(Intent.ACTION_SEND).setPackage(LW_PACKAGE).setType("text/plain")
						.putExtra(Intent.EXTRA_SUBJECT, m.title).putExtra(Intent.EXTRA_TEXT, m.url)
						.putExtra("title", m.title).putExtra("content", m.content).putExtra("url", m.url)
						.putExtra("picUrl", m.picUrl).putExtra("source", m.source).putExtra("type", m.type)
						.putExtra("messageActivity", m.activity).putExtra("appId", appId)
						.putExtra("appToken", appToken).putExtra("packageName", packageName).putExtra("appName", appName);
				int answer = 0;
				try {
					activity.startActivity(i);
				} catch (ActivityNotFoundException e) {
					answer = -1;
				}
				if (callback != null) {
					callback.onResponceAnswer(answer);
				}
			}
		};
	}

	/** The bitmaps and thumbUrl are not carried; the Intent carries the text fields and picUrl. */
	public static IILWMessage createComMessage(String title, String content, Bitmap picture, String url, Bitmap thumb,
			String thumbUrl, String picUrl, String source, String type) {
		Message m = new Message();
		m.title = title;
		m.content = content;
		m.url = url;
		m.picUrl = picUrl;
		m.source = source;
		m.type = type;
		return m;
	}

	private static class Message implements IILWMessage {
		String title, content, url, picUrl, source, type, activity;

		@Override
		public void setMessageActiviy(String messageActivity) {
			activity = messageActivity;
		}
	}
}
