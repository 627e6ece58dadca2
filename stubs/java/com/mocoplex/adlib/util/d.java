// Stand-in for the ad SDK's HTTP helper: not the real SDK. a(url, params, GET) requests the URL on a worker
// thread (braces of unfilled "{...}" placeholders are %-quoted) and, when the answer is 200,
// sends message 2 to the handler given to the constructor, if any. params are not sent.
package com.mocoplex.adlib.util;

import android.os.Handler;
import android.util.Log;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

public class d {
	public enum a {GET}

	private final Handler handler;

	public d() {
		this(null);
	}

	public d(Handler handler) {
		this.handler = handler;
	}

	public void a(final String url, Map<String, String> params, final a method) {
		new Thread(new Runnable() {
			public void run() {
				try {
					URL u = new URL(url.replace("{", "%7B").replace("}", "%7D"));
					HttpURLConnection con = (HttpURLConnection) u.openConnection();
					con.setRequestMethod(method.name());
					int code = con.getResponseCode();
					con.disconnect();
					if (code == HttpURLConnection.HTTP_OK && handler != null) {
						handler.sendEmptyMessage(2);
					}
				} catch (Exception e) {
					Log.w("d", "request failed: " + url, e);
				}
			}
		}).start();
	}
}
