/*
 * Holds one shared counter behind a lazily created singleton. All three methods lock, so only one
 * instance is ever made and a read sees the latest value set from any thread.
 */
package com.garbelix.util.backgroundcheck;

/**
 * The number of started activities, kept by GPCBaseApplication.
 */
public class SDKActivityStatistics {
    private static SDKActivityStatistics instance;
    private int count;

    public static synchronized SDKActivityStatistics sharedInstance() {
        if (instance == null) {
            instance = new SDKActivityStatistics();
        }
        return instance;
    }

    public synchronized int getCount() {
        return count;
    }

    public synchronized void setCount(int count) {
        this.count = count;
    }
}
