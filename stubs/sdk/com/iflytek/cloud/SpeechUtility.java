// Stand-in for the iFlytek MSC SDK's SpeechUtility: createUtility makes the instance that
// getUtility returns (null before); no speech service is ever installed here.
package com.iflytek.cloud;

import android.content.Context;

public class SpeechUtility {
	private static SpeechUtility utility;

	private SpeechUtility() {
	}

	public static synchronized SpeechUtility createUtility(Context context, String params) {
		if (utility == null) {
			utility = new SpeechUtility();
		}
		return utility;
	}

	public static synchronized SpeechUtility getUtility() {
		return utility;
	}

	public boolean checkServiceInstalled() {
		return false;
	}
}
