/*
 * Drives the Analytics singleton end to end against a local HTTP collector. Each test starts a
 * launcher activity through TrackerTestBase.start, triggers work with tick, a trackGoal call or
 * trackProduct, and waits on the tracker's worker with drain. It then reads the POSTed batches
 * with batches(n) and counts rows in the MTTDB tables. A batch that is still in TBL_SENDING has
 * not yet been accepted by the collector.
 */
package com.lanrero.logger.analytics;

import com.alvolor.threeway.R;
import com.lanrero.logger.analytics.db.MTTDB;
import com.lanrero.logger.analytics.pool.ThreadPool;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.CountDownLatch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class AnalyticsTest extends TrackerTestBase {

    @Test
    public void tickAndGoalSendBatchesAndOnly200ClearsTheQueue() throws Exception {
        start(launcher());
        // A 500 status makes the first send fail, so its batch has to stay queued.
        collector.setStatus(500);
        tick();

        assertEquals(1, collector.received().size());
        assertEquals(CollectorServer.BATCH_PATH, collector.received().get(0).path);
        JSONObject first = batches(0)[0];
        JSONObject session = first.getJSONObject("SESSION");
        assertEquals(app.getString(R.string.appKey), session.getString("ak"));
        assertEquals(app.getResources().getInteger(R.integer.appServiceNo), session.getInt("pfno"));
        assertEquals("Y", session.getString("visitNew"));
        assertEquals(1, first.getJSONArray("PAGES").getJSONObject(0).getInt("csPV"));
        // A plain tick carries only SESSION and PAGES.
        assertFalse(first.has("GOAL") || first.has("REVENUE"));
        // The collector failed: the batch stays queued and the visit stays new.
        assertEquals(1, rows("TBL_SENDING"));
        assertEquals("Y", MTTDB.getInstance().getString("TBL_SESSION", "visitNew"));

        collector.setStatus(200);
        // With the status now 200, the goal's send carries the failed batch again, unchanged as
        // both[0], ahead of the new batch.
        Analytics.getInstance().trackGoal1(3);
        drain();

        JSONObject[] both = batches(1);
        assertEquals(2, both.length);
        assertEquals(first.toString(), both[0].toString());
        assertEquals(3, both[1].getJSONArray("GOAL").getJSONObject(0).getInt("g1"));
        assertTrue(both[1].has("PAGES"));
        assertEquals(0, rows("TBL_SENDING"));
        // visitNew changes to "N" only after a send answered with 200.
        assertEquals("N", MTTDB.getInstance().getString("TBL_SESSION", "visitNew"));
    }

    @Test
    public void orderAndGoalProductsAreSentOnceThenCleared() throws Exception {
        start(launcher());
        Analytics tracker = Analytics.getInstance();
        tracker.addOrderProduct("C1", "P1", 2, 100);
        // A product with an empty first argument appears in none of the joined lists that follow.
        tracker.addOrderProduct("", "P9", 1, 1);
        tracker.addOrderProduct("C2", "P2", 1, 50);
        tracker.trackProduct();
        drain();

        JSONObject order = batches(0)[0];
        JSONObject revenue = order.getJSONArray("REVENUE").getJSONObject(0);
        // Each entry is followed by ";", so P1 then P2 gives "P1;P2;".
        assertEquals("P1;P2;", revenue.getString("pnc"));
        assertEquals("C1;C2;", revenue.getString("png"));
        assertEquals("100;50;", revenue.getString("amt"));
        assertEquals("2;1;", revenue.getString("ea"));
        // ltrvnc counts the orders sent: a single trackProduct gives 1.
        assertEquals(1, order.getJSONObject("SESSION").getInt("ltrvnc"));
        assertEquals("ODR", pageWith(order.getJSONArray("PAGES"), "pi").getString("pi"));

        // Goal products are attached only to the next goal. The second trackGoal2 checks that they
        // were cleared after the first send.
        tracker.addGoalProduct("C3", "P3");
        tracker.trackGoal2(1);
        drain();
        tracker.trackGoal2(1);
        drain();

        JSONObject goal = batches(1)[0];
        assertFalse(goal.has("REVENUE"));
        assertEquals("P3;", goal.getJSONArray("GOAL").getJSONObject(0).getString("pnc"));
        // The repeated goal carries no pnc because its products went out with the first goal.
        assertFalse(batches(2)[0].getJSONArray("GOAL").getJSONObject(0).has("pnc"));
        assertEquals(0, rows("TBL_REVENUE") + rows("TBL_GOAL"));
    }

    @Test
    public void taggedPageBecomesItsOwnRow() throws Exception {
        start(launcher());
        // Setting a page id and a content category makes a tagged page row next to the launcher's
        // untagged one.
        Analytics.getInstance().setPageId("HELP");
        Analytics.getInstance().setContentCategory("menu", "help");
        tick();

        JSONArray pages = batches(0)[0].getJSONArray("PAGES");
        assertEquals(2, pages.length());
        JSONObject tagged = pageWith(pages, "pi");
        assertEquals("HELP", tagged.getString("pi"));
        // Each category part is prefixed with "^": "menu" and "help" become "^menu^help".
        assertEquals("^menu^help", tagged.getString("cp"));
        assertEquals(1, tagged.getInt("csPV"));

        // The page ends while the worker is still busy, and the next screen tags its own page.
        Analytics.getInstance().setPageId("LAST");
        // Blocks the tracker's worker, so the work queued by endTracker waits while
        // setPageId("NEXT") runs on this thread.
        final CountDownLatch busy = new CountDownLatch(1);
        ((ThreadPool) field(Analytics.getInstance(), "mThreadPool")).execute(new Runnable() {
            @Override
            public void run() {
                try {
                    busy.await();
                } catch (InterruptedException e) {
                }
            }
        });
        Analytics.getInstance().endTracker();
        Analytics.getInstance().setPageId("NEXT");
        busy.countDown();
        Analytics.getInstance().endTracker();
        drain();
        assertEquals(2, rows("TBL_PAGES"));
        // The stored page keeps "LAST", so the page id is taken when endTracker is called, not
        // when the worker gets to it.
        assertEquals("LAST", MTTDB.getInstance().getString("TBL_PAGES", "pi"));
    }

    /**
     * Returns the first page object that has the key, or fails the test with a message naming the
     * key.
     */
    private static JSONObject pageWith(JSONArray pages, String key) throws Exception {
        for (int i = 0; i < pages.length(); i++) {
            if (pages.getJSONObject(i).has(key)) return pages.getJSONObject(i);
        }
        throw new AssertionError("no page with " + key);
    }
}
