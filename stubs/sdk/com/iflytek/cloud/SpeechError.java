// Stand-in for the iFlytek MSC SDK's SpeechError: an error code and its text.
package com.iflytek.cloud;

public class SpeechError {
	private final int code;
	private final String description;

	public SpeechError(int code, String description) {
		this.code = code;
		this.description = description;
	}

	public String getPlainDescription(boolean withCode) {
		return withCode ? description + " (" + code + ")" : description;
	}
}
