/*
 * Tests the DLNA pieces against a stub TV. Discovery fills DeviceManage and notifies its
 * observers. TVProjectionPlayer sets the stream URI and then plays it, reporting each step to one
 * callback. Results are recorded in events as strings of type and ok, which await polls; tearDown
 * stops the TV and clears the profile singleton and the callback.
 */
package com.nornezo.promotion.dlna.tool;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.os.Handler;
import android.os.Looper;

import com.nornezo.stub.TvServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class TVProjectionPlayerTest {
	private final List<String> events = new ArrayList<String>();
	private TvServer tv;

	@After
	public void tearDown() {
		if (tv != null)
			tv.stop();
		profile.releaseInstance();
		TVProjectionPlayer.getInstance().setCallBack(null);
	}

	/**
	 * Polls up to 100 times, 50 ms apart, for an event. It does not fail by itself; the equality
	 * checks that follow do.
	 */
	private void await(String last) throws InterruptedException {
		for (int i = 0; i < 100 && !events.contains(last); i++) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	private void record() {
		// Records type and ok, adding ":err" only when an error is passed; a successful URI set
		// reads "0:true".
		TVProjectionPlayer.getInstance().setCallBack((type, ok, err, data) -> events.add(type + ":" + ok + (err == null ? "" : ":err")));
	}

	@Test
	public void scanListsTvAndCastPlaysOnIt() throws Exception {
		tv = TvServer.start("客厅电视");
		System.setProperty("dlna.ssdp.target", tv.ssdpTarget());
		DeviceManage dm = profile.getInstance().getDeviceManage();
		dm.init(new Handler(Looper.getMainLooper()), RuntimeEnvironment.getApplication());
		DeviceManage.statusChangeObserver observer = (status, data) -> events.add("s" + status);
		dm.registerObserver(observer);
		// The same observer is registered twice, yet events ends up holding each status once.
		dm.registerObserver(observer);
		dm.startUpnpService();
		await("s3");
		assertEquals("[s4, s3]", events.toString());
		assertEquals(1, dm.getCount());
		assertEquals("客厅电视", dm.getItem(0).toString());

		events.clear();
		dm.setProjectionDevice(dm.getItem(0));
		record();
		String url = "http://127.0.0.1/v.m3u8?a=1&b=2";
		// setMultimediaURI returns true once the request is under way. Its result arrives later as
		// type 0, and play's result as type 1.
		assertTrue(TVProjectionPlayer.getInstance().setMultimediaURI(url, "<DIDL-Lite/>", 0));
		await("0:true");
		TVProjectionPlayer.getInstance().play();
		await("1:true");
		assertEquals("[0:true, 1:true]", events.toString());
		assertEquals(url, tv.currentUri());
		assertEquals("PLAYING", tv.state());
	}

	@Test
	public void unreachableTvFailsWithError() throws Exception {
		record();
		// With no projection device set, the call returns false at once and records no event.
		assertFalse(TVProjectionPlayer.getInstance().setMultimediaURI("http://127.0.0.1/v", "", 0));
		int port;
		// Binds and then closes a socket to get a free local port that nothing listens on, so the
		// control URL cannot be reached.
		try (ServerSocket s = new ServerSocket(0)) {
			port = s.getLocalPort();
		}
		profile.getInstance().getDeviceManage().setProjectionDevice(new DeviceItem("tv", "http://127.0.0.1:" + port + "/ctl"));
		assertTrue(TVProjectionPlayer.getInstance().setMultimediaURI("http://127.0.0.1/v", "", 0));
		await("0:false:err");
		assertEquals("[0:false:err]", events.toString());
	}
}
