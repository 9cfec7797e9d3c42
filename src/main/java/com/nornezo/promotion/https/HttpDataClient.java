/*
 * A single shared asynchronous HTTP client, set up once when the class loads, sends every request.
 * It uses a 30-second timeout, JSON content type, no-cache, up to 3 retries and at most 5
 * connections. get and the first post overload pass their arguments straight through. The
 * code-based post overloads look up the URL with HttpUrl.getUrl and add a w-m header carrying the
 * code. The Object overload first turns the object into UTF-8 JSON bytes with Gson. cancel stops
 * requests that were started with the given Context, which only the code-based overloads supply.
 */
package com.nornezo.promotion.https;

import android.content.Context;

import com.google.gson.Gson;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.nornezo.platform.util.WasuLog;

import java.io.UnsupportedEncodingException;

import org.apache.http.HttpEntity;
import org.apache.http.entity.ByteArrayEntity;

/**
 *  HTTP的get post请求
 *
 */
public class HttpDataClient {

	private static final String CONTENT_TYPE_NAME = "application/json; charset=UTF-8";
	private static AsyncHttpClient mClient = new AsyncHttpClient();
	
	static {
		// 设置连接超时
		mClient.setTimeout(30000);
		mClient.addHeader("Content-Type", HttpDataClient.CONTENT_TYPE_NAME);
		mClient.addHeader("Cache-Control", "no-cache");
		mClient.addHeader("Connection", "close");
		mClient.addHeader("Connection", "close");
		// Up to 3 retries, with 30,000 ms between attempts in this library's meaning of the second
		// argument.
		mClient.setMaxRetriesAndTimeout(3, 30000);
		mClient.setMaxConnections(5);
	}
	
	public static void cancel(Context context) {
		mClient.cancelRequests(context, true);
	}
	
	public static void get(String url, RequestParams params, AsyncHttpResponseHandler responseHandler) {
		mClient.get(url, params, responseHandler);
	}

	public static void post(String url, RequestParams params,AsyncHttpResponseHandler responseHandler) {
		mClient.post(url, params, responseHandler);
	}

	public static void post(int code, Context context, HttpEntity entity, AsyncHttpResponseHandler responseHandler) {
		// The header is added to the shared client, not to this request alone, so it also goes out
		// on later requests; HttpHelper.parseCode looks for the same header name in responses.
		mClient.addHeader("w-m", code +"");
		mClient.post(context, HttpUrl.getUrl(code), entity, CONTENT_TYPE_NAME, responseHandler);
	}
	
	public static void post(int code, Context context, Object obj, AsyncHttpResponseHandler responseHandler) {
		Gson gson = new Gson();
		// Gson turns the object's fields into a JSON string, which is logged before being sent.
		String json = gson.toJson(obj);
		WasuLog.i("HTTP","req="+ json);
		ByteArrayEntity entity = null;
		try {
			entity = new ByteArrayEntity(json.getBytes("UTF-8"));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}  
		// The body is posted with CONTENT_TYPE_NAME so the server reads it as UTF-8 JSON.
		mClient.addHeader("w-m", code +"");
		mClient.post(context, HttpUrl.getUrl(code), entity, CONTENT_TYPE_NAME, responseHandler);
	}
}
