/*
 * Shows a reward screen whose list of gifts and prices is fetched from the platform, and lets the
 * user pay a fixed price through the Alipay SDK. onCreate wires the buttons, resolves the list
 * address from a named column, and starts DataTask, which downloads and parses the list off the
 * main thread and fills the adapter. Paying runs doAliPay, which builds and signs an order, calls
 * PayTask on a worker thread and passes the raw result to mAlipayHandler, which sets the activity
 * result and closes the screen.
 */
package com.nornezo.promotion.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Toast;

import com.alipay.sdk.app.PayTask;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.velbeno.alpha.ningxia.R;
import com.nornezo.alipay.OrderHelper;
import com.nornezo.alipay.Result;
import com.nornezo.platform.WasuColumn;
import com.nornezo.platform.bean.Column;
import com.nornezo.platform.httpconnect.WasuWebUtils;
import com.nornezo.promotion.adapter.RewardItemAdapter;
import com.nornezo.promotion.bean.RewardItemBean;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * 说明：小平台礼物打赏界面
 * 		礼物格式由小平台提供
 * 可通过在Intent里传入PRICEVALUE，直接指定打赏默认价格，如 getIntent().putExtra("PRICEVALUE", "0.13")
 */

public class RewardActivity extends Activity {

	ListView mLvData;
	Button button, button3, button4;
	RewardItemAdapter mAdapter;
	private String mReward_list_url = "http://m.videoportal.example/dsps?profile=clientH5_cj";
	/**
	 * This is the price charged and returned as REWARD; the Intent extra PRICEVALUE replaces it
	 * only when that extra is non-empty.
	 */
	String mPriceValue = "0.1";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_reward);

		if(getIntent().hasExtra("PRICEVALUE")){
			String value = getIntent().getStringExtra("PRICEVALUE");
			if(value!=null&&value.length()>0){
				mPriceValue = value;
			}
		}
		mLvData = (ListView) findViewById(R.id.listView);
		button = (Button) findViewById(R.id.button);
		button3 = (Button) findViewById(R.id.button3);
		button4 = (Button) findViewById(R.id.button4);

		button.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
		button3.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v) {
				doAliPay(mPriceValue);

				// The button is disabled once payment starts, so further taps cannot start another
				// order while this one is running.
				button3.setEnabled(false);
			}
		});
		button3.setText("打赏\n￥"+mPriceValue);
		button4.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v) {
				Intent i = getIntent();
				// Result code 101 returns the launching Intent unchanged, which the caller can
				// tell apart from 100 for a completed payment.
				setResult(101, i);
				finish();
			}
		});
		// The column named 打赏结果列表 supplies the list address when it exists and has a URL;
		// otherwise the built-in address is kept.
		Column column = new WasuColumn(getBaseContext(), null).getColumnByName("打赏结果列表");
		if(column!=null && column.getColumn_url()!=null){
			mReward_list_url = column.getColumn_url();
		}
		mAdapter = new RewardItemAdapter(getBaseContext());
		mLvData.setAdapter(mAdapter);
		DataTask task = new DataTask();
		task.execute();
		
	}

	class RewardListBean{
		String payList;
		public String getPayList() {
			return payList;
		}
	}
	
	class DataTask extends AsyncTask<String, Integer, RewardListBean> {

		@Override
		protected RewardListBean doInBackground(String... params) {
			RewardListBean ret = null;
			try {
				// A null or empty body, an IOException, or malformed JSON each leave ret null, and
				// onPostExecute then adds no items.
				String list = WasuWebUtils.doGet(mReward_list_url, null);
				if(list!=null&&list.length()>0){
					Gson gson = new Gson();
					ret = gson.fromJson(list, RewardListBean.class);
				}
			} catch (IOException | JsonSyntaxException e) {
				e.printStackTrace();
			}

			return ret;
		}

		@Override
		protected void onPostExecute(RewardListBean result) {
			if(result!=null && result.getPayList()!=null){
				// 格式：名称/价格;名称/价格
				String[] list = result.getPayList().split(";");
				// A payList of "A/0.1;B/1" adds two items: A at 0.1 and B at 1. Entries without a
				// slash are skipped, and any fields after the second are ignored.
				for(String str:list){
					if(str!=null && str.contains("/")){
						String[] valuses = str.split("/");
						mAdapter.add(new RewardItemBean(valuses[0], valuses[1]));
					}
				}
			}
		}
	}

	/**
	 * call alipay sdk pay. 调用SDK支付
	 *
	 */
	private void doAliPay(final String price) {
		String orderInfo = null;
		try {
			String order = OrderHelper.getOrderInfo("打赏", "打赏", price, OrderHelper.getOutTradeNo());
			// The signature is URL-encoded as UTF-8 before it is quoted into the order string, and
			// the sign type parameter follows it.
			String sign = URLEncoder.encode(OrderHelper.sign(order), "UTF-8");
			orderInfo = order + "&sign=\"" + sign + "\"&" + OrderHelper.getSignType();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}

		final String info = orderInfo;
		// PayTask.pay blocks until the payment flow ends, so it runs on its own thread and its
		// result comes back as message 1.
		new Thread() {
			public void run() {
				PayTask alipay = new PayTask(RewardActivity.this);
				String result = alipay.pay(info);
				Message msg = new Message();
				msg.what = 1;
				msg.obj = result;
				mAlipayHandler.sendMessage(msg);
			}
		}.start();
	}

	/**
	 * The handler is created while the activity is constructed on the main thread, so
	 * handleMessage runs there and can show toasts and finish the activity.
	 */
	Handler mAlipayHandler = new Handler() {
		public void handleMessage(Message msg) {

			Result mAliPayResult = new Result((String) msg.obj);
			switch (msg.what) {
			case 1:
				String aliPayResultStatus = mAliPayResult.getResultStatus();
				// Only status 9000 counts as success: it returns result code 100 with REWARD.
				// Status 6001 closes the screen silently with no result, and any other status
				// shows a failure toast before closing.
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
