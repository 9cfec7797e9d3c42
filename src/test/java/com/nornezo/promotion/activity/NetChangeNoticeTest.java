/*
 * Tests the network-change toasts shown by MainWebActivity and WasuDetailPlayer. change() sets the
 * shadow ConnectivityManager's active network and sends the connectivity broadcast. It then
 * advances the main looper by a given time and returns the latest toast text.
 * TANetworkStateReceiver.netType is static and outlives each test, so tearDown sets it back to
 * none.
 */
package com.nornezo.promotion.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.widget.Toast;

import com.nornezo.promotion.utils.TANetWorkUtil;
import com.nornezo.promotion.utils.TANetworkStateReceiver;
import com.nornezo.stub.PortalServer;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class NetChangeNoticeTest {

	private final Application app = RuntimeEnvironment.getApplication();
	private PortalServer portal;

	@Before
	public void setUp() throws Exception {
		portal = PortalServer.start();
		shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
	}

	@After
	public void tearDown() {
		portal.stop();
		TANetworkStateReceiver.netType = TANetWorkUtil.netType.none;
	}

	/** The system's CONNECTIVITY_CHANGE broadcast, with the given active network (null: none). */
	private String change(NetworkInfo active, int waitMs) {
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setActiveNetworkInfo(active);
		app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		// idleFor moves the clock forward as well as running due tasks, so notices delayed by less
		// than waitMs have fired.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(waitMs));
		return ShadowToast.getTextOfLatestToast();
	}

	@Test
	public void portalAndPlayerTellOfMobileNetworkAndLostNetwork() {
		NetworkInfo mobile = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED);
		MainWebActivity portal = Robolectric.buildActivity(MainWebActivity.class).setup().get();
		// With the portal alive, a mobile network and then no network each give their own notice
		// within 10 ms.
		assertEquals("您当前使用2G/3G/4G网络", change(mobile, 10));
		assertEquals("连接网络失败", change(null, 10));

		// The player is built with a detail URL and runs alongside the portal, so both receive the
		// next change.
		ActivityController<WasuDetailPlayer> player = Robolectric.buildActivity(WasuDetailPlayer.class,
				new Intent(app, WasuDetailPlayer.class)
						.putExtra("detail_url", "http://m.media.example/content,1001.page")).setup();
		assertEquals("网络正在切换至2G/3G/4G网络", change(mobile, 3100)); // the player tells it 3 s later

		// back to the portal: its notices go on, the closed player gets none
		player.pause().stop().destroy();
		// Toasts are cleared so that only those from the next change are inspected.
		ShadowToast.reset();
		NetworkInfo wap = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED);
		// A second mobile network that differs only in its extra info.
		shadowOf(wap).setExtraInfo("cmwap");
		change(wap, 3100);
		List<Object> toldBy = new ArrayList<Object>();
		// Each toast's mContext field, read by reflection, tells which activity raised it.
		for (Toast toast : shadowOf(app).getShownToasts()) {
			toldBy.add(ReflectionHelpers.getField(toast, "mContext"));
		}
		assertTrue(toldBy.contains(portal));
		assertFalse(toldBy.contains(player.get()));
	}
}
