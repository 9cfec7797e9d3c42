/*
 * Tracks the Wi-Fi IPv4 address and tells observers when it appears, changes or goes away. It
 * registers itself as a receiver for connectivity broadcasts through setContext, which the
 * constructor calls and destroy undoes by passing null. Each broadcast recomputes the address and
 * caches it in mCurWifiAddress. It then calls the single device-manager observer first and each
 * registered observer after, passing the address and a change flag. Other getters read the address
 * from WifiManager or, as a fallback, from the network interfaces.
 */
package com.nornezo.promotion.dlna.tool;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import com.nornezo.platform.util.WasuLog;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

public class wifiMgr extends BroadcastReceiver {

	Context mContext = null;
	String mCurWifiAddress;
	/**
	 * The HashSet ignores duplicate registrations, so each observer in the set is notified once
	 * per broadcast.
	 */
	Set<wifiIPChangeObserver> registerHandlers_ = new HashSet<wifiIPChangeObserver>();
	/**
	 * A separate single slot that is notified before the set; setDeviceMgrObserver replaces any
	 * previous observer.
	 */
	wifiIPChangeObserver deviceMgrhandler;

	public wifiMgr(Context context) {
		setContext(context);
	}

	public void destroy() {
		setContext(null);
		registerHandlers_.clear();
		deviceMgrhandler = null;
	}

	public void setDeviceMgrObserver(wifiIPChangeObserver eventObserver) {
		deviceMgrhandler = eventObserver;
	}

	public void registerObserver(wifiIPChangeObserver eventObserver) {
		try {
			if (!registerHandlers_.contains(eventObserver)) {
				registerHandlers_.add(eventObserver);
			}
		} catch (Exception e) {
			WasuLog.e(profile.TAG, "[wifiMgr] registerHandler in exception:" + e.toString());
			e.printStackTrace();
		}
	}

	public void unRegisterObserver(wifiIPChangeObserver eventObserver) {
		try {
			if (registerHandlers_.contains(eventObserver)) {
				registerHandlers_.remove(eventObserver);
			}
		} catch (Exception e) {
			WasuLog.e(profile.TAG, "[wifiMgr] unRegisterHandler in exception:" + e.toString());
			e.printStackTrace();
		}
	}

	/**
	 * Unregisters from the old context before switching, so the receiver is not registered twice,
	 * and passing null leaves it unregistered. Passing the current context again unregisters and
	 * re-registers it.
	 */
	public void setContext(Context context) {
		if (mContext != null) {
			mContext.unregisterReceiver(this);
		}
		mContext = context;
		if (mContext != null) {
			// Register broadcast receivers
			IntentFilter intent = new IntentFilter();
			intent.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
			mContext.registerReceiver(this, intent);
		}
	}

	public boolean isEnableWifiNetwork() {
		ConnectivityManager connManager = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo internetInfo = connManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		return internetInfo != null && internetInfo.isConnected();
	}

	/**
	 * Returns the cached address when there is one; otherwise it queries WifiManager and caches
	 * the result. That result is null when no address is assigned, so the next call queries again.
	 */
	public String getWifiIP() {
		if (mCurWifiAddress != null)
			return mCurWifiAddress;
		else {
			mCurWifiAddress = getWifiIPAddress();
			return mCurWifiAddress;
		}
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		WasuLog.d(profile.TAG, "[wifiMgr] onReceive");

		ConnectivityManager connManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo wifiNetInfo = connManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);

		if ((wifiNetInfo != null) && wifiNetInfo.isConnected()) {
			try {
				// The flag is false only when the old and new addresses are both non-null and
				// equal ignoring case. Going from no address to one, or from one address to
				// another, counts as a change.
				boolean bChange = true;
				String strwifiIP = getWifiIPAddress();
				if ((mCurWifiAddress != null) && (strwifiIP != null) && mCurWifiAddress.equalsIgnoreCase(strwifiIP)) {
					bChange = false;
				}
				mCurWifiAddress = strwifiIP;
				if (deviceMgrhandler != null) {
					deviceMgrhandler.notify(mCurWifiAddress, bChange);
				}
				notifyRegisterObserver(bChange);
			} catch (Exception e) {
				WasuLog.e(profile.TAG, "[TVHelperMainActivity] BroadcastReceiverObserver nework in exception:" + e.toString());
				e.printStackTrace();
			}
		} else {
			// On disconnect the flag is true only if an address was known before, so repeated
			// disconnect broadcasts report no change with a null address.
			boolean bChange = true;
			if (mCurWifiAddress == null) {
				bChange = false;
			}
			mCurWifiAddress = null;
			if (deviceMgrhandler != null) {
				deviceMgrhandler.notify(mCurWifiAddress, bChange);
			}
			notifyRegisterObserver(bChange);
		}
	}

	private void notifyRegisterObserver(boolean ipChange) {
		try {
			// The loop sits inside one try, so an exception from one observer stops notification
			// of the observers after it.
			Iterator<wifiIPChangeObserver> iter = registerHandlers_.iterator();
			while (iter.hasNext()) {
				wifiIPChangeObserver item = iter.next();
				item.notify(mCurWifiAddress, ipChange);
			}
		} catch (Exception e) {
			WasuLog.e(profile.TAG, "[ReceiverMgr] notifyRegisterHandler in exception:" + e.toString());
			e.printStackTrace();
		}
	}

	public String getWifiIPAddress() {
		WifiManager wm = (WifiManager) mContext.getSystemService(Context.WIFI_SERVICE);
		WifiInfo wifiInfo = wm.getConnectionInfo();
		// WifiInfo packs the IPv4 address with the first octet in the lowest byte; 0 means no
		// address is assigned.
		int ipAddress = wifiInfo.getIpAddress();
		if (ipAddress == 0)
			return null;
		// Each shift-and-mask extracts one octet, lowest byte first. In the last term, >> binds
		// before &, and the mask clears the sign bits that the arithmetic shift brings in when the
		// top octet is 128 or more.
		return String.format("%d.%d.%d.%d", ipAddress & 0xff, (ipAddress >> 8) & 0xff,
				(ipAddress >> 16) & 0xff, ipAddress >> 24 & 0xff);
	}

	public InetAddress getWifiAddress() throws UnknownHostException {
		WifiManager wm = (WifiManager) mContext.getSystemService(Context.WIFI_SERVICE);
		WifiInfo wifiInfo = wm.getConnectionInfo();
		int ipAddress = wifiInfo.getIpAddress();
		if (ipAddress == 0)
			return null;
		String strIPAddr = String.format("%d.%d.%d.%d", ipAddress & 0xff, (ipAddress >> 8) & 0xff,
				(ipAddress >> 16) & 0xff, ipAddress >> 24 & 0xff);
		// The string is an address literal, so getByName parses it without a name lookup.
		return InetAddress.getByName(strIPAddr);
	}

	// 获取IP
	public InetAddress getLocalIpAddress() throws SocketException,
			UnknownHostException {
		// When Wi-Fi reports no address, this falls back to the first non-loopback address on any
		// interface. That address can be IPv6, and the method returns null if every address is
		// loopback.
		InetAddress addr = getWifiAddress();
		if (addr == null) {
			for (Enumeration<NetworkInterface> en = NetworkInterface
					.getNetworkInterfaces(); en.hasMoreElements();) {
				NetworkInterface intf = en.nextElement();
				for (Enumeration<InetAddress> enumIpAddr = intf
						.getInetAddresses(); enumIpAddr.hasMoreElements();) {
					InetAddress inetAddress = enumIpAddr.nextElement();
					if (!inetAddress.isLoopbackAddress()) {
						return inetAddress;
					}
				}
			}
		}
		return addr;
	}

	/**
	 * Receives the current address, which is null when disconnected, and whether it differs from
	 * the previous one.
	 */
	public interface wifiIPChangeObserver {
		public void notify(String wifiAddr, boolean bIPChange);
	}
}
