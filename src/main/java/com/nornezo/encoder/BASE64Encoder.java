package com.nornezo.encoder;

import android.util.Base64;

/**
 * Standard Base64 on one line (no line breaks), for search words put into URLs.
 */
public class BASE64Encoder {
	public String encode(byte[] data) {
		return Base64.encodeToString(data, Base64.NO_WRAP);
	}
}
