package com.nornezo.platform.bean;

/**
 * One portal column: its name, its URL and its icon path (for "升级提示" the update tip text).
 */
public class Column {
	private String column_name;
	private String column_url;
	private String column_icon_path;

	public Column(String name, String url, String iconPath) {
		column_name = name;
		column_url = url;
		column_icon_path = iconPath;
	}

	public String getColumn_name() {
		return column_name;
	}

	public String getColumn_url() {
		return column_url;
	}

	public String getColumn_icon_path() {
		return column_icon_path;
	}

	@Override
	public String toString() {
		return "Column[" + column_name + ", " + column_url + ", " + column_icon_path + "]";
	}
}
