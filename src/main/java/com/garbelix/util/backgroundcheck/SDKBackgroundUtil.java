/*
 * Decides whether the app is in the foreground, with the source chosen by API level. Below 21 it
 * asks DeviceUtil and requires GET_TASKS; from 21 it reads the activity count that
 * GPCBaseApplication's lifecycle callbacks feed into SDKActivityStatistics.
 */
package com.garbelix.util.backgroundcheck;

import android.Manifest;
import android.content.Context;
import android.os.Build;
import android.util.Log;

import com.garbelix.util.DeviceUtil;
import com.garbelix.util.PermissionsChecker;

public class SDKBackgroundUtil {
    private static final String TAG = "SDKBackgroundUtil";

    public static boolean isAppInForeground(Context context) {
        if (Build.VERSION.SDK_INT < 21) {//oldSDK
            Log.i(TAG, "DeviceUtil.isAppInForeground");
            // On old devices a missing GET_TASKS permission throws instead of returning false, so
            // callers there must hold it.
            if (PermissionsChecker.lacksPermissions(context, Manifest.permission.GET_TASKS)) {
                throw new RuntimeException("need permission GET_TASKS");
            }
            Log.i(TAG, "Get permission GET_TASKS");
            if (DeviceUtil.isAppInForeground(context)) {
                return true;
            } else {
                return false;
            }
        } else {//newSDK

            Log.i(TAG, "SDKActivityStatistics getCount:" + SDKActivityStatistics.sharedInstance().getCount());
            // A count above zero means at least one activity is between onStart and onStop; 0 or
            // below gives false.
            if (SDKActivityStatistics.sharedInstance().getCount() > 0) {
                return true;
            } else {
                return false;
            }
        }
    }

    /** The number of started activities, as the application counts them. */
    public static void setCount(int count) {
        // Writes straight into SDKActivityStatistics, so the next lifecycle callback replaces it
        // with GPCBaseApplication's own counter.
        SDKActivityStatistics.sharedInstance().setCount(count);
    }
}
