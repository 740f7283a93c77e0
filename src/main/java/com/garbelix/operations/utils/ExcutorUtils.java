package com.garbelix.operations.utils;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The one thread pool that runs the ops uploads.
 */
public class ExcutorUtils {

    private static ExecutorService executorService;

    public static synchronized ExecutorService instanceExecutorService() {
        if (executorService == null) {
            // Cached pool: threads are made as tasks arrive and reused when idle, with no cap.
            executorService = Executors.newCachedThreadPool();
        }
        return executorService;
    }
}
