/*
 * Static bootstrap for the SDK, driven by the host Application. onApplicationCreate stores the
 * Application, registers lifecycle callbacks, reads a system property to turn on debug logging,
 * registers a broadcast receiver, and then initialises OperationsSDK and the toast utility. The
 * lifecycle callbacks keep ActivityRegistry's activity list and a started-activity count that is
 * passed to SDKBackgroundUtil. The receiver parses a JSON payload, drops payloads whose version is
 * not "1", and sends the timestamp, standby time and meta config through sync into
 * RunningTimeConfiguration. readFlag and registerBroadcastReceiver read sApplication, so
 * onApplicationCreate must assign it before they run.
 */
package com.garbelix.operations;

import dialognotification.ActivityRegistry;

import android.app.Activity;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;

import com.garbelix.operations.base.RunningTimeConfiguration;
import com.garbelix.operations.helper.GPCSyncConfigration;
import com.garbelix.util.LogUtils;
import com.garbelix.operations.utils.OPSToastUtils;
import com.garbelix.util.backgroundcheck.SDKBackgroundUtil;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

import org.json.JSONObject;

public class OperationsSDKApplication {
    private static final String TAG = "OPSSDKApplication";
    public static Application sApplication;
    private static boolean DEBUG = false;
    private static final String LOGCAT_PROPERTY = "log.tag.opssdk.logcat";
    /**
     * Number of activities between onActivityStarted and onActivityStopped; for example, A starts
     * (1), B starts (2), A stops (1). It is 0 when no activity is started.
     */
    private static int appCount = 0;

    /**
     * Runs the shell command "getprop key" and returns the first line it prints. The result is
     * null if exec throws an IOException or the output is empty. Only the reader is closed; the
     * process is not waited on.
     */
    private static String getSystemProperty(String key) {
        String value = null;
        BufferedReader reader = null;
        try {
            Process process = Runtime.getRuntime().exec("getprop "+key);
            reader = new BufferedReader(
                    new InputStreamReader(process.getInputStream())
                    ,1024);
            value = reader.readLine();
        } catch (IOException e) {
        } finally {
            try {
                if (reader != null) {
                    reader.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return value;
    }

    /**
     * Stays false unless readFlag finds a matching property.
     */
    public static boolean isDebug() {
        return DEBUG;
    }

    public static void onApplicationCreate(Application application) {
        // Assigned first because readFlag, registerBroadcastReceiver and getAppPackageName all use
        // it.
        sApplication = application;
        LogUtils.d(TAG, "onApplicationCreate");
        // Below Lollipop no callbacks are registered, so the registry and the started count are
        // never updated.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            application.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
                @Override
                public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                    LogUtils.d(TAG, "onActivityCreated:");
                    // Paired with the removal in onActivityDestroyed, so the registry holds only
                    // activities that were created and not yet destroyed.
                    ActivityRegistry.sActivities.add(activity);
                    LogUtils.d(TAG, "sActivities size:" + ActivityRegistry.sActivities.size());
                }

                @Override
                public void onActivityStarted(Activity activity) {
                    // Each start adds one and each stop subtracts one. The new total is pushed to
                    // SDKBackgroundUtil on every change.
                    appCount++;
                    SDKBackgroundUtil.setCount(appCount);
                    LogUtils.d(TAG, "onActivityStarted:" + appCount + ",activity:" + activity.getLocalClassName());
                }

                @Override
                public void onActivityResumed(Activity activity) {
                    LogUtils.d(TAG, "onActivityResumed:" + appCount + ",activity:" + activity.getLocalClassName());
                }

                @Override
                public void onActivityPaused(Activity activity) {
                    LogUtils.d(TAG, "onActivityPaused:" + appCount + ",activity:" + activity.getLocalClassName());
                }

                @Override
                public void onActivityStopped(Activity activity) {
                    appCount--;
                    SDKBackgroundUtil.setCount(appCount);
                    LogUtils.d(TAG, "onActivityStopped:" + appCount + ",activity:" + activity.getLocalClassName());
                }

                @Override
                public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

                }

                @Override
                public void onActivityDestroyed(Activity activity) {
                    ActivityRegistry.sActivities.remove(activity);
                    LogUtils.d(TAG, "sActivities size:" + ActivityRegistry.sActivities.size());
                    LogUtils.d(TAG, "onActivityDestroyed:" + appCount + ",activity:" + activity.getLocalClassName());
                }
            });
        }
        readFlag();

        registerBroadcastReceiver();

        // 初始化 ops sdk
        OperationsSDK.sharedInstance();

        OPSToastUtils.sharedInstance().init(application);

    }

    /**
     * Debug mode is enabled only when the property value equals this app's package name exactly.
     * For example, "com.example.app" in app com.example.app enables it, while a missing or empty
     * property leaves DEBUG false. Any exception is printed and ignored.
     */
    public static void readFlag() {
        try {
            String flag = getSystemProperty(LOGCAT_PROPERTY);
            if (!TextUtils.isEmpty(flag)) {
                String packageName = getAppPackageName(sApplication);
                if (flag != null && flag.equals(packageName)) {
                    DEBUG = true;
                    LogUtils.setDebugModel(true);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Each call registers a new receiver instance, so calling this twice makes every broadcast be
     * handled twice.
     */
    public static void registerBroadcastReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(GPCSDK_SYNCHRONIZE.ACTION_GPC_SYNCHRONIZE);
        // On Android 13 and later the receiver is registered as not exported. Earlier versions
        // restrict senders with a permission name built from the package name.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            sApplication.registerReceiver(new GPCSDK_SYNCHRONIZE(), filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            sApplication.registerReceiver(new GPCSDK_SYNCHRONIZE(), filter, sApplication.getPackageName() + ".DYNAMIC_RECEIVER_NOT_EXPORTED_PERMISSION", null);
        }
    }

    public static class GPCSDK_SYNCHRONIZE extends BroadcastReceiver {

        public static final String ACTION_GPC_SYNCHRONIZE = "GPC_APIGATEWAY_CONFIGRATION_SYNCHRONIZE";


        public static final String CURRENT_VERSION = "1";

        @Override
        public void onReceive(Context context, Intent intent) {
            LogUtils.i(TAG, "rec GPCSDK_SYNCHRONIZE");
            // A missing or malformed "data" extra makes the JSONObject constructor throw, which
            // ends in the catch below and is logged.
            String data = intent.getStringExtra("data");
            LogUtils.d(TAG, "GPCSDK_SYNCHRONIZE:" + data);
            try {
                JSONObject jsonObject = new JSONObject(data);
                String version;
                // A missing or null "v" is treated as version "1". Any other value, such as "2",
                // is logged and the payload is ignored.
                if (!jsonObject.isNull("v")) {
                    version = jsonObject.getString("v");
                } else {
                    version = "1";
                }
                if (!CURRENT_VERSION.equals(version)) {
                    LogUtils.i(TAG, "rec version:" + version);
                    return;
                }
                // Absent or null fields default to 0 or "". A non-numeric value makes getLong
                // throw, so nothing is synced.
                long serverTimestamp = !jsonObject.isNull("serverTimestamp") ? jsonObject.getLong("serverTimestamp") : 0;
                long underDeviceStandbyTime = !jsonObject.isNull("underDeviceStandbyTime") ? jsonObject.getLong("underDeviceStandbyTime") : 0;
                String metaConfig = !jsonObject.isNull("metaConfig") ? jsonObject.getString("metaConfig") : "";
                sync(serverTimestamp, underDeviceStandbyTime, metaConfig);
            } catch (Exception e) {
                LogUtils.e(TAG, "", e);
            }
        }
    }

    /**
     * Packs the three values into a GPCSyncConfigration and hands it to the
     * RunningTimeConfiguration singleton. This path is public, so it can also be called without a
     * broadcast.
     */
    public static void sync(long serverTimestamp, long underDeviceStandbyTime, String metaConfig) {
        LogUtils.i(TAG, "sync");
        GPCSyncConfigration conf = new GPCSyncConfigration();
        conf.setServerTimestamp(serverTimestamp);
        conf.setUnderDeviceStandbyTime(underDeviceStandbyTime);
        conf.setMetaConfig(metaConfig);

        RunningTimeConfiguration.getInstance().syncConfigration(conf);
    }

    /**
     * Reads the package name through PackageManager and falls back to "" on any exception. An
     * empty result never enables debug mode, because readFlag first requires a non-empty property.
     */
    private static String getAppPackageName(Context context) {
        String packageName;
        try {
            packageName = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).packageName;
        } catch (Exception e) {
            LogUtils.e(TAG, "Exception", e);
            packageName = "";
        }
        return packageName;
    }

}
