/*
 * Holds one keyword text, given at construction and never changed.
 */
package com.nornezo.platform.bean.parse;

/**
 * One hot search keyword.
 */
public class KeyWordBean {
	private String keyword;

	public KeyWordBean(String keyword) {
		this.keyword = keyword;
	}

	public String getKeyword() {
		return keyword;
	}
}
