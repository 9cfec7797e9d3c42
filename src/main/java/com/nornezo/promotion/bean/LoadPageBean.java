/*
 * Serializable holder for the splash page's folder list, written to and read back from a file
 * between launches.
 */
package com.nornezo.promotion.bean;

import com.nornezo.platform.bean.parse.FolderBean;

import java.io.Serializable;
import java.util.List;

/**
 * The splash page's folders, kept in files/load.dat between starts.
 */
public class LoadPageBean implements Serializable {
	/**
	 * A fixed id keeps files saved earlier readable as long as the fields stay compatible;
	 * changing it makes them fail to load.
	 */
	private static final long serialVersionUID = 1L;

	private List<FolderBean> folders;

	public List<FolderBean> getFolders() {
		return folders;
	}

	public void setFolders(List<FolderBean> folders) {
		this.folders = folders;
	}
}
