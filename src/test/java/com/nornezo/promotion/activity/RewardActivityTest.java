/*
 * Robolectric tests of RewardActivity and RewardArbitrarilyActivity, reached from MainWebActivity.
 * setUp starts a PortalServer, checks in through WasuColumn.Init and builds the portal. openReward
 * taps the portal's reward button and builds the reward screen from the intent started with
 * request code 1001. Tests cover the reward list read from the server, an unpaid payment, a list
 * page that is not JSON, a paid payment through the PaidPayTask shadow, and the custom-amount
 * checks. tearDown stops the server and dismisses dialogs held by the app-wide ShareUtil.
 */
package com.nornezo.promotion.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.nornezo.platform.WasuColumn;
import com.nornezo.promotion.share.ShareUtil;
import com.nornezo.stub.PortalServer;
import com.velbeno.alpha.ningxia.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class RewardActivityTest {

	/** Test-only billing: the payment service answers paid. */
	@Implements(PayTask.class)
	public static class PaidPayTask {
		@Implementation
		protected String pay(String orderInfo) {
			return "resultStatus={9000};memo={};result={success=\"true\"}";
		}
	}

	private PortalServer portal;
	/**
	 * The portal that opens the reward screen and receives its results.
	 */
	private MainWebActivity main;

	@Before
	public void setUp() throws Exception {
		portal = PortalServer.start();
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
		assertTrue(new WasuColumn(RuntimeEnvironment.getApplication(), null).Init());
		main = Robolectric.buildActivity(MainWebActivity.class).setup().get();
	}

	@After
	public void tearDown() {
		portal.stop();
		// the share dialogs live in the app-wide ShareUtil: none may outlive this test's window
		ShareUtil.getInstance(main).dismissDialog();
	}

	/** Taps the portal's reward button and opens the reward screen it asks for. */
	private RewardActivity openReward() {
		main.findViewById(R.id.fab).performClick();
		ShadowActivity.IntentForResult asked = shadowOf(main).getNextStartedActivityForResult();
		assertEquals(1001, asked.requestCode);
		// The reward screen is built from the very intent the portal started, so it gets the
		// portal's extras.
		return Robolectric.buildActivity(RewardActivity.class, asked.intent).setup().get();
	}

	/**
	 * Polls up to 500 rounds, sleeping 20 ms and advancing the looper 50 ms each, so background
	 * payment work and posted finish calls can run. Fails if the activity is still not finishing.
	 */
	private static void waitFinished(android.app.Activity activity) throws InterruptedException {
		for (int i = 0; i < 500 && !activity.isFinishing(); i++) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
		}
		assertTrue(activity.isFinishing());
	}

	@Test
	public void listShowsThePortalItemsAndUnpaidPayFails() throws Exception {
		RewardActivity reward = openReward();
		ListView list = (ListView) reward.findViewById(R.id.listView);
		// The list is filled by background work: poll until three items arrive, for about 10 s at
		// most.
		for (int i = 0; i < 500 && list.getAdapter().getCount() < 3; i++) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertTrue(portal.requests().contains("GET http://m.portal.example/reward/list"));
		// populateItems lays the adapter's rows out as child views so their text can be read.
		shadowOf(list).populateItems();
		assertEquals(3, list.getChildCount());
		assertEquals("鲜花  1", ((TextView) list.getChildAt(0)).getText().toString());
		assertEquals("大餐  20", ((TextView) list.getChildAt(2)).getText().toString());

		// With the stock PayTask the payment is not reported as paid. The screen finishes with the
		// failure toast and sets no result intent.
		reward.findViewById(R.id.button3).performClick();
		waitFinished(reward);
		assertEquals("支付失败请稍后再试", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(reward).getResultIntent());
	}

	@Test
	public void aListPageThatIsNotJsonLeavesTheListEmpty() throws Exception {
		// Points the reward-list column at a page that is not JSON and checks in again, so the
		// reward screen reads the new URL.
		portal.set("column:打赏结果列表", "http://m.portal.example/column/keywords");
		assertTrue(new WasuColumn(RuntimeEnvironment.getApplication(), null).Init());
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run); // the list task runs within onCreate
		RewardActivity reward = openReward();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(portal.requests().contains("GET http://m.portal.example/column/keywords"));
		// The screen still builds, and the unparseable page leaves its adapter empty.
		assertEquals(0, ((ListView) reward.findViewById(R.id.listView)).getAdapter().getCount());
	}

	@Test
	@Config(shadows = PaidPayTask.class)
	public void paidRewardReturnsToThePortalWhichOffersToShare() throws Exception {
		RewardActivity reward = openReward();
		// The pay button shows the default amount 0.1, which comes back as REWARD with result code
		// 100 once paid.
		assertEquals("打赏\n￥0.1", ((TextView) reward.findViewById(R.id.button3)).getText().toString());
		reward.findViewById(R.id.button3).performClick();
		waitFinished(reward);
		assertEquals("打赏成功", ShadowToast.getTextOfLatestToast());
		assertEquals(100, shadowOf(reward).getResultCode());
		Intent result = shadowOf(reward).getResultIntent();
		assertEquals("0.1", result.getStringExtra("REWARD"));

		// Passing the result to the portal shows the share dialog and enables the reward button
		// again.
		shadowOf(main).receiveResult(reward.getIntent(), 100, result);
		AlertDialog share = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(share.isShowing());
		assertNotNull(share.findViewById(R.id.btnShare));
		assertTrue(main.findViewById(R.id.fab).isEnabled());
	}

	@Test
	public void customAmountShakesOnBadInputAndFormatsAGoodOne() throws Exception {
		RewardActivity reward = openReward();
		// button4 sets result 101. Given that result, the portal starts RewardArbitrarilyActivity,
		// again with request code 1001.
		reward.findViewById(R.id.button4).performClick();
		assertEquals(101, shadowOf(reward).getResultCode());
		shadowOf(main).receiveResult(reward.getIntent(), 101, shadowOf(reward).getResultIntent());
		ShadowActivity.IntentForResult asked = shadowOf(main).getNextStartedActivityForResult();
		assertEquals(RewardArbitrarilyActivity.class.getName(), asked.intent.getComponent().getClassName());
		assertEquals(1001, asked.requestCode);
		assertFalse(main.isFinishing()); // it stays to get the custom amount's result

		RewardArbitrarilyActivity custom = Robolectric.buildActivity(RewardArbitrarilyActivity.class, asked.intent).setup().get();
		EditText amount = (EditText) custom.findViewById(R.id.editText);
		// Pressing the button with nothing typed gives the bad-amount toast.
		custom.findViewById(R.id.button7).performClick();
		assertEquals("请输入正确的金额", ShadowToast.getTextOfLatestToast());
		// Empty and non-numeric input each start an animation on the field when IME done is sent.
		// clearAnimation before each try makes the check see only that attempt's animation.
		for (String bad : new String[] { "", "abc" }) {
			amount.setText(bad);
			amount.clearAnimation();
			amount.onEditorAction(EditorInfo.IME_ACTION_DONE);
			assertNotNull(bad, amount.getAnimation());
		}
		Locale locale = Locale.getDefault();
		Locale.setDefault(Locale.GERMANY); // a comma is the decimal separator there
		try {
			// A valid amount starts no animation and is shown with two decimals and a dot (3.14159
			// gives 3.14), even under a locale that writes a comma.
			amount.setText("3.14159");
			amount.clearAnimation();
			amount.onEditorAction(EditorInfo.IME_ACTION_DONE);
			assertNull(amount.getAnimation());
			assertEquals("3.14", amount.getText().toString());
		} finally {
			// The default locale is put back whatever happens, since it is global to the JVM.
			Locale.setDefault(locale);
		}
	}
}
