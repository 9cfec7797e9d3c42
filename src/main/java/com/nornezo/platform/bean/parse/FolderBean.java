package com.nornezo.platform.bean.parse;

import java.io.Serializable;

/**
 * A folder of a column page: the image it shows.
 */
public class FolderBean implements Serializable {
	private static final long serialVersionUID = 1L;
	private String folder_imgurl;

	public FolderBean(String imgurl) {
		folder_imgurl = imgurl;
	}

	public String getFolder_imgurl() {
		return folder_imgurl;
	}

	@Override
	public String toString() {
		return folder_imgurl;
	}
}
