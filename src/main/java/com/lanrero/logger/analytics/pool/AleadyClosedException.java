package com.lanrero.logger.analytics.pool;

/**
 * Thrown by ThreadPool.execute once the pool has been closed.
 */
public class AleadyClosedException extends Exception {

    private static final long serialVersionUID = 1L;

    public AleadyClosedException() {
        // A checked exception, so every caller of ThreadPool.execute must handle a closed pool.
        super("ThreadPool already closed");
    }
}
