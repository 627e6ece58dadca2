/*
 * Loads config and database state on any broadcast it receives, then schedules or cancels the
 * daily health-check alarm according to the retention setting. Any exception is printed and
 * swallowed, so a failure cannot crash the receiver.
 */
package com.lanrero.logger.analytics.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.lanrero.logger.analytics.data.ConfigData;
import com.lanrero.logger.analytics.db.MTTDB;
import com.lanrero.logger.analytics.util.AlarmScheduler;
import com.lanrero.logger.analytics.util.Logger;

public class BootReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        try {
            Logger.debug("BootReceiver : " + intent.getAction());
            // The broadcast may start a fresh process, where the tracker has not loaded config or database.
            ConfigData.getInstance().init(context);
            MTTDB.getInstance().init(context);
            // Must follow both init calls, because registerAlarm reads the retention flag from
            // ConfigData and installDate from MTTDB.
            AlarmScheduler.registerAlarm(context, ConfigData.getInstance().isUseRetention());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
