// Stand-in for Play services' availability check (com.google.android.gms:play-services-base).
// This machine has no Play services APK; the stand-in stands for one that is installed and current.
package com.google.android.gms.common;

import android.content.Context;

public final class GooglePlayServicesUtil {
    /** ConnectionResult.SUCCESS */
    public static final int SUCCESS = 0;

    private GooglePlayServicesUtil() {
    }

    public static int isGooglePlayServicesAvailable(Context context) {
        return SUCCESS;
    }
}
