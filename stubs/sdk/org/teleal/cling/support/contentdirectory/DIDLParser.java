// Stand-in for Cling (org.teleal.cling.support.contentdirectory.DIDLParser): writes DIDL-Lite XML.
package org.teleal.cling.support.contentdirectory;

import android.text.TextUtils;

import org.teleal.cling.support.model.DIDLContent;
import org.teleal.cling.support.model.Res;
import org.teleal.cling.support.model.item.VideoItem;

public class DIDLParser {

	public String generate(DIDLContent content) throws Exception {
		StringBuilder sb = new StringBuilder("<DIDL-Lite xmlns=\"urn:schemas-upnp-org:metadata-1-0/DIDL-Lite/\""
				+ " xmlns:dc=\"http://purl.org/dc/elements/1.1/\" xmlns:upnp=\"urn:schemas-upnp-org:metadata-1-0/upnp/\">");
		for (VideoItem item : content.getItems()) {
			// Restricted is always 0 and class always videoItem here; Cling writes each item's own
			// flag, class and more res attributes.
			sb.append("<item id=\"").append(esc(item.getId())).append("\" parentID=\"").append(esc(item.getParentID()))
					.append("\" restricted=\"0\"><dc:title>").append(esc(item.getTitle()))
					.append("</dc:title><upnp:class>object.item.videoItem</upnp:class>");
			for (Res res : item.getResources()) {
				sb.append("<res");
				if (res.getProtocolInfo() != null)
					sb.append(" protocolInfo=\"").append(esc(res.getProtocolInfo().toString())).append('"');
				sb.append('>').append(esc(res.getValue())).append("</res>");
			}
			sb.append("</item>");
		}
		return sb.append("</DIDL-Lite>").toString();
	}

	private static String esc(String s) {
		return s == null ? "" : TextUtils.htmlEncode(s);
	}
}
