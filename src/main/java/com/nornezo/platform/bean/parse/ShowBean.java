/*
 * Carries one parsed column page: getAssetList fills folders and the count image and leaves
 * keywords null, while getKeyWords fills keywords, leaves folders null and leaves the count image
 * empty.
 */
package com.nornezo.platform.bean.parse;

import org.jsoup.nodes.Document;

import java.util.List;

/**
 * What a column page holds, with the jsoup document it was parsed from.
 */
public class ShowBean {
	private Document document;
	private List<FolderBean> folders;
	private List<KeyWordBean> keywords;
	private String count_img;

	public ShowBean(Document document, List<FolderBean> folders, List<KeyWordBean> keywords, String countImg) {
		this.document = document;
		this.folders = folders;
		this.keywords = keywords;
		this.count_img = countImg;
	}

	public Document getDocument() {
		return document;
	}

	public List<FolderBean> getFolders() {
		return folders;
	}

	public List<KeyWordBean> getKeywords() {
		return keywords;
	}

	public String getCount_img() {
		return count_img;
	}

	@Override
	public String toString() {
		// Needs a non-null document, as its baseUri is read.
		return "ShowBean[" + document.baseUri() + ", folders=" + folders + ", count_img=" + count_img + "]";
	}
}
