/*
 * Casting status screen built in code. It shows the title passed in the intent and the device at
 * index DeviceID of the shared DeviceManage list. The back button only closes the screen; no
 * playback is controlled from here.
 */
package com.nornezo.promotion.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nornezo.promotion.dlna.tool.profile;

/**
 * Shows what is being cast (title) and to which TV; the video itself plays on the TV.
 */
public class WasuDlnaPlayer extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The intent must carry extras with title and DeviceID; if the extras are missing,
		// getExtras returns null and the lines below throw.
		Bundle extras = getIntent().getExtras();
		LinearLayout layout = new LinearLayout(this);
		layout.setOrientation(LinearLayout.VERTICAL);
		TextView title = new TextView(this);
		title.setText(extras.getString("title"));
		layout.addView(title);
		TextView device = new TextView(this);
		// DeviceID is a position in the device list, and a position outside it throws; the text
		// shown is the device's friendly name, taken from DeviceItem.toString.
		device.setText("投屏到: " + profile.getInstance().getDeviceManage().getItem(extras.getInt("DeviceID")));
		layout.addView(device);
		Button back = new Button(this);
		back.setText("返回");
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		layout.addView(back);
		setContentView(layout);
	}
}
