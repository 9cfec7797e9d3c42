/*
 * Immutable pair of name and price text, shown by RewardItemAdapter as one row.
 */
package com.nornezo.promotion.bean;

public class RewardItemBean {
	private String name;
	private String price;

	public RewardItemBean(String name, String price) {
		this.name = name;
		this.price = price;
	}

	public String getName() {
		return name;
	}

	public String getPrice() {
		return price;
	}
}
