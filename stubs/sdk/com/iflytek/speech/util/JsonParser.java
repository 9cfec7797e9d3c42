// Stand-in for the JsonParser helper of iFlytek's dictation samples: joins the recognised words of an
// iat JSON result {"ws":[{"cw":[{"w":"..."}]},...]} (the first candidate of each word).
package com.iflytek.speech.util;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JsonParser {
	public static String parseIatResult(String json) {
		StringBuilder text = new StringBuilder();
		try {
			JSONArray ws = new JSONObject(json).getJSONArray("ws");
			for (int i = 0; i < ws.length(); i++) {
				JSONArray cw = ws.getJSONObject(i).getJSONArray("cw");
				if (cw.length() > 0) {
					text.append(cw.getJSONObject(0).optString("w"));
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return text.toString();
	}
}
