/*
 * Runs once when the process starts, before any activity is created, and sets up the image loader,
 * the iFlytek speech utility with its app id string, and the network state receiver.
 */
package com.nornezo.promotion;

import android.app.Application;

import com.iflytek.cloud.SpeechUtility;
import com.nornezo.promotion.utils.ImageConfig;
import com.nornezo.promotion.utils.TANetworkStateReceiver;

/**
 * 进程启动时的初始化：图片加载器、讯飞语音、网络状态监听。
 */
public class PromotionApplication extends Application {

	@Override
	public void onCreate() {
		super.onCreate();
		ImageConfig.initImageConfig(this);
		SpeechUtility.createUtility(this, "appid=YOUR_IFLYTEK_APPID");
		TANetworkStateReceiver.registerNetworkStateReceiver(this);
	}
}
