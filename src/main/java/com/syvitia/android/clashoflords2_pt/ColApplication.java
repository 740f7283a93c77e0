/*
 * Application entry point: super.onCreate sets up GPCBaseApplication's activity counting first.
 * onCreate then starts the operations SDK, preloads two AsyncTask classes by name, and initializes
 * the Facebook SDK with app-event activation. attachBaseContext installs MultiDex before onCreate
 * runs, so classes in secondary dex files can load.
 */
package com.syvitia.android.clashoflords2_pt;

import android.content.Context;

import androidx.multidex.MultiDex;

import com.facebook.FacebookSdk;
import com.facebook.LoggingBehavior;
import com.facebook.appevents.AppEventsLogger;
import com.garbelix.operations.OperationsSDKApplication;
import com.garbelix.util.backgroundcheck.GPCBaseApplication;

public class ColApplication extends GPCBaseApplication {


    @Override
    public void onCreate() {
        super.onCreate();
        OperationsSDKApplication.onApplicationCreate(this);

        // Each Class.forName has its own try, so failing to load one class stops neither the other
        // nor the SDK setup below.
        try {
            Class.forName("android.os.AsyncTask");
        } catch (Throwable tr) {
            tr.printStackTrace();
        }
        try {
            Class.forName("com.syvitia.util.AsyncTask");
        } catch (Throwable tr) {
            tr.printStackTrace();
        }

        FacebookSdk.sdkInitialize(getApplicationContext());
        FacebookSdk.addLoggingBehavior(LoggingBehavior.INCLUDE_ACCESS_TOKENS);
        AppEventsLogger.activateApp(this);

    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        MultiDex.install(this);
    }
}
