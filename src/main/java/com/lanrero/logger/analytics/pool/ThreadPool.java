package com.lanrero.logger.analytics.pool;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * Runs tasks from an unbounded FIFO queue; with at most one worker they run one at a time in call
 * order. Idle workers above the core size end after keepAliveSeconds.
 */
public class ThreadPool {

    private final ThreadPoolExecutor mExecutor;

    public ThreadPool(int corePoolSize, int maximumPoolSize, int keepAliveSeconds) {
        // The queue never fills, so no worker beyond corePoolSize is started (one when it is
        // zero); maximumPoolSize adds none.
        mExecutor = new ThreadPoolExecutor(corePoolSize, maximumPoolSize, keepAliveSeconds, TimeUnit.SECONDS,
                new LinkedBlockingQueue<Runnable>());
    }

    public void execute(Runnable task) throws AleadyClosedException {
        try {
            mExecutor.execute(task);
        } catch (RejectedExecutionException e) {
            throw new AleadyClosedException();
        }
    }
}
