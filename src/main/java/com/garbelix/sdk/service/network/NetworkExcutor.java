package com.garbelix.sdk.service.network;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Threads for network calls.
 */
public class NetworkExcutor {
    private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool(r -> {
        Thread thread = new Thread(r, "GPC_Network");
        thread.setDaemon(true);
        return thread;
    });

    public static void execute(Runnable runnable) {
        EXECUTOR.execute(runnable);
    }
}
