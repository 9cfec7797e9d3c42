/*
 * Checks that OrderHelper builds an order string with the expected fields and signs it
 * deterministically. It also checks that submitting the order through PayTask here returns neither
 * of two known status codes. A second test checks how Result pulls the status and memo out of a
 * payment result string.
 */
package com.nornezo.alipay;

import static org.junit.Assert.*;

import android.app.Activity;
import android.util.Base64;

import com.alipay.sdk.app.PayTask;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class OrderHelperTest {

	@Test
	public void rewardOrderIsSignedAndUnpaidHere() throws Exception {
		String no = OrderHelper.getOutTradeNo();
		// Two calls in a row must give different trade numbers.
		assertNotEquals(no, OrderHelper.getOutTradeNo());
		String order = OrderHelper.getOrderInfo("打赏", "打赏", "0.01", no);
		assertTrue(order, order.startsWith("partner=\""));
		assertTrue(order.contains("&out_trade_no=\"" + no + "\"&subject=\"打赏\"&body=\"打赏\"&total_fee=\"0.01\"&"));
		assertTrue(order.endsWith("&service=\"mobile.securitypay.pay\"&payment_type=\"1\"&_input_charset=\"utf-8\"&it_b_pay=\"30m\""));
		String sign = OrderHelper.sign(order);
		// An RSA signature is as long as the key's modulus, so 128 bytes means a 1024-bit key.
		assertEquals(128, Base64.decode(sign, Base64.NO_WRAP).length);
		assertEquals(sign, OrderHelper.sign(order));
		// One appended space changes the signature.
		assertNotEquals(sign, OrderHelper.sign(order + " "));
		assertEquals("sign_type=\"RSA\"", OrderHelper.getSignType());

		Activity activity = Robolectric.buildActivity(Activity.class).get();
		Result r = new Result(new PayTask(activity).pay(order + "&sign=\"" + sign + "\"&" + OrderHelper.getSignType()));
		// Only checks that the status is neither of the codes used in resultParsing's ok and
		// cancel samples.
		assertNotEquals("9000", r.getResultStatus());
		assertNotEquals("6001", r.getResultStatus());
	}

	@Test
	public void resultParsing() {
		Result ok = new Result("resultStatus={9000};memo={};result={partner=\"p\"&success=\"true\"}");
		assertEquals("9000", ok.getResultStatus());
		// toString gives the memo when there is one; with an empty memo it falls back to
		// "resultStatus={...}".
		assertEquals("resultStatus={9000}", ok.toString());
		Result cancel = new Result("resultStatus={6001};memo={用户取消};result={}");
		assertEquals("6001", cancel.getResultStatus());
		assertEquals("用户取消", cancel.toString());
		// Input without braces, and null input, give an empty status and no exception.
		Result bad = new Result("no braces here");
		assertEquals("", bad.getResultStatus());
		assertEquals("", new Result(null).getResultStatus());
	}
}
