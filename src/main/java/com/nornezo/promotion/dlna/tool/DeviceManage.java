/*
 * Finds UPnP media renderers on the local network. startUpnpService runs a scan on a new thread:
 * it sends one SSDP M-SEARCH, collects replies for up to 1.5 s, and fetches each reply's
 * description to find an AVTransport control URL. Each device found is posted to the handler given
 * to init, where it is added (after a check for duplicates) and observers are notified. A final
 * scan-done notice is posted after all of them. Consumers then read the list and keep the chosen
 * projection device here.
 */
package com.nornezo.promotion.dlna.tool;

import android.content.Context;
import android.os.Handler;

import com.nornezo.platform.util.WasuLog;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import java.io.InputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;

/**
 * The renderers found by SSDP scans. The list and the observers are touched on the handler's
 * thread only; a scan runs on its own thread and posts each device (status 4) and its end (3).
 */
public class DeviceManage {
	static final int STATUS_SCAN_DONE = 3;
	static final int STATUS_DEVICE_ADDED = 4;
	/**
	 * Serves as the SSDP listening window and as the connect and read timeouts for each
	 * description fetch.
	 */
	static final int SCAN_MS = 1500;
	/**
	 * The search target; only devices that answer as media renderers are asked to reply.
	 */
	static final String RENDERER = "urn:schemas-upnp-org:device:MediaRenderer:1";

	public interface statusChangeObserver {
		void notify(int status, Object data);
	}

	private Handler mHandler;
	private final List<statusChangeObserver> mObservers = new ArrayList<statusChangeObserver>();
	private final List<DeviceItem> mDevices = new ArrayList<DeviceItem>();
	private DeviceItem mProjectionDevice;

	/**
	 * Must be called before startUpnpService, which posts to this handler.
	 */
	public void init(Handler handler, Context context) {
		mHandler = handler;
	}

	public void registerObserver(statusChangeObserver observer) {
		// The same observer registered twice is kept once, so it is notified once per event.
		if (!mObservers.contains(observer))
			mObservers.add(observer);
	}

	public void startUpnpService() {
		// Captured once, so the whole scan posts to the handler that was current when the scan
		// started.
		final Handler handler = mHandler;
		new Thread(new Runnable() {
			@Override
			public void run() {
				scan(handler);
				handler.post(new Runnable() {
					@Override
					public void run() {
						// Posted after every device add from this scan has been posted to the same
						// handler, so observers get scan-done only after all of those adds.
						notifyObservers(STATUS_SCAN_DONE);
					}
				});
			}
		}).start();
	}

	private void scan(Handler handler) {
		// The system property dlna.ssdp.target can override the address, which defaults to the
		// standard SSDP multicast group and port.
		String target = System.getProperty("dlna.ssdp.target", "239.255.255.250:1900");
		int colon = target.lastIndexOf(':');
		// MX 1 asks devices to answer within one second, which fits inside the 1.5 s window.
		String msg = "M-SEARCH * HTTP/1.1\r\nHOST: " + target + "\r\nMAN: \"ssdp:discover\"\r\nMX: 1\r\nST: "
				+ RENDERER + "\r\n\r\n";
		try (DatagramSocket socket = new DatagramSocket()) {
			byte[] data = msg.getBytes("UTF-8");
			socket.send(new DatagramPacket(data, data.length, new InetSocketAddress(target.substring(0, colon),
					Integer.parseInt(target.substring(colon + 1)))));
			long end = System.currentTimeMillis() + SCAN_MS;
			byte[] buf = new byte[4096];
			// Recomputes the time left before each receive; the loop condition keeps it above
			// zero, because a socket timeout of zero would block without limit.
			for (long left; (left = end - System.currentTimeMillis()) > 0;) {
				socket.setSoTimeout((int) left);
				DatagramPacket packet = new DatagramPacket(buf, buf.length);
				try {
					socket.receive(packet);
				} catch (SocketTimeoutException e) {
					// Timing out means no more replies arrived within the window, so the scan
					// ends.
					break;
				}
				String location = null;
				for (String line : new String(buf, 0, packet.getLength(), "UTF-8").split("\r?\n")) {
					// Header names are matched without regard to case; if a reply has several
					// LOCATION lines, the last one is used.
					if (line.regionMatches(true, 0, "LOCATION:", 0, 9))
						location = line.substring(9).trim();
				}
				if (location != null)
					addDevice(handler, describe(location));
			}
		} catch (Exception e) {
			// Any error ends the scan early, but startUpnpService still posts scan-done
			// afterwards.
			WasuLog.e(profile.TAG, "[DeviceManage] scan failed: " + e);
		}
	}

	/** Reads the device description; null when it cannot be read or has no AVTransport. */
	private DeviceItem describe(String location) {
		try {
			// Connects directly, bypassing any configured proxy.
			HttpURLConnection conn = (HttpURLConnection) new URL(location).openConnection(Proxy.NO_PROXY);
			conn.setConnectTimeout(SCAN_MS);
			conn.setReadTimeout(SCAN_MS);
			Document doc;
			try (InputStream in = conn.getInputStream()) {
				doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(in);
			}
			String base = text(doc.getDocumentElement(), "URLBase");
			NodeList services = doc.getElementsByTagName("service");
			for (int i = 0; i < services.getLength(); i++) {
				Element service = (Element) services.item(i);
				String type = text(service, "serviceType");
				String control = text(service, "controlURL");
				// The first AVTransport service of any version is used; other services are
				// skipped.
				if (type != null && type.startsWith("urn:schemas-upnp-org:service:AVTransport:") && control != null) {
					URL url = new URL(new URL(base != null ? base : location), control);
					// friendlyName may be missing, in which case the device's name and its
					// toString are null.
					return new DeviceItem(text(doc.getDocumentElement(), "friendlyName"), url.toString());
				}
			}
		} catch (Exception e) {
			WasuLog.e(profile.TAG, "[DeviceManage] description " + location + " failed: " + e);
		}
		return null;
	}

	private static String text(Element parent, String tag) {
		NodeList list = parent.getElementsByTagName(tag);
		// Searches all descendants and takes the first match in document order, trimmed; returns
		// null when there is none.
		return list.getLength() == 0 ? null : list.item(0).getTextContent().trim();
	}

	private void addDevice(Handler handler, final DeviceItem device) {
		if (device == null)
			return;
		handler.post(new Runnable() {
			@Override
			public void run() {
				// Runs on the handler thread; the control URL is what identifies a device, so a
				// renderer that replies twice is listed once.
				for (DeviceItem known : mDevices) {
					if (known.mControlURL.equals(device.mControlURL))
						return;
				}
				mDevices.add(device);
				notifyObservers(STATUS_DEVICE_ADDED);
			}
		});
	}

	private void notifyObservers(int status) {
		// Iterates over a copy, so an observer can register another observer during a
		// notification; the data argument is always null.
		for (statusChangeObserver observer : new ArrayList<statusChangeObserver>(mObservers))
			observer.notify(status, null);
	}

	public int getCount() {
		return mDevices.size();
	}

	/**
	 * Throws for an index outside 0 to getCount() - 1.
	 */
	public DeviceItem getItem(int index) {
		return mDevices.get(index);
	}

	/**
	 * Returns the device stored by setProjectionDevice, or null if none is set.
	 */
	public DeviceItem getRemoteControlDevice() {
		return mProjectionDevice;
	}

	public void setProjectionDevice(DeviceItem device) {
		mProjectionDevice = device;
	}

	/**
	 * Clears observers, devices and the selection; a scan that is still running keeps posting to
	 * the handler, so devices can be added again afterwards.
	 */
	public void destroy() {
		mObservers.clear();
		mDevices.clear();
		mProjectionDevice = null;
	}
}
