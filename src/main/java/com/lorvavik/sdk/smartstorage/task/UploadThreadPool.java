package com.lorvavik.sdk.smartstorage.task;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * One shared pool of daemon threads (at most three at once) behind every executor it hands out.
 */
public class UploadThreadPool {
    /**
     * Core and maximum are both 3 and the queue is unbounded, so extra work waits instead of
     * creating threads.
     */
    private static final ThreadPoolExecutor POOL = new ThreadPoolExecutor(3, 3, 30, TimeUnit.SECONDS,
            new LinkedBlockingQueue<Runnable>(), runnable -> {
                Thread thread = new Thread(runnable, "smart-storage-upload");
                thread.setDaemon(true);
                return thread;
            });

    static {
        // With this, even core threads end after 30 s idle, so an idle pool holds no threads.
        POOL.allowCoreThreadTimeOut(true);
    }

    public OkExecutor getExecutor() {
        // Every executor wraps the same POOL, so the limit of three applies across all of them.
        return new OkExecutor(POOL);
    }
}
