package com.google.android.vending.licensing;

import android.content.Context;
import android.util.Log;

/**
 * Stand-in for the Play licensing library's checker (the Play licensing server can't be reached
 * here): the licensing server that it asks answers NOT_LICENSED for every application, so no
 * licence is ever granted. A missing public key is an application error.
 */
public class LicenseChecker {

    public static final int LICENSED = 0x0100;
    public static final int NOT_LICENSED = 0x0231;
    public static final int ERROR_MISSING_PUBLIC_KEY = 3;

    private final String packageName;
    private final String encodedPublicKey;

    public LicenseChecker(Context context, String encodedPublicKey) {
        this.packageName = context.getPackageName();
        this.encodedPublicKey = encodedPublicKey;
    }

    public void checkAccess(LicenseCheckerCallback callback) {
        if (encodedPublicKey == null || encodedPublicKey.isEmpty()) {
            callback.applicationError(ERROR_MISSING_PUBLIC_KEY);
            return;
        }
        // The licensing server's answer for this package: never licensed.
        Log.i("LicenseChecker", packageName + ": NOT_LICENSED");
        callback.dontAllow(NOT_LICENSED);
    }
}
