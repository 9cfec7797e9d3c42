// Stand-in for the QQ open SDK's Tencent: shareToQzone hands the share to QQ (com.tencent.mobileqq)
// with a plain ACTION_SEND Intent when QQ is installed; otherwise it reports an error. No server.
package com.tencent.tauth;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;

public class Tencent {
	private static final String QQ_PACKAGE = "com.tencent.mobileqq";
	private final String appId;

	private Tencent(String appId) {
		this.appId = appId;
	}

	public static Tencent createInstance(String appId, Context context) {
		return new Tencent(appId);
	}

	public void shareToQzone(Activity activity, Bundle params, IUiListener listener) {
		try {
			activity.getPackageManager().getPackageInfo(QQ_PACKAGE, 0);
			activity.startActivity(new Intent(Intent.ACTION_SEND).setPackage(QQ_PACKAGE).setType("text/plain")
					.putExtras(params).putExtra("appid", appId)
					.putExtra(Intent.EXTRA_SUBJECT, params.getString("title"))
					.putExtra(Intent.EXTRA_TEXT, params.getString("targetUrl")));
			listener.onComplete(null);
		} catch (PackageManager.NameNotFoundException | ActivityNotFoundException e) {
			listener.onError(new UiError(-1, "QQ is not installed or cannot share", e.toString()));
		}
	}
}
