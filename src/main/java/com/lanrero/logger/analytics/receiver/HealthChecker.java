package com.lanrero.logger.analytics.receiver;

import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;

import com.lanrero.logger.analytics.data.ConfigData;
import com.lanrero.logger.analytics.db.MTTDB;
import com.lanrero.logger.analytics.network.RetentionService;
import com.lanrero.logger.analytics.network.ServiceCallback;
import com.lanrero.logger.analytics.util.Logger;
import com.lanrero.logger.analytics.util.TimeUtil;

import java.net.HttpURLConnection;

/**
 * Receives the daily alarm and reports retention, recording when a report succeeded.
 */
public class HealthChecker extends BroadcastReceiver implements ServiceCallback {

    @Override
    public void onReceive(Context context, Intent intent) {
        try {
            Logger.info("AlarmReceiver$onReceive");
            // The broadcast may start a fresh process, where the tracker has not loaded config or database.
            ConfigData.getInstance().init(context);
            MTTDB.getInstance().init(context);
            int ltvt = MTTDB.getInstance().getInt("TBL_SESSION", "ltvt");
            // The service runs only when the stored ltvt value is positive.
            if (0 < ltvt) {
                new RetentionService(context, this).execute();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onResult(int result) {
        // Only HTTP 200 stamps lastSuccessDate with the current "yyyy-MM-dd HH:mm:ss" time; any
        // other result leaves it unchanged.
        if (HttpURLConnection.HTTP_OK != result) return;

        ContentValues values = new ContentValues();
        values.put("lastSuccessDate", TimeUtil.getCurrentDateTime());
        MTTDB.getInstance().update("TBL_SESSION", values);
    }
}
