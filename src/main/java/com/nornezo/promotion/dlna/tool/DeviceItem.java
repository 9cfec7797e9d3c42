package com.nornezo.promotion.dlna.tool;

/**
 * One media renderer found by a scan: its friendly name and its AVTransport control URL.
 */
public class DeviceItem {
	final String mName;
	final String mControlURL;

	DeviceItem(String name, String controlURL) {
		mName = name;
		mControlURL = controlURL;
	}

	@Override
	public String toString() {
		return mName;
	}
}
