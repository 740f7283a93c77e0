package com.facebook;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

import java.util.EnumSet;
import java.util.Set;

/**
 * Stand-in for the Facebook SDK's entry point (a sign-in and social service that is not rebuilt
 * here): it keeps the application context and the logging behaviours that the game turns on, and
 * reads the app id and the Graph API's address from the manifest's meta-data
 * (com.facebook.sdk.ApplicationId, com.facebook.sdk.GraphBaseUrl; the address defaults to Facebook's).
 */
public final class FacebookSdk {

    private static Context applicationContext;
    private static String applicationId;
    private static String graphBaseUrl = "https://graph.facebook.com";
    private static final Set<LoggingBehavior> loggingBehaviors = EnumSet.noneOf(LoggingBehavior.class);

    private FacebookSdk() {
    }

    public static synchronized void sdkInitialize(Context context) {
        applicationContext = context.getApplicationContext();
        try {
            ApplicationInfo info = applicationContext.getPackageManager()
                    .getApplicationInfo(applicationContext.getPackageName(), PackageManager.GET_META_DATA);
            Bundle meta = info.metaData;
            if (meta != null) {
                applicationId = meta.getString("com.facebook.sdk.ApplicationId", applicationId);
                graphBaseUrl = meta.getString("com.facebook.sdk.GraphBaseUrl", graphBaseUrl);
            }
        } catch (PackageManager.NameNotFoundException e) {
            throw new FacebookException("package not found", e);
        }
    }

    public static String getApplicationId() {
        // This gives null before sdkInitialize, where the real SDK throws
        // FacebookSdkNotInitializedException.
        return applicationId;
    }

    public static String getGraphBaseUrl() {
        return graphBaseUrl;
    }

    public static boolean isInitialized() {
        return applicationContext != null;
    }

    public static Context getApplicationContext() {
        return applicationContext;
    }

    public static void addLoggingBehavior(LoggingBehavior behavior) {
        synchronized (loggingBehaviors) {
            loggingBehaviors.add(behavior);
        }
    }
}
