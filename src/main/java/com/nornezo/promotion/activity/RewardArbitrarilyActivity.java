/*
 * Lets the user type or randomly pick a reward amount and pay it through the Alipay SDK.
 * customFormat normalises amounts, and the pay button checks that an amount is at least 0.01
 * before passing it to doAliPay. doAliPay stores the formatted price, signs an order and calls
 * PayTask on a worker thread. mAlipayHandler receives the result on the main thread, returns
 * result code 100 with REWARD on success, and closes the screen in every case.
 */
package com.nornezo.promotion.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.alipay.sdk.app.PayTask;
import com.velbeno.alpha.ningxia.R;
import com.nornezo.alipay.OrderHelper;
import com.nornezo.alipay.Result;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

/**
 * 说明：自定义金额打赏界面
 */

public class RewardArbitrarilyActivity extends Activity {

	Button button5;
	Button button6;
	Button button7;
	EditText editText;

	/**
	 * doAliPay overwrites this default with the formatted amount actually ordered, so REWARD
	 * matches the charge.
	 */
	String mPriceValue = "0.1";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_reward_arbitrarily);
		button5 = (Button) findViewById(R.id.button5);
		button6 = (Button) findViewById(R.id.button6);
		button7 = (Button) findViewById(R.id.button7);
		editText = (EditText) findViewById(R.id.editText);
		editText.setOnEditorActionListener(new TextView.OnEditorActionListener(){
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {

				// 空输入按无效金额处理
				String value = "";
				try{
					if(editText.getText().length()>0){
						value = editText.getText().toString();
					}
					// The text is reformatted in place on each editor action, so "3.456" becomes
					// "3.46". Returning false lets the default action handling continue.
					double price = Double.parseDouble(value);
					v.setText(customFormat(price));
				}catch(NumberFormatException e){
					Animation anim=AnimationUtils.loadAnimation(RewardArbitrarilyActivity.this, R.anim.anim_shake);
					editText.startAnimation(anim);
				}
				return false;
			}});
		button5.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
		button6.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Math.random() lies in [0, 1), so the suggested amount falls in [0.5, 5.5) before
				// it is rounded to two decimals.
				editText.setText(customFormat(0.5+Math.random()*5));
			}
		});
		button7.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v) {

				if(editText.getText().length()>0){
					String ssss = editText.getText().toString();
					try{
						double value = Double.parseDouble(ssss);
						// The comparison is negated so that NaN, for which every comparison is
						// false, is rejected along with amounts below 0.01.
						if (!(value >= 0.01)) {
							throw new NumberFormatException(ssss);
						}
						// The formatted string is what gets charged, so 0.014 passes the check but
						// is ordered as "0.01".
						doAliPay(customFormat(value));

						button7.setEnabled(false);
					}catch(NumberFormatException e){
						Animation anim=AnimationUtils.loadAnimation(RewardArbitrarilyActivity.this, R.anim.anim_shake);
						editText.startAnimation(anim);
					}
				} else {
					Toast.makeText(getBaseContext(), "请输入正确的金额", Toast.LENGTH_SHORT).show();
				}
			}
		});
		
	}

	/**
	 * Rounds to at most two decimals and drops trailing zeros, so 2.0 gives "2" and 2.50 gives
	 * "2.5". Locale.US keeps the decimal point a dot whatever the device language, and the pattern
	 * adds no grouping separator.
	 */
	public static String customFormat(double value){
		DecimalFormat myFormatter = new DecimalFormat("###.##", DecimalFormatSymbols.getInstance(Locale.US));
		return myFormatter.format(value);
	}

	/**
	 * call alipay sdk pay. 调用SDK支付
	 *
	 */
	private void doAliPay(final String price) {
		String orderInfo = null;
		try {
			mPriceValue = price;
			String order = OrderHelper.getOrderInfo("打赏", "打赏", price, OrderHelper.getOutTradeNo());
			String sign = URLEncoder.encode(OrderHelper.sign(order), "UTF-8");
			orderInfo = order + "&sign=\"" + sign + "\"&" + OrderHelper.getSignType();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}

		final String info = orderInfo;
		// pay blocks until the payment flow ends, so it runs on a worker thread and posts its raw
		// result as message 1.
		new Thread() {
			public void run() {
				PayTask alipay = new PayTask(RewardArbitrarilyActivity.this);
				String result = alipay.pay(info);
				Message msg = new Message();
				msg.what = 1;
				msg.obj = result;
				mAlipayHandler.sendMessage(msg);
			}
		}.start();
	}

	Handler mAlipayHandler = new Handler() {
		public void handleMessage(Message msg) {

			Result mAliPayResult = new Result((String) msg.obj);
			switch (msg.what) {
				case 1:
					String aliPayResultStatus = mAliPayResult.getResultStatus();
					// Status 9000 shows a toast and returns code 100 with the stored price. Status
					// 6001 just closes the screen, and any other status shows a failure toast
					// first.
					if (TextUtils.equals(aliPayResultStatus, "9000")) {
						// 支付成功
						Toast.makeText(getBaseContext(), "打赏成功", Toast.LENGTH_SHORT).show();

						Intent i = getIntent();
						i.putExtra("REWARD",mPriceValue);
						setResult(100, i);
						finish();
					}
					else if(TextUtils.equals(aliPayResultStatus, "6001")) {
						finish();
					}
					else {
						Toast.makeText(getBaseContext(), "支付失败请稍后再试", Toast.LENGTH_SHORT).show();
						finish();
					}
					break;
				case 2: {
					Toast.makeText(getBaseContext(), mAliPayResult.toString(), Toast.LENGTH_SHORT).show();
					finish();
					break;
				}
				default:
					Toast.makeText(getBaseContext(), mAliPayResult.toString(), Toast.LENGTH_SHORT).show();
					finish();
					break;
			}
		};
	};

}
