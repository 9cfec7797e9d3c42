package com.nornezo.promotion.utils;

import com.nornezo.promotion.bean.AppConstant;

public class PackageInfoUtils {

	/** The version name WasuColumn.Init stored in AppConstant.versionName. */
	public static String getmCodeName() {
		return AppConstant.versionName;
	}
}
