package com.lanrero.logger.analytics.network;

import com.lanrero.logger.analytics.data.ConfigData;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Posts JSON to the collector: the configured trkHost plus the path. The system property
 * "analytics.trkHost", when set, replaces the configured host (tests and the stand-in collector).
 */
public class HttpConnector {

    private static final int TIMEOUT = 10000;

    /**
     * Returns the HTTP status code; connection failures throw IOException.
     */
    public static int httUrlConnectionPostData(String path, String json) throws IOException {
        // Read on every call, so setting the property takes effect for the next post.
        String host = System.getProperty("analytics.trkHost", ConfigData.getInstance().getTrackUrl());
        HttpURLConnection conn = (HttpURLConnection) new URL(host + path).openConnection();
        try {
            conn.setConnectTimeout(TIMEOUT);
            // The connect and the read wait are each capped at 10 seconds.
            conn.setReadTimeout(TIMEOUT);
            conn.setRequestMethod("POST");
            conn.setDoOutput(true);
            conn.setRequestProperty("Content-Type", "application/json; charset=UTF-8");

            OutputStream out = conn.getOutputStream();
            out.write(json.getBytes("UTF-8"));
            out.close();

            int code = conn.getResponseCode();
            // Status codes of 400 and above are returned, not thrown; the body is closed unread
            // either way.
            InputStream in = code < HttpURLConnection.HTTP_BAD_REQUEST ? conn.getInputStream() : conn.getErrorStream();
            if (in != null) {
                in.close();
            }
            return code;
        } finally {
            // Runs on every path, including when writing or reading throws.
            conn.disconnect();
        }
    }
}
