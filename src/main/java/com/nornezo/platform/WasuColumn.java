/*
 * Starts the client against the portal and serves its column pages. Init fills the static device
 * fields, sends them, and on success replaces the stored columns, records the update status and
 * update file, and keeps any returned phone in the login_info preferences that reportLogin reads
 * later. Callers check getSysStatus after Init and call afterUpdateInit once the update choice is
 * made. The static helpers share COOKIE_SITES both to seed cookies and to decide which URLs stay
 * inside the app.
 */
package com.nornezo.platform;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.webkit.CookieManager;

import com.nornezo.platform.bean.Column;
import com.nornezo.platform.bean.SysInfo;
import com.nornezo.platform.bean.UserInfo;
import com.nornezo.platform.bean.WasuError;
import com.nornezo.platform.bean.parse.FolderBean;
import com.nornezo.platform.bean.parse.KeyWordBean;
import com.nornezo.platform.bean.parse.ShowBean;
import com.nornezo.platform.database.DBUtil;
import com.nornezo.platform.httpconnect.WasuWebUtils;
import com.nornezo.platform.mmstack.MMUpdateVerify;
import com.nornezo.platform.util.WasuLog;
import com.nornezo.promotion.bean.AppConstant;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The portal facade. Init checks the device in (GET INIT_URL with imei, imsi, model, os, version)
 * and gets back {"status":0|1|2, "phone":"..", "update":{"version":"..","url":".."},
 * "columns":[{"name":"..","url":"..","icon_path":".."}]} or {"error":"why"}. Status 1 is a forced
 * update, 2 an optional one. Columns are stored through DBUtil; column pages are parsed with jsoup.
 */
public class WasuColumn {
	private static final String TAG = "WasuColumn";
	static final String INIT_URL = "http://m.portal.example/init";
	static final String LOGIN_URL = "http://m.portal.example/login";
	/**
	 * Each entry receives the cookies from setCookie and also counts as a portal host in
	 * isPortalPage, so adding one widens both.
	 */
	private static final String[] COOKIE_SITES = { "http://m.portal.example/", "http://m.videoportal.example/",
			"http://m.media.example/" };

	private Context mContext;
	private DBUtil mDbUtil;
	/**
	 * Stays 0 unless Init read a status; 1 and 2 mean an update is offered, and afterUpdateInit
	 * sets it back to 0.
	 */
	private int mSysStatus;
	/**
	 * True only after an Init that got through to its end.
	 */
	private boolean mInited;
	private WasuError mInitError;

	public WasuColumn(Context context, Handler handler) {
		mContext = context.getApplicationContext();
		mDbUtil = new DBUtil(mContext);
	}

	/** Hands a cookie to the portal's web pages. */
	public static void setCookie(String name, String value) {
		for (String site : COOKIE_SITES) {
			CookieManager.getInstance().setCookie(site, name + "=" + value + "; path=/");
		}
	}

	/**
	 * Whether a page may be shown in the app's web views (which carry the script bridge): the
	 * portal's own sites, and the sign-in pages the portal hands off to.
	 */
	public static boolean isPortalPage(String url) {
		// A null or host-less URL is never a portal page.
		String host = url == null ? null : Uri.parse(url).getHost();
		if (host == null || !url.matches("(?i)https?://.*")) {
			return false;
		}
		for (String site : COOKIE_SITES) {
			// Exact host match, so a subdomain such as a.m.portal.example is not accepted.
			if (host.equalsIgnoreCase(Uri.parse(site).getHost())) {
				return true;
			}
		}
		return host.equalsIgnoreCase("xui.ptlogin2.qq.com") || host.equalsIgnoreCase("api.weibo.com");
	}

	/**
	 * Hands a page that is not the portal's to the system's browser, away from the script bridge.
	 * Returns false for a portal page, which the caller shows itself.
	 */
	public static boolean openOutside(Context context, String url) {
		if (isPortalPage(url)) {
			return false;
		}
		try {
			context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
		} catch (ActivityNotFoundException e) {
			WasuLog.i(TAG, "nothing opens " + url);
		}
		// True even when no activity could open the URL, since the caller must not show it either
		// way.
		return true;
	}

	/**
	 * Blocks on the network, so it must run off the main thread. Both flags are reset first so
	 * that a failed retry never reports an earlier success.
	 */
	public boolean Init() {
		mInited = false;
		mInitError = null;
		readDevice();
		Map<String, String> params = new HashMap<String, String>();
		params.put("imei", UserInfo.imei);
		params.put("imsi", UserInfo.imsi);
		params.put("model", SysInfo.model);
		params.put("os", SysInfo.mobile_os_ver);
		params.put("version", AppConstant.versionName);
		try {
			JSONObject answer = new JSONObject(WasuWebUtils.doGet(INIT_URL, params));
			// An error answer returns before columns, status or phone are touched.
			if (answer.optString("error").length() > 0) {
				mInitError = new WasuError(answer.getString("error"));
				return false;
			}
			List<Column> columns = new ArrayList<Column>();
			// A missing columns array or column name throws JSONException; a missing url or
			// icon_path becomes an empty string.
			JSONArray array = answer.getJSONArray("columns");
			for (int i = 0; i < array.length(); i++) {
				JSONObject c = array.getJSONObject(i);
				columns.add(new Column(c.getString("name"), c.optString("url"), c.optString("icon_path")));
			}
			// Columns are saved before status and update are read, so a bad update object
			// afterwards leaves the new columns stored while Init returns false.
			mDbUtil.saveColumns(columns);
			mSysStatus = answer.optInt("status");
			JSONObject update = answer.optJSONObject("update");
			// Any other status, or no update object, clears an update file left by an earlier
			// Init.
			MMUpdateVerify.updateFile = (mSysStatus == 1 || mSysStatus == 2) && update != null
					? new MMUpdateVerify.UpdateFile(update.getString("version"), update.getString("url")) : null;
			UserInfo.phone_num = answer.optString("phone");
			// The phone is stored with the IMSI only when it is non-empty, so an answer without
			// one keeps the last stored login.
			if (UserInfo.phone_num.length() > 0) {
				mContext.getSharedPreferences("login_info", Context.MODE_PRIVATE).edit().putString("phone", UserInfo.phone_num)
						.putString("imsi", UserInfo.imsi).apply();
			}
			mInited = true;
			return true;
		} catch (IOException e) {
			// doGet throws IOException for 4xx and 5xx answers too, so those land here.
			mInitError = new WasuError("无法连接服务器：" + e.getMessage());
		} catch (JSONException e) {
			mInitError = new WasuError("服务器返回的数据有误：" + e.getMessage());
		}
		WasuLog.e(TAG, mInitError.getDescription());
		return false;
	}

	/** Goes on after the update decision: no update is pending any more. */
	public boolean afterUpdateInit() {
		// Cleared even when Init failed, so getSysStatus reads 0 from here on.
		mSysStatus = 0;
		if (!mInited) {
			mInitError = new WasuError("系统尚未初始化");
		}
		return mInited;
	}

	public int getSysStatus() {
		return mSysStatus;
	}

	public WasuError getInitError() {
		return mInitError;
	}

	/** Reports the stored login (if any) to the portal, off the calling thread. */
	public void reportLogin() {
		final String phone = mContext.getSharedPreferences("login_info", Context.MODE_PRIVATE).getString("phone", "");
		if (phone.length() == 0) {
			return;
		}
		// The answer is read and dropped; only an IOException is logged.
		new Thread() {
			public void run() {
				Map<String, String> params = new HashMap<String, String>();
				params.put("phone", phone);
				params.put("imei", UserInfo.imei);
				params.put("version", AppConstant.versionName);
				try {
					WasuWebUtils.doGet(LOGIN_URL, params);
				} catch (IOException e) {
					WasuLog.e(TAG, "login report: " + e);
				}
			}
		}.start();
	}

	public Column getColumnByName(String name) {
		return mDbUtil.queryColumnByName(name);
	}

	/** The column page's folders (their images) and its count image. */
	public ShowBean getAssetList(Column column) {
		Document doc = page(column);
		if (doc == null) {
			return null;
		}
		List<FolderBean> folders = new ArrayList<FolderBean>();
		// absUrl resolves each src against the page URL given to Jsoup.parse; an img without src
		// gives an empty string.
		for (Element img : doc.select(".folder img")) {
			folders.add(new FolderBean(img.absUrl("src")));
		}
		// The count image is the first img.count's absolute src, or empty when there is none;
		// keywords stay null.
		return new ShowBean(doc, folders, null, doc.select("img.count").attr("abs:src"));
	}

	/** The column page's keywords. */
	public ShowBean getKeyWords(Column column) {
		Document doc = page(column);
		if (doc == null) {
			return null;
		}
		List<KeyWordBean> keywords = new ArrayList<KeyWordBean>();
		for (Element e : doc.select(".keyword")) {
			keywords.add(new KeyWordBean(e.text()));
		}
		return new ShowBean(doc, null, keywords, "");
	}

	private Document page(Column column) {
		try {
			return Jsoup.parse(WasuWebUtils.doGet(column.getColumn_url(), null), column.getColumn_url());
		} catch (IOException e) {
			WasuLog.e(TAG, column + ": " + e);
			return null;
		}
	}

	private void readDevice() {
		String imei = null, imsi = null;
		try {
			TelephonyManager tm = (TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE);
			// Without the phone permission these throw SecurityException, which is caught below as
			// a RuntimeException.
			imei = tm.getDeviceId();
			imsi = tm.getSubscriberId();
		} catch (RuntimeException e) {
			WasuLog.i(TAG, "no phone identity: " + e);
		}
		// Falls back to ANDROID_ID, then to a fixed string of fifteen zeros, so imei is never
		// empty.
		if (imei == null || imei.length() == 0) {
			imei = Settings.Secure.getString(mContext.getContentResolver(), Settings.Secure.ANDROID_ID);
		}
		UserInfo.imei = imei == null || imei.length() == 0 ? "000000000000000" : imei;
		UserInfo.imsi = imsi == null ? "" : imsi;
		SysInfo.model = Build.MODEL;
		SysInfo.mobile_os_ver = Build.VERSION.RELEASE;
		try {
			// On failure versionName keeps whatever value it had before.
			AppConstant.versionName = mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), 0).versionName;
		} catch (Exception e) {
			WasuLog.e(TAG, "no version: " + e);
		}
	}
}
