package com.syvitia.crm.common.utils;

import android.util.Log;

/**
 * The support module's log lines, under one tag unless the caller names its own.
 */
public class IGGLogUtils {
    public static final String TAG = "IGGCRM";

    public static void printInfo(String msg) {
        printInfo(TAG, msg);
    }

    public static void printInfo(String tag, String msg) {
        // valueOf turns a null message into "null", because Log.i throws on a null message.
        Log.i(tag, String.valueOf(msg));
    }
}
