package com.lanrero.logger.analytics;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Looper;

import com.lanrero.logger.analytics.data.ConfigData;
import com.lanrero.logger.analytics.db.MTTDB;
import com.lanrero.logger.analytics.pool.ThreadPool;
import com.lanrero.logger.analytics.util.ScheduleTimer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Shared set-up: fresh tracker singletons per test, the stand-in collector, waits on the worker. */
public abstract class TrackerTestBase {

    protected CollectorServer collector;
    protected Context app;

    @Before
    public void startCollector() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // A tracker left by an earlier test is stopped before this test's collector exists.
        stopTracker();
        collector = new CollectorServer(0);
        // Each test's tracker is pointed at this collector through the system property.
        System.setProperty("analytics.trkHost", collector.url());
    }

    @After
    public void stopAll() throws Exception {
        stopTracker();
        // Cleared so no later test posts to a stopped collector.
        System.clearProperty("analytics.trkHost");
        collector.stop();
    }

    /**
     * Lets the tracker's worker finish, stops its timer and forgets the singletons, so no
     * tick of an earlier test's tracker runs into a later test. For tests that start a BaseActivity.
     */
    public static void stopTracker() throws Exception {
        Analytics tracker = field(Analytics.class, "sInstance");
        // Only a tracker that was initialised has a worker to drain and a timer to stop.
        if (tracker != null && field(tracker, "mThreadPool") != null) {
            drain();
            ScheduleTimer timer = field(tracker, "mScheduler");
            if (timer != null) timer.stop();
        }
        freshProcess();
    }

    /** Forgets the tracker's singletons, as a new process would; the database file stays. */
    protected static void freshProcess() throws Exception {
        // All three are cleared together, as a new process starts with none of them.
        for (Class<?> c : new Class<?>[]{Analytics.class, ConfigData.class, MTTDB.class}) {
            Field f = c.getDeclaredField("sInstance");
            f.setAccessible(true);
            f.set(null, null);
        }
    }

    /** An activity started with the intent, joined to the tracker as BaseActivity does. */
    protected Activity start(Intent intent) throws Exception {
        // A plain Activity, so the two tracker calls a BaseActivity makes are repeated by hand.
        Activity activity = Robolectric.buildActivity(Activity.class, intent).setup().get();
        Analytics.getInstance().initTracker(activity);
        Analytics.getInstance().startTracker();
        // Waits for the start's database writes before any test reads them.
        drain();
        return activity;
    }

    protected static Intent launcher() {
        return new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
    }

    /** Waits until the worker has run everything queued, including what a send queues after it. */
    protected static void drain() throws Exception {
        ThreadPool pool = field(Analytics.getInstance(), "mThreadPool");
        // Two rounds. The first marker runs after the queued work. A send may queue more work
        // behind that marker, and the second round waits for it. Deeper chains are not covered.
        for (int i = 0; i < 2; i++) {
            final CountDownLatch done = new CountDownLatch(1);
            pool.execute(new Runnable() {
                @Override
                public void run() {
                    done.countDown();
                }
            });
            // The bound makes a stuck worker fail the test instead of hanging it.
            assertTrue(done.await(20, TimeUnit.SECONDS));
        }
    }

    /** One scheduler tick, as the timer would fire it, run to its end. */
    protected static void tick() throws Exception {
        ScheduleTimer timer = field(Analytics.getInstance(), "mScheduler");
        ((ScheduleTimer.CallBack) field(timer, "mCallback")).runScheduleTask();
        drain();
    }

    /** Waits for the AsyncTasks already started, then runs their onPostExecute. */
    protected static void awaitAsyncTasks() throws Exception {
        final CountDownLatch done = new CountDownLatch(1);
        // SERIAL_EXECUTOR runs in submission order, so this marker runs after tasks started
        // earlier on it. Tasks on other executors are not waited for.
        AsyncTask.SERIAL_EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                done.countDown();
            }
        });
        assertTrue(done.await(20, TimeUnit.SECONDS));
        // onPostExecute is posted to the main looper, so it runs only when the looper idles.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The batches of one POST to the collector, each parsed from its string. */
    protected JSONObject[] batches(int request) throws Exception {
        JSONArray array = (JSONArray) collector.received().get(request).json;
        JSONObject[] batches = new JSONObject[array.length()];
        // Each array element is a JSON string, not an object, so it is parsed again.
        for (int i = 0; i < batches.length; i++) batches[i] = new JSONObject(array.getString(i));
        return batches;
    }

    protected static int rows(String table) {
        Cursor c = MTTDB.getInstance().fetchTable(table);
        // A missing table gives a null cursor, counted as zero rows.
        int n = c == null ? 0 : c.getCount();
        if (c != null) c.close();
        return n;
    }

    protected static String daysAgo(int days) {
        Calendar cal = Calendar.getInstance();
        cal.add(Calendar.DATE, -days);
        // Same pattern and locale as the dates the tracker stores, so the tracker can parse them.
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.KOREA).format(cal.getTime());
    }

    @SuppressWarnings("unchecked")
    protected static <T> T field(Object owner, String name) throws Exception {
        // A Class owner means a static field, read with a null receiver. Only fields declared on
        // that exact class are found.
        Class<?> c = owner instanceof Class ? (Class<?>) owner : owner.getClass();
        Field f = c.getDeclaredField(name);
        f.setAccessible(true);
        return (T) f.get(owner instanceof Class ? null : owner);
    }
}
