package com.garbelix.operations.utils;

import android.content.Context;

/**
 * Holds the application's context for the ops pages' short messages.
 */
public class OPSToastUtils {

    private static final OPSToastUtils INSTANCE = new OPSToastUtils();

    private Context context;

    public static OPSToastUtils sharedInstance() {
        return INSTANCE;
    }

    public void init(Context context) {
        // Keeps the application context, so an activity passed in is not held after it ends.
        this.context = context.getApplicationContext();
    }
}
