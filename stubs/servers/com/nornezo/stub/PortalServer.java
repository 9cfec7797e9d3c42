// Stand-in for the portal's web servers (see the class comment).
package com.nornezo.stub;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.imageio.ImageIO;

/**
 * Stand-in for the portal's web servers (every http host the code names: m.portal.example,
 * m.videoportal.example, m.media.example, static.example, ...). It is the JVM's HTTP proxy on
 * 127.0.0.1 and answers from stubs/servers/portal-data.json (read relative to the project dir):
 * GET /init (WasuColumn.Init check-in: status, phone, update, columns), "pages" by path (column
 * pages, /qdtj and /bfdt recImg JSON, /reward/list payList, /login report, /push/register, and
 * POST /PortalData/MobileServlet game-count, whose answer echoes the request's w-m header);
 * any *.png / *.jpg path is a small PNG; any *.apk path is APK_SIZE bytes with Content-Length.
 * Knobs, set(key, value):
 *   "sysStatus"        init status: 0 none, 1 forced update, 2 optional update
 *   "init"             "fail" answers {"error":..}, "garbage" answers non-JSON, "500" an HTTP 500
 *   "phone"            the phone init answers ("" = none)
 *   "column:<name>"    that column's url;  "push" = "ip:port" of both push columns
 *   "page:<path>"      the body served at that path (JSON if it starts with '{', else HTML)
 *   "redirect:<path>"  that path answers 302 to the value (a path on the same host, or a URL)
 */
public class PortalServer {
	public static final int APK_SIZE = 20000;
	private final HttpServer server;
	private final ExecutorService pool = Executors.newCachedThreadPool();
	private final JsonObject data;
	private final Map<String, String> knobs = new ConcurrentHashMap<String, String>();
	private final List<String> requests = new ArrayList<String>();

	private PortalServer() throws IOException {
		data = JsonParser.parseString(new String(Files.readAllBytes(Paths.get("stubs/servers/portal-data.json")),
				StandardCharsets.UTF_8)).getAsJsonObject();
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", this::handle);
		server.setExecutor(pool);
		server.start();
	}

	public static PortalServer start() throws IOException {
		PortalServer s = new PortalServer();
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(s.port()));
		System.setProperty("http.nonProxyHosts", "localhost|127.*");
		System.setProperty("game.count.url", "http://127.0.0.1:" + s.port() + "/PortalData/MobileServlet");
		return s;
	}

	public int port() {
		return server.getAddress().getPort();
	}

	public void stop() {
		server.stop(0);
		pool.shutdownNow();
	}

	public void set(String key, String value) {
		knobs.put(key, value);
	}

	public List<String> requests() {
		synchronized (requests) {
			return new ArrayList<String>(requests);
		}
	}

	private void handle(HttpExchange ex) throws IOException {
		String uri = ex.getRequestURI().toString();
		String host = ex.getRequestHeaders().getFirst("Host");
		synchronized (requests) {
			requests.add(ex.getRequestMethod() + " " + (uri.startsWith("http") ? uri : "http://" + host + uri));
		}
		ex.getRequestBody().readAllBytes();
		String path = ex.getRequestURI().getPath();
		String redirect = knobs.get("redirect:" + path);
		JsonElement page = data.getAsJsonObject("pages").get(path);
		String body = knobs.containsKey("page:" + path) ? knobs.get("page:" + path)
				: page == null ? null : page.isJsonPrimitive() ? page.getAsString() : page.toString();
		if (redirect != null) {
			ex.getResponseHeaders().set("Location", redirect.startsWith("http") ? redirect : "http://" + host + redirect);
			ex.sendResponseHeaders(302, 0); // chunked: no Content-Length, as a redirect from the CDN
			ex.close();
		} else if (path.equals("/init")) {
			String mode = knobs.getOrDefault("init", "");
			if (mode.equals("500")) {
				send(ex, 500, "text/plain", "server error".getBytes(StandardCharsets.UTF_8));
			} else if (mode.equals("garbage")) {
				send(ex, 200, "text/html", "<html>maintenance</html>".getBytes(StandardCharsets.UTF_8));
			} else {
				send(ex, 200, "application/json", initAnswer(mode.equals("fail")).getBytes(StandardCharsets.UTF_8));
			}
		} else if (path.endsWith(".png") || path.endsWith(".jpg")) {
			send(ex, 200, "image/png", png());
		} else if (path.endsWith(".apk")) {
			byte[] apk = new byte[APK_SIZE];
			for (int i = 0; i < apk.length; i++) {
				apk[i] = (byte) i;
			}
			send(ex, 200, "application/vnd.android.package-archive", apk);
		} else if (body != null) {
			String wm = ex.getRequestHeaders().getFirst("w-m");
			if (wm != null) {
				ex.getResponseHeaders().set("w-m", wm);
			}
			send(ex, 200, body.startsWith("{") ? "application/json" : "text/html", body.getBytes(StandardCharsets.UTF_8));
		} else {
			send(ex, 404, "text/plain", ("no page " + path).getBytes(StandardCharsets.UTF_8));
		}
	}

	private String initAnswer(boolean fail) {
		if (fail) {
			return "{\"error\":\"终端未授权，请联系客服\"}";
		}
		JsonObject answer = data.getAsJsonObject("init").deepCopy();
		if (knobs.containsKey("sysStatus")) {
			answer.addProperty("status", Integer.parseInt(knobs.get("sysStatus")));
		}
		if (knobs.containsKey("phone")) {
			answer.addProperty("phone", knobs.get("phone"));
		}
		JsonArray columns = answer.getAsJsonArray("columns");
		for (JsonElement e : columns) {
			JsonObject c = e.getAsJsonObject();
			String name = c.get("name").getAsString();
			String url = knobs.get("column:" + name);
			if (url == null && name.startsWith("推送消息地址")) {
				url = knobs.get("push");
			}
			if (url != null) {
				c.addProperty("url", url);
			}
		}
		return answer.toString();
	}

	private static byte[] png() throws IOException {
		BufferedImage img = new BufferedImage(16, 16, BufferedImage.TYPE_INT_RGB);
		for (int i = 0; i < 256; i++) {
			img.setRGB(i % 16, i / 16, 0x3366CC + i);
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(img, "png", out);
		return out.toByteArray();
	}

	private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type + (type.startsWith("image") ? "" : "; charset=UTF-8"));
		ex.sendResponseHeaders(code, body.length);
		OutputStream os = ex.getResponseBody();
		os.write(body);
		os.close();
	}
}
