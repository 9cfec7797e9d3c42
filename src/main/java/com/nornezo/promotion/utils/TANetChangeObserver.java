package com.nornezo.promotion.utils;

import java.lang.reflect.Field;

/**
 * Told by TANetworkStateReceiver of each connectivity change; subclasses override what they need.
 */
public class TANetChangeObserver {

	public void onConnect(TANetWorkUtil.netType type) {
	}

	public void onDisConnect() {
	}

	/** Whether the screen is the one that made this observer (an anonymous observer holds the screen it came from). */
	boolean madeBy(Object screen) {
		for (Field field : getClass().getDeclaredFields()) {
			try {
				field.setAccessible(true);
				if (field.get(this) == screen) {
					return true;
				}
			} catch (Exception e) {
				// a field that can't be read holds no screen
			}
		}
		return false;
	}
}
