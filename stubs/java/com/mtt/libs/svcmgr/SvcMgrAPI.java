// Stand-in for the vendor service manager's client: not the real client; a small working replacement that
// asks the service-manager server (base URL from the system property "svcmgr.url") over HTTP off the main
// thread and answers on the main thread through OnSvcMgrAPI.
package com.mtt.libs.svcmgr;

import android.content.Context;
import android.os.AsyncTask;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.mtt.libs.svcmgr.data.RegistMemberAPIData;
import com.mtt.libs.svcmgr.data.ServiceData;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class SvcMgrAPI {
    public static final String URL_PROPERTY = "svcmgr.url";
    private static final String DEFAULT_URL = "https://svcmgr.invalid";

    private final Context mContext;
    private final OnSvcMgrAPI mListener;
    private final Gson mGson = new Gson();

    public SvcMgrAPI(Context context, OnSvcMgrAPI listener) {
        mContext = context.getApplicationContext();
        mListener = listener;
    }

    /** GET /service?app=package: the service info, or null for an empty answer. */
    public void requestRetrieveServiceInfo() {
        new Call<ServiceData>("/service?app=" + mContext.getPackageName(), null, ServiceData.class) {
            @Override
            void answer(boolean isFailure, String failMsg, ServiceData data) {
                mListener.onResultForService(isFailure, failMsg, data);
            }
        }.execute();
    }

    /** POST /member with the app and its push id: the new member's sequence number. */
    public void requestRegistMember(String registrationId) {
        JsonObject body = new JsonObject();
        body.addProperty("app", mContext.getPackageName());
        body.addProperty("pushId", registrationId);
        new Call<RegistMemberAPIData>("/member", body.toString(), RegistMemberAPIData.class) {
            @Override
            void answer(boolean isFailure, String failMsg, RegistMemberAPIData data) {
                if (!isFailure && data == null) {
                    isFailure = true;
                    failMsg = "empty answer";
                }
                mListener.onResultForRegistMember(isFailure, failMsg, data);
            }
        }.execute();
    }

    private abstract class Call<T> extends AsyncTask<Void, Void, T> {
        private final String mPath;
        private final String mBody;
        private final Class<T> mType;
        private String mFailMsg;

        Call(String path, String body, Class<T> type) {
            mPath = path;
            mBody = body;
            mType = type;
        }

        abstract void answer(boolean isFailure, String failMsg, T data);

        @Override
        protected T doInBackground(Void... params) {
            HttpURLConnection conn = null;
            try {
                conn = (HttpURLConnection) new URL(System.getProperty(URL_PROPERTY, DEFAULT_URL) + mPath).openConnection();
                conn.setConnectTimeout(10000);
                conn.setReadTimeout(10000);
                if (mBody != null) {
                    conn.setDoOutput(true);
                    conn.setRequestProperty("Content-Type", "application/json; charset=UTF-8");
                    OutputStream out = conn.getOutputStream();
                    out.write(mBody.getBytes("UTF-8"));
                    out.close();
                }
                int code = conn.getResponseCode();
                if (code != HttpURLConnection.HTTP_OK) {
                    mFailMsg = "HTTP " + code;
                    return null;
                }
                InputStream in = conn.getInputStream();
                ByteArrayOutputStream buf = new ByteArrayOutputStream();
                byte[] b = new byte[4096];
                for (int n; (n = in.read(b)) > 0; ) {
                    buf.write(b, 0, n);
                }
                in.close();
                return mGson.fromJson(buf.toString("UTF-8"), mType);
            } catch (Exception e) {
                mFailMsg = e.toString();
                return null;
            } finally {
                if (conn != null) {
                    conn.disconnect();
                }
            }
        }

        @Override
        protected void onPostExecute(T data) {
            answer(mFailMsg != null, mFailMsg, data);
        }
    }
}
