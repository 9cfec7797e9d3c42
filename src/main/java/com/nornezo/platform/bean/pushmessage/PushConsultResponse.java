package com.nornezo.platform.bean.pushmessage;

/**
 * The push server's answer to a consult: a describe text, "成功" on success.
 */
public class PushConsultResponse {
	private String describe;

	public String getDescribe() {
		return describe;
	}

	@Override
	public String toString() {
		return "PushConsultResponse[" + describe + "]";
	}
}
