/*
 * Hosts the translator page in a WebView that clears its cookies each time it is attached to a
 * window and again whenever the device reports a new connection. Attaching runs initWebView, which
 * configures the settings, installs WebClient and registers a connectivity receiver; detaching
 * unregisters that receiver. A connectivity broadcast is parsed off the main thread by
 * ConnectivityChangedTask, and a positive result reloads the page after clearing cookies, cache
 * and history. After each page load finishes, the getCookie string resource is evaluated one
 * second later; when its result contains "mtstkn", CookieTask requests the translator page
 * directly and stores the returned Set-Cookie values in MTTPreference under "SET-COOKIE".
 */
package com.alvolor.threeway.view;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.ValueCallback;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.alvolor.threeway.MTTPreference;
import com.alvolor.threeway.R;
import com.alvolor.threeway.translator.Bing;
import com.alvolor.threeway.utils.Logger;
import com.alvolor.threeway.utils.Util;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;
import java.util.Map;

public class BingWebView extends WebView{

    /**
     * initWebView registers this receiver with a filter for the connectivity action only. The
     * connectivity branch hands the intent to an AsyncTask, so parsing the extras and checking the
     * network run off the main thread.
     */
    private BroadcastReceiver mConnectivityChangeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Log.e("LOG", "Action = " + intent.getAction());
            if (ConnectivityManager.CONNECTIVITY_ACTION.equalsIgnoreCase(intent.getAction())) {
                new ConnectivityChangedTask().execute(intent);
            } else if ("onDestroy".equalsIgnoreCase(intent.getAction())) {
                // Unregisters from the view's context, the same one initWebView registers with.
                getContext().unregisterReceiver(mConnectivityChangeReceiver);
            }
        }
    };

    /**
     * The translator page; its host comes from the "bing.host" system property.
     */
    public static String getTranslatorUrl() {
        // The property is read on every call, so a changed host applies to the next load, cookie
        // lookup or direct request. The same string is used to load the page, to look up its
        // cookies and to make the request in getHeaderFields.
        return System.getProperty("bing.host", "https://www.bing.com") + "/translator";
    }

    public BingWebView(Context context) {
        super(context);
    }

    public BingWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BingWebView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public BingWebView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Setup runs on every attach and clears cookies each time; the receiver it registers is
        // unregistered on detach.
        initWebView();
    }

    @Override
    protected void onDetachedFromWindow() {
        // Unregistering here pairs with the registration made in initWebView on attach. Without a
        // matching registration, unregisterReceiver throws IllegalArgumentException.
        getContext().unregisterReceiver(mConnectivityChangeReceiver);
        super.onDetachedFromWindow();
    }

    /**
     * The check is split across threads. Parsing runs in doInBackground, and the WebView reset
     * runs in onPostExecute on the main thread, where WebView methods have to be called.
     */
    private class ConnectivityChangedTask extends AsyncTask<Intent, Void, Boolean> {

        @Override
        protected Boolean doInBackground(Intent... params) {
            return onConnectivityChanged(params[0]);
        }

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            Log.e("CONNECTIVITY_ACTION", "result : " + result);
            // onConnectivityChanged returns a primitive boolean, so the boxed result is never null
            // when it is unboxed here.
            if (result) {
                changeCookie();
            }
        }
    }

    /**
     * Returns true only when some extra's toString text holds a comma-separated "key: value" pair
     * whose key is "state" and whose value is "CONNECTED/CONNECTED", and
     * Util.checkNetworkConncetion also returns non-zero. With no extras it returns false.
     */
    private boolean onConnectivityChanged(Intent intent) {
        Log.e("CONNECTIVITY_ACTION", "action: " + intent.getAction());
        boolean isChangeCookie = false;
        Bundle extras = intent.getExtras();
        if (extras != null) {
            for (String extraKey : extras.keySet()) {
                if (extras.get(extraKey) != null) {
                    // Example: a value that prints as "type: WIFI, state: CONNECTED/CONNECTED"
                    // splits into two pairs. After trimming, the second pair gives key "state" and
                    // value "CONNECTED/CONNECTED".
                    String[] extraKeyValues = extras.get(extraKey).toString().split(",");
                    if (extraKeyValues.length != 0) {
                        for (String keyValue : extraKeyValues) {
                            if (!TextUtils.isEmpty(keyValue)) {
                                // Only the first two colon-separated pieces are used, so a value
                                // that itself contains a colon is cut at that colon. A pair with
                                // no colon is skipped.
                                String[] keyValues = keyValue.split(":");
                                if (keyValues.length >= 2) {
                                    String key = keyValues[0].trim();
                                    String value = keyValues[1].trim();
                                    Log.e("CONNECTIVITY_ACTION", key + " : " + value);
                                    if ("state".equalsIgnoreCase(key)) {
                                        // Connected
                                        if ("CONNECTED/CONNECTED".equalsIgnoreCase(value)) {
                                            if (Util.checkNetworkConncetion(getContext()) != 0) {
                                                Log.e("CONNECTIVITY_ACTION", "CONNECTED");
                                                isChangeCookie = true;
                                                // break leaves only the loop over this extra's
                                                // pairs. The remaining extras are still scanned, but
                                                // the flag cannot go back to false.
                                                break;
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
            return isChangeCookie;
        }
        return isChangeCookie;
    }

    /**
     * Stops the current load before clearing history, the cache with its disk files, and the
     * cookies. It then reloads the translator page, so the page starts without the old session
     * state.
     */
    private void changeCookie() {
        Log.e("CONNECTIVITY_ACTION", "changeCookie");
        stopLoading();
        clearHistory();
        clearCache(true);
        clearCookie();
        loadUrl(getTranslatorUrl());
    }

    /**
     * Called on every attach. Cookies are cleared before the settings and the client are applied,
     * and the receiver is registered last.
     */
    private void initWebView() {
        clearCookie();
        getSettings().setJavaScriptEnabled(true);
        getSettings().setDomStorageEnabled(true);
        getSettings().setDatabaseEnabled(true);
        getSettings().setAppCacheEnabled(true);
        // LOAD_CACHE_ELSE_NETWORK serves cached resources even when they have expired and goes to
        // the network only on a cache miss. This is why changeCookie clears the cache before it
        // reloads.
        getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Compatibility mode lets a secure page load some insecure subresources, which
            // Lollipop and later block by default.
            getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }
        setWebViewClient(new WebClient());
        Log.e("LOG", "USER-AGENT = " + getSettings().getUserAgentString());
        // The user agent is saved under "USER-AGENT" on each attach, so readers of the preference
        // get the value this WebView currently reports.
        MTTPreference.getInstance().setString("USER-AGENT", getSettings().getUserAgentString());
        getContext().registerReceiver(mConnectivityChangeReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    /**
     * Both branches turn cookie acceptance on and delete every cookie. Before Lollipop,
     * CookieSyncManager has to be created before getInstance, and sync() writes the removal to
     * storage. From Lollipop on, third-party cookies are also enabled for this view,
     * removeAllCookies finishes asynchronously, and flush() persists the store.
     */
    private void clearCookie() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            CookieSyncManager.createInstance(getContext());
            CookieSyncManager.getInstance().startSync();
            CookieManager.getInstance().setAcceptCookie(true);
            CookieManager.getInstance().removeSessionCookie();
            CookieManager.getInstance().removeAllCookie();
            CookieSyncManager.getInstance().stopSync();
            CookieSyncManager.getInstance().sync();
        } else {
            CookieManager.getInstance().setAcceptCookie(true);
            CookieManager.getInstance().setAcceptThirdPartyCookies(this, true);
            CookieManager.getInstance().removeAllCookies(new ValueCallback<Boolean>() {
                @Override
                public void onReceiveValue(Boolean value) {
                    Log.e("LOG", "removeAllCookies onReceiveValue = " + value);
                }
            });
            CookieManager.getInstance().flush();
        }
    }

    /**
     * Posts the script to the calling thread's looper after delay milliseconds. The only caller is
     * onPageFinished, which runs on the main thread, so the Handler binds to the main thread.
     */
    @SuppressLint("NewApi")
    private synchronized void runScript(final String script, long delay) {
        Log.e("LOG", "runScript = " + script);
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                    evaluateJavascript(script, new ValueCallback<String>() {
                        @Override
                        public void onReceiveValue(String value) {
                            Log.e("LOG", "onReceiveValue = " + value);
                            // Only a non-null result that contains "mtstkn" starts the background
                            // cookie request; any other result is only logged.
                            if (value != null && value.contains("mtstkn")) {
                                new CookieTask().execute();
                            }
                        }
                    });
                } else {
                    // Reached only when runScript is called below KitKat, and onPageFinished does
                    // not call it on those versions.
                    loadUrl(script);
                }
            }
        }, delay);
    }

    private String getSourceText() {
        String text = MTTPreference.getInstance().getString("SOURCE_TEXT", "Hi");
        Log.e("CONNECTIVITY_ACTION", "text = " + text);
        return text;
    }

    /**
     * A blocking network call that CookieTask runs on a background thread. It sends the WebView's
     * current cookies for the translator URL with Bing's default request properties, writes a
     * one-element JSON array, and joins every Set-Cookie header value with "; ". Example: headers
     * "a=1" and "b=2" give "a=1; b=2; ". Any exception is printed and leaves the empty result,
     * which CookieTask does not store.
     */
    private String getHeaderFields() {
        String result = "";
        try {
            CookieManager manager = CookieManager.getInstance();
            String cookie = manager.getCookie(getTranslatorUrl());
            Log.e("LOG", "cookie = " + cookie);
            URL url = new URL(getTranslatorUrl());
            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
            Bing.setDefaultRequestProperty(conn);
            conn.setRequestMethod("GET");
            conn.setRequestProperty("Cookie", cookie);
            // Math.random() is below 1, so the cast yields 0 to Integer.MAX_VALUE - 1. Adding 1
            // moves the id into 1 to Integer.MAX_VALUE without overflow.
            int value = (int) (Math.random() * Integer.MAX_VALUE) + 1;
            String id = String.valueOf(value);
            String content = String.format("[{\"id\":\"%s\",\"text\":\"%s\"}]", id, "Hi");
            conn.setDoOutput(true);
            // getOutputStream opens the connection. getResponseCode then completes the request and
            // reads the status, after which the header fields are available.
            OutputStream os = conn.getOutputStream();
            os.write(content.getBytes());
            os.flush();
            os.close();
            Logger.debug("Response Code :: " + conn.getResponseCode());
            StringBuilder sb = new StringBuilder();
            Map<String, List<String>> headerFields = conn.getHeaderFields();
            if (headerFields != null) {
                for (Map.Entry<String, List<String>> entry : headerFields.entrySet()) {
                    // The match is case-sensitive. The status line's entry has a null key, which
                    // this equals call never matches.
                    if ("Set-Cookie".equals(entry.getKey())) {
                        List<String> values = entry.getValue();
                        if (values != null && values.size() > 0) {
                            for (String v : values) {
                                Log.e("LOG", entry.getKey() + " = " + v);
                                sb.append(v);
                                sb.append("; ");
                            }
                        }
                    }
                }
            }
            conn.disconnect();
            Log.e("LOG", "setCookie = " + sb.toString());
            result = sb.toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Installed by initWebView. Only onPageFinished adds behaviour; the other overrides log or
     * defer to WebViewClient.
     */
    private class WebClient extends WebViewClient {

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            Log.e("LOG", "onPageStarted URL = " + url);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            Log.e("LOG", "shouldOverrideUrlLoading URL = " + url);
            // Returning false lets the WebView load every navigation itself rather than handing it
            // to another app.
            return false;
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            Log.e("LOG", "onPageFinished URL = " + url);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                // Runs the getCookie string resource one second after the load finishes; below
                // KitKat no script runs.
                runScript(getContext().getString(R.string.getCookie), 1000);
            }
            // Persists this load's cookies with the API that matches the platform version, as
            // clearCookie does.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                CookieSyncManager.getInstance().sync();
            } else {
                CookieManager.getInstance().flush();
            }
        }

        @Override
        @Deprecated
        public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
            // Both overloads return the default response, so every request loads normally.
            return super.shouldInterceptRequest(view, url);
        }

        @Override
        @TargetApi(Build.VERSION_CODES.LOLLIPOP)
        public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
            return super.shouldInterceptRequest(view, request);
        }
    }

    /**
     * Started from the evaluateJavascript callback. The request runs in doInBackground, and the
     * result is stored on the main thread only when it is non-empty, so a failed request keeps any
     * earlier "SET-COOKIE" value.
     */
    class CookieTask extends AsyncTask<String, Void, String> {

        @Override
        protected String doInBackground(String... params) {
            return getHeaderFields();
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            if (!TextUtils.isEmpty(result)) {
                MTTPreference.getInstance().setString("SET-COOKIE", result);
            }
        }
    }
}
