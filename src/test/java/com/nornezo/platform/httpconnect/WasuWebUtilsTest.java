/*
 * Checks WasuWebUtils against a local PortalServer, including its static getters for the last
 * response's code, content length and redirect location. One test gets a 302 that is not followed
 * and then requests the Location by hand. The other checks doGet's body and its IOException on a
 * 404.
 */
package com.nornezo.platform.httpconnect;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.nornezo.stub.PortalServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.IOException;
import java.io.InputStream;

@RunWith(RobolectricTestRunner.class)
public class WasuWebUtilsTest {
	private PortalServer portal;

	@Before
	public void setUp() throws Exception {
		portal = PortalServer.start();
	}

	@After
	public void tearDown() {
		portal.stop();
	}

	@Test
	public void redirectIsLeftToTheCallerThenTheFileHasItsLength() throws Exception {
		// Makes the server answer old.apk with a redirect to promotion.apk.
		portal.set("redirect:/apk/old.apk", "/apk/promotion.apk");
		InputStream in = WasuWebUtils.doPostReturnAsStream("http://static.example/apk/old.apk", null, 5000, 5000);
		in.close();
		// A 302 with length -1 shows the redirect was not followed; the target is taken from
		// getLocation.
		assertEquals(302, WasuWebUtils.getResponseCode().intValue());
		assertEquals(-1, WasuWebUtils.getContentLength());
		assertEquals("http://static.example/apk/promotion.apk", WasuWebUtils.getLocation());
		in = WasuWebUtils.doPostReturnAsStream(WasuWebUtils.getLocation(), null, 5000, 5000);
		assertEquals(200, WasuWebUtils.getResponseCode().intValue());
		// The second response reports a length that matches the bytes actually read.
		assertEquals(PortalServer.APK_SIZE, WasuWebUtils.getContentLength());
		assertEquals(PortalServer.APK_SIZE, in.readAllBytes().length);
		// The first logged request is a POST to the old URL, as sent.
		assertEquals("POST http://static.example/apk/old.apk", portal.requests().get(0));
	}

	@Test
	public void getReturnsTheBodyAndAnErrorStatusThrows() throws Exception {
		assertTrue(WasuWebUtils.doGet("http://m.portal.example/qdtj?profile=portalClientH5_cj", null).contains("recImg"));
		try {
			WasuWebUtils.doGet("http://m.portal.example/nothing", null);
			fail();
		} catch (IOException e) {
			// The code of the failed response is still readable after the throw.
			assertEquals(404, WasuWebUtils.getResponseCode().intValue());
		}
	}
}
