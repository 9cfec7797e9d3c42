/*
 * Checks that the push service reads its server address from the database, receives messages from
 * a stub push server and opens the matching screen. The address column holds the stub's host and
 * port. After creating the service, the test offers two type 3 messages and waits each time for
 * the next started activity. A message with a title and an image list opens the image screen
 * carrying the whole message; one without them opens the detail player.
 */
package com.velbeno.alpha.ningxia.service;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.nornezo.platform.bean.Column;
import com.nornezo.platform.bean.pushmessage.PushMessageResponse;
import com.nornezo.platform.database.DBUtil;
import com.nornezo.stub.PushServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class WasuPushMessageService21Test {

	private final Application app = RuntimeEnvironment.getApplication();

	/**
	 * Idles the main looper every 50 ms for up to ten seconds and returns the first activity
	 * started, or null.
	 */
	private Intent nextStarted() throws InterruptedException {
		for (int i = 0; i < 200; i++) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
			Intent started = shadowOf(app).getNextStartedActivity();
			if (started != null) {
				return started;
			}
		}
		return null;
	}

	@Test
	public void pushedMessagesOpenTheirScreens() throws Exception {
		PushServer push = PushServer.start();
		DBUtil db = new DBUtil(app);
		// Host and port of the stub joined by a colon, stored under the address column the service
		// reads.
		db.saveColumns(Arrays.asList(new Column("推送消息地址21", "127.0.0.1:" + push.port(), null)));
		db.close();
		// Only create is called; no start command is sent, so the service must reach the push
		// server from its creation alone.
		ServiceController<WasuPushMessageService21> service = Robolectric.buildService(WasuPushMessageService21.class).create();
		try {
			push.offer("{\"id\":\"m1\",\"type\":3,\"status\":1,\"url\":\"http://m.portal.example/detail?id=9\","
					+ "\"title\":\"新片\",\"image_list\":[\"http://static.example/a.png\"]}");
			Intent image = nextStarted();
			assertEquals("com.nornezo.promotion.activity.PushImageActivity", image.getComponent().getClassName());
			// The parsed message travels whole as a Serializable extra named PUSH_DATA.
			PushMessageResponse message = (PushMessageResponse) image.getSerializableExtra("PUSH_DATA");
			assertEquals("新片", message.getTitle());
			assertEquals("http://static.example/a.png", message.getImage_list().get(0));

			push.offer("{\"id\":\"m2\",\"type\":3,\"status\":1,\"url\":\"http://m.portal.example/detail?id=10\"}");
			Intent detail = nextStarted();
			assertEquals("com.nornezo.promotion.activity.WasuDetailPlayer", detail.getComponent().getClassName());
			assertEquals("http://m.portal.example/detail?id=10", detail.getStringExtra("detail_url"));
		} finally {
			// The service is destroyed and the server stopped in finally, so both are torn down
			// even after a failed assertion.
			service.destroy();
			push.stop();
		}
	}
}
