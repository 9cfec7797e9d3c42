package com.nornezo.platform.httpconnect;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

/**
 * Plain HTTP through HttpURLConnection (so the JVM's proxy settings apply). The code, length and
 * Location of the last answer are kept per calling thread; an error status (4xx, 5xx) throws.
 */
public class WasuWebUtils {

	private static final ThreadLocal<Object[]> last = new ThreadLocal<Object[]>() {
		@Override
		protected Object[] initialValue() {
			return new Object[] { -1, -1L, null };
		}
	};

	/** GETs the URL (with the params as a query) and returns the body as UTF-8 text. */
	public static String doGet(String url, Map<String, String> params) throws IOException {
		String query = encode(params);
		if (query.length() > 0) {
			url += (url.contains("?") ? "&" : "?") + query;
		}
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		conn.setConnectTimeout(30000);
		conn.setReadTimeout(30000);
		InputStream in = answer(conn);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buf = new byte[4096];
		for (int n; (n = in.read(buf)) > 0;) {
			out.write(buf, 0, n);
		}
		in.close();
		return out.toString("UTF-8");
	}

	/**
	 * POSTs the params form-encoded and returns the body stream. Redirects are not followed: a 3xx
	 * answer leaves its code and Location for the caller, with the length unknown (-1).
	 */
	public static InputStream doPostReturnAsStream(String url, Map<String, String> params, int connectTimeout,
			int readTimeout) throws IOException {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		conn.setConnectTimeout(connectTimeout);
		conn.setReadTimeout(readTimeout);
		conn.setInstanceFollowRedirects(false);
		conn.setRequestMethod("POST");
		conn.setDoOutput(true);
		conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
		OutputStream os = conn.getOutputStream();
		os.write(encode(params).getBytes("UTF-8"));
		os.close();
		return answer(conn);
	}

	public static long getContentLength() {
		return (Long) last.get()[1];
	}

	public static Integer getResponseCode() {
		return (Integer) last.get()[0];
	}

	public static String getLocation() {
		return (String) last.get()[2];
	}

	private static InputStream answer(HttpURLConnection conn) throws IOException {
		last.set(new Object[] { -1, -1L, null });
		int code = conn.getResponseCode();
		last.set(new Object[] { code, code / 100 == 2 ? (long) conn.getContentLength() : -1L,
				conn.getHeaderField("Location") });
		if (code >= 400) {
			conn.disconnect();
			throw new IOException("HTTP " + code + " " + conn.getURL());
		}
		return conn.getInputStream();
	}

	private static String encode(Map<String, String> params) throws IOException {
		StringBuilder sb = new StringBuilder();
		if (params != null) {
			for (Map.Entry<String, String> e : params.entrySet()) {
				if (sb.length() > 0) {
					sb.append('&');
				}
				sb.append(URLEncoder.encode(e.getKey(), "UTF-8")).append('=')
						.append(URLEncoder.encode(e.getValue() == null ? "" : e.getValue(), "UTF-8"));
			}
		}
		return sb.toString();
	}
}
