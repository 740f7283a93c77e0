package jp.quatenex.line.freecoins.sdk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receives the install referrer (com.android.vending.INSTALL_REFERRER) and hands it to
 * LineTracker, which waits for it before sending conversion events.
 */
public class LineFreeCoinsReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        String referrer = intent.getStringExtra("referrer");
        // Shown only when debug output is on.
        CLog.d("LineFreeCoinsReceiver referrer:" + referrer);
        // A missing or empty referrer is not passed on, so LineTracker does not receive it.
        if (referrer != null && referrer.length() > 0) {
            LineTracker.getInstance().setReferrer(referrer, context);
        }
    }
}
