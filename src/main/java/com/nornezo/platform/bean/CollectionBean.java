/*
 * Plain holder for one saved episode record, with no checks: every field starts null and is set
 * and read through its accessors. DBUtil stores each field in a column of the same name and keys
 * rows by fenji_id, and PlayRecordBean adds a progress field.
 */
package com.nornezo.platform.bean;

/**
 * A favourite: the asset and the episode (fenji) it points to.
 */
public class CollectionBean {
	private String asset_id;
	private String asset_name;
	private String asset_img;
	private String asset_url;
	/**
	 * The key that DBUtil looks records up and deletes them by; a second insert with the same
	 * value fails.
	 */
	private String fenji_id;
	private String asset_type;
	private String asset_fenji;
	private String asset_video_name;

	public String getAsset_id() {
		return asset_id;
	}

	public void setAsset_id(String asset_id) {
		this.asset_id = asset_id;
	}

	public String getAsset_name() {
		return asset_name;
	}

	public void setAsset_name(String asset_name) {
		this.asset_name = asset_name;
	}

	public String getAsset_img() {
		return asset_img;
	}

	public void setAsset_img(String asset_img) {
		this.asset_img = asset_img;
	}

	public String getAsset_url() {
		return asset_url;
	}

	public void setAsset_url(String asset_url) {
		this.asset_url = asset_url;
	}

	public String getFenji_id() {
		return fenji_id;
	}

	public void setFenji_id(String fenji_id) {
		this.fenji_id = fenji_id;
	}

	public String getAsset_type() {
		return asset_type;
	}

	public void setAsset_type(String asset_type) {
		this.asset_type = asset_type;
	}

	public String getAsset_fenji() {
		return asset_fenji;
	}

	public void setAsset_fenji(String asset_fenji) {
		this.asset_fenji = asset_fenji;
	}

	public String getAsset_video_name() {
		return asset_video_name;
	}

	public void setAsset_video_name(String asset_video_name) {
		this.asset_video_name = asset_video_name;
	}
}
