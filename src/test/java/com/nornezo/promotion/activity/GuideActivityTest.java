/*
 * Taps the guide's enter control and checks that it records isFirstIn as false, starts
 * MainWebActivity and finishes the guide.
 */
package com.nornezo.promotion.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.ViewGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class GuideActivityTest {

	@Test
	public void enterMarksGuideSeenAndOpensPortal() {
		GuideActivity guide = Robolectric.buildActivity(GuideActivity.class).setup().get();
		ViewGroup layout = (ViewGroup) ((ViewGroup) guide.findViewById(android.R.id.content)).getChildAt(0);
		// Child 1 of the content's root layout is the control being tapped.
		layout.getChildAt(1).performClick();
		assertFalse(guide.getSharedPreferences("first_pref", 0).getBoolean("isFirstIn", true));
		assertEquals("com.nornezo.promotion.activity.MainWebActivity",
				shadowOf(guide).getNextStartedActivity().getComponent().getClassName());
		assertTrue(guide.isFinishing());
	}
}
