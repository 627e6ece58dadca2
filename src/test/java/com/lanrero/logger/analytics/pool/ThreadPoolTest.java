/*
 * Checks that a ThreadPool built with (0, 1, 0) runs 100 tasks in the order execute was called.
 * Each task appends its index to a shared list and counts down a latch, which the test thread
 * waits on before it checks each position.
 */
package com.lanrero.logger.analytics.pool;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class ThreadPoolTest {

    @Test
    public void runsTasksInCallOrder() throws Exception {
        ThreadPool pool = new ThreadPool(0, 1, 0);
        final List<Integer> ran = new ArrayList<Integer>();
        final CountDownLatch done = new CountDownLatch(100);
        for (int i = 0; i < 100; i++) {
            final int n = i;
            pool.execute(new Runnable() {
                @Override
                public void run() {
                    // The list is appended on the pool's thread and read on the test thread, so
                    // the appends are synchronized on it.
                    synchronized (ran) {
                        ran.add(n);
                    }
                    done.countDown();
                }
            });
        }
        // Fails if the 100 tasks have not all run within 10 seconds.
        assertTrue(done.await(10, TimeUnit.SECONDS));
        // Position i must hold i; any reordering fails at the first mismatch.
        for (int i = 0; i < 100; i++) assertEquals(i, (int) ran.get(i));
    }
}
