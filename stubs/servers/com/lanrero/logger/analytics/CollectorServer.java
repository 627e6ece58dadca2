/*
 * Stand-in for the analytics collector: not the real service. A JDK HttpServer on 127.0.0.1 that
 * accepts the tracker's two POST paths (the batch and the retention ping), parses each body as
 * JSON, keeps what it received and answers 200 (or the status a test sets). Tests and the start
 * point the tracker at it with the system property analytics.trkHost = url().
 */
package com.lanrero.logger.analytics;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;

public class CollectorServer {

    public static final String BATCH_PATH = "/InsightTrk/mobileForAd.json";
    public static final String PING_PATH = "/InsightTrk/mobileForHc.json";

    /** One received request: its path and its JSON body (a JSONArray for a batch, a JSONObject for a ping). */
    public static class Received {
        public final String path;
        public final Object json;

        Received(String path, Object json) {
            this.path = path;
            this.json = json;
        }
    }

    private final HttpServer server;
    private final List<Received> received = new ArrayList<Received>();
    private volatile int status = 200;

    /** Starts on 127.0.0.1 at the given port, 0 for any free one. */
    public CollectorServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
        HttpHandler handler = new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                String path = exchange.getRequestURI().getPath();
                int code;
                if (!BATCH_PATH.equals(path) && !PING_PATH.equals(path)) {
                    code = 404;
                } else if (!"POST".equals(exchange.getRequestMethod())) {
                    code = 405;
                } else {
                    String body = read(exchange.getRequestBody());
                    try {
                        Object json = BATCH_PATH.equals(path) ? new JSONArray(body) : new JSONObject(body);
                        synchronized (received) {
                            received.add(new Received(path, json));
                            received.notifyAll();
                        }
                        code = status;
                    } catch (Exception e) {
                        code = 400;
                    }
                }
                exchange.sendResponseHeaders(code, -1);
                exchange.close();
            }
        };
        server.createContext(BATCH_PATH, handler);
        server.createContext(PING_PATH, handler);
        server.start();
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    /** The status later requests are answered with (200 unless a test makes the collector fail). */
    public void setStatus(int status) {
        this.status = status;
    }

    public List<Received> received() {
        synchronized (received) {
            return new ArrayList<Received>(received);
        }
    }

    /** Waits until at least count requests have arrived; false on timeout. */
    public boolean await(int count, long timeoutMs) throws InterruptedException {
        long end = System.currentTimeMillis() + timeoutMs;
        synchronized (received) {
            while (received.size() < count) {
                long left = end - System.currentTimeMillis();
                if (left <= 0) {
                    return false;
                }
                received.wait(left);
            }
            return true;
        }
    }

    public void stop() {
        server.stop(0);
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        int n;
        while ((n = in.read(buf)) > 0) {
            out.write(buf, 0, n);
        }
        return out.toString("UTF-8");
    }
}
