/*
 * Covers the daily health check. A repeating alarm aimed at HealthChecker posts a ping with the
 * session's install date to the collector. lastSuccessDate in TBL_SESSION is set only when that
 * ping succeeds. freshProcess drops the singletons, so each alarm or boot is handled as in a newly
 * started process that reads the same database.
 */
package com.lanrero.logger.analytics;

import android.app.AlarmManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.lanrero.logger.analytics.db.MTTDB;
import com.lanrero.logger.analytics.receiver.HealthChecker;
import com.lanrero.logger.analytics.util.AlarmScheduler;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;

import java.text.SimpleDateFormat;
import java.util.Locale;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class RetentionTest extends TrackerTestBase {

    @Test
    public void healthCheckPostsThePingAndStampsOnlyOnSuccess() throws Exception {
        start(launcher());
        freshProcess();
        // With the collector stopped, the first ping cannot be delivered.
        collector.stop();

        fireDailyAlarm();
        // The failed ping leaves lastSuccessDate as an empty string.
        assertEquals("", MTTDB.getInstance().getString("TBL_SESSION", "lastSuccessDate"));

        // The new collector has its own URL, so trkHost is set again before the fresh process
        // reads it.
        collector = new CollectorServer(0);
        System.setProperty("analytics.trkHost", collector.url());
        freshProcess();
        fireDailyAlarm();

        assertEquals(CollectorServer.PING_PATH, collector.received().get(0).path);
        JSONObject session = ((JSONObject) collector.received().get(0).json).getJSONObject("SESSION");
        // The ping's SESSION carries the same installDate that is stored in TBL_SESSION.
        assertEquals(MTTDB.getInstance().getString("TBL_SESSION", "installDate"), session.getString("installDate"));
        assertTrue(MTTDB.getInstance().getString("TBL_SESSION", "lastSuccessDate").length() > 0);
    }

    @Test
    public void bootReregistersTheDailyAlarmAndRetentionOffCancelsIt() throws Exception {
        MTTDB.getInstance().init(app);
        ContentValues values = new ContentValues();
        // A fixed install date lets the first trigger time be computed below.
        values.put("installDate", "2026-03-04 05:06:07");
        MTTDB.getInstance().update("TBL_SESSION", values);
        freshProcess();

        // The boot broadcast is delivered only when the main looper idles.
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        shadowOf(Looper.getMainLooper()).idle();

        ShadowAlarmManager alarms = alarms();
        assertEquals(1, alarms.getScheduledAlarms().size());
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.getScheduledAlarms().get(0);
        // Parses the date with the same pattern and Locale.KOREA. The first trigger is the install
        // time plus INTERVAL_DAY (86,400,000 ms), and it repeats daily.
        long install = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.KOREA).parse("2026-03-04 05:06:07").getTime();
        // Both sides are divided by 1000, so only whole seconds have to match.
        assertEquals((install + AlarmManager.INTERVAL_DAY) / 1000, alarm.getTriggerAtMs() / 1000);
        assertEquals(AlarmManager.INTERVAL_DAY, alarm.getIntervalMs());
        assertEquals(HealthChecker.class.getName(),
                shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());

        // Registering with false cancels the alarm, which leaves none scheduled.
        AlarmScheduler.registerAlarm(app, false);
        assertEquals(0, alarms.getScheduledAlarms().size());
    }

    private ShadowAlarmManager alarms() {
        return shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
    }

    /** The alarm the start registered goes off: its broadcast reaches HealthChecker, whose ping is waited for. */
    private void fireDailyAlarm() throws Exception {
        // Fires the first alarm that start registered.
        alarms().fireAlarm(alarms().getScheduledAlarms().get(0));
        shadowOf(Looper.getMainLooper()).idle();
        awaitAsyncTasks();
    }
}
