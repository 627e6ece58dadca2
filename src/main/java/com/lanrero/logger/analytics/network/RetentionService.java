/*
 * Sends a short retention report off the main thread. doInBackground builds a SESSION object from
 * ConfigData and the TBL_SESSION row, then posts it through ServiceCallable. onPostExecute hands
 * the resulting HTTP code, or 0, to the ServiceCallback.
 */
package com.lanrero.logger.analytics.network;

import android.content.Context;
import android.database.Cursor;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.lanrero.logger.analytics.data.ConfigData;
import com.lanrero.logger.analytics.db.MTTDB;

import org.json.JSONException;
import org.json.JSONObject;

public class RetentionService extends AsyncTask<String, Integer, Integer> {

    private static final String API_PATH = "/InsightTrk/mobileForHc.json";

    private final Context mContext;
    private final ServiceCallback mServiceCallback;

    public RetentionService(final Context context, final ServiceCallback callback) {
        mContext = context;
        mServiceCallback = callback;
    }

    @Override
    protected Integer doInBackground(String... params) {
        // Stays 0 when there is no session row or any step throws; params are never read.
        Integer result = 0;

        try {
            String jsonData = dataToJson(mContext);

            if (!TextUtils.isEmpty(jsonData)) {
                // call() runs directly on this background thread rather than through an executor.
                result = new ServiceCallable(API_PATH, jsonData).call();
            }
        } catch (Exception e) {
            result = 0;
        }

        return result;
    }

    @Override
    protected void onPostExecute(Integer result) {
        super.onPostExecute(result);
        // Runs on the main thread after doInBackground; the callback gets 0 for a skipped or
        // failed send.
        mServiceCallback.onResult(result);
    }

    /**
     * Returns null when TBL_SESSION gives no cursor, which makes doInBackground skip the post.
     */
    private String dataToJson(Context context) throws JSONException {
        Cursor sessionCursor = MTTDB.getInstance().fetchTable("TBL_SESSION");
        String jsonString = null;

        if (sessionCursor != null) {
            JSONObject allJson = new JSONObject();
            JSONObject json = new JSONObject();

            /* SESSION */
            json.put("ak", ConfigData.getInstance().getAk());
            json.put("pfno", ConfigData.getInstance().getPfno());
            // vtTz here carries the session row's lastSuccessDate column.
            json.put("vtTz", sessionCursor.getString(sessionCursor.getColumnIndex("lastSuccessDate")));
            json.put("installDate", sessionCursor.getString(sessionCursor.getColumnIndex("installDate")));

            json.put("iat_source", sessionCursor.getString(sessionCursor.getColumnIndex("iat_source")));
            json.put("iat_medium", sessionCursor.getString(sessionCursor.getColumnIndex("iat_medium")));
            json.put("iat_kwd", sessionCursor.getString(sessionCursor.getColumnIndex("iat_kwd")));
            json.put("iat_campaign", sessionCursor.getString(sessionCursor.getColumnIndex("iat_campaign")));

            allJson.put("SESSION", json);

            sessionCursor.close();

            jsonString = allJson.toString();
        }

        return jsonString;
    }

}
