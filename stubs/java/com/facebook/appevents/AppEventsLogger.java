package com.facebook.appevents;

import android.app.Application;
import android.content.Context;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * Stand-in for the Facebook SDK's app-event logger (an analytics service not rebuilt here): it
 * records what the game logs, so that a run or a test can see it.
 */
public class AppEventsLogger {

    /** Every event logged, in order, as "name" or "name value {params}". */
    public static final List<String> LOGGED = new ArrayList<>();

    private static volatile String userId;

    private final String packageName;

    private AppEventsLogger(Context context) {
        this.packageName = context.getPackageName();
    }

    public static void activateApp(Application application) {
        synchronized (LOGGED) {
            LOGGED.add("activateApp " + application.getPackageName());
        }
    }

    public static AppEventsLogger newLogger(Context context) {
        return new AppEventsLogger(context);
    }

    public static void setUserID(String id) {
        userId = id;
    }

    public static String getUserID() {
        return userId;
    }

    public void logEvent(String eventName) {
        record(eventName, null, null);
    }

    public void logEvent(String eventName, Bundle parameters) {
        record(eventName, null, parameters);
    }

    public void logEvent(String eventName, double valueToSum) {
        record(eventName, valueToSum, null);
    }

    public void logEvent(String eventName, double valueToSum, Bundle parameters) {
        record(eventName, valueToSum, parameters);
    }

    private void record(String eventName, Double valueToSum, Bundle parameters) {
        if (eventName == null || eventName.isEmpty()) {
            throw new IllegalArgumentException("event name is empty (" + packageName + ")");
        }
        StringBuilder sb = new StringBuilder(eventName);
        if (valueToSum != null) {
            sb.append(' ').append(valueToSum);
        }
        if (parameters != null && !parameters.isEmpty()) {
            Map<String, Object> sorted = new TreeMap<>();
            for (String key : parameters.keySet()) {
                sorted.put(key, parameters.get(key));
            }
            sb.append(' ').append(sorted);
        }
        synchronized (LOGGED) {
            LOGGED.add(sb.toString());
        }
    }
}
