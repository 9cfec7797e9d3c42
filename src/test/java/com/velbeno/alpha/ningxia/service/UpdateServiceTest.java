/*
 * Runs UpdateService against a stub portal server and checks whether it ends in an install intent
 * or a failure toast. Each test starts the portal and gives external storage fake free space. The
 * update helper creates the service with an intent, starts it once and idles the main looper every
 * 50 ms until an activity starts or a toast appears. One intent carries an update file from the
 * splash screen path; the other carries only a pushed URL that the portal cannot serve.
 */
package com.velbeno.alpha.ningxia.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;

import com.nornezo.platform.mmstack.MMUpdateVerify;
import com.nornezo.stub.PortalServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class UpdateServiceTest {

	private PortalServer portal;
	private Application app = RuntimeEnvironment.getApplication();

	@Before
	public void setUp() throws Exception {
		portal = PortalServer.start();
		ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100000, 100000, 100000);
	}

	@After
	public void tearDown() {
		portal.stop();
	}

	/** Starts the service and waits until it installs (the install intent) or gives up (null). */
	private Intent update(Intent intent) throws InterruptedException {
		// startCommand(0, 1) delivers the intent once, with no flags and start id 1.
		Robolectric.buildService(UpdateService.class, intent).create().startCommand(0, 1);
		// Stops early once any toast shows, after at most 200 rounds of 50 ms; the
		// started-activity check follows the idle, so work posted in that round counts.
		for (int i = 0; i < 200 && ShadowToast.getTextOfLatestToast() == null; i++) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
			Intent install = shadowOf(app).getNextStartedActivity();
			if (install != null) {
				return install;
			}
		}
		return null;
	}

	@Test
	public void updateFromTheSplashDownloadsAndInstalls() throws Exception {
		Intent intent = new Intent(app, UpdateService.class).putExtra("which_update", 1)
				.putExtra("updateFile", new MMUpdateVerify.UpdateFile("2.0", "http://m.portal.example/app/ningxia.apk"));
		Intent install = update(intent);
		assertEquals("application/vnd.android.package-archive", install.getType());
		File apk = new File(install.getData().getPath());
		assertEquals("ningxia.apk", apk.getName());
		assertEquals(PortalServer.APK_SIZE, apk.length());
	}

	@Test
	public void failedUpdateFromAPushSaysSo() throws Exception {
		Intent intent = new Intent(app, UpdateService.class).putExtra("which_update", 1)
				.putExtra("updateUrl", "http://m.portal.example/app/gone");
		assertNull(update(intent));
		assertEquals("网络不给力，下载应用失败！", ShadowToast.getTextOfLatestToast());
	}
}
