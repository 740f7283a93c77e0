/*
 * Creates the one shared Kungfu on first request and returns it on every later call.
 */
package com.garbelix.sdk;

/**
 * Holds the app's one Kungfu.
 */
public class GPCSDK {
    private static Kungfu sKungfu;

    public static synchronized Kungfu kungfu() {
        if (sKungfu == null) {
            sKungfu = new Kungfu();
        }
        return sKungfu;
    }
}
