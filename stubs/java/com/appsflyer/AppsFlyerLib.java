package com.appsflyer;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * Stand-in for the AppsFlyer attribution SDK (an outside analytics service not rebuilt here): it
 * keeps the customer user id and records each in-app event with its values, so that a run or a
 * test can see what was sent.
 */
public class AppsFlyerLib {

    private static final AppsFlyerLib INSTANCE = new AppsFlyerLib();

    /** Every event logged, in order, as "name {values}" (values sorted, with the customer user id). */
    public static final List<String> LOGGED = new ArrayList<>();

    private volatile String customerUserId;

    public static AppsFlyerLib getInstance() {
        return INSTANCE;
    }

    public void setCustomerUserId(String id) {
        customerUserId = id;
    }

    public String getCustomerUserId() {
        return customerUserId;
    }

    public void logEvent(Context context, String eventName, Map<String, Object> eventValues) {
        if (context == null) {
            throw new IllegalArgumentException("context is null");
        }
        Map<String, Object> values = new TreeMap<>();
        if (eventValues != null) {
            values.putAll(eventValues);
        }
        if (customerUserId != null) {
            values.put("af_customer_user_id", customerUserId);
        }
        synchronized (LOGGED) {
            LOGGED.add(eventName + " " + values);
        }
    }
}
