package com.nornezo.promotion.utils;

import android.os.AsyncTask;

import com.nornezo.platform.WasuColumn;
import com.nornezo.platform.httpconnect.WasuWebUtils;
import com.nornezo.platform.util.WasuLog;

import java.net.URL;
import java.util.HashMap;
import java.util.Map;

/**
 * Reports that the splash image was shown: a GET of its count URL (relative to the splash page)
 * carrying the app's version.
 */
public class AsyncCountImg extends AsyncTask<Integer, Void, Void> {

	private String countImgUrl;
	private String baseUri;
	private String codeName;

	public AsyncCountImg(WasuColumn column, String countImgUrl, String baseUri, String codeName) {
		this.countImgUrl = countImgUrl;
		this.baseUri = baseUri;
		this.codeName = codeName;
	}

	@Override
	protected Void doInBackground(Integer... params) {
		try {
			Map<String, String> query = new HashMap<String, String>();
			query.put("version", codeName);
			WasuWebUtils.doGet(new URL(new URL(baseUri), countImgUrl).toString(), query);
		} catch (Exception e) {
			WasuLog.i("AsyncCountImg", "count image report failed: " + e);
		}
		return null;
	}
}
