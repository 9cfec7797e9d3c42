package com.nornezo.platform.bean;

import com.nornezo.platform.database.DBUtil;

/**
 * Looks up the interface addresses that the portal hands out as columns.
 */
public class InterfaceUrl {

	public static Column getInterColumn(DBUtil dbUtil, String name) {
		return dbUtil.queryColumnByName(name);
	}
}
