/*
 * Shows a push message in a window as wide as the display, with its title and the first image of
 * its list. Tapping the image opens WasuDetailPlayer with the push's url and data, or
 * MainWebActivity when no push is held, and then closes this screen. A new intent replaces the
 * push and recreates the activity so onCreate shows it.
 */
package com.nornezo.promotion.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Display;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.velbeno.alpha.ningxia.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nornezo.platform.bean.pushmessage.PushMessageResponse;
import com.nornezo.platform.util.WasuLog;
import com.nornezo.promotion.utils.ImageConfig;

public class PushImageActivity extends Activity {
	private static final String TAG = "PushImageActivity";

	// Push 消息体
	private PushMessageResponse mPushResponse;
	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		WasuLog.v(TAG, "onCreate");
		 requestWindowFeature(Window.FEATURE_NO_TITLE);
		 this.setContentView(R.layout.push_image_layout);
		 
		// Without "PUSH_DATA" the push stays null, and neither the title nor the image click
		// handler is set.
		if (this.getIntent().hasExtra("PUSH_DATA")) {

			mPushResponse = (PushMessageResponse) this.getIntent()
					.getSerializableExtra("PUSH_DATA");
		}
		WindowManager wm = this.getWindowManager();
        Display display = wm.getDefaultDisplay();
        // Sets the window to the full display width.
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.width = display.getWidth();
        getWindow().setAttributes(lp);
		 
		// The image loader is set up before the displayImage call below uses it.
		ImageConfig.initImageConfig(getBaseContext());
		ImageView imgvWelcomeBg = (ImageView)this.findViewById(R.id.imgvWelcomeBg);
		// Height keeps a 640:300 ratio; e.g. a 1080-pixel width gives 1080*300/640 = 506 after
		// integer division.
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(display.getWidth(), display.getWidth()*300/640);
		imgvWelcomeBg.setLayoutParams(layoutParams);
		Button btnClose = (Button)this.findViewById(R.id.btnClose);
		btnClose.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				PushImageActivity.this.finish();
			}
		});
		TextView tvTitle = (TextView)this.findViewById(R.id.tvTitle);
		if (mPushResponse != null) {
			tvTitle.setText(mPushResponse.getTitle());
			if (mPushResponse.getImage_list() != null && mPushResponse.getImage_list().size()> 0) {
				// The default push image is shown while loading, for an empty uri and on failure;
				// the image is cached in memory and on disk.
				DisplayImageOptions options = new DisplayImageOptions.Builder()
				.showStubImage(R.drawable.push_default_img)
				.showImageForEmptyUri(R.drawable.push_default_img)
				.showImageOnFail(R.drawable.push_default_img).cacheInMemory().cacheOnDisc().build();
				ImageLoader.getInstance().displayImage(mPushResponse.getImage_list().get(0), imgvWelcomeBg, options);
			}
			imgvWelcomeBg.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(PushImageActivity.this, WasuDetailPlayer.class);
					// The field is checked again because the click reads it at click time, not at
					// setup.
					if (mPushResponse != null) {
						if (mPushResponse.getUrl() != null)
							intent.putExtra("detail_url", mPushResponse.getUrl());
						intent.putExtra("PUSH_DATA", mPushResponse);
					} else
						intent = new Intent(PushImageActivity.this, MainWebActivity.class);
					// Both possible targets receive FROM = 98.
					intent.putExtra("FROM", 98);
					startActivity(intent);
					PushImageActivity.this.finish();
				}
			});
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
	}
	
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		if (intent.hasExtra("PUSH_DATA")) {

			mPushResponse = (PushMessageResponse) intent
					.getSerializableExtra("PUSH_DATA");
		} else {
			// A new intent without push data clears the stored push.
			mPushResponse = null;
		}
		WasuLog.v(TAG, "onNewIntent");
		// onCreate shows the push of the intent, so the new push's title and image are shown
		setIntent(intent);
		recreate();
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

}
