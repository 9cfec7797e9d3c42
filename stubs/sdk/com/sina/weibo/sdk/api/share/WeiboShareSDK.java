// Stand-in for the Weibo SDK's WeiboShareSDK: makes an IWeiboShareAPI that sees whether Weibo
// (com.sina.weibo) is installed (its version code is the supported API level) and hands requests to
// it with a plain ACTION_SEND Intent. No server.
package com.sina.weibo.sdk.api.share;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.sina.weibo.sdk.exception.WeiboShareException;

public class WeiboShareSDK {
	private static final String WEIBO_PACKAGE = "com.sina.weibo";

	public static IWeiboShareAPI createWeiboAPI(final Context context, final String appKey) {
		return new IWeiboShareAPI() {
			@Override
			public boolean isWeiboAppInstalled() {
				return getWeiboAppSupportAPI() >= 0;
			}

			@Override
			public boolean isWeiboAppSupportAPI() {
				return isWeiboAppInstalled();
			}

			@Override
			public boolean registerApp() {
				if (!isWeiboAppInstalled()) {
					throw new WeiboShareException("Weibo is not installed");
				}
				return true;
			}

			@Override
			public int getWeiboAppSupportAPI() {
				try {
					return context.getPackageManager().getPackageInfo(WEIBO_PACKAGE, 0).versionCode;
				} catch (PackageManager.NameNotFoundException e) {
					return -1;
				}
			}

			@Override
			public boolean sendRequest(BaseRequest request) {
				Intent i = new Intent(Intent.ACTION_SEND).setPackage(WEIBO_PACKAGE).setType("text/plain")
						.putExtra("appKey", appKey).putExtra("transaction", request.transaction);
				request.putExtras(i);
				if (!(context instanceof Activity)) {
					i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				}
				try {
					context.startActivity(i);
					return true;
				} catch (ActivityNotFoundException e) {
					throw new WeiboShareException("Weibo cannot take the share: " + e.getMessage());
				}
			}
		};
	}
}
