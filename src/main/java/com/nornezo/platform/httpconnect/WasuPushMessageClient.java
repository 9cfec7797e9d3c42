package com.nornezo.platform.httpconnect;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.nornezo.platform.bean.pushmessage.PushConsultRequest;
import com.nornezo.platform.bean.pushmessage.PushConsultResponse;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;

/**
 * Talks to the push server over TCP: one UTF-8 JSON object per line, one answer line per request.
 */
public class WasuPushMessageClient {
	private String ip;
	private int port;

	public WasuPushMessageClient(String ip, int port) {
		this.ip = ip;
		this.port = port;
	}

	/** Sends the consult and returns the server's answer, or null when there is none. */
	public PushConsultResponse consultRequest(PushConsultRequest request) {
		Socket socket = new Socket();
		try {
			socket.connect(new InetSocketAddress(ip, port), 10000);
			socket.setSoTimeout(10000);
			OutputStream out = socket.getOutputStream();
			out.write((request.toString() + "\n").getBytes("UTF-8"));
			out.flush();
			String line = new BufferedReader(new InputStreamReader(socket.getInputStream(), "UTF-8")).readLine();
			PushConsultResponse response = line == null ? null : new Gson().fromJson(line, PushConsultResponse.class);
			return response == null || response.getDescribe() == null ? null : response;
		} catch (IOException | JsonParseException e) {
			return null;
		} finally {
			try {
				socket.close();
			} catch (IOException e) {
			}
		}
	}
}
