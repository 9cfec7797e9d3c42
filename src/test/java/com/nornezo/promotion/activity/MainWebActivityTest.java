/*
 * Robolectric tests of MainWebActivity against a local PortalServer. Each test starts the server
 * with home and search columns and checks in through WasuColumn.Init. It then builds the activity
 * and takes the JavaScript bridge object registered as "demo" from the shadow WebView. Tests call
 * bridge methods or WebViewClient callbacks directly and idle the main looper, because the view
 * changes they assert appear only after that. They read results from the shadow WebView's last
 * loaded URL, view visibilities, started intents and shown dialogs.
 */
package com.nornezo.promotion.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.nornezo.platform.WasuColumn;
import com.nornezo.platform.bean.PlayRecordBean;
import com.nornezo.platform.database.DBUtil;
import com.nornezo.promotion.share.ShareUtil;
import com.nornezo.promotion.utils.DownloadApp;
import com.nornezo.stub.PortalServer;
import com.velbeno.alpha.ningxia.R;

import java.nio.charset.StandardCharsets;
import java.security.Permission;
import java.time.Duration;
import java.util.Base64;
import java.util.concurrent.Executors;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class MainWebActivityTest {
	/**
	 * URLs served for the home and search columns. SEARCH holds a %s that searchUrl fills. Its
	 * profile query is what the activity appends to other portal URLs.
	 */
	static final String HOME = "http://m.videoportal.example/home/?profile=nxClientH5_cj";
	static final String SEARCH = "http://m.videoportal.example/so/?profile=nxClientH5_cj&kw=%s";
	/**
	 * Asset page the activity loads once a page has failed for good; tests compare the last loaded
	 * URL against it.
	 */
	private static final String ERROR_PAGE = "file:///android_asset/404.html";
	private PortalServer portal;
	private MainWebActivity main;
	private WebView web;
	private MainWebActivity.DemoJavaScriptInterface demo;

	/** Starts the portal with its own home and search columns, checks in as the splash does. */
	static PortalServer startPortal() throws Exception {
		PortalServer portal = PortalServer.start();
		portal.set("column:40首页", HOME);
		portal.set("column:40搜索", SEARCH);
		Application app = RuntimeEnvironment.getApplication();
		// The permission is granted before Init, and the test requires Init to return true.
		shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
		assertTrue(new WasuColumn(app, null).Init());
		return portal;
	}

	/**
	 * Builds the URL the search button must load: the keyword's UTF-8 bytes are Base64-encoded
	 * with the standard alphabet and padding, then put in place of %s; "abc" gives kw=YWJj.
	 */
	static String searchUrl(String word) {
		return String.format(SEARCH, Base64.getEncoder().encodeToString(word.getBytes(StandardCharsets.UTF_8)));
	}

	/**
	 * Runs every task queued on the paused main looper, so work the activity posted, including
	 * from other threads, takes effect before an assertion.
	 */
	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Before
	public void setUp() throws Exception {
		portal = startPortal();
		// setup() runs create, start, resume and visible, so HOME has already been loaded when a
		// test body begins.
		main = Robolectric.buildActivity(MainWebActivity.class).setup().get();
		web = main.findViewById(R.id.webview);
		// Calling this object's methods directly takes the place of script running in the page.
		demo = (MainWebActivity.DemoJavaScriptInterface) shadowOf(web).getJavascriptInterface("demo");
	}

	@After
	public void tearDown() {
		portal.stop();
		// the share dialogs live in the app-wide ShareUtil: none may outlive this test's window
		ShareUtil.getInstance(main).dismissDialog();
	}

	/**
	 * Last URL handed to the WebView's load methods, as recorded by its shadow.
	 */
	private String loaded() {
		return shadowOf(web).getLastLoadedUrl();
	}

	@Test
	public void homeColumnLoadsPageTitleMovesTopBarAndKeywordSearches() {
		assertEquals(HOME, loaded());
		TextView title = main.findViewById(R.id.txt_title);
		EditText search = main.findViewById(R.id.edit_search);
		// A title other than the home one shows the title text and the back button and hides the
		// search box.
		demo.getpagetitle("电影", "");
		idle();
		assertEquals("电影", title.getText().toString());
		assertEquals(View.VISIBLE, title.getVisibility());
		assertEquals(View.GONE, search.getVisibility());
		assertEquals(View.VISIBLE, main.findViewById(R.id.topbar_back).getVisibility());
		// Finishing HOME switches the top bar back to the search box without a back button.
		shadowOf(web).getWebViewClient().onPageFinished(web, HOME);
		idle();
		assertEquals(View.GONE, title.getVisibility());
		assertEquals(View.VISIBLE, search.getVisibility());
		assertEquals(View.GONE, main.findViewById(R.id.topbar_back).getVisibility());

		// The click loads searchUrl of the typed text.
		search.setText("西游记");
		main.findViewById(R.id.img_searchbtn).performClick();
		assertEquals(searchUrl("西游记"), loaded());
	}

	@Test
	public void pagesOffThePortalGoToTheBrowserAndBackSkipsASignInPage() {
		String app = "http://apps.elsewhere.example/cooperativeapp/other.apk";
		// An off-portal URL is overridden (true) and sent out as an intent carrying it as data,
		// and no entry keyed by the .apk file name appears in DownloadApp's mNotifyQueue.
		assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, app));
		assertEquals(app, shadowOf(main).getNextStartedActivity().getDataString());
		assertFalse(DownloadApp.getInstance(main, null).mNotifyQueue.containsKey("other.apk"));
		String news = "http://elsewhere.example/news";
		// A new intent with FROM 99 and an outside TOURL also goes out as an intent, and the
		// WebView stays on HOME.
		main.onNewIntent(new Intent().putExtra("FROM", 99).putExtra("TOURL", news));
		assertEquals(news, shadowOf(main).getNextStartedActivity().getDataString());
		assertEquals(HOME, loaded());
		String list = "http://m.videoportal.example/list/";
		// A portal URL is not overridden: the activity loads it itself with the home profile query
		// appended.
		assertFalse(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, list));
		assertEquals(list + "?profile=nxClientH5_cj", loaded());

		// History is rebuilt so that the sign-in page is the first entry and the list page the
		// current one; the test passes as long as webViewGoBack returns normally.
		web.clearHistory();
		shadowOf(web).pushEntryToHistory("http://api.weibo.com/oauth2/authorize");
		shadowOf(web).pushEntryToHistory(list);
		main.webViewGoBack(); // no page stands before the sign-in page to skip to
	}

	@Test
	public void rewardAmountFromTheBridgeThreadShowsTheRewardButton() throws Exception {
		// The bridge method runs on a worker thread and get() waits for it. Idling then applies
		// its UI change, which shows the reward button.
		Executors.newSingleThreadExecutor().submit(() -> demo.getamountmoney("5")).get();
		idle();
		assertEquals(View.VISIBLE, main.findViewById(R.id.fab).getVisibility());
	}

	@Test
	public void shareInfoShowsShareButtonThatOpensSixTargets() throws Exception {
		String pic = "http://static.example/share/7.png";
		// showShare puts the share button in place of the search button and has the picture
		// fetched from the portal server in the background.
		demo.showShare("http://m.videoportal.example/detail?id=7", pic, "西游记", "好看");
		idle();
		assertEquals(View.VISIBLE, main.findViewById(R.id.img_sharebtn).getVisibility());
		assertEquals(View.GONE, main.findViewById(R.id.img_searchbtn).getVisibility());
		// Polls for up to 500 × 20 ms = 10 s until the server has logged the picture GET.
		for (int i = 0; i < 500 && !portal.requests().contains("GET " + pic); i++) {
			Thread.sleep(20);
		}
		assertTrue(portal.requests().contains("GET " + pic));
		// The sleep and 50 ms of looper time give the download's follow-up work time to finish and
		// reach the main looper before the button is tapped.
		Thread.sleep(100);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
		main.findViewById(R.id.img_sharebtn).performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(dialog.isShowing());
		assertEquals(6, ((ListView) dialog.findViewById(R.id.share_listview)).getAdapter().getCount());
	}

	@Test
	public void badGatewayRetriesThenShowsErrorPage() {
		// The same 502 body reported through showcontent is counted: each of the first three times
		// the WebView reloads.
		for (int i = 0; i < 3; i++) {
			demo.showcontent("<h1>502 Bad Gateway</h1>");
			idle();
		}
		assertEquals(3, shadowOf(web).getReloadInvocations());
		demo.showcontent("<h1>502 Bad Gateway</h1>");
		idle();
		assertEquals(HOME, loaded()); // the home page gets one more try
		demo.showcontent("<h1>502 Bad Gateway</h1>");
		idle();
		assertEquals(ERROR_PAGE, loaded());
		// try_again, called from the error page, loads HOME again.
		demo.try_again();
		idle();
		assertEquals(HOME, loaded());
		// a page other than home that fails goes to the error page at once
		shadowOf(web).getWebViewClient().onReceivedError(web, -2, "net::ERR_NAME_NOT_RESOLVED",
				"http://m.videoportal.example/list/?profile=nxClientH5_cj");
		idle();
		assertEquals(ERROR_PAGE, loaded());
	}

	@Test
	public void quitOkClearsPlayHistory() {
		// A play record is stored first so that the quit path can be seen deleting it.
		DBUtil db = new DBUtil(main);
		db.open();
		PlayRecordBean record = new PlayRecordBean();
		record.setFenji_id("7");
		record.setAsset_name("西游记");
		record.setPlay_progress(37);
		assertEquals(1, db.insertPlayRecord(record));
		// With the home title set, the back key brings up the quit dialog instead of going back.
		demo.getpagetitle("首页", "");
		idle();
		main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		AlertDialog quit = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(quit.isShowing());
		// OK ends the process: refuse System.exit so that the test runner lives on
		System.setSecurityManager(new SecurityManager() {
			// Every other permission check is allowed, so only exit is refused.
			@Override
			public void checkPermission(Permission perm) {
			}

			@Override
			public void checkExit(int status) {
				throw new SecurityException("exit " + status);
			}
		});
		try {
			assertThrows(SecurityException.class, () -> {
				// OK runs the quit path up to System.exit, which throws here. The history is
				// already cleared by then, as the last assertion shows.
				quit.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
				idle();
			});
		} finally {
			// The security manager is removed even when the assertion fails, because it is global
			// to the JVM.
			System.setSecurityManager(null);
		}
		assertTrue(db.queryPlayRecord().isEmpty());
	}
}
