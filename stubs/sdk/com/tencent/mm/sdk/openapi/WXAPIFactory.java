// Stand-in for the WeChat open SDK's WXAPIFactory: makes an IWXAPI that sees whether WeChat
// (com.tencent.mm) is installed and hands messages to it with a plain ACTION_SEND Intent. No server.
package com.tencent.mm.sdk.openapi;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

public class WXAPIFactory {
	static final String WX_PACKAGE = "com.tencent.mm";

	/**
	 * checkSignature is ignored here; with true, the WeChat SDK also checks the installed WeChat's
	 * signature, while here it is enough that the package is installed.
	 */
	public static IWXAPI createWXAPI(final Context context, String appId, boolean checkSignature) {
		return new IWXAPI() {
			private String registered = appId;

			@Override
			public boolean registerApp(String id) {
				registered = id;
				return true;
			}

			@Override
			public boolean isWXAppInstalled() {
				try {
					context.getPackageManager().getPackageInfo(WX_PACKAGE, 0);
					return true;
				} catch (PackageManager.NameNotFoundException e) {
					return false;
				}
			}

			@Override
			public boolean sendReq(SendMessageToWX.Req req) {
				WXMediaMessage msg = req.message;
				String url = msg.mediaObject == null ? null : msg.mediaObject.webpageUrl;
				Intent i = new Intent(Intent.ACTION_SEND).setPackage(WX_PACKAGE).setType("text/plain")
						.putExtra(Intent.EXTRA_SUBJECT, msg.title).putExtra(Intent.EXTRA_TEXT, url)
						.putExtra("appid", registered).putExtra("transaction", req.transaction)
						.putExtra("scene", req.scene).putExtra("title", msg.title)
						.putExtra("description", msg.description).putExtra("url", url)
						.putExtra("thumb", msg.thumb);
				if (!(context instanceof Activity)) {
					i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				}
				try {
					context.startActivity(i);
					return true;
				} catch (ActivityNotFoundException e) {
					return false;
				}
			}
		};
	}
}
