// Stand-in for the Laiwang SDK's ILWAPI: the calls the app makes (see LWAPIFactory), and the
// callback class that hears the answer to a share (0 = handed to Laiwang, -1 = not).
package com.laiwang.sdk.openapi;

import android.app.Activity;

import com.laiwang.sdk.message.IILWMessage;

public interface ILWAPI {
	void registCallback(IILaiwangApiCallback callback);

	boolean isLWAppInstalled();

	void transactData(Activity activity, IILWMessage message, long appId);

	class IILaiwangApiCallback {
		public int onResponceAnswer(int answer) {
			return answer;
		}
	}
}
