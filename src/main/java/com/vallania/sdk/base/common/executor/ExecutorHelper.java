/*
 * Runs SDK work on one shared pool of four threads and reports its counters as text for logs.
 */
package com.vallania.sdk.base.common.executor;

import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * The SDK's worker pool. Its queue is bounded: execute throws RejectedExecutionException when it
 * is full.
 */
public final class ExecutorHelper {

    /**
     * Core and maximum size are both 4, so the pool never grows; with 4 tasks running and 64
     * queued, the next one is rejected.
     */
    private static final ThreadPoolExecutor POOL = new ThreadPoolExecutor(4, 4, 0L, TimeUnit.MILLISECONDS,
            new ArrayBlockingQueue<Runnable>(64));

    public static void execute(Runnable task) {
        POOL.execute(task);
    }

    public static String getStatus() {
        return "pool=" + POOL.getPoolSize() + " active=" + POOL.getActiveCount()
                + " queued=" + POOL.getQueue().size() + " completed=" + POOL.getCompletedTaskCount();
    }
}
