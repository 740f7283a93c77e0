/*
 * Builds the intent that brings the host app to the front from any context.
 */
package com.garbelix.operations.utils;

import android.content.Context;
import android.content.Intent;

public class IntentHelper {

    /**
     * The intent that starts the host app from its launcher activity.
     */
    public static Intent getAppLaunchIntent(Context context) {
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        if (intent == null) {
            // Without a launcher entry, a bare MAIN intent tied to this package is used instead.
            intent = new Intent(Intent.ACTION_MAIN).setPackage(context.getPackageName());
        }
        // NEW_TASK allows a start from a non-activity context.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        return intent;
    }
}
