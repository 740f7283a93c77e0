package jp.quatenex.line.freecoins.sdk;

import android.util.Log;

/**
 * The SDK's log: d() is debug output, shown only after showLog(true); ld() and le() are the
 * messages meant for the app's developer and always go out.
 */
class CLog {
    private static final String TAG = "LineFreeCoins";
    /**
     * volatile, so a showLog call on any thread is seen by later d() calls on other threads.
     */
    private static volatile boolean show = false;

    static void showLog(boolean enable) {
        show = enable;
    }

    static void d(String msg) {
        if (show) {
            Log.d(TAG, msg);
        }
    }

    static void ld(String msg) {
        Log.i(TAG, msg);
    }

    static void le(String msg) {
        Log.e(TAG, msg);
    }
}
