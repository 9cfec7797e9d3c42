package com.nornezo.platform.bean.pushmessage;

import java.io.Serializable;
import java.util.List;

/**
 * A pushed message. Type 1 opens a URL, 2 is an app update, 3 opens a detail page; only status 1
 * is acted on.
 */
public class PushMessageResponse implements Serializable {
	private static final long serialVersionUID = 1L;
	private String id;
	private int type;
	private int status;
	private String url;
	private String title;
	private List<String> image_list;

	public String getId() {
		return id;
	}

	public int getType() {
		return type;
	}

	public int getStatus() {
		return status;
	}

	public String getUrl() {
		return url;
	}

	public String getTitle() {
		return title;
	}

	public List<String> getImage_list() {
		return image_list;
	}
}
