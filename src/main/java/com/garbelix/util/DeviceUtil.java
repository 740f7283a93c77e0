/*
 * Static lookups on the app's package, screen, network, processes, locale, time zone and
 * notification setting, each read from the given Context or system classes at call time with
 * nothing cached. Several lookups turn a missing manager, missing data or an exception into "", 0,
 * "none" or false. The MAC and IMEI getters return fixed values without touching the device.
 */
package com.garbelix.util;

import android.app.ActivityManager;
import android.app.NotificationManager;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.util.DisplayMetrics;

import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Facts about the app and the device.
 */
public class DeviceUtil {
    private static final String TAG = "DeviceUtil";

    public static String getAppPackageName(Context context) {
        return context.getPackageName();
    }

    /**
     * Shared by the two version getters; any exception, such as an unknown package, is logged and
     * gives null.
     */
    private static PackageInfo packageInfo(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (Exception e) {
            LogUtils.e(TAG, "packageInfo", e);
            return null;
        }
    }

    public static String getAppVersionName(Context context) {
        PackageInfo info = packageInfo(context);
        return info == null || info.versionName == null ? "" : info.versionName;
    }

    public static int getAppVersionCode(Context context) {
        PackageInfo info = packageInfo(context);
        return info == null ? 0 : info.versionCode;
    }

    /** Screen size in pixels, "width*height". */
    public static String getDeviceDisplay(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        // Pixels of the current display metrics, e.g. 1080 wide and 2400 high gives "1080*2400".
        return metrics.widthPixels + "*" + metrics.heightPixels;
    }

    /** "wifi", "mobile", another network type name, or "none". */
    public static String getNetworkState(Context context) {
        try {
            ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
            if (info == null || !info.isConnected()) {
                return "none";
            }
            // Locale.US keeps the lower-casing independent of the device language, so "WIFI"
            // always becomes "wifi".
            return info.getTypeName().toLowerCase(Locale.US);
        } catch (Exception e) {
            // Any exception, for example a missing network-state permission, reads as "none".
            return "none";
        }
    }

    public static boolean isAppInForeground(Context context) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> processes = manager == null ? null : manager.getRunningAppProcesses();
        if (processes == null) {
            return false;
        }
        for (ActivityManager.RunningAppProcessInfo process : processes) {
            // Only a process named exactly like the package matches, so a separate ":"-suffixed
            // process of the app is not considered.
            if (process.processName.equals(context.getPackageName())) {
                // Only IMPORTANCE_FOREGROUND counts; a merely visible or service-level process
                // gives false.
                return process.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
            }
        }
        return false;
    }

    /** Whether a process of this app is running. */
    public static boolean isAPPRun(Context context) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> processes = manager == null ? null : manager.getRunningAppProcesses();
        if (processes == null) {
            return false;
        }
        for (ActivityManager.RunningAppProcessInfo process : processes) {
            if (process.processName.equals(context.getPackageName())) {
                return true;
            }
        }
        return false;
    }

    public static String getCountryCode(Context context) {
        return context.getResources().getConfiguration().locale.getCountry();
    }

    public static String getLanguage(Context context) {
        return context.getResources().getConfiguration().locale.getLanguage();
    }

    /** The offset of the default time zone from UTC, in hours. */
    public static int getTimeZoneOffset() {
        // Integer division drops the minutes toward zero: +5:30 gives 5 and -3:30 gives -3;
        // daylight saving in force now is included.
        return TimeZone.getDefault().getOffset(System.currentTimeMillis()) / 3600000;
    }

    public static String getDeviceSerial() {
        // Input is Build.FINGERPRINT followed by Build.MODEL, so it comes from build properties
        // rather than a hardware serial.
        return Build.FINGERPRINT == null ? "" : new MD5().getMD5ofStr(Build.FINGERPRINT + Build.MODEL);
    }

    public static boolean isNotificationEnabled(Context context) {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // False also when the notification service is unavailable.
        return manager != null && manager.areNotificationsEnabled();
    }

    /** Apps can't read the MAC address; the constant Android answers with. */
    public static String getLocalMacAddress(Context context) {
        return "02:00:00:00:00:00";
    }

    /** Apps can't read the IMEI. */
    public static String getImei(Context context) {
        return "";
    }
}
