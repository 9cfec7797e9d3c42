/*
 * Android broadcast receiver that starts WasuPushMessageService21 once the device finishes booting
 * and, on each connectivity change, classifies the current network as Wi-Fi, mobile or none. The
 * classification is compared with a static last-known status so that only real transitions are
 * acted on; here that only means logging. The status is then stored for the next broadcast.
 */
package com.velbeno.alpha.ningxia.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import com.nornezo.platform.util.WasuLog;

public class WasuPushMessageReceiver extends BroadcastReceiver{
	private static final String TAG ="WasuPushMessageReceiver";
	
	private static final int STATUS_ERROR = 0;
	
	private static final int STATUS_GPRS = 1;
	
	private static final int STATUS_WIFI = 2;
	
	/**
	 * Static so it outlives each receiver instance within the process; starting at Wi-Fi means a
	 * first broadcast reporting Wi-Fi counts as no change.
	 */
	private  static int mStatus = STATUS_WIFI;
	
	@Override
	public void onReceive(Context context, Intent intent) {
		WasuLog.i(TAG,"Receive action ="+intent.getAction());
		if(intent.getAction().equals("android.intent.action.BOOT_COMPLETED")) {
			Intent service = new Intent(context,WasuPushMessageService21.class);
			service.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startService(service);
			WasuLog.i(TAG,"start on receive... ...");
		}
		else if(intent.getAction().equals("android.net.conn.CONNECTIVITY_CHANGE")){// 这里演示了网络状态改变的处理
			WasuLog.d(TAG,"网络状态改变,进入onReceive方法");
	        ConnectivityManager conn = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
	        NetworkInfo.State state_wifi = null;
	        NetworkInfo.State state_gprs = null;
	        // On a device without this radio the exception is swallowed and the state stays null,
	        // which the checks below treat as not connected.
	        try {
	            state_wifi = conn.getNetworkInfo(ConnectivityManager.TYPE_WIFI).getState();
			} catch (Exception e) {
				WasuLog.d(TAG,"测试机没有WIFI模块");
			}
	        try {
	            state_gprs = conn.getNetworkInfo(ConnectivityManager.TYPE_MOBILE).getState();
			} catch (Exception e) {
				WasuLog.d(TAG,"测试机没有GPRS模块");
			}
	        
	        int tempStatus = STATUS_ERROR;
	        // Wi-Fi is checked first, so when both are connected the status is Wi-Fi.
	        if(state_wifi != null && NetworkInfo.State.CONNECTED == state_wifi){// 判断wifi 是否已连接
	        	tempStatus = STATUS_WIFI;
	        	WasuLog.d(TAG,"mStatus="+mStatus+"改变后的网络为WIFI");
	        }
	        else if (state_gprs != null && NetworkInfo. State.CONNECTED == state_gprs) {
	        	tempStatus = STATUS_GPRS;
	        	WasuLog.d(TAG,"mStatus="+mStatus+"改变后的网络为GPRS");
			}
	        else{
	        	tempStatus = STATUS_ERROR;
	        	WasuLog.d(TAG,"mStatus="+mStatus+"改变后的网络为ERROR");
	        }
	        
	        if(mStatus != tempStatus){
	        	WasuLog.d(TAG,"mStatus与改变后的网络不同，网络真的改变了");
				
				if(tempStatus == STATUS_WIFI){
					Log.d(TAG, "wifi 连接了");
				}
				
	        }
	        else{
	        	WasuLog.d(TAG,"mStatus与改变后的网络相同，不处理");
	        } 
	        // Stored whether or not it changed, so the next broadcast compares against this one.
	        mStatus = tempStatus;
		}
	}
	
}
