/*
 * Checks that the live special page loads its detail_url in a WebView filling the content view and
 * keeps loading that same address itself. Any other link must finish the page with result code 100
 * and the link in the newurl extra.
 */
package com.nornezo.promotion.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class WasuLiveSpecialTest {

	@Test
	public void linkToAnotherPageReturnsItAsNewUrl() {
		String page = "http://m.portal.example/liveZtDetail?id=1";
		String other = "http://m.portal.example/detail?id=2";
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), WasuLiveSpecial.class).putExtra("detail_url", page);
		WasuLiveSpecial live = Robolectric.buildActivity(WasuLiveSpecial.class, intent).setup().get();
		WebView web = (WebView) ((ViewGroup) live.findViewById(android.R.id.content)).getChildAt(0);
		assertEquals(page, shadowOf(web).getLastLoadedUrl());
		WebViewClient client = shadowOf(web).getWebViewClient();
		// The page's own address returns false and leaves the activity running; the other address
		// returns true and finishes it.
		assertFalse(client.shouldOverrideUrlLoading(web, page));
		assertFalse(live.isFinishing());
		assertTrue(client.shouldOverrideUrlLoading(web, other));
		assertEquals(100, shadowOf(live).getResultCode());
		assertEquals(other, shadowOf(live).getResultIntent().getStringExtra("newurl"));
		assertTrue(live.isFinishing());
	}
}
