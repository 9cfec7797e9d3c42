// Stand-in for the Weibo SDK's SendMultiMessageToWeiboRequest: a share of text, picture and media.
package com.sina.weibo.sdk.api.share;

import android.content.Intent;

import com.sina.weibo.sdk.api.BaseMediaObject;
import com.sina.weibo.sdk.api.WeiboMultiMessage;

public class SendMultiMessageToWeiboRequest extends BaseRequest {
	public WeiboMultiMessage multiMessage;

	@Override
	void putExtras(Intent intent) {
		if (multiMessage != null) {
			for (BaseMediaObject o : new BaseMediaObject[] { multiMessage.mediaObject, multiMessage.imageObject, multiMessage.textObject }) {
				if (o != null) {
					o.putExtras(intent);
				}
			}
		}
	}
}
