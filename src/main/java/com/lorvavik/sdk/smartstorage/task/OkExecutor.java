package com.lorvavik.sdk.smartstorage.task;

import java.util.concurrent.ExecutorService;

/**
 * Runs upload work off the main thread.
 */
public class OkExecutor {
    private final ExecutorService service;

    /**
     * Package-private. Executors come from UploadThreadPool.getExecutor, and all of them share one
     * pool.
     */
    OkExecutor(ExecutorService service) {
        this.service = service;
    }

    public void execute(Runnable runnable) {
        service.execute(runnable);
    }
}
