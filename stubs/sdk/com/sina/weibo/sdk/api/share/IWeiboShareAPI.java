// Stand-in for the Weibo SDK's IWeiboShareAPI: the calls the app makes (see WeiboShareSDK).
package com.sina.weibo.sdk.api.share;

public interface IWeiboShareAPI {
	boolean isWeiboAppInstalled();

	boolean isWeiboAppSupportAPI();

	boolean registerApp();

	int getWeiboAppSupportAPI();

	boolean sendRequest(BaseRequest request);
}
