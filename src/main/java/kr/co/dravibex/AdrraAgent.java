package kr.co.dravibex;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.mocoplex.adlib.AdError;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

import kr.co.dravibex.DravibexConfig.DravibexType;

import org.json.JSONObject;

/**
 * Fetches the ad data for the loader's key and a type from the ad server on a worker thread, then, on the
 * main thread, hands it to the loader's parseAdData and reports the result to the listener.
 * The ad server is the system property "dravibex.adServer" (default: a placeholder host, as the
 * ad service's address is not known here).
 */
final class AdrraAgent {
	static final String SERVER_PROPERTY = "dravibex.adServer";
	private static final String DEFAULT_SERVER = "https://ad-server.invalid";

	private final DravibexLoader loader;

	AdrraAgent(Context context, DravibexLoader loader) {
		this.loader = loader;
	}

	void requestAd(final DravibexType type, final DravibexAdListener listener) {
		// The key is read on the calling thread, before the worker starts.
		final String key = loader.getAdlibKey();
		final Handler mainHandler = new Handler(Looper.getMainLooper());
		new Thread(new Runnable() {
			public void run() {
				JSONObject answer = null;
				AdError error = null;
				try {
					// The key is URL-encoded; the type goes in as its enum constant name.
					URL url = new URL(System.getProperty(SERVER_PROPERTY, DEFAULT_SERVER) + "/ad?key="
							+ URLEncoder.encode(key, "UTF-8") + "&type=" + type.name());
					HttpURLConnection con = (HttpURLConnection) url.openConnection();
					// Any status other than 200 counts as no ad.
					if (con.getResponseCode() == HttpURLConnection.HTTP_OK) {
						InputStream in = con.getInputStream();
						ByteArrayOutputStream body = new ByteArrayOutputStream();
						byte[] buf = new byte[4096];
						for (int n; (n = in.read(buf)) > 0; ) {
							body.write(buf, 0, n);
						}
						in.close();
						answer = new JSONObject(body.toString("UTF-8"));
					} else {
						error = AdError.NO_AD;
					}
					con.disconnect();
				} catch (Exception e) {
					error = AdError.NETWORK_ERROR;
				}
				final JSONObject result = answer;
				final AdError failure = error;
				// Posted to the main thread, so parseAdData and the listener always run there.
				mainHandler.post(new Runnable() {
					public void run() {
						deliver(result, failure, listener);
					}
				});
			}
		}).start();
	}

	private void deliver(JSONObject answer, AdError error, DravibexAdListener listener) {
		// Checks run in order: no "ad" gives NO_AD, no "pak_path" gives DRAVIBEX_NO_PAK, then
		// parseAdData decides.
		if (error == null && !answer.has("ad")) {
			error = AdError.NO_AD;
		} else if (error == null && !answer.has("pak_path")) {
			error = AdError.DRAVIBEX_NO_PAK;
		} else if (error == null) {
			String code = loader.parseAdData(answer);
			if (code.equals("0")) {
				listener.onReceiveAd();
				return;
			}
			// "0" from parseAdData is success, "1" means no pak, any other code is a general
			// error.
			error = code.equals("1") ? AdError.DRAVIBEX_NO_PAK : AdError.DRAVIBEX_ERROR;
		}
		listener.onFailedToReceiveAd(error);
	}
}
