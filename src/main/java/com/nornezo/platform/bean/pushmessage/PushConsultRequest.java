package com.nornezo.platform.bean.pushmessage;

import com.google.gson.Gson;

/**
 * Tells the push server that a message was received; sent as one JSON line.
 */
public class PushConsultRequest {
	private final String cmd = "consult";
	private String id;
	private int type;

	public void setId(String id) {
		this.id = id;
	}

	public void setType(int type) {
		this.type = type;
	}

	@Override
	public String toString() {
		return new Gson().toJson(this);
	}
}
