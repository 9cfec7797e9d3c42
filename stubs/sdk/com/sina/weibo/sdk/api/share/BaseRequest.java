// Stand-in for the Weibo SDK's common type of share requests: each puts its message on the Intent.
package com.sina.weibo.sdk.api.share;

import android.content.Intent;

public abstract class BaseRequest {
	public String transaction;

	abstract void putExtras(Intent intent);
}
