package com.koocell.free4u.sdk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Stand-in for the Free4U offer SDK's install-referrer receiver (a third-party SDK with no published
 * artifact): it keeps the install referrer in its preferences ("free4u_sdk", key "referrer") for the
 * SDK's reports.
 */
public class ReferrerReceiver extends BroadcastReceiver {

    public static final String PREFS = "free4u_sdk";

    @Override
    public void onReceive(Context context, Intent intent) {
        String referrer = intent.getStringExtra("referrer");
        if (referrer != null) {
            context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putString("referrer", referrer).commit();
        }
    }
}
