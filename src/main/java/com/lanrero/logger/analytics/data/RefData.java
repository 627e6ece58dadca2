/*
 * Records campaign attribution from the data Uri of an incoming Intent into the TBL_REFERRER table
 * of MTTDB, and clears it once it is older than the configured number of days. setData parses the
 * query and gathers the mat_, utm_ and fb_ parameters into one ContentValues. It tags each group
 * that appeared with the current sid from TBL_SESSION and stamps refTime. It also records install
 * attribution when TBL_SESSION has no installDate yet. checkReferrer reads refTime back and
 * empties the stored fields once refTime plus referrerExpired days is not after today.
 */
package com.lanrero.logger.analytics.data;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.lanrero.logger.analytics.db.MTTDB;
import com.lanrero.logger.analytics.util.AlarmScheduler;
import com.lanrero.logger.analytics.util.Logger;
import com.lanrero.logger.analytics.util.TimeUtil;

public class RefData {

    public static void setData(Context context, Intent intent) {
        if (intent != null) {
            Uri uriData = intent.getData();
            if (uriData != null) {

                // getQuery returns null for a link without a query, which then has no parameter to
                // store.
                String query = uriData.getQuery();
                // A leading "referrer=" is dropped so the parameter list carried in that value is
                // parsed directly: "referrer=utm_source=a&utm_medium=b" becomes
                // "utm_source=a&utm_medium=b".
                if (query != null && query.startsWith("referrer")) {
                    query = query.replaceFirst("referrer=", "");
                }

                Logger.debug("QUERY : " + query);
                // The query is wrapped in an http Uri so getQueryParameter can split it. A null
                // query becomes the text "null", which yields none of the tracked parameters.
                Uri uri = Uri.parse("http://com.referrer?" + query);

                ContentValues values = new ContentValues();
                // These flags record which parameter groups were present, and they decide which
                // sid columns get the session id.
                boolean matChg = false;
                boolean fbChg = false;
                boolean utmChg = false;

                String mat_source = "";
                String mat_medium = "";
                String mat_kwd = "";
                String mat_campaign = "";

                // check applink mat
                if (!TextUtils.isEmpty(uri.getQueryParameter("mat_source"))) {
                    mat_source = uri.getQueryParameter("mat_source");
                    values.put("mat_source", mat_source);
                    matChg = true;
                }
                if (!TextUtils.isEmpty(uri.getQueryParameter("mat_medium"))) {
                    mat_medium = uri.getQueryParameter("mat_medium");
                    values.put("mat_medium", mat_medium);
                    matChg = true;
                }
                if (!TextUtils.isEmpty(uri.getQueryParameter("mat_kwd"))) {
                    mat_kwd = uri.getQueryParameter("mat_kwd");
                    values.put("mat_kwd", mat_kwd);
                    matChg = true;
                }
                if (!TextUtils.isEmpty(uri.getQueryParameter("mat_campaign"))) {
                    mat_campaign = uri.getQueryParameter("mat_campaign");
                    values.put("mat_campaign", mat_campaign);
                    matChg = true;
                }

                // Called whether or not any mat_ parameter was found, so a first open without one
                // stores empty iat_ values.
                installReferrer(context, mat_campaign, mat_kwd, mat_medium, mat_source);

                // utm
                if (!TextUtils.isEmpty(uri.getQueryParameter("utm_source"))) {
                    values.put("utm_source", uri.getQueryParameter("utm_source"));
                    utmChg = true;
                }
                if (!TextUtils.isEmpty(uri.getQueryParameter("utm_medium"))) {
                    values.put("utm_medium", uri.getQueryParameter("utm_medium"));
                    utmChg = true;
                }
                if (!TextUtils.isEmpty(uri.getQueryParameter("utm_campaign"))) {
                    values.put("utm_campaign", uri.getQueryParameter("utm_campaign"));
                    utmChg = true;
                }

                // check applink fb
                if (!TextUtils.isEmpty(uri.getQueryParameter("fb_source"))) {
                    String fb_source = uri.getQueryParameter("fb_source");
                    values.put("fb_source", fb_source);
                    fbChg = true;
                } else if (!TextUtils.isEmpty(uri.getQueryParameter("ref"))) {
                    values.put("fb_source", uri.getQueryParameter("ref"));
                    fbChg = true;
                }

                // Nothing is written when no tracked parameter was present, so the earlier
                // attribution stays in place.
                if (values.size() > 0) {

                    // set sid
                    String sid = MTTDB.getInstance().getString("TBL_SESSION", "sid");
                    // Each group that appeared gets the current session id in its own column:
                    // utm_sid for utm, fb_sid for fb, and plain sid for the mat_ group.
                    if (utmChg) values.put("utm_sid", sid);
                    if (fbChg) values.put("fb_sid", sid);
                    if (matChg) values.put("sid", sid);

                    // set time
                    values.put("refTime", TimeUtil.getCurrentDateTime());

                    long res = MTTDB.getInstance().update("TBL_REFERRER", values);
                    Logger.debug("SET REF RESULT : " + res);
                }
            }
        }
    }

    /**
     * Acts only while TBL_SESSION has no installDate. The first call stores the current time as
     * installDate, stores the mat_ values as iat_ columns, and registers the alarm using the
     * retention flag from ConfigData. Later calls find installDate set and change nothing.
     */
    private static void installReferrer(final Context context, String mat_campaign, String mat_kwd, String mat_medium,
            String mat_source) {
        String installDate = MTTDB.getInstance().getString("TBL_SESSION", "installDate");

        // install referrer
        if (TextUtils.isEmpty(installDate)) {
            installDate = TimeUtil.getCurrentDateTime();

            ContentValues installValues = new ContentValues();
            installValues.put("installDate", installDate);
            installValues.put("iat_campaign", mat_campaign);
            installValues.put("iat_kwd", mat_kwd);
            installValues.put("iat_medium", mat_medium);
            installValues.put("iat_source", mat_source);
            MTTDB.getInstance().update("TBL_SESSION", installValues);

            AlarmScheduler.registerAlarm(context, ConfigData.getInstance().isUseRetention());
        }
    }

    /**
     * Takes the first 8 characters of the converted refTime, adds referrerExpired days, and
     * compares the result with today as integers. With 30 days, a refTime from 20 days ago is not
     * expired, while one from 30 days ago matches today and is expired. No stored refTime means
     * not expired, and a non-numeric date throws NumberFormatException out to checkReferrer.
     */
    private static boolean expiredReferrer() {
        boolean isExpired = false;
        String beforeDate = MTTDB.getInstance().getString("TBL_REFERRER", "refTime");

        if (!TextUtils.isEmpty(beforeDate)) {
            beforeDate = TimeUtil.convertType(beforeDate).substring(0, 8);//time filtering
            int plusDay = ConfigData.getInstance().getReferrerExpired();
            String expireDate = TimeUtil.convertDay(beforeDate, plusDay);
            String currentDate = TimeUtil.getCurrentDate();

            if (Integer.parseInt(expireDate) <= Integer.parseInt(currentDate)) {
                isExpired = true;
            }
        }

        return isExpired;
    }

    private static void clear() {
        // Writes empty strings to all eleven attribution and sid columns; refTime itself is left
        // unchanged.
        ContentValues values = new ContentValues(11);
        values.put("sid", "");
        values.put("utm_sid", "");
        values.put("fb_sid", "");
        values.put("mat_source", "");
        values.put("mat_medium", "");
        values.put("mat_kwd", "");
        values.put("mat_campaign", "");
        values.put("utm_source", "");
        values.put("utm_medium", "");
        values.put("utm_campaign", "");
        values.put("fb_source", "");
        MTTDB.getInstance().update("TBL_REFERRER", values);
    }

    public static void checkReferrer() {
        if (expiredReferrer()) {
            clear();
        }
    }
}
