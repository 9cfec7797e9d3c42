/*
 * Shows a web page in a WebView, taken from the intent's "url" extra or a default address, with a
 * loading dialog shown while each page loads. After every page finishes, injected JavaScript calls
 * back through the "demo" bridge with the page title, the body HTML and an amount value. The
 * bridge posts view changes to the UI thread, and sends server error pages to refleshHandler,
 * which reloads a limited number of times. A reported amount shows the floating button, which
 * opens RewardActivity with that amount. Its result either shows a share dialog built with
 * HOMEPAGE or opens RewardArbitrarilyActivity.
 */
package com.nornezo.promotion.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.webkit.JavascriptInterface;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import com.velbeno.alpha.ningxia.R;
import com.nornezo.platform.WasuColumn;
import com.nornezo.platform.bean.Column;
import com.nornezo.promotion.share.ShareUtil;
import com.nornezo.promotion.utils.DialogUtils;
import com.nornezo.promotion.widget.FloatingActionButton;

public class NewWebViewActivity extends Activity
{
	private static final String TAG = "NewWebViewActivity";
	/**
	 * Both handlers are created while the activity is constructed on the main thread, so posted
	 * work runs there; mHandler is also given to WasuColumn and posts the script injection.
	 */
	private Handler mHandler = new Handler();
	/**
	 * Used by the JavaScript bridge, whose calls arrive on another thread, to move title and
	 * button updates onto the UI thread.
	 */
	private Handler handler = new Handler();

	private Dialog loadDialog;

	private WebView mWebView;
	private TextView txt_title;

	/**
	 * Default start page, replaced in initData when the intent carries a "url" extra.
	 */
	private String PAGEURL = "http://mobile.promo.example/?registerFrom=015";// 跳转路径
	/**
	 * Passed to the reward result dialog; initData replaces it with a column's url when that
	 * column is found.
	 */
	private String HOMEPAGE = "http://m.portal.example/?profile=shClientH5_cj";
	private int sysVersion;
	
    private ImageView img_back;  
	
	FloatingActionButton mFab;
	/**
	 * Written by getamountmoney on the bridge thread and read when the floating button is clicked;
	 * a later empty amount hides the button but keeps the old value.
	 */
	private String mPriceValue = null;
	
	//重连尝试次数
	private int mErrorTimes = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		output("onCreate");
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.newwebview);
		sysVersion = android.os.Build.VERSION.SDK_INT;
		// initData must run before initControls, because initControls loads PAGEURL.
		initData();
		initControls();
		initControlEvent();
		
		ShareUtil.getInstance(NewWebViewActivity.this).initShareAPP();
	}

	private void initData()
	{
		Intent mIntent = getIntent();
		if (mIntent != null && mIntent.hasExtra("url"))
		{
			PAGEURL = mIntent.getStringExtra("url");
		}
		
		WasuColumn col = new WasuColumn(getBaseContext(), mHandler);
		Column mColumn = col.getColumnByName("40首页");
		if (mColumn != null)
			HOMEPAGE = mColumn.getColumn_url();
	}

	private void initControls()
	{
		loadDialog = DialogUtils.createLoadingDialog(this, "加载中..");
		loadDialog.setCancelable(true);
		// Back pressed while the loading dialog shows is passed to the activity's key handling and
		// consumed, instead of only cancelling the dialog.
		loadDialog.setOnKeyListener(new DialogInterface.OnKeyListener()
		{
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode,
					KeyEvent event)
			{
				boolean ret = false;
				if (event.getAction() == KeyEvent.ACTION_DOWN
						&& keyCode == KeyEvent.KEYCODE_BACK)
				{
					onKeyDown(keyCode, event);
					ret = true;
				}
				return ret;
			}
		});

		txt_title = (TextView) findViewById(R.id.txt_title);
		img_back = (ImageView)findViewById(R.id.topbar_back);
		//悬浮按钮
		mFab = (FloatingActionButton)findViewById(R.id.fab);

		mWebView = (WebView) findViewById(R.id.webview);
		mWebView.setWebChromeClient(new MyWebChromeClient());
		mWebView.setWebViewClient(new GWWebViewClient());
		WebSettings webSettings = mWebView.getSettings();
		// Below API 18 the deprecated password-saving and render-priority settings are applied;
		// newer versions skip them.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2)
		{
			webSettings.setSavePassword(false);
			webSettings.setRenderPriority(WebSettings.RenderPriority.HIGH);
		}
		webSettings.setSaveFormData(false);
		webSettings.setDomStorageEnabled(true);
		// Replaces the whole user agent with a fixed string, so pages see this value instead of
		// the browser's default.
		webSettings.setUserAgentString("wasu_android");
		webSettings.setJavaScriptEnabled(true);
		webSettings.setSupportZoom(false);

		// Exposed to pages as window.demo, which the scripts injected in onPageFinished call.
		mWebView.addJavascriptInterface(new DemoJavaScriptInterface(), "demo");
		mWebView.loadUrl(PAGEURL);
		
		mWebView.setOnTouchListener(new View.OnTouchListener()
		{
			@Override
			public boolean onTouch(View v, MotionEvent event)
			{
				// Hides the soft keyboard on each touch down; returning false lets the WebView
				// still handle the touch.
				if (event.getAction() == MotionEvent.ACTION_DOWN)
				{
					InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
					// 隐藏软键盘
					imm.hideSoftInputFromWindow(mWebView.getWindowToken(), 0);

				}
				return false;
			}
		});
	}
	
	private void initControlEvent()
	{
		//返回
		img_back.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				backPress();
			}
		});
		
		//提交打赏金额
		mFab.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent(NewWebViewActivity.this, RewardActivity.class);
				intent.putExtra("PRICEVALUE", mPriceValue);
				startActivityForResult(intent, 1001);
				overridePendingTransition(R.anim.animal_in_from_bottom, R.anim.animal_out_to_bottom);
				// Disabled until onActivityResult for request 1001 turns it back on, so a second
				// tap cannot open a second reward screen.
				mFab.setEnabled(false);
			}
		});
	}
	
	public void backPress() {
		if (mWebView != null) {
			finish();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		if (requestCode == 1001)
		{
			// 100 means success and carries a "REWARD" extra; 101 opens RewardArbitrarilyActivity
			// under the same request code, so its result also returns here.
			if (resultCode == 100)
			{
				String reward = data.getStringExtra("REWARD");
				ShareUtil.getInstance(NewWebViewActivity.this).rewardResultDialog(reward, HOMEPAGE, null);//成功提示对话框
			}
			else if(resultCode == 101)
			{
				Intent intent = new Intent(NewWebViewActivity.this, RewardArbitrarilyActivity.class);
				startActivityForResult(intent, 1001);
			}
			mFab.setEnabled(true);
		}
	}

	@Override
	protected void onDestroy()
	{
		// Dismissing before super.onDestroy keeps the dialog window from outliving the activity.
		loadDialog.dismiss();
		super.onDestroy();
	}

	protected void output(String strLog)
	{
		Log.d(TAG, strLog);
	}

	final class MyWebChromeClient extends WebChromeClient
	{
		@Override
		public boolean onJsAlert(WebView view, String url, String message, JsResult result)
		{
			output("onJsAlert" + message);
			// Confirms the alert at once without showing UI; returning true tells the WebView the
			// alert was handled.
			result.confirm();
			return true;
		}

		@Override
		public void onProgressChanged(WebView view, int newProgress)
		{
			super.onProgressChanged(view, newProgress);
			if (sysVersion <= Build.VERSION_CODES.GINGERBREAD_MR1)
			{
				view.requestFocus();
			}
		}
	}

	private class GWWebViewClient extends WebViewClient
	{
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url)
		{
			output("shouldOverrideUrlLoading" + url);
			// Returning false lets the WebView load every link itself, keeping navigation inside
			// this screen.
			return false;
		}

		@Override
		public boolean shouldOverrideKeyEvent(WebView view, KeyEvent event)
		{
			output("shouldOverrideKeyEvent" + event.getKeyCode());
			return super.shouldOverrideKeyEvent(view, event);
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon)
		{
			output("onPageStarted" + url);
			// Shown on each page start and hidden, not dismissed, on finish, so the same dialog is
			// reused for every page.
			loadDialog.show();

			super.onPageStarted(view, url, favicon);
		}

		@Override
		public void onPageFinished(WebView view, String url)
		{
			output("onPageFinished" + url);
			loadDialog.hide();
			super.onPageFinished(view, url);
			
			Runnable runnable = new Runnable()
			{
				@Override
				public void run()
				{
					// Three javascript: URLs run in order: the page_title input's value, or an
					// empty string when that element is absent; the body HTML for error detection;
					// then the amountMoney element's value.
					String call = "javascript:if(document.getElementById('page_title')){window.demo.getpagetitle(document.getElementById('page_title').value);}else{window.demo.getpagetitle('');}";
					mWebView.loadUrl(call);
					mWebView.loadUrl("javascript:window.demo.showcontent(document.body.innerHTML);");
					mWebView.loadUrl("javascript:window.demo.getamountmoney(document.getElementById('amountMoney').value);");
				}
			};
			mHandler.post(runnable);
		}
	}

	final class DemoJavaScriptInterface
	{
		@JavascriptInterface
		public void showcontent(String content)
		{
			// Matches by text inside the HTML, e.g. a body containing "502 - Bad Gateway" sends
			// 502; the 504 check uses the full phrase and is tested first.
			if (content.contains("504 - Gateway Timeout"))
			{
				refleshHandler.sendEmptyMessage(504);
			}
			else if (content.contains("500 - "))
			{
				refleshHandler.sendEmptyMessage(500);
			}
			else if (content.contains("502 - "))
			{
				refleshHandler.sendEmptyMessage(502);
			}
		}
		
		@JavascriptInterface
		public void getamountmoney(String amount)
		{
			// JavaScript calls arrive off the UI thread, so view changes are posted
			if (amount != null && amount.length() > 0) {
				// A non-empty amount shows the button and stores the value; null or empty only
				// hides it.
				Log.i("FEE", "amont");
				handler.post(new Runnable() {
					@Override
					public void run() {
						mFab.setVisibility(View.VISIBLE);
					}
				});
				mPriceValue = amount;
			} else {
				handler.post(new Runnable() {
					@Override
					public void run() {
						mFab.setVisibility(View.GONE);
					}
				});
			}
		}

		@JavascriptInterface
		public void getpagetitle(final String title)
		{
			// An empty title from a page without page_title clears the title bar.
			output("title" + title);
			Runnable runnable = new Runnable()
			{
				@Override
				public void run()
				{
					NewWebViewActivity.this.txt_title.setText(title);
				}
			};

			handler.post(runnable);
		}
	}

	/**
	 * Built on the main thread, so error messages sent from the bridge thread are handled there.
	 * Reloads while mErrorTimes is below 3: the first three errors reload (counts 0, 1, 2), and
	 * from the fourth on the count only rises.
	 */
	private Handler refleshHandler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			switch (msg.what)
			{
			case 500:
			case 502:
			case 504:
				if (mErrorTimes < 3)
					mWebView.reload();
				mErrorTimes++;
				break;
			default:
				break;
			}
		}
	};
}
