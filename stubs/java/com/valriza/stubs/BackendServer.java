/*
 * STAND-IN: the SDK's HTTP backend (paths under /api/sdk) cannot be had here. This small server on
 * loopback keeps every request it is sent and answers from its own app table: syncSdkInfo, config
 * and switchtime give the table's sdk type and switch time for the app, and syncSdkInfo echoes the
 * uid and app fields it was sent. customtheme gives the url (a path on this server), md5 and status of
 * the theme zip that its caller set for the app, and GET of that url serves the zip; requestEvent
 * gives the events its caller set for the app, as {"events":{id:{field:value}}}. Outside /api/sdk, POST /order/prepayment takes an item as JSON and
 * answers an order for it: a new order id and the item's fields. The SDK reaches it through
 * test_config.xml (test_server, new_test_server).
 */
package com.valriza.stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.security.MessageDigest;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HexFormat;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class BackendServer {

	public static final int PORT = 18089;
	private static final String ROOT = "/api/sdk";

	private final HttpServer server;
	private final List<Request> requests = new ArrayList<Request>();
	private final Map<String, Integer> sdkTypes = new HashMap<String, Integer>();
	private int switchTime = 7200;
	private int orders;
	private final Map<String, byte[]> themes = new HashMap<String, byte[]>();
	private final Map<String, Map<String, Map<String, String>>> events = new HashMap<String, Map<String, Map<String, String>>>();

	/** One request as it arrived: its path under /api/sdk (or /order/prepayment) and its fields. */
	public static class Request {
		public final String path;
		public final Map<String, String> params;

		Request(String path, Map<String, String> params) {
			this.path = path;
			this.params = params;
		}

		@Override
		public String toString() {
			return path + " " + params;
		}
	}

	public BackendServer() throws IOException {
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), PORT), 0);
		server.createContext(ROOT, this::handle);
		server.createContext("/order/prepayment", this::handleOrder);
		server.createContext("/theme/", this::handleTheme);
	}

	public void start() {
		server.start();
	}

	public void stop() {
		server.stop(0);
	}

	/** The sdk type that the backend gives the app with this id. */
	public synchronized void setSdkType(String appId, int sdkType) {
		sdkTypes.put(appId, sdkType);
	}

	/** The custom theme zip that the backend gives the app with this id. */
	public synchronized void setCustomTheme(String appId, byte[] zip) {
		themes.put(appId, zip);
	}

	/** Where this server serves the app's custom theme. */
	public String getThemeUrl(String appId) {
		return "http://127.0.0.1:" + PORT + "/theme/" + appId;
	}

	/** An event that the backend gives the app with this id, with its fields. */
	public synchronized void setEvent(String appId, String eventId, Map<String, String> fields) {
		events.computeIfAbsent(appId, id -> new HashMap<String, Map<String, String>>()).put(eventId, fields);
	}

	public synchronized List<Request> getRequests(String path) {
		List<Request> found = new ArrayList<Request>();
		for (Request request : requests) {
			if (request.path.equals(path)) {
				found.add(request);
			}
		}
		return found;
	}

	private void handle(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath().substring(ROOT.length());
		Map<String, String> params = parseForm(readAll(exchange.getRequestBody()));
		JSONObject answer;
		synchronized (this) {
			requests.add(new Request(path, params));
			answer = answer(path, params);
		}
		respond(exchange, "application/json", answer.toString().getBytes(StandardCharsets.UTF_8));
	}

	private void handleOrder(HttpExchange exchange) throws IOException {
		Map<String, String> params = new HashMap<String, String>();
		JSONObject order;
		try {
			order = new JSONObject(readAll(exchange.getRequestBody()));
			for (Iterator<String> keys = order.keys(); keys.hasNext();) {
				String key = keys.next();
				params.put(key, order.getString(key));
			}
			synchronized (this) {
				requests.add(new Request("/order/prepayment", params));
				order.put("order_id", String.format("%08d", ++orders));
			}
		} catch (JSONException e) {
			throw new IOException(e);
		}
		respond(exchange, "application/json", order.toString().getBytes(StandardCharsets.UTF_8));
	}

	private void handleTheme(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath();
		byte[] zip;
		synchronized (this) {
			requests.add(new Request(path, new HashMap<String, String>()));
			zip = themes.get(path.substring("/theme/".length()));
		}
		if (zip == null) {
			exchange.sendResponseHeaders(404, -1);
			exchange.close();
			return;
		}
		respond(exchange, "application/zip", zip);
	}

	private static void respond(HttpExchange exchange, String contentType, byte[] body) throws IOException {
		exchange.getResponseHeaders().add("Content-Type", contentType);
		exchange.sendResponseHeaders(200, body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(body);
		}
	}

	private JSONObject answer(String path, Map<String, String> params) {
		JSONObject answer = new JSONObject();
		try {
			JSONObject app = new JSONObject();
			try {
				app = new JSONObject(params.get("appinfo"));
			} catch (Exception e) {
				// no app fields in this request
			}
			String appId = app.optString("app_id");
			if (path.equals("/customtheme") && themes.containsKey(appId)) {
				answer.put("url", getThemeUrl(appId));
				answer.put("md5", HexFormat.of().formatHex(MessageDigest.getInstance("MD5").digest(themes.get(appId))));
				answer.put("status", 1);
			} else if (path.equals("/requestEvent")) {
				JSONObject appEvents = new JSONObject();
				for (Map.Entry<String, Map<String, String>> event : events.getOrDefault(appId, Map.of()).entrySet()) {
					appEvents.put(event.getKey(), new JSONObject(event.getValue()));
				}
				answer.put("events", appEvents);
			} else if (path.equals("/syncSdkInfo") || path.equals("/config") || path.equals("/switchtime")) {
				for (String key : new String[] {"app_id", "app_channel", "app_version", "province"}) {
					answer.put(key, app.optString(key));
				}
				answer.put("uid", params.get("uid"));
				Integer sdkType = sdkTypes.get(appId);
				answer.put("sdk", sdkType == null ? 256 : sdkType);
				answer.put("switchtime", switchTime);
			} else {
				answer.put("result", "ok");
			}
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
		return answer;
	}

	private static String readAll(InputStream in) throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		for (int n; (n = in.read(buffer)) != -1;) {
			bytes.write(buffer, 0, n);
		}
		return bytes.toString(StandardCharsets.UTF_8);
	}

	private static Map<String, String> parseForm(String form) {
		Map<String, String> params = new HashMap<String, String>();
		for (String pair : form.split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0) {
				params.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
						URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
			}
		}
		return params;
	}
}
