/*
 * Robolectric test of NewWebViewActivity, the page opened with a "url" extra. It saves a home
 * column, builds the activity and drives its "demo" bridge to set the title and the reward amount.
 * Tapping the reward button starts RewardActivity with request code 1001 and disables the button.
 * The button stays disabled until a result arrives through receiveResult. Result 100 with a REWARD
 * extra opens the share dialog, and result 101 starts RewardArbitrarilyActivity.
 */
package com.nornezo.promotion.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.nornezo.platform.bean.Column;
import com.nornezo.platform.database.DBUtil;

import com.velbeno.alpha.ningxia.R;

import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class NewWebViewActivityTest {

	@Test
	public void pageTitleShowsPriceBringsRewardButtonAndPaidRewardIsShared() {
		String page = "http://m.portal.example/partner/?id=3";
		// The shared link is built from this home column with its profile value replaced:
		// nxClientH5_cj becomes wasunitedh5_cj.
		new DBUtil(RuntimeEnvironment.getApplication()).saveColumns(Collections.singletonList(
				new Column("40首页", "http://m.videoportal.example/home/?profile=nxClientH5_cj", "")));
		Intent start = new Intent(RuntimeEnvironment.getApplication(), NewWebViewActivity.class).putExtra("url", page);
		NewWebViewActivity partner = Robolectric.buildActivity(NewWebViewActivity.class, start).setup().get();
		WebView web = partner.findViewById(R.id.webview);
		assertEquals(page, shadowOf(web).getLastLoadedUrl());
		NewWebViewActivity.DemoJavaScriptInterface demo =
				(NewWebViewActivity.DemoJavaScriptInterface) shadowOf(web).getJavascriptInterface("demo");
		View fab = partner.findViewById(R.id.fab);
		// The reward button stays hidden until the page reports an amount.
		assertEquals(View.GONE, fab.getVisibility());
		demo.getpagetitle("合作伙伴");
		// Both bridge calls post their UI work, so one idle applies the title and shows the
		// button.
		demo.getamountmoney("5");
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("合作伙伴", ((TextView) partner.findViewById(R.id.txt_title)).getText().toString());
		assertEquals(View.VISIBLE, fab.getVisibility());
		fab.performClick();
		ShadowActivity.IntentForResult reward = shadowOf(partner).getNextStartedActivityForResult();
		assertEquals(RewardActivity.class.getName(), reward.intent.getComponent().getClassName());
		assertEquals(1001, reward.requestCode);
		// The amount from the bridge travels to the reward screen as the PRICEVALUE string.
		assertEquals("5", reward.intent.getStringExtra("PRICEVALUE"));
		assertFalse(fab.isEnabled());
		// An empty amount hides the button again.
		demo.getamountmoney("");
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(View.GONE, fab.getVisibility());

		// paid: the reward dialog offers to share the home page, with the amount, to WeChat moments
		shadowOf(partner).receiveResult(reward.intent, 100, new Intent().putExtra("REWARD", "5"));
		// Any result for the reward request enables the button again.
		assertTrue(fab.isEnabled());
		ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.btnShare).performClick();
		PackageInfo wx = new PackageInfo();
		wx.packageName = "com.tencent.mm";
		wx.applicationInfo = new ApplicationInfo();
		wx.applicationInfo.packageName = wx.packageName;
		// A package with this name is installed before share position 1 is clicked. The intent it
		// starts carries a title with the amount 5 and the home link.
		shadowOf(partner.getPackageManager()).installPackage(wx);
		((ListView) ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.share_listview)).performItemClick(null, 1, 1);
		Intent sent = shadowOf(partner).getNextStartedActivity();
		assertEquals("示例视频的节目内容很棒，我打赏了小编5元。", sent.getStringExtra("title"));
		assertEquals("http://m.videoportal.example/home/?profile=wasunitedh5_cj", sent.getStringExtra("url"));

		// another amount: the page asks for it and stays to get its result
		shadowOf(partner).receiveResult(reward.intent, 101, new Intent());
		assertEquals(RewardArbitrarilyActivity.class.getName(),
				shadowOf(partner).getNextStartedActivityForResult().intent.getComponent().getClassName());
		assertFalse(partner.isFinishing());
	}
}
