// Stand-in for the Weibo SDK's WebpageObject: a shared web page with its thumbnail.
package com.sina.weibo.sdk.api;

import android.content.Intent;
import android.graphics.Bitmap;

public class WebpageObject extends BaseMediaObject {
	public String identify;
	public String title;
	public String description;
	public String actionUrl;
	public String defaultText;
	private Bitmap thumb;

	/**
	 * The Weibo SDK compresses the thumbnail into bytes, but here only whether there is one
	 * reaches the Intent.
	 */
	public void setThumbImage(Bitmap thumb) {
		this.thumb = thumb;
	}

	@Override
	public void putExtras(Intent intent) {
		intent.putExtra("identify", identify).putExtra("title", title).putExtra("description", description)
				.putExtra("url", actionUrl).putExtra(Intent.EXTRA_TEXT, actionUrl).putExtra("defaultText", defaultText).putExtra("has_thumb", thumb != null);
	}
}
