/*
 * Follows one app download from a link click in the main web activity to the install intent. A
 * stub portal server runs around each test, and external storage gets fake free-space figures. The
 * test clicks an .apk link under the cooperativeapp path and pumps the main looper until the
 * download's notification appears. It checks that a repeat click only shows a toast, then waits
 * for the install intent, compares the file with the portal's size and waits for the count POST to
 * reach the portal.
 */
package com.nornezo.promotion.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.nornezo.promotion.activity.MainWebActivity;
import com.nornezo.stub.PortalServer;
import com.velbeno.alpha.ningxia.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNotificationManager;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class DownloadAppTest {

	private PortalServer portal;

	@Before
	public void setUp() throws Exception {
		portal = PortalServer.start();
		// Registers block counts for the external storage root, so any free-space query there
		// returns nonzero figures.
		ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100000, 100000, 100000);
	}

	@After
	public void tearDown() {
		portal.stop();
	}

	@Test
	public void cooperativeAppLinkDownloadsWithProgressCountsAndInstalls() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		// The permission is granted before the activity is built, so the activity and the download
		// run with it.
		shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
		MainWebActivity main = Robolectric.buildActivity(MainWebActivity.class).setup().get();
		WebView web = (WebView) main.findViewById(R.id.webview);
		WebViewClient client = shadowOf(web).getWebViewClient();
		String link = "http://m.portal.example/cooperativeapp/game.apk";
		// The client takes over the link and returns true instead of letting the WebView load it.
		assertTrue(client.shouldOverrideUrlLoading(web, link));
		// The notification id is read from the instance that getInstance returns for this
		// activity.
		int id = DownloadApp.getInstance(main, null).mNotifyNum;

		// the download starts: its notification shows, and a second click says it is under way
		ShadowNotificationManager notes = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));
		ShadowLooper looper = shadowOf(Looper.getMainLooper());
		Notification note = null;
		// Runs one queued main-thread task at a time, or sleeps 20 ms while the queue is empty,
		// for at most 500 rounds, and stops once a notification with that id exists.
		for (int i = 0; i < 500 && note == null; i++) {
			if (!looper.isIdle()) {
				looper.runOneTask();
			} else {
				Thread.sleep(20);
			}
			note = notes.getNotification(id);
		}
		assertNotNull(note);
		assertEquals("正在下载: game.apk", note.extras.getString(Notification.EXTRA_TEXT));
		// A second click on the same link while the first download runs only shows the "already
		// downloading" toast.
		assertTrue(client.shouldOverrideUrlLoading(web, link));
		assertEquals("该APP正在下载中...", ShadowToast.getTextOfLatestToast());

		// it ends in the install intent, the notification gone, and the count reached the portal
		Intent install = null;
		// At most 500 rounds of 20 ms, about ten seconds; each round idles the looper so that
		// completion work posted to it runs.
		for (int i = 0; i < 500 && install == null; i++) {
			Thread.sleep(20);
			looper.idle();
			install = shadowOf(app).getNextStartedActivity();
		}
		assertNotNull(install);
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals("application/vnd.android.package-archive", install.getType());
		File apk = new File(install.getData().getPath());
		// The file lands under documents/wasu/Upgrade on external storage and keeps the name of
		// the link's last segment.
		assertEquals(new File(Environment.getExternalStorageDirectory(), "documents/wasu/Upgrade/game.apk"), apk);
		assertEquals(PortalServer.APK_SIZE, apk.length());
		// The notification must be gone once the install intent has been started.
		assertNull(notes.getNotification(id));
		String count = "POST http://127.0.0.1:" + portal.port() + "/PortalData/MobileServlet";
		// The count may reach the portal after the install intent, so this polls up to 250 times
		// at 20 ms.
		for (int i = 0; i < 250 && !portal.requests().contains(count); i++) {
			Thread.sleep(20);
		}
		assertTrue(portal.requests().toString(), portal.requests().contains(count));
	}
}
