/*
 * Schedules a daily inexact repeating RTC alarm that broadcasts to HealthChecker, starting one day
 * after the stored install time, or cancels that alarm when retention is off. Both paths build the
 * same PendingIntent (request code 0, same component), so the cancel matches the registered alarm.
 */
package com.lanrero.logger.analytics.util;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.lanrero.logger.analytics.db.MTTDB;
import com.lanrero.logger.analytics.receiver.HealthChecker;

import java.util.Calendar;

public class AlarmScheduler {

    public static void registerAlarm(Context context, boolean useRetention) {
        if (!useRetention) {
            cancelAlarm(context);
            return;
        }

        String installDate = MTTDB.getInstance().getString("TBL_SESSION", "installDate");
        // With no recorded install date nothing is scheduled, and any existing alarm is left as it
        // is.
        if (TextUtils.isEmpty(installDate)) return;

        Logger.info("AlarmScheduler$registerAlarm");
        // Stripping '-', ':' and spaces turns "yyyy-MM-dd HH:mm:ss" into 14 digits,
        // "yyyyMMddHHmmss". A shorter string throws from substring below, outside the try, so the
        // exception reaches the caller.
        installDate = TimeUtil.convertType(installDate);
        int year = Integer.parseInt(installDate.substring(0, 4));
        // Calendar months are zero-based, so "03" becomes 2.
        int month = Integer.parseInt(installDate.substring(4, 6)) - 1;
        int day = Integer.parseInt(installDate.substring(6, 8));
        int hourOfDay = Integer.parseInt(installDate.substring(8, 10));
        int minute = Integer.parseInt(installDate.substring(10, 12));
        int second = Integer.parseInt(installDate.substring(12, 14));

        // set() does not clear milliseconds, so the current time's milliseconds carry over into
        // the start time.
        Calendar cal = Calendar.getInstance();
        cal.set(year, month, day, hourOfDay, minute, second);

        try {
            AlarmManager alarm = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            Intent receiver = new Intent(context, HealthChecker.class);
            // FLAG_CANCEL_CURRENT replaces any earlier PendingIntent for this receiver before the
            // new alarm is set.
            PendingIntent pender = PendingIntent.getBroadcast(context, 0, receiver, PendingIntent.FLAG_CANCEL_CURRENT);
            // 설치 시각 하루 뒤부터 매일 반복
            long startMillisec = cal.getTimeInMillis() + AlarmManager.INTERVAL_DAY;
            // RTC does not wake the device. If the start time is already past, AlarmManager fires
            // the first alarm soon after this call.
            alarm.setInexactRepeating(AlarmManager.RTC, startMillisec, AlarmManager.INTERVAL_DAY, pender);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private static void cancelAlarm(Context context) {
        try {
            AlarmManager alarm = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            Intent intent = new Intent(context, HealthChecker.class);
            PendingIntent pender = PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_CANCEL_CURRENT);
            alarm.cancel(pender);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
