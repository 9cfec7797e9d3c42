/*
 * Posts a count request naming an app file and its URL through HttpDataClient, and handles the
 * answer in callbacks. On success it lower-cases the header names, compares the w-m code that
 * HttpHelper.parseCode reads from them with GAME_COUNT_CODE, and parses the JSON body into
 * GameCountResp only to log it. Failures are logged as well.
 */
package com.nornezo.promotion.utils;

import android.content.Context;

import com.google.gson.Gson;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.nornezo.platform.util.WasuLog;
import com.nornezo.promotion.bean.req.RequestBody;
import com.nornezo.promotion.bean.resp.GameCountResp;
import com.nornezo.promotion.https.HttpDataClient;
import com.nornezo.promotion.https.HttpHelper;
import com.nornezo.promotion.https.MethodCode;

import org.apache.http.Header;
import org.apache.http.message.BasicHeader;

import java.util.Locale;

/**
 * Reports a download of an app (game) to the portal's count service, without waiting for it.
 */
public class GameCountUtil {

	private static final String TAG = "GameCountUtil";

	private Context mContext;

	public GameCountUtil(Context context) {
		mContext = context;
	}

	public void gameCount(String appFileName, String url) {
		GameCountReq body = new GameCountReq();
		body.app_name = appFileName;
		body.app_url = url;
		HttpDataClient.post(MethodCode.GAME_COUNT_CODE, mContext, HttpHelper.createRequest(body),
				new AsyncHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
						// Header names are case-insensitive (servers may send "W-m"); parseCode
						// matches "w-m" exactly.
						Header[] named = new Header[headers.length];
						// Each header is copied with its name lower-cased in Locale.US, so the
						// result does not depend on the device's locale.
						for (int i = 0; i < headers.length; i++) {
							named[i] = new BasicHeader(headers[i].getName().toLowerCase(Locale.US), headers[i].getValue());
						}
						int code = HttpHelper.parseCode(named);
						// A different code means the answer is not for this method, so the body is
						// left unparsed.
						if (code != MethodCode.GAME_COUNT_CODE) {
							WasuLog.e(TAG, "game count answered w-m=" + code);
							return;
						}
						// A null body becomes the empty string, for which Gson returns a null
						// resp.
						String json = responseBody == null ? "" : new String(responseBody);
						GameCountResp resp = new Gson().fromJson(json, GameCountResp.class);
						WasuLog.i(TAG, "game counted: " + appFileName + " resp=" + resp);
					}

					@Override
					public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
						WasuLog.e(TAG, "game count failed: " + statusCode + " " + error);
					}
				});
	}

	/** Body of the count request: which app was downloaded, and from where. */
	static class GameCountReq extends RequestBody {
		String app_name;
		String app_url;
	}
}
