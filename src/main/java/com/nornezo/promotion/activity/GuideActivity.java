/*
 * First-run guide screen built in code: it shows a welcome line with the app's label and an enter
 * button that records the guide as seen and opens the home page.
 */
package com.nornezo.promotion.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * 首次启动引导页：记下已引导过（first_pref/isFirstIn），进入首页。
 */
public class GuideActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must be called before setContentView, which happens at the end of this method.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		LinearLayout layout = new LinearLayout(this);
		layout.setOrientation(LinearLayout.VERTICAL);
		layout.setGravity(Gravity.CENTER);
		TextView tvWelcome = new TextView(this);
		tvWelcome.setText("欢迎使用" + getApplicationInfo().loadLabel(getPackageManager()));
		layout.addView(tvWelcome);
		Button btnEnter = new Button(this);
		btnEnter.setText("进入");
		btnEnter.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Commit writes the flag synchronously, so it is saved before this screen leaves.
				getSharedPreferences("first_pref", MODE_PRIVATE).edit().putBoolean("isFirstIn", false).commit();
				startActivity(new Intent(GuideActivity.this, MainWebActivity.class));
				// Finishing takes the guide off the back stack, so Back on the home page does not
				// return here.
				finish();
			}
		});
		layout.addView(btnEnter);
		setContentView(layout);
	}
}
