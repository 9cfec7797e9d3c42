/*
 * Drives the search flow end to end under Robolectric. A tap on the main screen's search button
 * with nothing typed starts the search page for a result. That page fills its hot-word slots from
 * the portal stub and caches them in preferences. A typed word comes back as the result, which the
 * main screen turns into a portal search. The portal stub is started before and stopped after
 * every test, and the second test checks the microphone's touch handling on its own.
 */
package com.nornezo.promotion.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.nornezo.stub.PortalServer;
import com.velbeno.alpha.ningxia.R;

import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SpeechSearchActivityTest {
	/**
	 * Portal stub for the current test, started in setUp and stopped in tearDown; the first test
	 * also stops it partway through to check the offline cache.
	 */
	private PortalServer portal;

	@Before
	public void setUp() throws Exception {
		// Uses the same portal start-up as MainWebActivityTest, whose searchUrl helper builds the
		// address expected further down.
		portal = MainWebActivityTest.startPortal();
	}

	@After
	public void tearDown() {
		portal.stop();
	}

	@Test
	public void hotWordsShowAndTypedWordIsSearchedByThePortal() throws Exception {
		MainWebActivity main = Robolectric.buildActivity(MainWebActivity.class).setup().get();
		main.findViewById(R.id.img_searchbtn).performClick(); // nothing typed: open the search page
		// The search page must be started for a result with request code 100; the same intent is
		// handed back with the result later, so the main screen matches it to this request.
		ShadowActivity.IntentForResult open = shadowOf(main).getNextStartedActivityForResult();
		assertEquals(100, open.requestCode);
		// Building the search page from the captured intent replays exactly what the main screen
		// asked for.
		SpeechSearchActivity speech = Robolectric.buildActivity(SpeechSearchActivity.class, open.intent).setup().get();
		int[] ids = { R.id.hotword1, R.id.hotword2, R.id.hotword3, R.id.hotword4, R.id.hotword5, R.id.hotword6 };
		TextView first = speech.findViewById(ids[0]);
		// Hot words arrive off the main thread, so each pass sleeps 20 ms of real time and
		// advances the main looper by 50 ms, until the first slot shows the first expected word or
		// 500 passes (about 10 s of sleep) have gone by.
		for (int i = 0; i < 500 && !first.getText().toString().equals("流浪地球"); i++) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
		}
		String[] words = { "流浪地球", "西游记", "新闻联播" };
		// Three words fill the first three of the six slots; slots 4 to 6 must be hidden (GONE)
		// rather than left empty.
		for (int i = 0; i < ids.length; i++) {
			TextView hot = speech.findViewById(ids[i]);
			if (i < words.length) {
				assertEquals(words[i], hot.getText().toString());
			} else {
				assertEquals(View.GONE, hot.getVisibility());
			}
		}
		// The cached value joins the words with '&' in display order; the offline check at the end
		// reads this cache back.
		assertEquals("流浪地球&西游记&新闻联播",
				speech.getSharedPreferences("hotkeyword", 0).getString("hotkeywords", null));

		EditText typed = speech.findViewById(R.id.txt_searchspeech);
		typed.setText("天气预报。");
		// Pressing send on the keyboard must finish the page with result code 101 and return the
		// word exactly as typed, trailing '。' included.
		typed.onEditorAction(EditorInfo.IME_ACTION_SEND);
		assertEquals(101, shadowOf(speech).getResultCode());
		Intent result = shadowOf(speech).getResultIntent();
		assertEquals("天气预报。", result.getStringExtra("searchword"));

		// Once the result reaches the main screen, the trailing '。' is stripped before searching,
		// so both the loaded URL and the re-edit box show the bare word.
		shadowOf(main).receiveResult(open.intent, 101, result);
		WebView web = main.findViewById(R.id.webview);
		assertEquals(MainWebActivityTest.searchUrl("天气预报"), shadowOf(web).getLastLoadedUrl());
		assertEquals("天气预报", ((EditText) main.findViewById(R.id.edit_reedit_search)).getText().toString());

		// the portal gone, the next search page still shows the cached hot words
		portal.stop();
		// Built without an intent, as a fresh visit. The half-second sleep lets the failing
		// network request end before the looper is drained, and slot 2 must still show the second
		// cached word.
		speech = Robolectric.buildActivity(SpeechSearchActivity.class).setup().get();
		Thread.sleep(500);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("西游记", ((TextView) speech.findViewById(ids[1])).getText().toString());
	}

	@Test
	public void holdingTheMicReportsThatNoSpeechEngineIsThere() {
		SpeechSearchActivity speech = Robolectric.buildActivity(SpeechSearchActivity.class).setup().get();
		// A bare ACTION_DOWN at the origin is enough to start listening. With no recognition
		// service under Robolectric, a toast beginning with the no-engine message must appear, and
		// the assertion message prints the actual toast text.
		speech.findViewById(R.id.img_searchspeech).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(ShadowToast.getTextOfLatestToast(), ShadowToast.getTextOfLatestToast().startsWith("没有可用的语音引擎"));
	}
}
