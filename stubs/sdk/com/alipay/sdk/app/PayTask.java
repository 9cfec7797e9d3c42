// Stand-in for the Alipay mobile SDK's PayTask: there is no payment service here, so pay always
// answers unpaid (resultStatus 4000, payment failed). Only test code (a Robolectric shadow) may
// make it answer paid.
package com.alipay.sdk.app;

import android.app.Activity;

public class PayTask {
	public PayTask(Activity activity) {
	}

	public String pay(String orderInfo) {
		return "resultStatus={4000};memo={支付服务不可用};result={}";
	}
}
