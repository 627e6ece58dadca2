package com.alvolor.threeway.translator;

import com.alvolor.threeway.MTTPreference;

import java.net.HttpURLConnection;

/**
 * Request settings shared by the calls to the web translator.
 */
public class Bing {

	/**
	 * Sends the WebView's user agent, which BingWebView stores as "USER-AGENT", and asks for UTF-8
	 * JSON.
	 */
	public static void setDefaultRequestProperty(HttpURLConnection conn) {
		// Caching is off so each call reaches the server; the user agent is empty until
		// BingWebView has stored one.
		conn.setUseCaches(false);
		conn.setRequestProperty("User-Agent", MTTPreference.getInstance().getString("USER-AGENT", ""));
		conn.setRequestProperty("Content-Type", "application/json; charset=UTF-8");
		conn.setRequestProperty("Accept-Charset", "UTF-8");
	}
}
