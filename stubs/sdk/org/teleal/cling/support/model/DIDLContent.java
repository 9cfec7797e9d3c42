// Stand-in for Cling (org.teleal.cling.support.model.DIDLContent): the items of a DIDL-Lite document.
package org.teleal.cling.support.model;

import org.teleal.cling.support.model.item.VideoItem;

import java.util.ArrayList;
import java.util.List;

public class DIDLContent {
	private final List<VideoItem> mItems = new ArrayList<VideoItem>();

	public List<VideoItem> getItems() {
		return mItems;
	}

	public DIDLContent addItem(VideoItem item) {
		mItems.add(item);
		return this;
	}
}
