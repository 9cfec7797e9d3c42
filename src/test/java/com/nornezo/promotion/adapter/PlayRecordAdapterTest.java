/*
 * Checks how the play-record grid adapter builds its cells. Cell ids are derived from each item's
 * fenji_id, and the visibility of the container and its badge follows the static
 * PlayRecordActivity.isDel flag, which is reset after each test so the next one starts in watch
 * mode.
 */
package com.nornezo.promotion.adapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.nornezo.platform.bean.PlayRecordBean;
import com.nornezo.promotion.activity.PlayRecordActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PlayRecordAdapterTest {

	@After
	public void watchMode() {
		PlayRecordActivity.isDel = false;
	}

	@Test
	public void cellIdsAndBadgeFollowTheDeleteMode() {
		Context ctx = RuntimeEnvironment.getApplication();
		// With 900 as the width argument, each cell comes out 300 wide, a third of it.
		PlayRecordAdapter adapter = new PlayRecordAdapter(ctx, 900);
		PlayRecordBean a = new PlayRecordBean();
		a.setFenji_id("12");
		a.setAsset_name("A");
		PlayRecordBean b = new PlayRecordBean();
		b.setFenji_id("7");
		adapter.add(a);
		adapter.add(b);
		GridView grid = new GridView(ctx);

		View cell = adapter.getView(0, null, grid);
		// Ids come from fenji_id: the container takes the id itself (12), and the badge takes the
		// id with a 2 appended (122).
		assertTrue(cell.findViewById(12) instanceof LinearLayout);
		assertTrue(cell.findViewById(122) instanceof ImageView);
		assertEquals(View.VISIBLE, cell.findViewById(12).getVisibility());
		assertEquals(View.GONE, cell.findViewById(122).getVisibility());
		assertEquals(300, cell.getLayoutParams().width);

		// A recycled cell takes the new item's ids and the current mode.
		PlayRecordActivity.isDel = true;
		// Reusing the first cell for the item with id 7 renumbers it, so id 12 is gone. With isDel
		// set, the container is hidden and the badge shown.
		View reused = adapter.getView(1, cell, grid);
		assertEquals(null, reused.findViewById(12));
		assertEquals(View.GONE, reused.findViewById(7).getVisibility());
		assertEquals(View.VISIBLE, reused.findViewById(72).getVisibility());
	}
}
