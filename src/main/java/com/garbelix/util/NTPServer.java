/*
 * Time-sync client whose initialize sets a connection timeout of 2000 before the superclass
 * connects, plus a static pass-through that clears cached data.
 */
package com.garbelix.util;

import java.io.IOException;

import timesync.TimeSyncClient;

public class NTPServer extends TimeSyncClient {
    @Override
    public void initialize(String hostname) throws IOException {
        withConnectionTimeout(2000);
        super.initialize(hostname);
    }

    public static void clearCachedInfo() {
        TimeSyncClient.clearCachedInfo();
    }
}
