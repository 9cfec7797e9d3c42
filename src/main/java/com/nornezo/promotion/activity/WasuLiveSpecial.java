/*
 * Opens detail_url in a JavaScript-enabled WebView. Any navigation to another URL is not loaded
 * here; instead it is handed back to the caller.
 */
package com.nornezo.promotion.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Window;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * 直播专题页：在本页打开 detail_url；点到别的链接时把它作为 newurl 交回首页（结果码 100）。
 */
public class WasuLiveSpecial extends Activity {

	private String mUrl;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		mUrl = getIntent().getStringExtra("detail_url");
		WebView webView = new WebView(this);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.setWebViewClient(new WebViewClient() {

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Returning false lets the WebView load the starting page itself.
				if (url.equals(mUrl)) {
					return false;
				}
				Intent intent = new Intent();
				intent.putExtra("newurl", url);
				// The result is set before finish, so the caller's onActivityResult receives code
				// 100 along with the new URL.
				setResult(100, intent);
				finish();
				return true;
			}
		});
		setContentView(webView);
		webView.loadUrl(mUrl);
	}
}
