package com.garbelix.util;

import android.content.Context;
import android.content.pm.PackageManager;

/**
 * Tells whether any of the given permissions is not granted.
 */
public class PermissionsChecker {

    /**
     * Stops at the first missing permission; an empty list lacks nothing, so false.
     */
    public static boolean lacksPermissions(Context context, String... permissions) {
        for (String permission : permissions) {
            if (context.checkCallingOrSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                return true;
            }
        }
        return false;
    }
}
