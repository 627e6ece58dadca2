/*
 * Builds one analytics payload from the local database and posts it. execute first updates the
 * session through SessionData. dataToJson then assembles a JSON object from the session, page,
 * revenue and goal tables. That text is stored as a new TBL_SENDING row, the page, revenue and
 * goal tables are cleared, and every queued TBL_SENDING row is posted as one JSON array through
 * HttpConnector. All tables are reached through the shared MTTDB instance. The result is the HTTP
 * code, or 0 when nothing was sent or any step threw.
 */
package com.lanrero.logger.analytics.network;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;

import com.lanrero.logger.analytics.data.ConfigData;
import com.lanrero.logger.analytics.data.DeviceData;
import com.lanrero.logger.analytics.data.SessionData;
import com.lanrero.logger.analytics.db.MTTDB;
import com.lanrero.logger.analytics.util.Logger;

import java.io.IOException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HttpService {

    /**
     * Path handed to HttpConnector for every post from this class; RetentionService posts to a
     * different path.
     */
    private static final String API_PATH = "/InsightTrk/mobileForAd.json";

    private final Context mContext;

    public HttpService(final Context context) {
        mContext = context;
    }

    /**
     * Runs the whole collect, queue and send cycle on the calling thread and returns only after
     * the post. Returns 0 when the payload is empty or any step throws, since the catch below
     * swallows every exception.
     */
    public int execute() {
        int result = 0;

        try {
            // Called before dataToJson so that the session row it reads already holds this update.
            SessionData.updateSession();
            String jsonData = dataToJson(mContext);

            if (!TextUtils.isEmpty(jsonData)) {
                ContentValues values = new ContentValues();
                values.put("sendData", jsonData);
                // The new payload is queued first, so the post below carries it together with any
                // rows still queued from earlier calls.
                MTTDB.getInstance().insert("TBL_SENDING", values);
                // Once their records sit in the queued payload, the page, revenue and goal tables
                // are emptied so the next dataToJson does not include them again; TBL_SESSION is
                // left in place.
                MTTDB.getInstance().delete("TBL_REVENUE", "TBL_GOAL", "TBL_PAGES");

                // Ascending _id puts queued payloads oldest first in the array.
                Cursor cursor = MTTDB.getInstance().fetchTable("TBL_SENDING", "_id ASC");
                JSONArray jsonArrayData = new JSONArray();

                if (cursor != null) {
                    // The do-while reads the cursor's current row before the first moveToNext.
                    // Each element is the stored text, so the server receives an array of JSON
                    // strings rather than nested objects. For example, two queued rows give
                    // ["{...}","{...}"].
                    do {
                        jsonArrayData.put(cursor.getString(cursor.getColumnIndex("sendData")));
                    } while (cursor.moveToNext());
                    cursor.close();
                }

                result = execute(API_PATH, jsonArrayData.toString());
            }

        } catch (Exception e) {
        }

        return result;
    }

    /**
     * Posts one body, then logs it with the returned code and path. An IOException from
     * HttpConnector propagates to execute, which turns it into 0.
     */
    private int execute(final String api, final String jsonData) throws IOException {
        final int result = HttpConnector.httUrlConnectionPostData(api, jsonData);
        Logger.debug("=====SEND POST JSON=====");
        Logger.debug(jsonData + "");
        Logger.debug("HTTP RESULT CODE : " + result);
        Logger.debug("HTTPConnector URL : " + api);

        return result;
    }


    /**
     * SESSION and PAGES are always put, while REVENUE and GOAL are added only when their tables
     * gave a cursor. For example, with no revenue cursor but a goal row, the output has SESSION,
     * PAGES and GOAL.
     */
    private String dataToJson(Context context) throws JSONException {
        JSONObject allJson = new JSONObject();

        allJson.put("SESSION", sessionData(context));
        allJson.put("PAGES", pageData());

        JSONArray revenue = orderData();

        if (revenue != null) {
            allJson.put("REVENUE", revenue);
        }

        JSONArray goal = goalData();

        if (goal != null) {
            allJson.put("GOAL", goal);
        }

        return allJson.toString();
    }

    /**
     * Builds the SESSION object from the current TBL_SESSION row, the optional TBL_REFERRER and
     * TBL_USER rows, ConfigData and DeviceData. Returns null when TBL_SESSION gives no cursor. All
     * three cursors are opened up front so they can be closed in one place after the branch.
     */
    private JSONObject sessionData(Context context) throws JSONException {
        JSONObject json = new JSONObject();

        DeviceData device = new DeviceData(context);
        Cursor sessionCursor = MTTDB.getInstance().fetchTable("TBL_SESSION");
        Cursor referrerCursor = MTTDB.getInstance().fetchTable("TBL_REFERRER");
        Cursor userCursor = MTTDB.getInstance().fetchTable("TBL_USER");
        String currentSID;

        // All three cursors are closed after the branch, also when the session table is empty.
        if (sessionCursor == null) {
            json = null;
        } else {
            // Kept aside because the referrer block compares it with the referrer row's own sid.
            currentSID = sessionCursor.getString(sessionCursor.getColumnIndex("sid"));

            /* SESSION */
            json.put("ak", ConfigData.getInstance().getAk());
            json.put("pfno", ConfigData.getInstance().getPfno());
            json.put("uuid", device.getUuid());
            json.put("sid", currentSID);
            json.put("installDate", sessionCursor.getString(sessionCursor.getColumnIndex("installDate")));
            json.put("slotNo", sessionCursor.getInt(sessionCursor.getColumnIndex("slotNo")));
            json.put("visitNew", sessionCursor.getString(sessionCursor.getColumnIndex("visitNew")));
            json.put("vtTz", sessionCursor.getString(sessionCursor.getColumnIndex("vtTz")));
            json.put("isUniVt", sessionCursor.getString(sessionCursor.getColumnIndex("isUniVt")));

            /* DEVICE */
            json.put("apVr", device.getAppVersion());
            json.put("os", device.getSdkVersion());
            json.put("phone", device.getDeviceName());
            json.put("telCom", device.getTelCode());
            json.put("wifiTp", device.getNetType());
            json.put("sr", device.getResolution());
            json.put("cntr", device.getCountry());
            json.put("lng", device.getLanguage());
            json.put("inch", device.getInch());
            json.put("tz", device.getTimeZone());

            /*RETENTION*/
            json.put("ltvt", sessionCursor.getInt(sessionCursor.getColumnIndex("ltvt")));
            json.put("ltvi", sessionCursor.getInt(sessionCursor.getColumnIndex("ltvi")));
            json.put("udVt", sessionCursor.getInt(sessionCursor.getColumnIndex("udVt")));
            json.put("ltrvnc", sessionCursor.getInt(sessionCursor.getColumnIndex("ltrvnc")));
            json.put("udRvnc", sessionCursor.getInt(sessionCursor.getColumnIndex("udRvnc")));

            /*USER INPUT VALUE*/
            if (userCursor != null) {
                json.put("mbr", userCursor.getString(userCursor.getColumnIndex("mbr")));
                json.put("sex", userCursor.getString(userCursor.getColumnIndex("sex")));
                json.put("age", userCursor.getString(userCursor.getColumnIndex("age")));
                json.put("uvp1", userCursor.getString(userCursor.getColumnIndex("uvp1")));
                json.put("uvp2", userCursor.getString(userCursor.getColumnIndex("uvp2")));
                json.put("uvp3", userCursor.getString(userCursor.getColumnIndex("uvp3")));
                json.put("uvp4", userCursor.getString(userCursor.getColumnIndex("uvp4")));
                json.put("uvp5", userCursor.getString(userCursor.getColumnIndex("uvp5")));
            }

            /*INSTALL ATTRIBUTION*/
            json.put("iat_source", sessionCursor.getString(sessionCursor.getColumnIndex("iat_source")));
            json.put("iat_medium", sessionCursor.getString(sessionCursor.getColumnIndex("iat_medium")));
            json.put("iat_kwd", sessionCursor.getString(sessionCursor.getColumnIndex("iat_kwd")));
            json.put("iat_campaign", sessionCursor.getString(sessionCursor.getColumnIndex("iat_campaign")));

            /*REFERRER ATTRIBUTION*/
            if (referrerCursor != null) {
                json.put("mat_source", referrerCursor.getString(referrerCursor.getColumnIndex("mat_source")));
                json.put("mat_medium", referrerCursor.getString(referrerCursor.getColumnIndex("mat_medium")));
                json.put("mat_kwd", referrerCursor.getString(referrerCursor.getColumnIndex("mat_kwd")));
                json.put("mat_campaign", referrerCursor.getString(referrerCursor.getColumnIndex("mat_campaign")));

                String matSID = referrerCursor.getString(referrerCursor.getColumnIndex("sid"));
                // convTp is 0 when the referrer sid matches the current sid, ignoring case, and 1
                // otherwise. For example, current sid abc with referrer sid ABC gives 0, and with
                // xyz gives 1.
                int convTp = currentSID.equalsIgnoreCase(matSID) ? 0 : 1;

                // An empty or null referrer sid forces 0. A null one first yields 1, because
                // equalsIgnoreCase(null) is false, and this line resets it.
                if(TextUtils.isEmpty(matSID)) {
                    convTp = 0;
                }

                json.put("convTp", convTp);

                String fb_source = referrerCursor.getString(referrerCursor.getColumnIndex("fb_source"));
                Logger.debug("GET REF : " + convTp + "/" + fb_source);
                json.put("fb_source", fb_source);

                json.put("utm_source", referrerCursor.getString(referrerCursor.getColumnIndex("utm_source")));
                json.put("utm_medium", referrerCursor.getString(referrerCursor.getColumnIndex("utm_medium")));
                json.put("utm_campaign", referrerCursor.getString(referrerCursor.getColumnIndex("utm_campaign")));
            }
        }

        if (sessionCursor != null) {
            sessionCursor.close();
        }

        if (referrerCursor != null) {
            referrerCursor.close();
        }

        if (userCursor != null) {
            userCursor.close();
        }

        return json;
    }

    /* REVENUE */
    private JSONArray orderData() throws JSONException {
        // Reads only the cursor's current row, so the array holds at most one revenue object. It
        // stays null when TBL_REVENUE gives no cursor, and dataToJson then leaves REVENUE out.
        JSONArray jsonArr = null;
        Cursor cursor = MTTDB.getInstance().fetchTable("TBL_REVENUE");

        if (cursor != null) {
            jsonArr = new JSONArray();
            JSONObject json = new JSONObject();

            json.put("vtTz", cursor.getString(cursor.getColumnIndex("vtTz")));
            json.put("amt", cursor.getString(cursor.getColumnIndex("amt")));
            json.put("ea", cursor.getString(cursor.getColumnIndex("ea")));
            json.put("pnc", cursor.getString(cursor.getColumnIndex("pnc")));
            json.put("png", cursor.getString(cursor.getColumnIndex("png")));

            cursor.close();
            jsonArr.put(json);
        }

        return jsonArr;
    }

    /* GOAL */
    private JSONArray goalData() throws JSONException {
        // Same shape as orderData, for TBL_GOAL: one object from the current row, or null without
        // a cursor. g1 to g5 and g30 are read as integers.
        JSONArray jsonArr = null;
        Cursor cursor = MTTDB.getInstance().fetchTable("TBL_GOAL");

        if (cursor != null) {
            jsonArr = new JSONArray();
            JSONObject json = new JSONObject();

            json.put("vtTz", cursor.getString(cursor.getColumnIndex("vtTz")));

            json.put("g1", cursor.getInt(cursor.getColumnIndex("g1")));
            json.put("g2", cursor.getInt(cursor.getColumnIndex("g2")));
            json.put("g3", cursor.getInt(cursor.getColumnIndex("g3")));
            json.put("g4", cursor.getInt(cursor.getColumnIndex("g4")));
            json.put("g5", cursor.getInt(cursor.getColumnIndex("g5")));
            json.put("g30", cursor.getInt(cursor.getColumnIndex("g30")));

            json.put("pnc", cursor.getString(cursor.getColumnIndex("pnc")));
            json.put("png", cursor.getString(cursor.getColumnIndex("png")));

            cursor.close();
            jsonArr.put(json);
        }

        return jsonArr;
    }

    /* PAGE JSON ARRAY */
    private JSONArray pageData() throws JSONException {
        // Unlike the revenue and goal builders, this walks every row. It returns an empty array
        // rather than null when there is no cursor, so PAGES is always present.
        Cursor cursor = MTTDB.getInstance().fetchTable("TBL_PAGES");
        JSONArray jsonArr = new JSONArray();

        if (cursor != null) {
            do {
                JSONObject value = new JSONObject();

                value.put("vtTz", cursor.getString(cursor.getColumnIndex("vtTz")));
                value.put("vs", cursor.getInt(cursor.getColumnIndex("vs")));
                value.put("csPV", cursor.getInt(cursor.getColumnIndex("csPV")));

                value.put("cp", cursor.getString(cursor.getColumnIndex("cp")));
                value.put("pi", cursor.getString(cursor.getColumnIndex("pi")));
                value.put("pnc", cursor.getString(cursor.getColumnIndex("pnc")));
                value.put("pncNm", cursor.getString(cursor.getColumnIndex("pncNm")));
                value.put("png", cursor.getString(cursor.getColumnIndex("png")));
                value.put("pngNm", cursor.getString(cursor.getColumnIndex("pngNm")));

                jsonArr.put(value);
            } while (cursor.moveToNext());

            cursor.close();
        }

        return jsonArr;
    }

}
