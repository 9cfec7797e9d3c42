// Stand-in for the Weibo SDK's TextObject: shared text.
package com.sina.weibo.sdk.api;

import android.content.Intent;

public class TextObject extends BaseMediaObject {
	public String text;

	@Override
	public void putExtras(Intent intent) {
		intent.putExtra("text", text).putExtra(Intent.EXTRA_TEXT, text);
	}
}
