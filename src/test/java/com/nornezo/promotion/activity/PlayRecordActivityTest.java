/*
 * Robolectric test of PlayRecordActivity's paged history grid. Thirteen records go into the
 * database first. The screen shows them newest first, ten on the first page, and pullUp sends a
 * touch drag that loads the next page. The static PlayRecordActivity.isDel edit flag outlives the
 * activity, so the @After method sets it back to false.
 */
package com.nornezo.promotion.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.GridView;

import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.nornezo.platform.bean.PlayRecordBean;
import com.nornezo.platform.database.DBUtil;
import com.velbeno.alpha.ningxia.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PlayRecordActivityTest {
	/**
	 * Prefix of each record's asset URL; record i gets DETAIL + i + ".page".
	 */
	private static final String DETAIL = "http://m.media.example/content,";

	@After
	public void watchMode() {
		PlayRecordActivity.isDel = false;
	}

	/** A finger pulls the grid up from its end and lets go. */
	private static void pullUp(PullToRefreshGridView view) {
		GridView grid = view.getRefreshableView();
		// Selecting the last item scrolls the grid to its end, where an upward drag asks for more
		// rather than scrolling.
		grid.setSelection(grid.getCount() - 1);
		shadowOf(Looper.getMainLooper()).idle();
		long t = SystemClock.uptimeMillis();
		// The drag starts 10 px above the bottom edge, moves up 60 px every 10 ms over ten steps,
		// and lifts at t+120, 600 px higher.
		float x = view.getWidth() / 2f;
		float y = view.getHeight() - 10;
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		for (int i = 1; i <= 10; i++)
			view.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, x, y - i * 60, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 120, MotionEvent.ACTION_UP, x, y - 600, 0));
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void listsDeletesPagesAndOpensThePlayer() {
		DBUtil db = new DBUtil(RuntimeEnvironment.getApplication());
		db.open();
		for (int i = 1; i <= 13; i++) {
			PlayRecordBean bean = new PlayRecordBean();
			bean.setFenji_id(String.valueOf(1000 + i));
			bean.setAsset_name("片" + i);
			bean.setAsset_url(DETAIL + i + ".page");
			db.insertPlayRecord(bean);
		}
		// 1012 gets 95.5 and 1011 gets 37.5; once 1013 is deleted they are the first two items.
		db.updatePlayRecordById("1012", "95.5");
		db.updatePlayRecordById("1011", "37.5");
		db.close();

		PlayRecordActivity screen = Robolectric.buildActivity(PlayRecordActivity.class).setup().get();
		PullToRefreshGridView films = screen.findViewById(R.id.gvFilm);
		GridView grid = films.getRefreshableView();
		// Only the first ten of the thirteen show.
		assertEquals(10, grid.getAdapter().getCount());

		// newest first: edit mode deletes "片13", then paging shows every record left once
		screen.findViewById(R.id.imgvDel).performClick();
		grid.performItemClick(null, 0, 0);
		assertNull(shadowOf(screen).getNextStartedActivity());
		assertEquals(9, grid.getAdapter().getCount());
		// A second tap on delete leaves edit mode, so later taps open the player.
		screen.findViewById(R.id.imgvDel).performClick();
		pullUp(films);
		// The next page adds the remaining three records: 9 + 3 = 12.
		assertEquals(12, grid.getAdapter().getCount());
		pullUp(films);
		// A further pull finds no more records and shows the last-page toast.
		assertEquals("已经到最后一页", ShadowToast.getTextOfLatestToast());
		db.open();
		assertFalse(db.isPlayRecord("1013"));
		assertEquals(12, db.queryPlayRecord().size());
		db.close();

		// past 90% the player starts from the beginning, and never asks
		for (int pos = 0; pos < 2; pos++) {
			grid.performItemClick(null, pos, 0);
			Intent open = shadowOf(screen).getNextStartedActivity();
			assertEquals(WasuDetailPlayer.class.getName(), open.getComponent().getClassName());
			assertEquals(DETAIL + (12 - pos) + ".page", open.getStringExtra("detail_url"));
			// The second flag is true for 95.5 (position 0) and false for 37.5. The first flag is
			// false for both.
			assertArrayEquals(new boolean[] { false, pos == 0 }, open.getBooleanArrayExtra("fromPlayRecord"));
		}
	}
}
