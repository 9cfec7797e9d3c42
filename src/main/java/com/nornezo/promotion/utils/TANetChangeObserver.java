package com.nornezo.promotion.utils;

/**
 * Told by TANetworkStateReceiver of each connectivity change; subclasses override what they need.
 */
public class TANetChangeObserver {

	public void onConnect(TANetWorkUtil.netType type) {
	}

	public void onDisConnect() {
	}
}
