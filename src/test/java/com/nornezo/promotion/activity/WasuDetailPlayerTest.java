/*
 * Exercises the detail-page player against portal and TV stubs. Each test opens the player on a
 * detail URL and then feeds the page's JavaScript bridge what a loaded page would report: login
 * link, product, first play URL, details, phone number and order state. Playback then runs through
 * Robolectric's MediaPlayer shadow on a 100 s clip. The tests cover play controls, drag-to-seek,
 * mute, saved positions and the resume prompt, link routing, the loading overlay, history and
 * favourites, the login prompt, and casting to a TV found over SSDP. The shared CPlayer is cleared
 * before each test and the DLNA singletons after it, because they are static and outlive the
 * activities.
 */
package com.nornezo.promotion.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.nornezo.alipay.CustomDialog;
import com.nornezo.platform.bean.PlayRecordBean;
import com.nornezo.platform.database.DBUtil;
import com.nornezo.promotion.dlna.tool.TVProjectionPlayer;
import com.nornezo.promotion.dlna.tool.profile;
import com.nornezo.promotion.player.PlayerCommonFeatures.CPlayer;
import com.nornezo.promotion.player.PlayerCommonFeatures.CommonFunc;
import com.nornezo.stub.PortalServer;
import com.nornezo.stub.TvServer;
import com.velbeno.alpha.ningxia.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.List;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class WasuDetailPlayerTest {
	/**
	 * Detail page every test opens; it is also the asset URL stored in the play history.
	 */
	private static final String DETAIL = "http://m.media.example/content,1001.page";
	/**
	 * Stream address without its query; the saved position is keyed by this address, not by PLAY.
	 */
	private static final String REAL = "http://m.videoportal.example/v/1001.mp4";
	/**
	 * Address handed to the player; its token query is dropped when the position is saved.
	 */
	private static final String PLAY = REAL + "?token=t1";
	/**
	 * Login page reported through the bridge; the login prompt must open the main screen on it.
	 */
	private static final String LOGIN = "http://m.portal.example/login";
	private final Context app = RuntimeEnvironment.getApplication();
	private PortalServer portal;
	private TvServer tv;

	@Before
	public void setUp() throws Exception {
		portal = PortalServer.start();
		// CPlayer is held statically, so clearing it keeps a player left over from an earlier test
		// from answering player() here.
		CommonFunc.setCPlayer(null);
		// Registers PLAY as a 100000 ms clip with no preparation delay, so the shadow player can
		// prepare it and play it at once.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(PLAY), new ShadowMediaPlayer.MediaInfo(100000, 0));
	}

	@After
	public void tearDown() {
		portal.stop();
		if (tv != null)
			tv.stop();
		// The SSDP target property, the projection callback and the profile singleton are
		// process-wide, so they are cleared for the tests that follow.
		System.clearProperty("dlna.ssdp.target");
		TVProjectionPlayer.getInstance().setCallBack(null);
		profile.releaseInstance();
	}

	/**
	 * Advances the main looper's clock by ms and runs everything due in that window, including the
	 * shadow player's simulated playback position.
	 */
	private static void idle(long ms) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	/**
	 * Waits for work done on other threads: up to 200 passes, each sleeping 20 ms of real time and
	 * running 50 ms of looper time. Fails if the condition still does not hold afterwards.
	 */
	private static void await(BooleanSupplier done) throws InterruptedException {
		for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
			Thread.sleep(20);
			idle(50);
		}
		assertTrue(done.getAsBoolean());
	}

	/**
	 * Returns the controller rather than the activity, so tests can drive pause, stop and destroy
	 * themselves.
	 */
	private ActivityController<WasuDetailPlayer> open() {
		return Robolectric.buildActivity(WasuDetailPlayer.class,
				new Intent(app, WasuDetailPlayer.class).putExtra("detail_url", DETAIL)).setup();
	}

	/** What the detail page answers once loaded (H5WebViewClient.onPageFinished asks in this order). */
	private static void page(WasuDetailPlayer p, String phone, String isOrder) {
		// Fetches the bridge object the activity registered on its WebView under the name "demo".
		WasuDetailPlayer.H5JavaScriptInterface js = (WasuDetailPlayer.H5JavaScriptInterface) shadowOf(
				(WebView) p.findViewById(R.id.webview)).getJavascriptInterface("demo");
		js.getlogin_url(LOGIN);
		js.getProduct("false");
		js.getfirstplayurl("第一集", "1", PLAY);
		js.getDetailInfo("a1", "http://static.example/a1.png", "1001", "1", "1", "简介");
		js.getFolderName("电影");
		js.getVideoAssetName("第一集");
		js.getPhoneNumber(phone);
		idle(10);
		// A null isOrder leaves the order state unanswered, which the login and casting tests rely
		// on.
		if (isOrder != null)
			js.getIsOrder(isOrder);
		// 300 ms of looper time lets the player prepare and start the clip before the caller
		// checks it.
		idle(300);
	}

	/**
	 * The player the activity created, reached through the static holder cleared in setUp.
	 */
	private static CPlayer player() {
		return CommonFunc.getCPlayer();
	}

	/**
	 * Depth-first search from v for a TextView whose text equals text; returns the first match or
	 * null. This lets dialog contents be found without knowing their ids.
	 */
	private static View withText(View v, String text) {
		if (v instanceof TextView && text.contentEquals(((TextView) v).getText()))
			return v;
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			View found = withText(((ViewGroup) v).getChildAt(i), text);
			if (found != null)
				return found;
		}
		return null;
	}

	@Test
	public void detailPagePlaysPausesSeeksMutesAndResumesFromTheSavedPosition() {
		ActivityController<WasuDetailPlayer> c = open();
		WasuDetailPlayer p = c.get();
		page(p, "13800000000", "true");
		// With the page answered, the clip is prepared and getRightPosition equals the registered
		// 100000 ms.
		assertEquals(100000, player().getRightPosition());
		idle(1000);
		assertTrue(player().getCurrentPosition() > 0);

		// The first tap pauses, so the position must not move over another second of looper time.
		// The second tap resumes, and a second later the position must be at least 1000 ms further
		// on.
		p.findViewById(R.id.btnPlayP).performClick();
		long paused = player().getCurrentPosition();
		idle(1000);
		assertEquals(paused, player().getCurrentPosition());
		p.findViewById(R.id.btnPlayP).performClick();
		idle(1000);
		long at = player().getCurrentPosition();
		assertTrue(at >= paused + 1000);

		// a finger drags half the screen width to the right across the video
		View video = p.findViewById(R.id.svVideo);
		// x is a quarter of the screen width. The finger moves from x to 3x in four 100 ms steps
		// (1.5x, 2x, 2.5x, 3x) and lifts at 3x, a drag of half the width.
		float x = p.getResources().getDisplayMetrics().widthPixels / 4f;
		long t = SystemClock.uptimeMillis();
		video.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, 100, 0));
		for (int i = 1; i <= 4; i++)
			video.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 100, MotionEvent.ACTION_MOVE, x * (1 + i / 2f), 100, 0));
		video.dispatchTouchEvent(MotionEvent.obtain(t, t + 500, MotionEvent.ACTION_UP, x * 3, 100, 0));
		idle(0);
		// Half the width must seek 50000 ms forward, half of the 100 s clip, within 50 ms.
		assertEquals(at + 50000, player().getCurrentPosition(), 50);

		// The first mute tap sets the music stream to 0; the second restores the level it had
		// before.
		AudioManager audio = (AudioManager) p.getBaseContext().getSystemService(Context.AUDIO_SERVICE);
		int volume = audio.getStreamVolume(AudioManager.STREAM_MUSIC);
		assertTrue(volume > 0);
		p.findViewById(R.id.btnMuteL).performClick();
		assertEquals(0, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
		p.findViewById(R.id.btnMuteL).performClick();
		assertEquals(volume, audio.getStreamVolume(AudioManager.STREAM_MUSIC));

		// back stops playback and keeps the position under the stream's URL without its query
		long stopped = player().getCurrentPosition();
		// Back must finish the activity; the controller then runs the rest of the lifecycle, which
		// is when the position gets written.
		p.findViewById(R.id.btnBackP).performClick();
		assertTrue(p.isFinishing());
		c.pause().stop().destroy();
		// The cache keeps a count and numbered entries "program<i>" of the form
		// "<fraction>#<url>". For example, a stop at 40000 ms gives "0.4#" followed by REAL.
		SharedPreferences cache = app.getSharedPreferences("temobi_tplayer_program_cache", Context.MODE_PRIVATE);
		assertEquals(1, cache.getInt("history_pause_total", 0));
		String[] saved = cache.getString("program0", "").split("#");
		assertEquals(REAL, saved[1]);
		assertEquals(stopped / 100000f, Float.parseFloat(saved[0]), 1e-4);
		// The database record holds the same position as a whole percentage, 100 * stopped /
		// 100000 truncated; 40000 ms gives 40.
		DBUtil db = new DBUtil(app);
		db.open();
		assertEquals((int) (100f * stopped / 100000), db.queryPlayRecord().get(0).getPlay_progress());
		db.close();

		// Opening the same page again must ask whether to resume and hold at 0 until answered; the
		// positive button then seeks to the saved position, within 5 ms.
		WasuDetailPlayer again = open().get();
		page(again, "13800000000", "true");
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(again.getString(R.string.play_from_breakpoint), shadowOf(ask).getMessage().toString());
		assertEquals(0, player().getCurrentPosition());
		ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle(0);
		assertEquals(stopped, player().getCurrentPosition(), 5);
	}

	@Test
	public void playAfterReturningFromTheBackgroundOrAfterStopPlaysOn() {
		ActivityController<WasuDetailPlayer> c = open();
		WasuDetailPlayer p = c.get();
		page(p, "13800000000", "true");
		idle(1000);
		// home and back: the stream goes on once its surface is back (as surfaceCreated does; Robolectric's
		// holder has no Surface), the button still showing play; play keeps it playing
		c.pause().stop();
		p.surfaceDestroyed(null);
		c.start().resume();
		player().resume(p.findViewById(R.id.svVideo));
		// After the return from the background the play tap must leave the stream playing: one
		// second later the position has moved by 1000 ms, within 50.
		p.findViewById(R.id.btnPlayP).performClick();
		long at = player().getCurrentPosition();
		idle(1000);
		assertEquals(at + 1000, player().getCurrentPosition(), 50);

		// stop (a remote's down key), then play (the first tap readies, the second opens): the saved
		// position is offered and taken
		long stopped = player().getCurrentPosition();
		// Only the key-up is sent; that event alone must stop playback and save the position.
		p.onKeyUp(KeyEvent.KEYCODE_DPAD_DOWN, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DPAD_DOWN));
		p.findViewById(R.id.btnPlayP).performClick();
		p.findViewById(R.id.btnPlayP).performClick();
		// 300 ms lets the saved position be found and the resume dialog appear; accepting it must
		// land within 50 ms of where playback stopped.
		idle(300);
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle(0);
		assertEquals(stopped, player().getCurrentPosition(), 50);
	}

	@Test
	public void linksOffThePortalGoToTheSystemAndPortalLinksLoadInPlace() {
		WasuDetailPlayer p = open().get();
		WebView web = p.findViewById(R.id.webview);
		WebViewClient client = shadowOf(web).getWebViewClient();
		// Any host other than the portal, including an APK link, is handed to the system as an
		// ACTION_VIEW on the same address. shouldOverrideUrlLoading returns true, so the WebView
		// itself does not load it.
		for (String out : new String[] { "http://other.example/a", "http://other.example/cooperativeapp/x.apk" }) {
			assertTrue(client.shouldOverrideUrlLoading(web, out));
			Intent view = shadowOf(p).getNextStartedActivity();
			assertEquals(Intent.ACTION_VIEW, view.getAction());
			assertEquals(out, view.getDataString());
		}
		// The WebView still shows the detail page, with whatever query the activity appended to
		// it.
		assertTrue(shadowOf(web).getLastLoadedUrl().startsWith(DETAIL));
		String next = "http://m.portal.example/content,1002.page";
		// A portal link returns false, yet the activity loads it itself with a profile query
		// added, as the startsWith check shows.
		assertFalse(client.shouldOverrideUrlLoading(web, next));
		assertTrue(shadowOf(web).getLastLoadedUrl().startsWith(next + "?profile="));

		// nor is a detail address off the portal loaded
		WasuDetailPlayer out = Robolectric.buildActivity(WasuDetailPlayer.class,
				new Intent(app, WasuDetailPlayer.class).putExtra("detail_url", "http://other.example/b")).setup().get();
		// A detail address off the portal is sent to the system at start-up, and the WebView loads
		// nothing.
		assertEquals("http://other.example/b", shadowOf(out).getNextStartedActivity().getDataString());
		assertEquals(null, shadowOf((WebView) out.findViewById(R.id.webview)).getLastLoadedUrl());
	}

	@Test
	public void theLoadingOverlayGoesOncePlayingStaysGoneAsItDownloadsAndShowsWhileItRebuffers() {
		ShadowMediaPlayer.MediaInfo info = new ShadowMediaPlayer.MediaInfo(100000, 0);
		// Re-registers PLAY with a 1000 ms buffer underrun at 3000 ms into the clip, replacing the
		// plain entry from setUp.
		info.scheduleBufferUnderrunAtOffset(3000, 1000);
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(PLAY), info);
		WasuDetailPlayer p = open().get();
		page(p, "13800000000", "true");
		View loading = p.findViewById(R.id.rlLoding);
		idle(1000);
		// After one second of playing, the overlay is gone and the seek bar is enabled.
		assertEquals(View.GONE, loading.getVisibility());
		assertTrue(p.findViewById(R.id.seekBarP).isEnabled());
		// a device reports the share downloaded so far while it plays
		MediaPlayer mp = ReflectionHelpers.getField(player(), "mPlayer");
		((MediaPlayer.OnBufferingUpdateListener) ReflectionHelpers.getField(mp, "mOnBufferingUpdateListener"))
				.onBufferingUpdate(mp, 90);
		// The shadow player never calls the buffering listener, so the listener was fetched by
		// reflection and called with 90 percent. The overlay must stay hidden, and the seek bar's
		// secondary progress must read 90.
		idle(500);
		assertEquals(View.GONE, loading.getVisibility());
		assertTrue(p.findViewById(R.id.seekBarP).isEnabled());
		assertEquals(90, ((SeekBar) p.findViewById(R.id.seekBarP)).getSecondaryProgress());
		// Two more seconds carry playback past the 3000 ms underrun: the overlay shows and seeking
		// is disabled. A second later the underrun has ended and the overlay is gone again.
		idle(2000);
		assertEquals(View.VISIBLE, loading.getVisibility());
		assertFalse(p.findViewById(R.id.seekBarP).isEnabled());
		idle(1000);
		assertEquals(View.GONE, loading.getVisibility());
	}

	@Test
	public void fromThePlayRecordPastNinetyPercentItStartsFromTheBeginning() {
		// One history row for the detail page. The loop runs at 95 and then 50 percent, each time
		// writing the matching fraction (0.95, then 0.5) into the position cache.
		PlayRecordBean item = new PlayRecordBean();
		item.setFenji_id("1001");
		item.setAsset_url(DETAIL);
		DBUtil db = new DBUtil(app);
		db.open();
		db.insertPlayRecord(item);
		for (int percent : new int[] { 95, 50 }) {
			db.updatePlayRecordById("1001", String.valueOf(percent));
			app.getSharedPreferences("temobi_tplayer_program_cache", Context.MODE_PRIVATE).edit()
					.putInt("history_pause_total", 1).putString("program0", percent / 100f + "#" + REAL).commit();
			PlayRecordActivity records = Robolectric.buildActivity(PlayRecordActivity.class).setup().get();
			((PullToRefreshGridView) records.findViewById(R.id.gvFilm)).getRefreshableView().performItemClick(null, 0, 0);
			// Tapping the first grid cell starts the detail player; the test builds the activity
			// from that started intent.
			ActivityController<WasuDetailPlayer> c = Robolectric.buildActivity(WasuDetailPlayer.class,
					shadowOf(records).getNextStartedActivity()).setup();
			page(c.get(), "13800000000", "true");
			// Above 90 percent, playback starts at 0. At 50 percent it starts at 50 * 1000 = 50000
			// ms of the 100 s clip, within 200 ms.
			assertEquals(percent > 90 ? 0 : percent * 1000, player().getCurrentPosition(), 200);
			// Ends this player's lifecycle before the next pass writes the next percentage.
			c.pause().stop().destroy();
		}
		db.close();
	}

	@Test
	public void notLoggedInPromptsLoginAndOpensTheLoginPage() {
		WasuDetailPlayer p = open().get();
		// An empty phone number with no order answer must show a CustomDialog with the
		// no-phone-number text, and the clip must not start (its length stays 0).
		page(p, "", null);
		idle(500);
		Dialog prompt = ShadowDialog.getLatestDialog();
		assertTrue(prompt instanceof CustomDialog && prompt.isShowing());
		View root = prompt.getWindow().getDecorView();
		assertTrue(withText(root, p.getString(R.string.zhejiang_or_shanghai_no_phone_number)) != null);
		assertEquals(0, player().getRightPosition());

		// Finds the confirm button by its label. Tapping it must open the main screen on the login
		// page through the newurl extra and finish the player.
		withText(root, "是,我要登录").performClick();
		idle(10);
		Intent login = shadowOf(p).getNextStartedActivity();
		assertEquals(MainWebActivity.class.getName(), login.getComponent().getClassName());
		assertEquals(LOGIN, login.getStringExtra("newurl"));
		assertTrue(p.isFinishing());
	}

	@Test
	public void playingAddsHistoryAndTheFavouriteButtonTogglesTheFavourite() {
		WasuDetailPlayer p = open().get();
		page(p, "13800000000", "true");
		DBUtil db = new DBUtil(app);
		db.open();
		// Playing writes exactly one history row, carrying the detail's id, page address and
		// episode name from the bridge answers.
		List<PlayRecordBean> history = db.queryPlayRecord();
		assertEquals(1, history.size());
		assertEquals("1001", history.get(0).getFenji_id());
		assertEquals(DETAIL, history.get(0).getAsset_url());
		assertEquals("第一集", history.get(0).getAsset_name());
		assertFalse(db.isFavor("1001"));
		// Each tap of the favourite button flips isFavor for the same id.
		p.findViewById(R.id.btnFavorite).performClick();
		assertTrue(db.isFavor("1001"));
		p.findViewById(R.id.btnFavorite).performClick();
		assertFalse(db.isFavor("1001"));
		db.close();
	}

	@Test
	public void linkMenuScansForTheTvAndCastsToIt() throws Exception {
		// Starts a stub TV and points discovery at it through the dlna.ssdp.target property, which
		// tearDown clears.
		tv = TvServer.start("客厅电视");
		System.setProperty("dlna.ssdp.target", tv.ssdpTarget());
		WasuDetailPlayer p = open().get();
		ConnectivityManager cm = (ConnectivityManager) p.getBaseContext().getSystemService(Context.CONNECTIVITY_SERVICE);
		// Marks Wi-Fi as connected; without a Wi-Fi network the remote menu does not open, as
		// WasuDlnaPlayerTest shows.
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(
				NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
		page(p, "13800000000", null);

		p.findViewById(R.id.btnLinkL).performClick();
		final ListView menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
				.findViewById(R.id.listview_menu);
		// The popup starts with two rows. Tapping row 1 starts a scan, and the wait ends once a
		// third row appears; the found TV then sits at index 1.
		assertEquals(2, menu.getAdapter().getCount());
		menu.performItemClick(null, 1, 0);
		await(() -> menu.getAdapter().getCount() == 3);
		View tvRow = menu.getAdapter().getView(1, null, menu);
		assertEquals("客厅电视", ((TextView) tvRow.findViewById(R.id.textView_menuitem_title)).getText().toString());

		menu.performItemClick(null, 1, 0);
		// Tapping the TV row must start WasuDlnaPlayer with the title, the full PLAY address and
		// device index 0, and must finish the detail player. The stub TV must then reach PLAYING
		// on PLAY, query included.
		Intent cast = shadowOf(p).getNextStartedActivity();
		assertEquals(WasuDlnaPlayer.class.getName(), cast.getComponent().getClassName());
		assertEquals("第一集", cast.getStringExtra("title"));
		assertEquals(PLAY, cast.getStringExtra("playUrl"));
		assertEquals(0, cast.getIntExtra("DeviceID", -1));
		assertTrue(p.isFinishing());
		await(() -> "PLAYING".equals(tv.state()));
		assertEquals(PLAY, tv.currentUri());
	}
}
