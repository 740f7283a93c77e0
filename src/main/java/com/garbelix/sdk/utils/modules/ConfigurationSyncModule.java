/*
 * Relays server time and primary app configuration metadata to the host app as a broadcast. In
 * onPreInit it keeps the context and subscribes one observer to the
 * "primary_app_config_notification" and "time_sync" notifications, and onDestroy unsubscribes it;
 * the other lifecycle callbacks do nothing. The observer turns each notification into a JSON
 * payload through sendBroadcastReceiver. The metadata from the latest primary config event is
 * remembered so that later time_sync broadcasts carry it too. onPreInit must run before any
 * notification arrives, because sending uses the stored context.
 */
package com.garbelix.sdk.utils.modules;

import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;

import com.garbelix.sdk.GPCConfiguration;
import com.garbelix.sdk.notification.GPCNotification;
import com.garbelix.sdk.notification.GPCNotificationCenter;
import com.garbelix.sdk.notification.bean.LoadedPrimaryAppConfigEvent;
import com.garbelix.util.LogUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class ConfigurationSyncModule implements Module{
    private static final String TAG = "ConfigurationSyncModule";
    private Context context;
    /**
     * Starts empty, so a time_sync that arrives before any primary config event is broadcast with
     * an empty metaConfig. Each later primary config event overwrites it.
     */
    public String metaData = "";


    @Override
    public void onPreInit(Context context, GPCConfiguration configuration) {
        this.context = context;
        // The observer field is created at construction, so it is already non-null here. The same
        // instance is passed to removeObserver in onDestroy, which is what lets that call match
        // this registration.
        ModulesManager.notificationCenter()
                .addObserver("primary_app_config_notification", observer);
        ModulesManager.notificationCenter()
                .addObserver("time_sync", observer);
    }

    @Override
    public void onAsyncInit() {
    }

    @Override
    public void onDelayedInit() {

    }

    @Override
    public void onInitFinish() {

    }

    @Override
    public void onUserIdChange(String oldUserId, String newUserId) {

    }

    @Override
    public void onGameIdChange(String oldGameId, String newGameId) {

    }

    @Override
    public void onDestroy() {
        ModulesManager.notificationCenter()
                .removeObserver("primary_app_config_notification", observer);
        ModulesManager.notificationCenter()
                .removeObserver("time_sync", observer);
    }

    @Override
    public void onSessionIdChange(String oldSessionId, String newSessionId) {

    }

    private GPCNotificationCenter.Observer observer = new GPCNotificationCenter.Observer() {
        @Override
        public void onNotification(GPCNotification notification) {
            if ("primary_app_config_notification".equals(notification.getName())) {
                // A primary config notification whose object is missing or of another type is
                // dropped without logging.
                if(notification.getObject()!=null && notification.getObject() instanceof LoadedPrimaryAppConfigEvent){
                    LoadedPrimaryAppConfigEvent data = (LoadedPrimaryAppConfigEvent) notification.getObject();
                    if (data.getTime() == null) {
                        LogUtils.e(TAG, "Primary config time is null");
                        return;
                    }
                    // The device clock is the fallback when the event carries time info but no
                    // timestamp.
                    long serverTimeStamp = System.currentTimeMillis();
                    if (data.getTime().getTimestamp() != null) {
                        // The timestamp is multiplied by 1000 before sending. For example, 120
                        // becomes 120000.
                        serverTimeStamp = data.getTime().getTimestamp() * 1000;
                    }
                    metaData = data.getPrimaryAppConfig().getMetaData();
                    // SystemClock.elapsedRealtime counts milliseconds since boot, including deep
                    // sleep, and goes out in the same payload as the server timestamp.
                    sendBroadcastReceiver(serverTimeStamp, SystemClock.elapsedRealtime(), metaData, "primary_app_config_notification");
                }
            } else if ("time_sync".equals(notification.getName())) {
                LogUtils.d(TAG, "TIME_SYNC");
                // The object is cast to long, so it must be a boxed long. It is sent with whatever
                // metaData was last remembered.
                long time = (long) notification.getObject();
                sendBroadcastReceiver(time, SystemClock.elapsedRealtime(), metaData, "time_sync");
            }
        }
    };

    /**
     * The last parameter only becomes the "_type" field, which tells the receiver which
     * notification produced the payload.
     */
    public void sendBroadcastReceiver(long serverTimestamp, long underDeviceStandbyTime, String metaConfig, String observer) {
        Intent intent = new Intent("GPC_APIGATEWAY_CONFIGRATION_SYNCHRONIZE");
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("v", "1");
            jsonObject.put("serverTimestamp", serverTimestamp);
            jsonObject.put("underDeviceStandbyTime", underDeviceStandbyTime);
            jsonObject.put("metaConfig", metaConfig);

            jsonObject.put("_type", observer);
        } catch (JSONException e) {
            LogUtils.e(TAG, "", e);
        }
        intent.putExtra("data", jsonObject.toString());
        // Setting the package limits delivery to receivers in this app's own package.
        intent.setPackage(context.getPackageName());
        context.sendBroadcast(intent);
    }
}
