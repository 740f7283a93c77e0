/*
 * Shows short toasts through one shared instance that remembers the last toast, so that each show
 * cancels it first.
 */
package com.syvitia.crm.common.utils;

import android.content.Context;
import android.widget.Toast;

/**
 * One toast at a time: a new message replaces the one still showing.
 */
public class IGGToast {
    private static IGGToast instance;

    private Context context;
    private Toast toast;

    private IGGToast(Context context) {
        this.context = context.getApplicationContext();
    }

    /**
     * Each call stores the caller's application context, not an Activity, so the singleton keeps
     * no screen alive.
     */
    public static synchronized IGGToast sharedInstance(Context context) {
        if (instance == null) {
            instance = new IGGToast(context);
        }
        instance.context = context.getApplicationContext();
        return instance;
    }

    public void show(int resId) {
        if (toast != null) {
            // Cancelling first stops a burst of calls from queueing toasts one after another.
            toast.cancel();
        }
        toast = Toast.makeText(context, resId, Toast.LENGTH_SHORT);
        toast.show();
    }
}
