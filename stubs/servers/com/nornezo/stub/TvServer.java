// Stand-in for a DLNA TV (UPnP MediaRenderer) on 127.0.0.1: answers a unicast SSDP M-SEARCH, serves its
// device description over HTTP and takes the AVTransport SOAP actions SetAVTransportURI and Play.
package com.nornezo.stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

import javax.xml.parsers.DocumentBuilderFactory;

public class TvServer {
	private static final String AVT = "urn:schemas-upnp-org:service:AVTransport:1";
	private final String name;
	private final DatagramSocket udp;
	private final HttpServer http;
	private volatile String uri;
	private volatile String state = "STOPPED";

	private TvServer(String friendlyName) throws IOException {
		name = friendlyName;
		InetAddress lo = InetAddress.getByName("127.0.0.1");
		udp = new DatagramSocket(new InetSocketAddress(lo, 0));
		http = HttpServer.create(new InetSocketAddress(lo, 0), 0);
		// The description lacks the UDN, and the service lacks the SCPDURL and eventSubURL that
		// the UPnP device schema requires.
		http.createContext("/description.xml", ex -> reply(ex, 200, "<?xml version=\"1.0\"?>"
				+ "<root xmlns=\"urn:schemas-upnp-org:device-1-0\"><device>"
				+ "<deviceType>urn:schemas-upnp-org:device:MediaRenderer:1</deviceType><friendlyName>" + name
				+ "</friendlyName><serviceList><service><serviceType>" + AVT + "</serviceType>"
				+ "<controlURL>AVTransport/control</controlURL></service></serviceList></device></root>"));
		http.createContext("/AVTransport/control", this::control);
		http.start();
		Thread t = new Thread(this::ssdp, "tv-ssdp");
		t.setDaemon(true);
		t.start();
	}

	public static TvServer start(String friendlyName) throws IOException {
		return new TvServer(friendlyName);
	}

	public String ssdpTarget() {
		return "127.0.0.1:" + udp.getLocalPort();
	}

	public String currentUri() {
		return uri;
	}

	public String state() {
		return state;
	}

	public void stop() {
		udp.close();
		http.stop(0);
	}

	private void ssdp() {
		byte[] buf = new byte[2048];
		while (!udp.isClosed()) {
			try {
				DatagramPacket p = new DatagramPacket(buf, buf.length);
				udp.receive(p);
				String msg = new String(buf, 0, p.getLength(), StandardCharsets.UTF_8);
				// A real renderer listens on the SSDP multicast group at port 1900. This stub
				// instead takes unicast M-SEARCH on a random loopback port, ignores the MAN and MX
				// headers and matches the search target by substring.
				if (!msg.startsWith("M-SEARCH") || !(msg.contains("MediaRenderer:1") || msg.contains("ssdp:all")))
					continue;
				byte[] answer = ("HTTP/1.1 200 OK\r\nCACHE-CONTROL: max-age=1800\r\nST: urn:schemas-upnp-org:device:MediaRenderer:1\r\n"
						+ "USN: uuid:tv-" + udp.getLocalPort() + "\r\nLOCATION: http://127.0.0.1:" + http.getAddress().getPort()
						+ "/description.xml\r\n\r\n").getBytes(StandardCharsets.UTF_8);
				udp.send(new DatagramPacket(answer, answer.length, p.getSocketAddress()));
			} catch (IOException e) {
				// closed by stop()
			}
		}
	}

	private void control(HttpExchange ex) throws IOException {
		String action = String.valueOf(ex.getRequestHeaders().getFirst("SOAPACTION")).replace("\"", "");
		action = action.substring(action.indexOf('#') + 1);
		int error = 0;
		try {
			byte[] body = ex.getRequestBody().readAllBytes();
			if (action.equals("SetAVTransportURI")) {
				uri = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new ByteArrayInputStream(body))
						.getElementsByTagName("CurrentURI").item(0).getTextContent();
				state = "STOPPED";
			} else if (action.equals("Play") && uri != null) {
				// Play only records the state; nothing is fetched or rendered.
				state = "PLAYING";
			} else {
				error = action.equals("Play") ? 701 : 401; // transition not available / invalid action
			}
		} catch (Exception e) {
			error = 402; // invalid args
		}
		String inner = error == 0 ? "<u:" + action + "Response xmlns:u=\"" + AVT + "\"/>"
				: "<s:Fault><faultcode>s:Client</faultcode><faultstring>UPnPError</faultstring><detail><UPnPError"
						+ " xmlns=\"urn:schemas-upnp-org:control-1-0\"><errorCode>" + error + "</errorCode></UPnPError></detail></s:Fault>";
		reply(ex, error == 0 ? 200 : 500, "<?xml version=\"1.0\"?><s:Envelope xmlns:s=\"http://schemas.xmlsoap.org/soap/envelope/\"><s:Body>"
				+ inner + "</s:Body></s:Envelope>");
	}

	private static void reply(HttpExchange ex, int code, String xml) throws IOException {
		byte[] b = xml.getBytes(StandardCharsets.UTF_8);
		ex.getResponseHeaders().set("Content-Type", "text/xml; charset=\"utf-8\"");
		ex.sendResponseHeaders(code, b.length);
		try (OutputStream o = ex.getResponseBody()) {
			o.write(b);
		}
	}
}
