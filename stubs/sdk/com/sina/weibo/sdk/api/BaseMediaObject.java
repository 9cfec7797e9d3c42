// Stand-in for the Weibo SDK's common type of shared media (text, image, web page): each kind puts
// its fields on the Intent that hands the share to the Weibo app.
package com.sina.weibo.sdk.api;

import android.content.Intent;

public abstract class BaseMediaObject {
	public abstract void putExtras(Intent intent);
}
