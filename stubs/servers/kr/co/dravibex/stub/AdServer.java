// Stand-in for the 3D ad server, for tests and the example: not the real ad service. GET /ad?key=K&type=T builds
// ad data for that key and type: "imp", "view" (with {START}, {END}, {DURATION}, {IRCNT}), "interaction"
// ({IDX01}..{IDX10}), "expand" and a "rule" whose landing link all point back at this server, plus "cg_time" and
// "cg_ircnt" from its settings and a "pak_path" named after type and key; no key answers 204 (no ad). Any other
// GET is a report: answered 200. Every request is kept, decoded, in arrival order.
package kr.co.dravibex.stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

public final class AdServer {
	/** Seconds shown before the duration report, and interactions needed for the interaction report. */
	public volatile int cgTime = 1, irCount = 2;
	private final HttpServer server;
	private final List<String> received = new ArrayList<String>();

	public AdServer() throws IOException {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", new HttpHandler() {
			public void handle(HttpExchange ex) throws IOException {
				String query = ex.getRequestURI().getRawQuery();
				String path = ex.getRequestURI().getPath();
				synchronized (AdServer.this) {
					received.add(URLDecoder.decode(path + (query == null ? "" : "?" + query), "UTF-8"));
					AdServer.this.notifyAll();
				}
				byte[] body = new byte[0];
				int status = 200;
				if (path.equals("/ad")) {
					String key = param(query, "key"), type = param(query, "type");
					if (key == null || key.isEmpty() || type == null) {
						status = 204;
					} else {
						body = adData(key, type).getBytes("UTF-8");
					}
				}
				ex.sendResponseHeaders(status, status == 204 ? -1 : body.length);
				OutputStream out = ex.getResponseBody();
				out.write(body);
				out.close();
			}
		});
		server.start();
	}

	public String url() {
		return "http://127.0.0.1:" + server.getAddress().getPort();
	}

	public void stop() {
		server.stop(0);
	}

	/** Requests received so far whose path starts with prefix, e.g. "/view". */
	public synchronized List<String> received(String prefix) {
		List<String> list = new ArrayList<String>();
		for (String r : received) {
			if (r.startsWith(prefix)) list.add(r);
		}
		return list;
	}

	public synchronized List<String> received() {
		return new ArrayList<String>(received);
	}

	/** Waits up to ms for the next request. */
	public synchronized void await(long ms) throws InterruptedException {
		wait(ms);
	}

	private String adData(String key, String type) {
		try {
			String k = URLEncoder.encode(key, "UTF-8"), base = url(), q = "?key=" + k + "&type=" + type;
			JSONObject rule = new JSONObject()
					.put("idx1", new JSONObject().put("action_no", "07").put("action_value", ""))
					.put("idx2", new JSONObject().put("action_no", "07").put("action_value", ""))
					.put("idx3", new JSONObject().put("action_no", "05").put("action_value", base + "/land" + q))
					.put("idx4", new JSONObject().put("action_no", "03").put("action_value", "0123456789"));
			JSONObject ad = new JSONObject()
					.put("imp", base + "/imp" + q)
					.put("view", base + "/view" + q + "&start={START}&end={END}&duration={DURATION}&ircnt={IRCNT}")
					.put("interaction", base + "/interaction" + q + "&idx01={IDX01}&idx02={IDX02}&idx10={IDX10}")
					.put("expand", base + "/expand" + q)
					.put("cg_time", cgTime)
					.put("cg_ircnt", irCount)
					.put("rule", rule);
			return new JSONObject().put("ad", ad).put("pak_path", "/" + type.toLowerCase() + "/" + k).toString();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	private static String param(String query, String name) throws IOException {
		if (query != null) {
			for (String pair : query.split("&")) {
				if (pair.startsWith(name + "=")) return URLDecoder.decode(pair.substring(name.length() + 1), "UTF-8");
			}
		}
		return null;
	}
}
