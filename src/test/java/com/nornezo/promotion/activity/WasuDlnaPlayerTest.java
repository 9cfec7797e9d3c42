/*
 * Walks the cast path from the detail player to the DLNA player in one test. Without Wi-Fi the
 * remote menu does not appear. With Wi-Fi connected and a stub TV found over SSDP, picking the TV
 * row sends the page's first play URL to the TV and starts WasuDlnaPlayer, whose screen names the
 * title and the TV. The servers and the profile singleton are released in finally, so a failing
 * assertion does not leave them running.
 */
package com.nornezo.promotion.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.nornezo.promotion.dlna.tool.profile;
import com.nornezo.stub.PortalServer;
import com.nornezo.stub.TvServer;
import com.velbeno.alpha.ningxia.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

@RunWith(RobolectricTestRunner.class)
public class WasuDlnaPlayerTest {

	@Test
	public void pickingTvInPlayerCastsAndOpensDlnaPlayer() throws Exception {
		PortalServer portal = PortalServer.start();
		TvServer tv = TvServer.start("客厅电视");
		try {
			System.setProperty("dlna.ssdp.target", tv.ssdpTarget());
			Application app = RuntimeEnvironment.getApplication();
			ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
			WasuDetailPlayer player = Robolectric.buildActivity(WasuDetailPlayer.class,
					new Intent(app, WasuDetailPlayer.class).putExtra("detail_url", "http://m.portal.example/detail?id=1")).setup().get();
			shadowOf(connectivity).setNetworkInfo(ConnectivityManager.TYPE_WIFI, null); // no wifi hardware: no menu
			player.showRemoteMenu(player);
			assertNull(shadowOf(app).getLatestPopupWindow());
			shadowOf(connectivity).setNetworkInfo(ConnectivityManager.TYPE_WIFI,
					ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
			// The URL's query contains '&' so the test can see it reach the TV unchanged; the
			// bridge answer supplies both the title and the address.
			String url = "http://m.media.example/v.m3u8?a=1&b=2";
			((WasuDetailPlayer.H5JavaScriptInterface) shadowOf((WebView) player.findViewById(R.id.webview)).getJavascriptInterface("demo"))
					.getfirstplayurl("新闻联播", "1", url);
			// Starts discovery directly, then polls up to 100 times, 50 ms apart, until one device
			// is listed.
			profile.getInstance().getDeviceManage().startUpnpService();
			for (int i = 0; i < 100 && profile.getInstance().getDeviceManage().getCount() == 0; i++) {
				Thread.sleep(50);
				shadowOf(Looper.getMainLooper()).idle();
			}
			player.showRemoteMenu(player);
			ListView menu = shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.listview_menu);
			// Row 1 is the found TV. The started intent is kept so the DLNA player can be built
			// after the TV reports PLAYING.
			menu.performItemClick(null, 1, 1);
			Intent next = shadowOf(player).getNextStartedActivity();
			// Waits up to about 5 s of real time for the stub to reach PLAYING; the assertions
			// that follow report a timeout.
			for (int i = 0; i < 100 && !"PLAYING".equals(tv.state()); i++) {
				Thread.sleep(50);
				shadowOf(Looper.getMainLooper()).idle();
			}
			assertEquals(url, tv.currentUri());
			assertEquals("PLAYING", tv.state());
			// The DLNA player's root layout shows the title in its first child and the target
			// device's name in its second.
			LinearLayout views = (LinearLayout) ((ViewGroup) Robolectric.buildActivity(WasuDlnaPlayer.class, next).setup().get()
					.findViewById(android.R.id.content)).getChildAt(0);
			assertEquals("新闻联播", ((TextView) views.getChildAt(0)).getText().toString());
			assertEquals("投屏到: 客厅电视", ((TextView) views.getChildAt(1)).getText().toString());
		} finally {
			tv.stop();
			portal.stop();
			profile.releaseInstance();
		}
	}
}
