/*
 * Supplies the app name and icon to the superclass's push-message handling, and turns an incoming
 * JSON message into a local notification.
 */
package com.syvitia.android.clashoflords2_pt;

import android.content.Context;

import com.syvitia.crm.ext.message.monitor.IGGMqttMessageNotification;

import org.json.JSONObject;

public class COL2MqttMessageNotification extends IGGMqttMessageNotification{

    @Override
    protected String notificationTitle(Context context) {
        return context.getString(R.string.app_name);
    }

    @Override
    protected int notificationIcon(Context context) {
        return R.drawable.icon;
    }

    // Shows the "content" field of the JSON payload as a notification
    @Override
    protected void a(Context context, String payload, Class<?> cls) {
        // A payload that is not JSON or lacks "content" is dropped silently; cls is not used, and
        // 0 is passed as the id for every message.
        try {
            JSONObject json = new JSONObject(payload);
            String content = json.getString("content");
            CommonUtility.putNotification(context,0,content );
        } catch (Exception e) {
        }

    }
}
