// Stand-in for the push message server (see the class comment).
package com.nornezo.stub;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * Stand-in for the push message server (peer of WasuPushMessageClient and the push service).
 * TCP on 127.0.0.1, UTF-8, one JSON object per line.
 * consult: {"cmd":"consult","id":..,"type":..} is answered with one line {"describe":..} and the
 *          socket is closed; the describe is "成功" when the id is that of an offered message,
 *          else "消息不存在".
 * listen:  {"cmd":"listen","imei":..} keeps the socket; each offered message is written to one
 *          listener as one line.
 */
public class PushServer {
	private final ServerSocket socket;
	private final LinkedBlockingQueue<String> queue = new LinkedBlockingQueue<String>();
	private final List<String> offeredIds = new ArrayList<String>();
	private final List<String> consults = new ArrayList<String>();

	private PushServer() throws IOException {
		socket = new ServerSocket(0, 50, InetAddress.getByName("127.0.0.1"));
		Thread t = new Thread(this::accept, "PushServer");
		t.setDaemon(true);
		t.start();
	}

	public static PushServer start() throws IOException {
		return new PushServer();
	}

	public int port() {
		return socket.getLocalPort();
	}

	public void stop() {
		try {
			socket.close();
		} catch (IOException e) {
		}
	}

	public void offer(String messageJson) {
		synchronized (offeredIds) {
			offeredIds.add(JsonParser.parseString(messageJson).getAsJsonObject().get("id").getAsString());
		}
		queue.add(messageJson);
	}

	public List<String> consults() {
		synchronized (consults) {
			return new ArrayList<String>(consults);
		}
	}

	private void accept() {
		while (!socket.isClosed()) {
			try {
				final Socket s = socket.accept();
				Thread t = new Thread(() -> serve(s), "PushServer-conn");
				t.setDaemon(true);
				t.start();
			} catch (IOException e) {
				return;
			}
		}
	}

	private void serve(Socket s) {
		try (Socket c = s) {
			BufferedReader in = new BufferedReader(new InputStreamReader(c.getInputStream(), StandardCharsets.UTF_8));
			String line = in.readLine();
			JsonObject req = JsonParser.parseString(line).getAsJsonObject();
			OutputStream out = c.getOutputStream();
			if ("consult".equals(req.get("cmd").getAsString())) {
				synchronized (consults) {
					consults.add(line);
				}
				boolean known;
				synchronized (offeredIds) {
					known = offeredIds.contains(req.get("id").getAsString());
				}
				JsonObject answer = new JsonObject();
				answer.addProperty("describe", known ? "成功" : "消息不存在");
				out.write((answer + "\n").getBytes(StandardCharsets.UTF_8));
				out.flush();
				return;
			}
			c.setSoTimeout(200);
			while (!socket.isClosed()) {
				try {
					if (in.read() < 0) {
						return; // the listener hung up
					}
				} catch (SocketTimeoutException e) {
					// nothing from the listener: deliver what is queued
				}
				String msg = queue.poll();
				if (msg != null) {
					out.write((msg + "\n").getBytes(StandardCharsets.UTF_8));
					out.flush();
				}
			}
		} catch (Exception e) {
			// the peer went away or sent something that is not a request
		}
	}
}
