/*
 * Checks the forced-update screen. The static MMUpdateVerify.updateFile names a version and an APK
 * address, and the activity, opened with which_update 0, downloads that file from the portal stub.
 * It shows progress and a status line, and on success launches the package installer on the saved
 * file. Storage stats are registered so external storage reports free space. The static update
 * file is reset after each test so it cannot carry over into the next.
 */
package com.nornezo.promotion.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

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

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class UpdateActivityTest {

	private PortalServer portal;

	@Before
	public void setUp() throws Exception {
		portal = PortalServer.start();
		// Reports 100000 free and available blocks on external storage through Robolectric's
		// StatFs shadow, so the screen sees room for the download.
		ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100000, 100000, 100000);
	}

	@After
	public void tearDown() {
		portal.stop();
		// updateFile is static and outlives the activity, so it is cleared here.
		MMUpdateVerify.updateFile = null;
	}

	/**
	 * Sets the static update before building the activity, so it is in place when the activity
	 * starts. Returns the screen's root layout, whose children the tests address by index: 1 is
	 * the progress bar, 2 the status text.
	 */
	private ViewGroup open(String url) {
		MMUpdateVerify.updateFile = new MMUpdateVerify.UpdateFile("2.0", url);
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), UpdateActivity.class).putExtra("which_update", 0);
		UpdateActivity update = Robolectric.buildActivity(UpdateActivity.class, intent).setup().get();
		return (ViewGroup) ((ViewGroup) update.findViewById(android.R.id.content)).getChildAt(0);
	}

	/**
	 * Polls the status text (child 2) every 50 ms of real time, draining the main looper on each
	 * pass, until it ends with the given suffix or 200 passes (about 10 s) go by. Returns whatever
	 * text it last saw, so a failed wait shows up in the assertion.
	 */
	private String waitForStatus(ViewGroup screen, String end) throws InterruptedException {
		String status = "";
		for (int i = 0; i < 200 && !status.endsWith(end); i++) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
			status = ((TextView) screen.getChildAt(2)).getText().toString();
		}
		return status;
	}

	@Test
	public void forcedUpdateDownloadsTheApkAndInstallsIt() throws Exception {
		ViewGroup screen = open("http://m.portal.example/app/ningxia.apk");
		assertEquals("下载完成，正在安装", waitForStatus(screen, "安装"));
		assertEquals(100, ((ProgressBar) screen.getChildAt(1)).getProgress());
		// The install must be an ACTION_VIEW with the APK mime type, pointing at the downloaded
		// file. The file's size must equal the stub's APK_SIZE, which shows the whole file was
		// written.
		Intent install = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals("application/vnd.android.package-archive", install.getType());
		File apk = new File(install.getData().getPath());
		assertEquals(new File(Environment.getExternalStorageDirectory(), "documents/wasu/Upgrade/ningxia.apk"), apk);
		assertEquals(PortalServer.APK_SIZE, apk.length());
	}

	@Test
	public void failedDownloadSaysSo() throws Exception {
		ViewGroup screen = open("http://m.portal.example/app/gone");
		assertEquals("网络不给力，下载失败！", waitForStatus(screen, "！"));
		// A failed download must start no activity at all, so no installer either.
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
	}
}
