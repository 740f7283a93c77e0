package com.facebook.appevents;

import android.app.Application;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the Facebook SDK's app-event logger (an analytics service not rebuilt here): it
 * records what the game logs, so that a run or a test can see it.
 */
public class AppEventsLogger {

    /** Every event logged, in order, as "name" or "name value {params}". */
    public static final List<String> LOGGED = new ArrayList<>();

    public static void activateApp(Application application) {
        synchronized (LOGGED) {
            LOGGED.add("activateApp " + application.getPackageName());
        }
    }
}
