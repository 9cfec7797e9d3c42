/*
 * Checks that the popup menu keeps a row's checkbox state when it is closed and shown again. The
 * test builds a bare activity, adds one item, shows the menu anchored to the content view, ticks
 * the first row's checkbox, closes and reshows the menu, and then reads the checkbox again from
 * the latest popup window.
 */
package com.nornezo.promotion.dlna.tool;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;

import com.velbeno.alpha.ningxia.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class tvPopupMenuTest {

	/**
	 * Finds the checkbox of the first row in the most recently shown popup; populateItems makes
	 * the list create its row views, so that getChildAt(0) has a child to return.
	 */
	private static CheckBox firstCheckBox(Activity activity) {
		ListView list = shadowOf(activity.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.listview_menu);
		shadowOf(list).populateItems();
		return list.getChildAt(0).findViewById(R.id.checkBox_menu);
	}

	@Test
	public void aCheckedBoxShowsCheckedWhenTheMenuShowsAgain() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		View anchor = activity.findViewById(android.R.id.content);
		tvPopupMenu menu = new tvPopupMenu(activity);
		menu.add(1, "自动连接", null, false, false, true);
		assertTrue(menu.show(anchor, 300, 300));
		firstCheckBox(activity).setChecked(true);
		menu.closeMenu();
		// The checkbox is fetched again from the latest popup window, so the assertion reads
		// whatever row the second show produced, not the one ticked above.
		menu.show(anchor, 300, 300);
		assertTrue(firstCheckBox(activity).isChecked());
	}
}
