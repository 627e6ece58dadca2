// Stand-in for the vendor's service-manager server, for tests and the start: not the real server. Serves the
// service info it was given (GET /service?app=...) and gives each registered member (POST /member) the next
// sequence number; keeps every request it got.
package com.mtt.libs.svcmgr;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.mtt.libs.svcmgr.data.ServiceData;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicLong;

public class SvcMgrServer {
    /** One request as it came. */
    public static class Request {
        public final String method, path, query, body;

        Request(String method, String path, String query, String body) {
            this.method = method;
            this.path = path;
            this.query = query;
            this.body = body;
        }
    }

    private final Gson mGson = new Gson();
    private final List<Request> mRequests = new CopyOnWriteArrayList<Request>();
    private final AtomicLong mLastSeq = new AtomicLong();
    private final HttpServer mServer;
    private volatile ServiceData mService;

    /** Listens on 127.0.0.1 (port 0: any free port) and serves the given info (null: an empty answer). */
    public SvcMgrServer(int port, ServiceData service) throws IOException {
        mService = service;
        mServer = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        mServer.createContext("/service", new HttpHandler() {
            @Override
            public void handle(HttpExchange ex) throws IOException {
                Request req = keep(ex);
                if (!"GET".equals(req.method) || req.query == null || !req.query.startsWith("app=")) {
                    reply(ex, 400, "");
                } else {
                    reply(ex, 200, mService == null ? "" : mGson.toJson(mService));
                }
            }
        });
        mServer.createContext("/member", new HttpHandler() {
            @Override
            public void handle(HttpExchange ex) throws IOException {
                Request req = keep(ex);
                JsonObject member = null;
                try {
                    member = mGson.fromJson(req.body, JsonObject.class);
                } catch (RuntimeException e) {
                    // answered below as a bad request
                }
                if (!"POST".equals(req.method) || member == null || !member.has("app") || !member.has("pushId")) {
                    reply(ex, 400, "");
                } else {
                    JsonObject answer = new JsonObject();
                    answer.addProperty("memberSeq", mLastSeq.incrementAndGet());
                    reply(ex, 200, answer.toString());
                }
            }
        });
        mServer.start();
    }

    public String url() {
        return "http://127.0.0.1:" + mServer.getAddress().getPort();
    }

    public void setService(ServiceData service) {
        mService = service;
    }

    public List<Request> requests() {
        return new ArrayList<Request>(mRequests);
    }

    public void stop() {
        mServer.stop(0);
    }

    private Request keep(HttpExchange ex) throws IOException {
        InputStream in = ex.getRequestBody();
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        byte[] b = new byte[4096];
        for (int n; (n = in.read(b)) > 0; ) {
            buf.write(b, 0, n);
        }
        Request req = new Request(ex.getRequestMethod(), ex.getRequestURI().getPath(),
                ex.getRequestURI().getRawQuery(), buf.toString("UTF-8"));
        mRequests.add(req);
        return req;
    }

    private void reply(HttpExchange ex, int code, String body) throws IOException {
        byte[] bytes = body.getBytes("UTF-8");
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
        ex.sendResponseHeaders(code, bytes.length == 0 ? -1 : bytes.length);
        OutputStream out = ex.getResponseBody();
        out.write(bytes);
        out.close();
    }
}
