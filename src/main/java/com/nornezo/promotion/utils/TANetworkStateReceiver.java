package com.nornezo.promotion.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * Receives CONNECTIVITY_CHANGE, keeps the current type in netType and tells the observers.
 */
public class TANetworkStateReceiver extends BroadcastReceiver {

	public static TANetWorkUtil.netType netType = TANetWorkUtil.netType.none;
	private static ArrayList<TANetChangeObserver> observers = new ArrayList<TANetChangeObserver>();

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
	}

	public static void registerNetworkStateReceiver(Context context) {
		context.getApplicationContext().registerReceiver(new TANetworkStateReceiver(),
				new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
	}

	/** A closing screen takes its own observers with it; the app-wide receiver stays for the others. */
	public static void unRegisterNetworkStateReceiver(Context context) {
		for (Iterator<TANetChangeObserver> it = observers.iterator(); it.hasNext();) {
			if (it.next().madeBy(context)) {
				it.remove();
			}
		}
	}
}
