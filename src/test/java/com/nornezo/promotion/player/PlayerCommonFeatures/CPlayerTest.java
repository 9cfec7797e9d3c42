/*
 * Drives CPlayer on Robolectric's shadow media player and records every UI event the player
 * reports. A MediaInfo registered for the URL gives 10000 ms of media, a 100 ms preparation and a
 * 300 ms stall at 1000 ms. The test advances the main looper clock to step through open,
 * buffering, pause, seek and completion. A second test expects start to fail without a URL and
 * with an unregistered one. It also expects the behaviour manager to map that failure code to 1
 * and success to 0, and no events to be reported.
 */
package com.nornezo.promotion.player.PlayerCommonFeatures;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.shadows.ShadowLooper.idleMainLooper;

import android.content.Context;

import com.nornezo.promotion.player.PlayerBehavior.AppBehaviorManager;
import com.nornezo.promotion.player.PlayerBehavior.AppBehaviorManagerImpl;
import com.visualon.OSMPPlayer.VOOSMPType.VO_OSMP_RETURN_CODE;
import com.visualon.OSMPUtils.voSurfaceView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class CPlayerTest {
	private static final String URL = "http://127.0.0.1/v.mp4";
	/**
	 * Filled in arrival order within one test, so the indexes used below count from the first
	 * event the player reported.
	 */
	private final Context ctx = RuntimeEnvironment.getApplication();
	private final List<Object> events = new ArrayList<Object>();

	/**
	 * Wires a player to the given behaviour manager and to a listener that records only onEvent
	 * ids; download events are answered and dropped.
	 */
	private CPlayer newPlayer(AppBehaviorManager behavior) {
		CPlayer player = new CPlayer(ctx);
		player.setBehavior(behavior);
		player.setUIListener(new CPlayer.APPUIEventListener() {
			@Override
			public VO_OSMP_RETURN_CODE onEvent(CPlayer.APP_UI_EVENT_ID event, int p1, int p2, Object obj) {
				events.add(event);
				return VO_OSMP_RETURN_CODE.VO_OSMP_ERR_NONE;
			}

			@Override
			public VO_OSMP_RETURN_CODE onDownloadEvent(CPlayer.APP_UI_EVENT_ID event, int p1, int p2, Object obj) {
				return VO_OSMP_RETURN_CODE.VO_OSMP_ERR_NONE;
			}
		});
		return player;
	}

	@Test
	public void playsPausesSeeksAndCompletes() {
		// Duration 10000 ms and preparation delay 100 ms; the underrun then stalls playback at
		// 1000 ms for 300 ms.
		ShadowMediaPlayer.MediaInfo info = new ShadowMediaPlayer.MediaInfo(10000, 100);
		info.scheduleBufferUnderrunAtOffset(1000, 300);
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(URL), info);
		AppBehaviorManagerImpl behavior = new AppBehaviorManagerImpl(ctx);
		CPlayer player = newPlayer(behavior);
		player.createPlayer();
		player.setPlayerURL(URL);
		player.setPlayView(new voSurfaceView(ctx));
		assertEquals(VO_OSMP_RETURN_CODE.VO_OSMP_ERR_NONE, player.start());
		// 100 ms of looper time covers the preparation delay, so all three opening events have
		// arrived.
		idleMainLooper(100, TimeUnit.MILLISECONDS);
		// opening is a buffering: shown while preparing, over once playing
		assertEquals(Arrays.<Object>asList(CPlayer.APP_UI_EVENT_ID.APP_UI_EVENT_VIDEO_START_BUFFER,
				CPlayer.APP_UI_EVENT_ID.APP_UI_EVENT_OPEN_FINISHED, CPlayer.APP_UI_EVENT_ID.APP_UI_EVENT_VIDEO_STOP_BUFFER), events);
		// Left and right positions are expected to span from 0 to the 10000 ms duration.
		assertEquals(0, player.getLeftPosition());
		assertEquals(10000, player.getRightPosition());

		// Advancing 2000 ms passes the stall at 1000 ms and its end 300 ms later, giving events 3
		// and 4.
		idleMainLooper(2000, TimeUnit.MILLISECONDS);
		assertEquals(CPlayer.APP_UI_EVENT_ID.APP_UI_EVENT_VIDEO_START_BUFFER, events.get(3));
		assertEquals(CPlayer.APP_UI_EVENT_ID.APP_UI_EVENT_VIDEO_STOP_BUFFER, events.get(4));

		// The first pause call freezes the position across 1000 ms; the second call resumes, so
		// the position moves on by exactly the 1000 ms idled.
		player.pause();
		long paused = player.getCurrentPosition();
		idleMainLooper(1000, TimeUnit.MILLISECONDS);
		assertEquals(paused, player.getCurrentPosition());
		player.pause();
		idleMainLooper(1000, TimeUnit.MILLISECONDS);
		assertEquals(paused + 1000, player.getCurrentPosition());

		// seekTo takes a fraction of the duration: 0.5 of 10000 ms is 5000 ms.
		player.seekTo(0.5f);
		idleMainLooper();
		assertEquals(5000, player.getCurrentPosition());

		// From 5000 ms, another 5000 ms reaches the end of the media, so the last recorded event
		// is play complete.
		idleMainLooper(5000, TimeUnit.MILLISECONDS);
		assertEquals(CPlayer.APP_UI_EVENT_ID.APP_UI_EVENT_PLAY_COMPLETE, events.get(events.size() - 1));
	}

	@Test
	public void failingSourceAborts() {
		AppBehaviorManager behavior = new AppBehaviorManagerImpl(ctx);
		CPlayer player = newPlayer(behavior);
		// No URL has been set yet, so start must fail.
		assertNotEquals(VO_OSMP_RETURN_CODE.VO_OSMP_ERR_NONE, player.start());
		// No MediaInfo is registered for this URL, unlike in the first test, and start is expected
		// to fail on it.
		player.setPlayerURL("http://127.0.0.1/unknown.mp4");
		VO_OSMP_RETURN_CODE code = player.start();
		assertNotEquals(VO_OSMP_RETURN_CODE.VO_OSMP_ERR_NONE, code);
		assertEquals(1, behavior.processReturnCode("CPlayer start", code.getValue()));
		assertEquals(0, behavior.processReturnCode("CPlayer start", VO_OSMP_RETURN_CODE.VO_OSMP_ERR_NONE.getValue()));
		// Idling after both failures shows that no event was posted late either.
		idleMainLooper();
		assertEquals(0, events.size());
	}
}
