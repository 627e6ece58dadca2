/*
 * Checks what a start records in MTTDB: the session id and slot, the visit counters, page views,
 * the install date and the referrer fields. The first test starts SplashActivity through its
 * launch intent. The others use TrackerTestBase.start with crafted intents. vtTz and refTime are
 * backdated with daysAgo to cross the return-visit and referrer-expiry limits.
 */
package com.lanrero.logger.analytics;

import android.content.ContentValues;
import android.content.Intent;
import android.net.Uri;

import com.alvolor.threeway.R;
import com.alvolor.threeway.activity.SplashActivity;
import com.lanrero.logger.analytics.db.MTTDB;
import com.mtt.libs.svcmgr.SvcMgrAPI;
import com.mtt.libs.svcmgr.SvcMgrServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

@RunWith(RobolectricTestRunner.class)
public class VisitTest extends TrackerTestBase {

    @Test
    public void launcherStartStoresSessionVisitPageViewAndInstallDateOnce() throws Exception {
        // While SplashActivity runs, the service-manager URL points at a local server; the finally
        // block clears the URL and stops the server.
        SvcMgrServer svcMgr = new SvcMgrServer(0, null);
        System.setProperty(SvcMgrAPI.URL_PROPERTY, svcMgr.url());
        try {
            Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
            Robolectric.buildActivity(SplashActivity.class, intent).setup();
            drain();

            MTTDB db = MTTDB.getInstance();
            String sid = db.getString("TBL_SESSION", "sid");
            assertFalse(sid.isEmpty());
            // The slot is the sid's first hex digit modulo appSlotNo. For example, a sid starting
            // with "b" gives 11, which is slot 3 if appSlotNo were 4.
            assertEquals(Integer.parseInt(sid.substring(0, 1), 16) % app.getResources().getInteger(R.integer.appSlotNo),
                    db.getInt("TBL_SESSION", "slotNo", -1));
            assertEquals(1, db.getInt("TBL_SESSION", "ltvt"));
            assertEquals(1, db.getInt("TBL_PAGES", "csPV"));
            String installDate = db.getString("TBL_SESSION", "installDate");
            assertFalse(installDate.isEmpty());

            // The install date is changed before the second start, and it keeps that value
            // afterwards, so it is written only when none is stored.
            db.update("TBL_SESSION", values("installDate", "2026-01-01 00:00:00"));
            Robolectric.buildActivity(SplashActivity.class, intent).setup();
            drain();
            // Each launcher start adds one visit and one page view.
            assertEquals(2, db.getInt("TBL_SESSION", "ltvt"));
            assertEquals(2, db.getInt("TBL_PAGES", "csPV"));
            assertEquals("2026-01-01 00:00:00", db.getString("TBL_SESSION", "installDate"));

            // The next scheduler tick leaves the start's batch at the collector.
            tick();
            // The batch sent on the tick carries the same sid that was stored at start.
            assertEquals(sid, batches(0)[0].getJSONObject("SESSION").getString("sid"));
        } finally {
            System.clearProperty(SvcMgrAPI.URL_PROPERTY);
            svcMgr.stop();
        }
    }

    @Test
    public void deepLinkFillsReferrerAndAnExpiredOneIsBlankedOnTheNextStart() throws Exception {
        // The mat_, utm_ and fb_ query parameters of the deep link are copied into TBL_REFERRER.
        start(new Intent(Intent.ACTION_VIEW, Uri.parse("myapp://open?mat_source=news&mat_medium=banner"
                + "&mat_kwd=talk&mat_campaign=spring&utm_source=mail&utm_medium=letter&utm_campaign=may&fb_source=feed")));

        MTTDB db = MTTDB.getInstance();
        assertEquals("news", db.getString("TBL_REFERRER", "mat_source"));
        assertEquals("spring", db.getString("TBL_REFERRER", "mat_campaign"));
        assertEquals("may", db.getString("TBL_REFERRER", "utm_campaign"));
        assertEquals("feed", db.getString("TBL_REFERRER", "fb_source"));
        // iat_source repeats the link's mat_source.
        assertEquals("news", db.getString("TBL_SESSION", "iat_source"));
        assertEquals(1, db.getInt("TBL_SESSION", "ltvt"));

        // A refTime 30 days back counts as expired, so the next start blanks every referrer field.
        db.update("TBL_REFERRER", values("refTime", daysAgo(30)));
        start(new Intent());

        assertEquals("", db.getString("TBL_REFERRER", "mat_source"));
        assertEquals("", db.getString("TBL_REFERRER", "utm_source"));
        assertEquals("", db.getString("TBL_REFERRER", "fb_source"));
        // A start from inside the app is no visit.
        assertEquals(1, db.getInt("TBL_SESSION", "ltvt"));

        // A launcher start whose link has no query is a visit.
        start(launcher().setData(Uri.parse("myapp://open")));
        // A launcher start with a link that has no query counts as a second visit.
        assertEquals(2, db.getInt("TBL_SESSION", "ltvt"));
    }

    @Test
    public void visitCountersRestartAfterReturnVisitDays() throws Exception {
        start(launcher());
        start(launcher());
        MTTDB db = MTTDB.getInstance();
        // Two launcher starts give udVt 2.
        assertEquals(2, db.getInt("TBL_SESSION", "udVt"));

        // A last visit 7 days back still continues the count: udVt rises to 3 and ltvi adds 7.
        lastVisit(7);
        start(launcher());
        assertEquals(3, db.getInt("TBL_SESSION", "udVt"));
        assertEquals(7, db.getInt("TBL_SESSION", "ltvi"));

        // At 8 days back, udVt restarts at 1, while ltvt keeps counting to 4 and ltvi sums the
        // gaps: 7 + 8 = 15.
        lastVisit(8);
        start(launcher());
        assertEquals(1, db.getInt("TBL_SESSION", "udVt"));
        assertEquals(4, db.getInt("TBL_SESSION", "ltvt"));
        assertEquals(15, db.getInt("TBL_SESSION", "ltvi"));
    }

    /**
     * Backdates the stored last-visit time by the given number of days.
     */
    private static void lastVisit(int daysAgo) {
        MTTDB.getInstance().update("TBL_SESSION", values("vtTz", daysAgo(daysAgo)));
    }

    private static ContentValues values(String key, String value) {
        ContentValues values = new ContentValues();
        values.put(key, value);
        return values;
    }
}
