// Stand-in for Cling (org.teleal.cling.support.model.item.VideoItem): a DIDL video item.
package org.teleal.cling.support.model.item;

import org.teleal.cling.support.model.Res;

import java.util.ArrayList;
import java.util.List;

/**
 * Plain class here, unlike Cling, where VideoItem extends Item and DIDLObject and also holds
 * creator.
 */
public class VideoItem {
	private String mId;
	private String mParentID;
	private String mTitle;
	private final List<Res> mResources = new ArrayList<Res>();

	public String getId() {
		return mId;
	}

	public VideoItem setId(String id) {
		mId = id;
		return this;
	}

	public String getParentID() {
		return mParentID;
	}

	public VideoItem setParentID(String parentID) {
		mParentID = parentID;
		return this;
	}

	public String getTitle() {
		return mTitle;
	}

	public VideoItem setTitle(String title) {
		mTitle = title;
		return this;
	}

	public List<Res> getResources() {
		return mResources;
	}

	public VideoItem addResource(Res res) {
		mResources.add(res);
		return this;
	}

	public Res getFirstResource() {
		return mResources.isEmpty() ? null : mResources.get(0);
	}
}
