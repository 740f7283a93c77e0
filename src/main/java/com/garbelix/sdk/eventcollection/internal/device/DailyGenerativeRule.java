/*
 * Limits device events to one per 24 hours. It records the time of the last generation in the
 * "device_event_info.profile" storage, and shouldGenerate compares the current time against it.
 * generated must be called after a send to start a new window.
 */
package com.garbelix.sdk.eventcollection.internal.device;

import android.content.Context;

import com.garbelix.util.LocalStorage;
import com.garbelix.util.LogUtils;

import org.json.JSONObject;

public class DailyGenerativeRule implements EventGenerativeRule {

    private static final String TAG = "DailyGenerate";

    /**
     * Shares the profile file with GeneralGenerativeRule but uses its own key, so the two rules
     * keep separate timestamps.
     */
    private static final String DEVICE_EVENT_LAST_SEND_TIMESTAMP = "daily_device_event_last_send_timestamp";

    public Context context;
    public LocalStorage deviceEventProfile;


    public DailyGenerativeRule(Context context) {
        this.context = context;
        this.deviceEventProfile = new LocalStorage(context, "device_event_info.profile");
    }

    @Override
    public void generated(JSONObject data) {
        deviceEventProfile.writeLong(DEVICE_EVENT_LAST_SEND_TIMESTAMP, System.currentTimeMillis());
    }

    @Override
    public boolean shouldGenerate(JSONObject data) {
        long last_send_timestamp = deviceEventProfile.readLong(DEVICE_EVENT_LAST_SEND_TIMESTAMP);
        // The gap must be strictly more than 86,400,000 ms: last send at 10:00:00.000 yesterday
        // gives true from 10:00:00.001 today.
        if ((System.currentTimeMillis() - last_send_timestamp) > 1000 * 60 * 60 * 24) {
            LogUtils.d(TAG, "sdk.device send for Daily.");
            return true;
        }
        return false;
    }
}
