// Stand-in for the Weibo SDK's SendMessageToWeiboRequest: a share of one media object.
package com.sina.weibo.sdk.api.share;

import android.content.Intent;

import com.sina.weibo.sdk.api.WeiboMessage;

public class SendMessageToWeiboRequest extends BaseRequest {
	public WeiboMessage message;

	@Override
	void putExtras(Intent intent) {
		if (message != null && message.mediaObject != null) {
			message.mediaObject.putExtras(intent);
		}
	}
}
