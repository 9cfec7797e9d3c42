// Stand-in for Cling (org.teleal.cling.support.model.ProtocolInfo): an http-get protocol info.
package org.teleal.cling.support.model;

import org.teleal.common.util.MimeType;

public class ProtocolInfo {
	private final MimeType mMimeType;

	public ProtocolInfo(MimeType mimeType) {
		mMimeType = mimeType;
	}

	@Override
	public String toString() {
		return "http-get:*:" + mMimeType + ":*";
	}
}
