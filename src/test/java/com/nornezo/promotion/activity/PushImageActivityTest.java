/*
 * Robolectric test of the push-image path. setUp starts a PortalServer and a PushServer and points
 * the portal's "push" setting at the push server's local port. The test checks in, builds
 * MainWebActivity, offers a push message and opens PushImageActivity with that message parsed by
 * Gson. Tapping the image must finish the screen and start WasuDetailPlayer. The player must
 * report the click to the push server exactly once, even after returning to the portal.
 */
package com.nornezo.promotion.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonParser;
import com.nornezo.platform.WasuColumn;
import com.nornezo.platform.bean.pushmessage.PushMessageResponse;
import com.nornezo.stub.PortalServer;
import com.nornezo.stub.PushServer;
import com.velbeno.alpha.ningxia.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class PushImageActivityTest {

	private PortalServer portal;
	private PushServer push;

	@Before
	public void setUp() throws Exception {
		portal = PortalServer.start();
		push = PushServer.start();
		portal.set("push", "127.0.0.1:" + push.port());
	}

	@After
	public void tearDown() {
		push.stop();
		portal.stop();
	}

	@Test
	public void pushedImageOpensTheDetailAndThePortalReportsTheClick() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
		assertTrue(new WasuColumn(app, null).Init());
		// The portal page stays alive so the player can later return to it.
		ActivityController<MainWebActivity> portalPage = Robolectric.buildActivity(MainWebActivity.class).setup();

		// the push service hands the offered message to the image screen
		String json = "{\"id\":\"m7\",\"type\":3,\"status\":1,\"url\":\"http://m.portal.example/content/detail?id=7\","
				+ "\"title\":\"今晚首播\",\"image_list\":[\"http://static.example/push/7.png\"]}";
		push.offer(json);
		// The screen gets the message as a PushMessageResponse under PUSH_DATA, and the detail
		// intent carries it on.
		Intent shown = new Intent(app, PushImageActivity.class)
				.putExtra("PUSH_DATA", new Gson().fromJson(json, PushMessageResponse.class));
		PushImageActivity image = Robolectric.buildActivity(PushImageActivity.class, shown).setup().get();
		assertEquals("今晚首播", ((TextView) image.findViewById(R.id.tvTitle)).getText().toString());

		// tapping the image opens the detail player with the message
		image.findViewById(R.id.imgvWelcomeBg).performClick();
		assertTrue(image.isFinishing());
		// The application shadow records activity starts from any context, including the image
		// screen.
		Intent detail = shadowOf(app).getNextStartedActivity();
		assertEquals(WasuDetailPlayer.class.getName(), detail.getComponent().getClassName());
		assertEquals(98, detail.getIntExtra("FROM", 0));
		assertEquals("http://m.portal.example/content/detail?id=7", detail.getStringExtra("detail_url"));
		assertEquals("m7", ((PushMessageResponse) detail.getSerializableExtra("PUSH_DATA")).getId());

		// the player that tap creates reports the click once, and going back to the portal does not again
		ActivityController<WasuDetailPlayer> player = Robolectric.buildActivity(WasuDetailPlayer.class, detail).setup();
		// Polls up to 250 × 20 ms = 5 s, idling the looper each round, until the push server logs
		// a consult from the player.
		for (int i = 0; i < 250 && push.consults().isEmpty(); i++) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
		player.get().findViewById(R.id.btnBackP).performClick();
		player.pause();
		// The intent the back button started reaches the portal through newIntent, followed by
		// resume.
		portalPage.pause().newIntent(shadowOf(player.get()).getNextStartedActivity()).resume();
		// The sleeps around an idle give any second report time to reach the server before the
		// count is checked.
		Thread.sleep(200);
		shadowOf(Looper.getMainLooper()).idle();
		Thread.sleep(200);
		assertEquals(1, push.consults().size());
		assertEquals("m7", JsonParser.parseString(push.consults().get(0)).getAsJsonObject().get("id").getAsString());
	}
}
