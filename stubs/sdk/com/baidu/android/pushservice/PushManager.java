// Stand-in for the Baidu push SDK's PushManager: startWork only logs; nothing reaches a server
// (the app's own push runs through WasuPushMessageService21).
package com.baidu.android.pushservice;

import android.content.Context;
import android.util.Log;

public class PushManager {
	public static void startWork(Context context, int loginType, String apiKey) {
		Log.i("PushManager", "startWork loginType=" + loginType + " apiKey=" + apiKey + ": no push server here");
	}
}
