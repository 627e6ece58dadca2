/*
 * Stand-in for the web translator, its speech endpoint and the translator page that hands out
 * cookies: not the real service. It answers in the formats GoogleTranslate, GoogleTextToSpeech and
 * BingWebView read, computed from each request, and keeps every request for tests.
 * It speaks plain HTTP over a ServerSocket because com.sun.net.httpserver rewrites header names
 * ("Set-cookie"), while BingWebView looks for "Set-Cookie" as real servers send it.
 *   GET  /translate_a/single?sl=&tl=&q=  one line: [[["<tl>:<sentence>","<sentence>",null,null,1],...],null,"<sl>"]
 *   GET  /translate_tts?tl=&q=           a WAV tone, 60 ms per character (at most 3 s)
 *   GET|POST /translator                 a small page, with Set-Cookie MUID=... and mtstkn=...
 * Empty q: 400. Other paths: 404.
 */
package com.alvolor.threeway.stub;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.LinkedBlockingQueue;

public class TranslatorServer {

    /** One request as received. */
    public static class Request {
        public String method, path, body, cookie;
        public Map<String, String> query = new HashMap<String, String>();
    }

    public final LinkedBlockingQueue<Request> requests = new LinkedBlockingQueue<Request>();
    private final ServerSocket socket;
    private int sessions;

    public TranslatorServer(int port) throws IOException {
        socket = new ServerSocket(port, 50, InetAddress.getByName("127.0.0.1"));
        Thread accept = new Thread(new Runnable() {
            public void run() {
                while (!socket.isClosed()) {
                    try {
                        final Socket s = socket.accept();
                        new Thread(new Runnable() {
                            public void run() { serve(s); }
                        }).start();
                    } catch (IOException e) {
                        return;
                    }
                }
            }
        }, "translator-stub");
        accept.setDaemon(true);
        accept.start();
    }

    public String getUrl() {
        return "http://127.0.0.1:" + socket.getLocalPort();
    }

    /** Points the app's host settings at this server. */
    public void pointSettings() {
        System.setProperty("translate.host", getUrl());
        System.setProperty("bing.host", getUrl());
    }

    public void stop() throws IOException {
        socket.close();
    }

    private void serve(Socket s) {
        try {
            DataInputStream in = new DataInputStream(s.getInputStream());
            Request r = new Request();
            String[] line = readLine(in).split(" ");
            r.method = line[0];
            String target = line[1];
            int length = 0;
            for (String h = readLine(in); !h.isEmpty(); h = readLine(in)) {
                String name = h.substring(0, h.indexOf(':')).trim();
                String value = h.substring(h.indexOf(':') + 1).trim();
                if (name.equalsIgnoreCase("Content-Length")) length = Integer.parseInt(value);
                if (name.equalsIgnoreCase("Cookie")) r.cookie = value;
            }
            byte[] body = new byte[length];
            in.readFully(body);
            r.body = new String(body, StandardCharsets.UTF_8);
            int q = target.indexOf('?');
            r.path = q < 0 ? target : target.substring(0, q);
            if (q >= 0) {
                for (String pair : target.substring(q + 1).split("&")) {
                    int eq = pair.indexOf('=');
                    if (eq > 0) r.query.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
                }
            }
            requests.add(r);
            respond(r, s.getOutputStream());
            s.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void respond(Request r, OutputStream out) throws IOException {
        String text = r.query.get("q");
        if (r.path.equals("/translator")) {
            int n;
            synchronized (this) { n = ++sessions; }
            String token = Integer.toHexString((r.body + r.cookie + n).hashCode());
            send(out, 200, "text/html", ("<html><body>translator " + n + "</body></html>").getBytes(StandardCharsets.UTF_8),
                    "Set-Cookie: MUID=" + token + "; path=/\r\nSet-Cookie: mtstkn=" + n + token + "; path=/\r\n");
        } else if (!r.path.equals("/translate_a/single") && !r.path.equals("/translate_tts")) {
            send(out, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8), "");
        } else if (text == null || text.isEmpty()) {
            send(out, 400, "text/plain", "no text".getBytes(StandardCharsets.UTF_8), "");
        } else if (r.path.equals("/translate_tts")) {
            // The answer is a plain tone whose length follows the text length, unlike the real
            // speech endpoint, which returns spoken audio of the text.
            send(out, 200, "audio/wav", wav(Math.min(text.length() * 60, 3000)), "");
        } else {
            StringBuilder sb = new StringBuilder("[[");
            String tl = r.query.get("tl");
            // Each "translation" is only the target code prefixed to the source sentence, unlike
            // the real service, which returns translated text; splitting after ". ", "! " or "? "
            // keeps the trailing space on each sentence, so "Hi. Bye" gives two entries, "Hi. "
            // and "Bye".
            for (String sentence : text.split("(?<=[.!?] )")) {
                if (sb.length() > 2) sb.append(',');
                sb.append("[\"").append(escape(tl + ":" + sentence)).append("\",\"").append(escape(sentence)).append("\",null,null,1]");
            }
            sb.append("],null,\"").append(r.query.get("sl")).append("\"]\n");
            send(out, 200, "application/json; charset=UTF-8", sb.toString().getBytes(StandardCharsets.UTF_8), "");
        }
    }

    private static String escape(String s) {
        return s.replace("\\", "\\\\").replace("\"", "\\\"").replace("\n", "\\n");
    }

    /** 8 kHz 8-bit mono PCM: a 400 Hz square wave of the given length. */
    private static byte[] wav(int millis) {
        int n = millis * 8;
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        writeAscii(b, "RIFF"); writeInt(b, 36 + n, 4); writeAscii(b, "WAVEfmt ");
        writeInt(b, 16, 4); writeInt(b, 1, 2); writeInt(b, 1, 2); writeInt(b, 8000, 4); writeInt(b, 8000, 4);
        writeInt(b, 1, 2); writeInt(b, 8, 2); writeAscii(b, "data"); writeInt(b, n, 4);
        for (int i = 0; i < n; i++) b.write((i / 10) % 2 == 0 ? 0xA0 : 0x60);
        return b.toByteArray();
    }

    private static void writeAscii(ByteArrayOutputStream b, String s) {
        b.write(s.getBytes(StandardCharsets.US_ASCII), 0, s.length());
    }

    private static void writeInt(ByteArrayOutputStream b, int v, int bytes) {
        for (int i = 0; i < bytes; i++) b.write((v >> (8 * i)) & 0xFF);
    }

    private static void send(OutputStream out, int code, String type, byte[] body, String headers) throws IOException {
        String head = "HTTP/1.1 " + code + (code == 200 ? " OK" : " Error") + "\r\nContent-Type: " + type
                + "\r\nContent-Length: " + body.length + "\r\nConnection: close\r\n" + headers + "\r\n";
        out.write(head.getBytes(StandardCharsets.UTF_8));
        out.write(body);
        out.flush();
    }

    private static String readLine(DataInputStream in) throws IOException {
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        for (int c = in.read(); c != -1 && c != '\n'; c = in.read()) {
            if (c != '\r') b.write(c);
        }
        return new String(b.toByteArray(), StandardCharsets.UTF_8);
    }
}
