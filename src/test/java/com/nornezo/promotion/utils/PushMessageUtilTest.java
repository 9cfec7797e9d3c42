/*
 * Checks how PushMessageUtil routes a push message by type and status. Each message is built as
 * JSON, parsed with Gson into PushMessageResponse and handed to messageDeal with the application.
 * The test then reads the started activity or service from the shadow application. A second test
 * stores push addresses without a port and checks that dealing a message and running
 * MessageDataTask both complete.
 */
package com.nornezo.promotion.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import com.google.gson.Gson;
import com.nornezo.platform.bean.Column;
import com.nornezo.platform.bean.pushmessage.PushMessageResponse;
import com.nornezo.platform.database.DBUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class PushMessageUtilTest {

	private final Application app = RuntimeEnvironment.getApplication();

	private void deal(int type, int status, String url) {
		// The id is "m" plus the type, so type 3 gives "m3"; the url is inserted unescaped and
		// must not contain a quote.
		String json = "{\"id\":\"m" + type + "\",\"type\":" + type + ",\"status\":" + status + ",\"url\":\"" + url + "\"}";
		new PushMessageUtil().messageDeal(new Gson().fromJson(json, PushMessageResponse.class), app);
	}

	@Test
	public void eachTypeStartsItsComponent() {
		ShadowApplication shadow = shadowOf(app);
		// Type 1 opens the main web page with FROM set to 99 and the url as TOURL.
		deal(1, 1, "http://m.portal.example/topic");
		Intent page = shadow.getNextStartedActivity();
		assertEquals("com.nornezo.promotion.activity.MainWebActivity", page.getComponent().getClassName());
		assertEquals(99, page.getIntExtra("FROM", 0));
		assertEquals("http://m.portal.example/topic", page.getStringExtra("TOURL"));

		// Type 2 starts the update service with which_update 1 and the url as updateUrl.
		deal(2, 1, "http://m.portal.example/app/ningxia.apk");
		Intent update = shadow.getNextStartedService();
		assertEquals("com.velbeno.alpha.ningxia.service.UpdateService", update.getComponent().getClassName());
		assertEquals(1, update.getIntExtra("which_update", 0));
		assertEquals("http://m.portal.example/app/ningxia.apk", update.getStringExtra("updateUrl"));

		// Type 3 opens the detail player with the url as detail_url.
		deal(3, 1, "http://m.portal.example/detail?id=9");
		Intent detail = shadow.getNextStartedActivity();
		assertEquals("com.nornezo.promotion.activity.WasuDetailPlayer", detail.getComponent().getClassName());
		assertEquals("http://m.portal.example/detail?id=9", detail.getStringExtra("detail_url"));

		// Type 1 with status 0 starts no activity.
		deal(1, 0, "http://m.portal.example/topic");
		assertNull(shadow.getNextStartedActivity());
	}

	@Test
	public void aPushAddressWithoutPortCrashesNeitherTask() {
		DBUtil db = new DBUtil(app);
		// Both address columns hold a bare host with no ":port" part.
		db.saveColumns(Arrays.asList(new Column("推送消息地址", "127.0.0.1", null), new Column("推送消息地址21", "127.0.0.1", null)));
		db.close();
		deal(1, 1, "http://m.portal.example/topic");
		assertNotNull(shadowOf(app).getNextStartedActivity());
		// The test only requires that executing the task with one empty argument throws nothing.
		new MessageDataTask(app, "m1", 1).execute("");
	}
}
