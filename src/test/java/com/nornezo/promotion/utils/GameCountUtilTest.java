/*
 * Checks that GameCountUtil reports a downloaded app to the counting URL set in the game.count.url
 * system property. A local HttpServer records the method and path, the w-m request header and the
 * JSON body of each request, and answers with its own w-m header and an empty JSON object. The
 * test checks the body's app name, URL and header time, then idles the main looper until the class
 * logs the counted app.
 */
package com.nornezo.promotion.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Looper;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class GameCountUtilTest {

	@Test
	public void reportsTheDownloadWithTheMethodHeader() throws Exception {
		// The queue passes each recorded request from the server thread to the test thread; poll
		// below waits on it.
		BlockingQueue<String[]> got = new ArrayBlockingQueue<>(4);
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		// The property is set before gameCount runs and points at the free port chosen just above.
		System.setProperty("game.count.url", "http://127.0.0.1:" + server.getAddress().getPort() + "/PortalData/MobileServlet");
		server.createContext("/", ex -> {
			got.add(new String[] { ex.getRequestMethod() + " " + ex.getRequestURI().getPath(),
					ex.getRequestHeaders().getFirst("w-m"), new String(ex.getRequestBody().readAllBytes(), "UTF-8") });
			ex.getResponseHeaders().add("w-m", "30101");
			// The length 2 matches the two bytes of the "{}" body written next.
			ex.sendResponseHeaders(200, 2);
			ex.getResponseBody().write("{}".getBytes());
			ex.close();
		});
		server.start();
		try {
			new GameCountUtil(RuntimeEnvironment.getApplication()).gameCount("game.apk", "http://static.example/game.apk");
			// Waits up to 20 seconds for the first request; poll returns null when none arrives in
			// that time.
			String[] req = got.poll(20, TimeUnit.SECONDS);
			assertEquals("POST /PortalData/MobileServlet", req[0]);
			assertEquals("30101", req[1]);
			JsonObject json = JsonParser.parseString(req[2]).getAsJsonObject();
			// The app fields sit under "body", and "header" must at least carry a "time" field.
			assertEquals("game.apk", json.getAsJsonObject("body").get("app_name").getAsString());
			assertEquals("http://static.example/game.apk", json.getAsJsonObject("body").get("app_url").getAsString());
			assertTrue(json.getAsJsonObject("header").has("time"));
			// The answer's w-m header is read back on the main thread.
			for (int i = 0; i < 100 && ShadowLog.getLogsForTag("GameCountUtil").isEmpty(); i++) {
				Thread.sleep(100);
				Shadows.shadowOf(Looper.getMainLooper()).idle();
			}
			assertTrue(ShadowLog.getLogsForTag("GameCountUtil").get(0).msg.startsWith("game counted: game.apk"));
		} finally {
			server.stop(0);
		}
	}
}
