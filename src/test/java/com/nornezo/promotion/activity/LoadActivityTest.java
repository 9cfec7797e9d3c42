/*
 * Drives the LoadActivity splash through each of its paths against a local PortalServer: first
 * run, later run, no network, init failure, forced update and optional update. Init works in the
 * background and posts back to the main looper. await therefore polls a condition while idling the
 * looper, for up to 500 rounds of 20 ms (about 10 s) before failing. After that, tick advances the
 * countdown and click presses dialog buttons. tearDown clears the static update file so that one
 * test's update status does not carry into the next.
 */
package com.nornezo.promotion.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.provider.Settings;
import android.widget.TextView;

import com.nornezo.platform.mmstack.MMUpdateVerify;
import com.nornezo.stub.PortalServer;
import com.velbeno.alpha.ningxia.R;
import com.velbeno.alpha.ningxia.service.UpdateService;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class LoadActivityTest {

	private PortalServer portal;

	@Before
	public void setUp() throws Exception {
		portal = PortalServer.start();
	}

	@After
	public void tearDown() {
		portal.stop();
		MMUpdateVerify.updateFile = null;
	}

	private static void await(BooleanSupplier done) throws InterruptedException {
		// The sleep gives the background thread real time; idle only runs main-looper work already
		// due and does not move its clock.
		for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
		// Asserted after the loop so a timeout fails the test and does not pass silently.
		assertTrue(done.getAsBoolean());
	}

	/** Waits until the countdown shows its first second, i.e. init is done and the splash goes on. */
	private static TextView awaitCountdown(LoadActivity splash) throws InterruptedException {
		final TextView time = (TextView) splash.findViewById(R.id.tvTime);
		// Waits with idle and not idleFor, so the countdown clock stays put until the test ticks
		// it.
		await(() -> "3".equals(time.getText().toString()));
		return time;
	}

	/** Waits for a dialog newer than the given one. */
	private static AlertDialog awaitDialog(final AlertDialog old) throws InterruptedException {
		// A null old accepts any dialog; a non-null one skips the dialog already handled.
		await(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog() != old);
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	private static void click(AlertDialog dialog, int button) {
		dialog.getButton(button).performClick();
		// Runs whatever the button handler posted before the next assertion.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static LoadActivity launch() {
		return Robolectric.buildActivity(LoadActivity.class).setup().get();
	}

	private static String tick(TextView time, int ms) {
		// Moves the main looper's clock by ms, firing the countdown's delayed ticks that fall
		// within it.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
		return time.getText().toString();
	}

	@Test
	public void firstRunInitsCountsDownAndOpensGuide() throws Exception {
		LoadActivity splash = launch();
		TextView time = awaitCountdown(splash);
		assertTrue(portal.requests().toString().contains("GET http://m.portal.example/init?"));
		// Each 1000 ms of clock time lowers the countdown by one: 3, 2, 1, 0, and at 0 the next
		// screen starts.
		assertEquals("2", tick(time, 1000));
		assertEquals("1", tick(time, 1000));
		assertEquals("0", tick(time, 1000));
		// isFirstIn is unset on a first run, so the guide comes next.
		assertEquals(GuideActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
		assertTrue(splash.isFinishing());
	}

	@Test
	public void laterRunOpensPortal() throws Exception {
		// Marks the guide as already seen so the splash goes on to the portal.
		RuntimeEnvironment.getApplication().getSharedPreferences("first_pref", 0).edit().putBoolean("isFirstIn", false).commit();
		LoadActivity splash = launch();
		TextView time = awaitCountdown(splash);
		// 3000 ms runs the countdown from 3 down to 0.
		tick(time, 3000);
		tick(time, 1000); // one launch in five turns the screen (ActivitySwitcher) before it starts the portal
		assertEquals(MainWebActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
		assertTrue(splash.isFinishing());
	}

	@Test
	public void noNetworkOffersRefreshSettingsAndExit() throws Exception {
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
		// Kept so the network can be restored after the dialogs.
		NetworkInfo mobile = cm.getActiveNetworkInfo();
		// With no active network, setup already shows the dialog and init does not run.
		shadowOf(cm).setActiveNetworkInfo(null);
		ActivityController<LoadActivity> controller = Robolectric.buildActivity(LoadActivity.class).setup();
		AlertDialog noNet = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("当前无网络连接！", shadowOf(noNet).getMessage());
		assertEquals("退出", noNet.getButton(AlertDialog.BUTTON_NEGATIVE).getText().toString());
		click(noNet, AlertDialog.BUTTON_POSITIVE); // 刷新, still no network: asked again
		AlertDialog again = ShadowAlertDialog.getLatestAlertDialog();
		assertNotSame(noNet, again);
		click(again, AlertDialog.BUTTON_NEUTRAL); // 设置网络
		// The neutral button opens the system wireless settings.
		assertEquals(Settings.ACTION_WIRELESS_SETTINGS, shadowOf(controller.get()).getNextStartedActivity().getAction());
		shadowOf(cm).setActiveNetworkInfo(mobile);
		controller.pause().resume(); // back from the settings: loads again
		awaitCountdown(controller.get());
	}

	@Test
	public void initFailureOffersRetryThatGoesOnOnceServerAnswers() throws Exception {
		// The server refuses init, so the splash shows the error dialog.
		portal.set("init", "fail");
		LoadActivity splash = launch();
		AlertDialog error = awaitDialog(null);
		assertEquals("网络错误", shadowOf(error).getTitle());
		assertEquals("终端未授权，请联系客服", shadowOf(error).getMessage());
		// An empty mode restores the normal init reply, so the retry below succeeds.
		portal.set("init", "");
		click(error, AlertDialog.BUTTON_POSITIVE);
		awaitCountdown(splash);
	}

	@Test
	public void forcedUpdateLeadsToUpdateScreen() throws Exception {
		// Status 1 is the forced update: accepting it starts UpdateActivity and finishes the
		// splash.
		portal.set("sysStatus", "1");
		LoadActivity splash = launch();
		AlertDialog update = awaitDialog(null);
		assertEquals("版本更新", shadowOf(update).getTitle());
		assertEquals("发现新版本\n升级后体验更多节目", shadowOf(update).getMessage());
		click(update, AlertDialog.BUTTON_POSITIVE);
		Intent next = shadowOf(splash).getNextStartedActivity();
		assertEquals(UpdateActivity.class.getName(), next.getComponent().getClassName());
		// which_update is 0 here, against 1 for the optional update in the next test.
		assertEquals(0, next.getIntExtra("which_update", -1));
		assertTrue(splash.isFinishing());
	}

	@Test
	public void optionalUpdateStartsServiceOrIsHiddenAfterTwoCancels() throws Exception {
		// Status 2 is the optional update: accepting it starts UpdateService and the splash
		// carries on.
		portal.set("sysStatus", "2");
		LoadActivity splash = launch();
		AlertDialog update = awaitDialog(null);
		click(update, AlertDialog.BUTTON_POSITIVE);
		Intent service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		while (!service.getComponent().getClassName().equals(UpdateService.class.getName())) { // the push service starts too
			service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		}
		assertEquals(1, service.getIntExtra("which_update", -1));
		// The service gets the update file as a serialized extra.
		assertEquals("9.0", ((MMUpdateVerify.UpdateFile) service.getSerializableExtra("updateFile")).getVersion());
		awaitCountdown(splash);
		// Two more launches each show a new update dialog, which is cancelled with the negative
		// button.
		for (int i = 0; i < 2; i++) {
			splash = launch();
			update = awaitDialog(update);
			click(update, AlertDialog.BUTTON_NEGATIVE);
			awaitCountdown(splash);
		}
		awaitCountdown(launch());
		// The latest dialog is still the one cancelled last, so the fourth launch showed none.
		assertSame(update, ShadowAlertDialog.getLatestAlertDialog());
	}
}
