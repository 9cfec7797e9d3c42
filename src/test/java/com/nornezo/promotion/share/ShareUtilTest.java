/*
 * Checks the share dialog's six targets against the apps that the shadow package manager lists as
 * installed. With nothing installed, each row click shows a toast naming the app that is not
 * installed and starts nothing. After four packages are installed, each click starts an intent
 * aimed at that package, carrying the title and page URL, and closes the dialog. A second test
 * checks that rows are built with each new activity's context.
 */
package com.nornezo.promotion.share;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.widget.ListView;

import com.velbeno.alpha.ningxia.R;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowPackageManager;

@RunWith(RobolectricTestRunner.class)
public class ShareUtilTest {
	private static final String URL = "http://m.videoportal.example/detail/?id=7";
	/** The six targets in list order: the app each needs, and its name in the "missing" toast. */
	private static final String[] PACKAGES = { "com.tencent.mm", "com.tencent.mm", "com.tencent.mobileqq",
			"com.sina.weibo", "com.alibaba.android.babylon", "com.alibaba.android.babylon" };
	/**
	 * NAMES[i] follows the fixed "not installed" prefix in target i's toast; the equal neighbours
	 * are two targets served by one app.
	 */
	private static final String[] NAMES = { "微信", "微信", "手机QQ", "微博", "来往", "来往" };

	/**
	 * Shows a new alert dialog each time and takes the list from the latest one, so clicks always
	 * land on the dialog just opened.
	 */
	private ListView openDialog(ShareUtil share) {
		share.shareAlertDialog(ShareUtil.ShareAssert, URL);
		return ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.share_listview);
	}

	@Test
	public void eachTargetSaysItsAppIsMissingOrSendsToIt() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		ShareUtil share = ShareUtil.getInstance(activity);
		share.initShareAPP();
		share.initDatas("西游记", "好看", "http://static.example/share/7.png", false, null);
		ListView list = openDialog(share);
		for (int i = 0; i < PACKAGES.length; i++) {
			// A null view is passed, so the click handling works from position and id only.
			list.performItemClick(null, i, i);
			assertEquals("您的手机未安装" + NAMES[i], ShadowToast.getTextOfLatestToast());
			assertNull(shadowOf(activity).getNextStartedActivity());
		}

		ShadowPackageManager pm = shadowOf(activity.getPackageManager());
		// Four distinct packages cover all six targets, because targets 1 and 5 share their
		// packages with targets 0 and 4.
		for (String p : new String[] { PACKAGES[0], PACKAGES[2], PACKAGES[3], PACKAGES[4] }) {
			PackageInfo info = new PackageInfo();
			info.packageName = p;
			info.applicationInfo = new ApplicationInfo();
			info.applicationInfo.packageName = p;
			info.versionCode = 10351; // Weibo: takes text, picture and page in one share
			pm.installPackage(info);
		}
		List<Intent> sent = new ArrayList<Intent>();
		for (int i = 0; i < PACKAGES.length; i++) {
			// A new dialog is opened for each click because a successful share closes the previous
			// one, as the isShowing check asserts.
			list = openDialog(share);
			list.performItemClick(null, i, i);
			Intent intent = shadowOf(activity).getNextStartedActivity();
			assertEquals(PACKAGES[i], intent.getPackage());
			assertEquals("西游记", intent.getStringExtra("title"));
			// Target 2 reads the page address from the extra "targetUrl"; every other target reads
			// it from "url".
			assertEquals(URL, intent.getStringExtra(i == 2 ? "targetUrl" : "url"));
			assertFalse(ShadowAlertDialog.getLatestAlertDialog().isShowing());
			sent.add(intent);
		}
		// The first two targets go to one package and differ only in the "scene" extra, 0 and then
		// 1.
		assertEquals(0, sent.get(0).getIntExtra("scene", -1));
		assertEquals(1, sent.get(1).getIntExtra("scene", -1));
		assertEquals("分享成功!", ShadowToast.getTextOfLatestToast()); // QQ answered
		// Targets 4 and 5 also share one package and are told apart by the "type" extra.
		assertEquals("SMS", sent.get(4).getStringExtra("type"));
		assertEquals("DYNAMIC2", sent.get(5).getStringExtra("type"));
	}

	@Test
	public void aLaterActivityGetsRowsOfItsOwn() {
		// Two activities in turn go through getInstance, and each list's first row must carry the
		// activity in use at that moment, not the one from the previous round.
		for (int i = 0; i < 2; i++) {
			Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
			ShareUtil.getInstance(activity).initShareAPP();
			ListView list = openDialog(ShareUtil.getInstance(activity));
			assertSame(activity, list.getAdapter().getView(0, null, list).getContext());
		}
	}
}
