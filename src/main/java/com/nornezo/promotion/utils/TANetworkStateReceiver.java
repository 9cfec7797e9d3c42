package com.nornezo.promotion.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;

import java.util.ArrayList;

/**
 * Receives CONNECTIVITY_CHANGE, keeps the current type in netType and tells the observers.
 */
public class TANetworkStateReceiver extends BroadcastReceiver {

	public static TANetWorkUtil.netType netType = TANetWorkUtil.netType.none;
	private static ArrayList<TANetChangeObserver> observers = new ArrayList<TANetChangeObserver>();
	private static TANetworkStateReceiver receiver;
	private static Context appContext;

	@Override
	public void onReceive(Context context, Intent intent) {
		netType = TANetWorkUtil.getAPNType(context);
		for (TANetChangeObserver observer : observers) {
			if (netType == TANetWorkUtil.netType.none) {
				observer.onDisConnect();
			} else {
				observer.onConnect(netType);
			}
		}
	}

	public static void registerObserver(TANetChangeObserver observer) {
		observers.add(observer);
		// a screen that closed may have unregistered the receiver: the new observer needs it back
		if (receiver == null && appContext != null) {
			registerNetworkStateReceiver(appContext);
		}
	}

	public static void registerNetworkStateReceiver(Context context) {
		appContext = context.getApplicationContext();
		receiver = new TANetworkStateReceiver();
		appContext.registerReceiver(receiver,
				new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
	}

	public static void unRegisterNetworkStateReceiver(Context context) {
		if (receiver != null) {
			context.getApplicationContext().unregisterReceiver(receiver);
			receiver = null;
		}
	}
}
