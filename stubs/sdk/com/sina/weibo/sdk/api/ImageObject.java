// Stand-in for the Weibo SDK's ImageObject: a shared picture. The bitmap is not put on the Intent
// (it may be larger than an Intent can carry); the Intent only says that the share has a picture.
package com.sina.weibo.sdk.api;

import android.content.Intent;
import android.graphics.Bitmap;

public class ImageObject extends BaseMediaObject {
	private Bitmap image;

	public void setImageObject(Bitmap image) {
		this.image = image;
	}

	@Override
	public void putExtras(Intent intent) {
		intent.putExtra("has_image", image != null);
	}
}
