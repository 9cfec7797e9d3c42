// Stand-in for Cling (org.teleal.cling.support.model.Res): a resource URL with its protocol info.
package org.teleal.cling.support.model;

public class Res {
	private String mValue;
	private ProtocolInfo mProtocolInfo;

	public String getValue() {
		return mValue;
	}

	public void setValue(String value) {
		mValue = value;
	}

	public ProtocolInfo getProtocolInfo() {
		return mProtocolInfo;
	}

	public void setProtocolInfo(ProtocolInfo protocolInfo) {
		mProtocolInfo = protocolInfo;
	}
}
