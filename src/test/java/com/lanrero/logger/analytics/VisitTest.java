package com.lanrero.logger.analytics;

import android.content.ContentValues;
import android.content.Intent;
import android.net.Uri;

import com.lanrero.logger.analytics.db.MTTDB;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class VisitTest extends TrackerTestBase {

    @Test
    public void deepLinkFillsReferrerAndAnExpiredOneIsBlankedOnTheNextStart() throws Exception {
        start(new Intent(Intent.ACTION_VIEW, Uri.parse("app3way://open?mat_source=news&mat_medium=banner"
                + "&mat_kwd=talk&mat_campaign=spring&utm_source=mail&utm_medium=letter&utm_campaign=may&fb_source=feed")));

        MTTDB db = MTTDB.getInstance();
        assertEquals("news", db.getString("TBL_REFERRER", "mat_source"));
        assertEquals("spring", db.getString("TBL_REFERRER", "mat_campaign"));
        assertEquals("may", db.getString("TBL_REFERRER", "utm_campaign"));
        assertEquals("feed", db.getString("TBL_REFERRER", "fb_source"));
        assertEquals("news", db.getString("TBL_SESSION", "iat_source"));
        assertEquals(1, db.getInt("TBL_SESSION", "ltvt"));

        ContentValues old = new ContentValues();
        old.put("refTime", daysAgo(30));
        db.update("TBL_REFERRER", old);
        start(new Intent());

        assertEquals("", db.getString("TBL_REFERRER", "mat_source"));
        assertEquals("", db.getString("TBL_REFERRER", "utm_source"));
        assertEquals("", db.getString("TBL_REFERRER", "fb_source"));
        // A start from inside the app is no visit.
        assertEquals(1, db.getInt("TBL_SESSION", "ltvt"));
    }

    @Test
    public void visitCountersRestartAfterReturnVisitDays() throws Exception {
        start(launcher());
        start(launcher());
        MTTDB db = MTTDB.getInstance();
        assertEquals(2, db.getInt("TBL_SESSION", "udVt"));

        lastVisit(7);
        start(launcher());
        assertEquals(3, db.getInt("TBL_SESSION", "udVt"));
        assertEquals(7, db.getInt("TBL_SESSION", "ltvi"));

        lastVisit(8);
        start(launcher());
        assertEquals(1, db.getInt("TBL_SESSION", "udVt"));
        assertEquals(4, db.getInt("TBL_SESSION", "ltvt"));
        assertEquals(15, db.getInt("TBL_SESSION", "ltvi"));
    }

    private static void lastVisit(int daysAgo) {
        ContentValues values = new ContentValues();
        values.put("vtTz", daysAgo(daysAgo));
        MTTDB.getInstance().update("TBL_SESSION", values);
    }
}
