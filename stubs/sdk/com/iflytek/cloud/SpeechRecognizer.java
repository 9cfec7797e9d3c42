// Stand-in for the iFlytek MSC SDK's SpeechRecognizer. There is no speech engine here:
// startListening reports begin-of-speech, then an error saying that no speech engine is available,
// both on the main thread. Parameters are stored; stop/cancel/destroy drop pending events.
package com.iflytek.cloud;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;
import java.util.Map;

public class SpeechRecognizer {
	/** Error code of this stand-in: no speech engine. */
	static final int NO_ENGINE = 1;
	private final Map<String, String> params = new HashMap<String, String>();
	private final Handler handler = new Handler(Looper.getMainLooper());

	private SpeechRecognizer() {
	}

	public static SpeechRecognizer createRecognizer(Context context, final InitListener listener) {
		SpeechRecognizer r = new SpeechRecognizer();
		if (listener != null) {
			r.handler.post(new Runnable() {
				@Override
				public void run() {
					listener.onInit(NO_ENGINE);
				}
			});
		}
		return r;
	}

	public boolean setParameter(String key, String value) {
		params.put(key, value);
		return true;
	}

	public int startListening(final RecognizerListener listener) {
		handler.post(new Runnable() {
			@Override
			public void run() {
				listener.onBeginOfSpeech();
			}
		});
		handler.post(new Runnable() {
			@Override
			public void run() {
				listener.onError(new SpeechError(NO_ENGINE, "没有可用的语音引擎 (no speech engine is available)"));
			}
		});
		return NO_ENGINE;
	}

	public void stopListening() {
		handler.removeCallbacksAndMessages(null);
	}

	public void cancel() {
		handler.removeCallbacksAndMessages(null);
	}

	public boolean destroy() {
		handler.removeCallbacksAndMessages(null);
		params.clear();
		return true;
	}
}
