/*
 * Checks that the downloader fetches a file over HTTP into a given directory and reports its
 * progress to the UI listener. A local HttpServer on a free port serves a 20000-byte body. The
 * test opens the URL, then sleeps and idles the main looper in turns until four values have been
 * recorded. It compares the event order, the reported local path and the saved bytes.
 */
package com.nornezo.promotion.player.PlayerCommonFeatures;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.shadows.ShadowLooper.idleMainLooper;

import android.content.Context;

import com.sun.net.httpserver.HttpServer;
import com.visualon.OSMPPlayer.VOOSMPType.VO_OSMP_RETURN_CODE;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class CDownloaderTest {

	@Test
	public void downloadsIntoDirAndReportsLocalPath() throws Exception {
		// Byte i holds i modulo 256, so a truncated or shifted download shows up as an array
		// mismatch.
		final byte[] body = new byte[20000];
		for (int i = 0; i < body.length; i++)
			body[i] = (byte) i;
		// Port 0 lets the system choose a free port, which is read back from getAddress when the
		// URL is built.
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/movie/v.mp4", exchange -> {
			// Sending the exact body length gives a fixed Content-Length rather than a chunked
			// response.
			exchange.sendResponseHeaders(200, body.length);
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(body);
			}
		});
		server.start();
		try {
			Context ctx = RuntimeEnvironment.getApplication();
			final List<Object> events = new ArrayList<Object>();
			CDownloader downloader = new CDownloader(ctx);
			downloader.setUIListener(new CPlayer.APPUIEventListener() {
				@Override
				public VO_OSMP_RETURN_CODE onEvent(CPlayer.APP_UI_EVENT_ID event, int p1, int p2, Object obj) {
					return VO_OSMP_RETURN_CODE.VO_OSMP_ERR_NONE;
				}

				@Override
				public VO_OSMP_RETURN_CODE onDownloadEvent(CPlayer.APP_UI_EVENT_ID event, int p1, int p2, Object obj) {
					// Each download event adds two entries, the event id and then its object, so
					// indexes 0 and 2 are ids and 1 and 3 are their payloads.
					events.add(event);
					events.add(obj);
					return VO_OSMP_RETURN_CODE.VO_OSMP_ERR_NONE;
				}
			});
			String dir = ctx.getFilesDir() + "/Downloader";
			String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/movie/v.mp4";
			assertEquals(VO_OSMP_RETURN_CODE.VO_OSMP_ERR_NONE, downloader.open(url, 0, dir));
			// Waits at most 100 rounds of 50 ms, about five seconds; idleMainLooper runs any
			// callbacks the downloader posted to the main thread.
			for (int i = 0; i < 100 && events.size() < 4; i++) {
				Thread.sleep(50);
				idleMainLooper();
			}
			assertEquals(CPlayer.APP_UI_EVENT_ID.APP_UI_EVENT_STREAMING_DOWNLOADER_OPEN_COMPLETE, events.get(0));
			assertEquals(CPlayer.APP_UI_EVENT_ID.APP_UI_EVENT_STREAMING_DOWNLOADER_MANIFEST_OK, events.get(2));
			File local = new File(dir, "v.mp4");
			// The second event's object must be the absolute path of v.mp4 inside the given
			// directory.
			assertEquals(local.getAbsolutePath(), events.get(3));
			assertArrayEquals(body, Files.readAllBytes(local.toPath()));
		} finally {
			// Stops at once, even when an assertion failed, so the port is released.
			server.stop(0);
		}
	}
}
