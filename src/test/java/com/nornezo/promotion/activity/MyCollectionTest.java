/*
 * Robolectric test of the MyCollection favourites screen. Two rows are written into DBUtil before
 * the activity is built. The test checks that the grid lists them and that tapping an item opens
 * WasuDetailPlayer with that item's asset URL. After the delete button switches modes, a tap
 * removes the item from both the grid and the database instead of opening it.
 */
package com.nornezo.promotion.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Color;
import android.widget.GridView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.nornezo.platform.bean.CollectionBean;
import com.nornezo.platform.database.DBUtil;
import com.velbeno.alpha.ningxia.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MyCollectionTest {

	@Test
	public void listsOpensAndDeletesFavourites() {
		// Rows are inserted and the connection closed before setup, so the screen reads them while
		// it is created.
		DBUtil db = new DBUtil(RuntimeEnvironment.getApplication());
		db.open();
		for (int i = 1; i <= 2; i++) {
			CollectionBean bean = new CollectionBean();
			bean.setFenji_id(String.valueOf(i));
			bean.setAsset_name("片" + i);
			bean.setAsset_url("http://m.portal.example/detail?id=" + i);
			db.insertMyCollection(bean);
		}
		db.close();
		MyCollection screen = Robolectric.buildActivity(MyCollection.class).setup().get();
		// The adapter belongs to the plain GridView inside the PullToRefreshGridView.
		GridView grid = ((PullToRefreshGridView) screen.findViewById(R.id.gvFilm)).getRefreshableView();
		assertEquals(2, grid.getAdapter().getCount());
		CollectionBean first = (CollectionBean) grid.getAdapter().getItem(0);
		TextView row = (TextView) grid.getAdapter().getView(0, null, grid);
		assertTrue(Color.luminance(row.getCurrentTextColor()) < 0.3f); // dark text on the white list

		grid.performItemClick(null, 0, 0);
		Intent open = shadowOf(screen).getNextStartedActivity();
		assertEquals("com.nornezo.promotion.activity.WasuDetailPlayer", open.getComponent().getClassName());
		assertEquals(first.getAsset_url(), open.getStringExtra("detail_url"));

		// The delete button switches taps to deleting: the same position now starts nothing and
		// removes the first item.
		screen.findViewById(R.id.imgvDel).performClick();
		grid.performItemClick(null, 0, 0);
		assertNull(shadowOf(screen).getNextStartedActivity());
		assertEquals(1, grid.getAdapter().getCount());
		db.open();
		assertEquals(1, db.queryMyCollection().size());
		// The row that remains is not the one shown first.
		assertNotEquals(first.getFenji_id(), db.queryMyCollection().get(0).getFenji_id());
		db.close();
	}
}
