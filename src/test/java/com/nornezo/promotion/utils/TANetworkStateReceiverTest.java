/*
 * Checks that the network receiver tells observers which kind of network is active, and that its
 * static netType is already updated when they are called. A registered observer records each
 * callback together with the netType it sees. The test sets the shadow connectivity manager's
 * active network to Wi-Fi, to mobile with two APN names and then to none, delivering a
 * connectivity broadcast after each, and compares the recorded list.
 */
package com.nornezo.promotion.utils;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;


import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

@RunWith(RobolectricTestRunner.class)
public class TANetworkStateReceiverTest {

	@Test
	public void tellsWifiMobileWapAndNoNetworkApart() {
		Context ctx = RuntimeEnvironment.getApplication();
		ConnectivityManager cm = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
		final List<String> calls = new ArrayList<String>();
		TANetworkStateReceiver.registerObserver(new TANetChangeObserver() {
			@Override
			public void onConnect(TANetWorkUtil.netType type) {
				// Reading the static netType inside the callback proves it is set before observers
				// run.
				calls.add(type + "=" + TANetworkStateReceiver.netType);
			}

			@Override
			public void onDisConnect() {
				calls.add("off=" + TANetworkStateReceiver.netType);
			}
		});
		TANetworkStateReceiver receiver = new TANetworkStateReceiver();
		Intent change = new Intent(ConnectivityManager.CONNECTIVITY_ACTION);
		// Wi-Fi carries no extra info; for mobile the APN name goes into extra info, and the
		// expected list shows it reported in upper case.
		shadowOf(cm).setActiveNetworkInfo(network(ConnectivityManager.TYPE_WIFI, null));
		receiver.onReceive(ctx, change);
		shadowOf(cm).setActiveNetworkInfo(network(ConnectivityManager.TYPE_MOBILE, "cmnet"));
		receiver.onReceive(ctx, change);
		shadowOf(cm).setActiveNetworkInfo(network(ConnectivityManager.TYPE_MOBILE, "cmwap"));
		receiver.onReceive(ctx, change);
		// A null active network counts as disconnected: onDisConnect is called and netType reads
		// none.
		shadowOf(cm).setActiveNetworkInfo(null);
		receiver.onReceive(ctx, change);

		assertEquals("[wifi=wifi, CMNET=CMNET, CMWAP=CMWAP, off=none]", calls.toString());
	}

	/**
	 * Builds a connected NetworkInfo of the given type whose extra info is the APN name, or null.
	 */
	private static NetworkInfo network(int type, String apn) {
		NetworkInfo info = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type, 0, true,
				NetworkInfo.State.CONNECTED);
		shadowOf(info).setExtraInfo(apn);
		return info;
	}
}
