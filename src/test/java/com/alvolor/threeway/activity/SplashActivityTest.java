/*
 * Runs SplashActivity from the launcher intent against a local SvcMgrServer whose address
 * SvcMgrAPI reads from a system property. launch() blocks until the chained background calls and
 * their main-thread answers have run, by draining AsyncTask's serial executor and the main looper
 * in turns. The tests then check stored preferences, the server's request log, notice dialogs, ad
 * ids and the 1500 ms hand-off to MainActivity. The property and the static ad list persist
 * between tests, so setUp and tearDown reset them.
 */
package com.alvolor.threeway.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.View;

import com.alvolor.threeway.MTTPreference;
import com.alvolor.threeway.R;
import com.alvolor.threeway.ads.AppAD;
import com.alvolor.threeway.data.ServiceAdDataList;
import com.alvolor.threeway.utils.Util;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.mtt.libs.svcmgr.SvcMgrAPI;
import com.mtt.libs.svcmgr.SvcMgrServer;
import com.mtt.libs.svcmgr.data.ServiceData;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

/** The splash flow from the launcher intent against the stand-in service manager on 127.0.0.1. */
@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private SvcMgrServer server;

    @Before
    public void setUp() throws Exception {
        server = new SvcMgrServer(0, null);
        // SvcMgrAPI takes its base URL from this property. It is cleared in tearDown so later
        // tests do not reach this server.
        System.setProperty(SvcMgrAPI.URL_PROPERTY, server.url());
        // The ad list is static, so it is emptied before each test.
        ServiceAdDataList.setAdDataList(null);
        MTTPreference.init(context);
    }

    @After
    public void tearDown() {
        server.stop();
        System.clearProperty(SvcMgrAPI.URL_PROPERTY);
    }

    /** Service info as the server would send it, from JSON. */
    private static ServiceData service(String json) {
        // Gson's fromJson on a String reads leniently, so the tests can write unquoted names and
        // single-quoted values.
        return new Gson().fromJson(json, ServiceData.class);
    }

    /** Starts the app as the launcher does and lets its background calls and their answers run. */
    private SplashActivity launch() throws Exception {
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        assertEquals(SplashActivity.class.getName(), intent.getComponent().getClassName());
        SplashActivity activity = Robolectric.buildActivity(SplashActivity.class, intent).setup().get();
        // Push registration, service info, member registration: each step waits on the one before.
        for (int i = 0; i < 3; i++) {
            // An empty marker task: the serial executor runs tasks one at a time in order, so when
            // the marker completes, every task queued before it has finished.
            FutureTask<Void> mark = new FutureTask<Void>(new Runnable() {
                @Override
                public void run() {
                }
            }, null);
            AsyncTask.SERIAL_EXECUTOR.execute(mark);
            // Waits at most 10 s; if that passes, a TimeoutException fails the test.
            mark.get(10, TimeUnit.SECONDS);
            // Idling delivers the finished task's result on the main thread, which may queue the
            // next step, so each round of the loop advances one step.
            shadowOf(Looper.getMainLooper()).idle();
        }
        return activity;
    }

    private static Intent next(SplashActivity activity) {
        return shadowOf(activity).getNextStartedActivity();
    }

    private static void assertGoesOnToMainAfterDelay(SplashActivity activity) {
        // The hand-off comes exactly 1500 ms after launch returns: nothing has started at 1499 ms,
        // and MainActivity starts at 1500.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1499));
        assertNull(next(activity));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1));
        assertEquals(MainActivity.class.getName(), next(activity).getComponent().getClassName());
        // Back from the main screen does not come to the splash again.
        assertTrue(activity.isFinishing());
    }

    private List<SvcMgrServer.Request> requests(String path) {
        List<SvcMgrServer.Request> found = new ArrayList<SvcMgrServer.Request>();
        for (SvcMgrServer.Request r : server.requests()) {
            if (r.path.equals(path)) {
                found.add(r);
            }
        }
        return found;
    }

    @Test
    public void firstStartRegistersPushAndMemberAsksServiceAndGoesToMain() throws Exception {
        server.setService(service("{seq:7}"));
        SplashActivity activity = launch();

        MTTPreference pref = MTTPreference.getInstance();
        String regId = pref.getString("GCM_ID", "");
        assertFalse(regId.isEmpty());
        assertEquals(Util.getAppVersion(context), pref.getInt("APP_VER", 0));
        // The service is requested with the package name as its only query.
        assertEquals("app=" + context.getPackageName(), requests("/service").get(0).query);
        // The member is registered with the stored push id and its sequence is kept.
        List<SvcMgrServer.Request> members = requests("/member");
        assertEquals(1, members.size());
        assertEquals(regId, new Gson().fromJson(members.get(0).body, JsonObject.class).get("pushId").getAsString());
        // MEMBER_SEQ is 1, not the service's seq of 7.
        assertEquals(1L, pref.getLong("MEMBER_SEQ", 0));
        assertGoesOnToMainAfterDelay(activity);

        // A known member is not registered again.
        launch();
        // Once a member sequence is stored, a second launch sends no member request.
        assertEquals(1, requests("/member").size());
        assertEquals(1L, pref.getLong("MEMBER_SEQ", 0));
    }

    @Test
    public void storedPushIdIsKeptOnlyForTheSameAppVersion() throws Exception {
        MTTPreference pref = MTTPreference.getInstance();
        int version = Util.getAppVersion(context);
        pref.setString("GCM_ID", "old-id");
        pref.setInt("APP_VER", version);
        // A stored id whose APP_VER matches the current version is kept as it is.
        assertGoesOnToMainAfterDelay(launch());
        assertEquals("old-id", pref.getString("GCM_ID", ""));

        // A stored version that differs makes the app fetch a new id and store the current
        // version.
        pref.setInt("APP_VER", version + 1);
        SplashActivity activity = launch();
        assertNotEquals("old-id", pref.getString("GCM_ID", ""));
        assertFalse(pref.getString("GCM_ID", "").isEmpty());
        assertEquals(version, pref.getInt("APP_VER", 0));
        // One service request per launch, two in all.
        assertEquals(2, requests("/service").size());
        assertGoesOnToMainAfterDelay(activity);
    }

    @Test
    public void plainNoticeShowsOneButtonAndOkGoesOn() throws Exception {
        // Under the default locale the plain notice uses engMessage and shows only the OK button.
        server.setService(service("{seq:1, notices:[{type:'1203', engMessage:'Hello', korMessage:'K'}]}"));
        SplashActivity activity = launch();

        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertEquals("Hello", shadowOf(dialog).getMessage().toString());
        assertEquals(activity.getString(R.string.notice), shadowOf(dialog).getTitle().toString());
        assertNotEquals(View.VISIBLE, dialog.getButton(DialogInterface.BUTTON_NEGATIVE).getVisibility());
        // The notice holds back the move to MainActivity until OK is pressed.
        assertNull(next(activity));

        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(MainActivity.class.getName(), next(activity).getComponent().getClassName());
    }

    @Test
    @Config(qualifiers = "ko-rKR")
    public void updateNoticeWinsOkOpensStoreAndStaysCancelGoesOn() throws Exception {
        server.setService(service("{seq:1, notices:[{type:'1203', engMessage:'Hello', korMessage:'K'},"
                + "{type:'1201', engMessage:'Update', korMessage:'KUpdate', packageName:'com.example.app'}],"
                + "relateSvcAds:[{packageName:'com.example.other'}]}"));
        SplashActivity activity = launch();

        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // The '1201' notice is shown instead of the '1203' notice listed before it.
        assertEquals("KUpdate", shadowOf(dialog).getMessage().toString());
        assertEquals("com.example.other", ServiceAdDataList.getAdDataList().get(0).packageName);

        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // After OK the store opens, and even past the 1500 ms delay no MainActivity follows.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        Intent store = next(activity);
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals(Uri.parse(activity.getString(R.string.go_to_playstore, "com.example.app")), store.getData());
        assertNull(next(activity));

        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(MainActivity.class.getName(), next(activity).getComponent().getClassName());
    }

    @Test
    public void serviceAdsReplaceStoredIdsAndServeTheNextStart() throws Exception {
        MTTPreference pref = MTTPreference.getInstance();
        pref.setString("ADAM_ID", "old-adam");
        pref.setString("ADMOB_ID", "old-admob");
        // adCode '1001' fills sAdmob and '1002' fills sAdam, and both ids replace the stored ones.
        server.setService(service("{seq:1, ads:[{adCode:'1001', adId:'new-admob'}, {adCode:'1002', adId:'new-adam'}],"
                + "relateSvcAds:[{packageName:'com.example.other'}]}"));
        SplashActivity activity = launch();

        assertEquals("new-admob", AppAD.sAdmob.adId);
        assertEquals("new-adam", AppAD.sAdam.adId);
        assertEquals("new-adam", pref.getString("ADAM_ID", ""));
        assertEquals("new-admob", pref.getString("ADMOB_ID", ""));
        assertEquals("com.example.other", ServiceAdDataList.getAdDataList().get(0).packageName);
        assertGoesOnToMainAfterDelay(activity);

        // Next start with the service down: initAd takes the saved ids.
        server.stop();
        launch();
        assertEquals("new-admob", AppAD.sAdmob.adId);
        assertEquals("new-adam", AppAD.sAdam.adId);
    }

    @Test
    public void failingOrEmptyServiceAnswerStillGoesOnAfterDelay() throws Exception {
        // No service is set on the server here, and sAdam falls back to the adam_client_id string.
        SplashActivity activity = launch();
        assertEquals(activity.getString(R.string.adam_client_id), AppAD.sAdam.adId);
        assertGoesOnToMainAfterDelay(activity);

        // With the server stopped the calls fail, yet the splash still moves on after 1500 ms.
        server.stop();
        activity = launch();
        assertGoesOnToMainAfterDelay(activity);
    }
}
