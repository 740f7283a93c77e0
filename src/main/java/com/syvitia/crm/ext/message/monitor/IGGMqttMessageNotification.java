/*
 * Base receiver that turns a broadcast payload into a system notification. onReceive reads the
 * payload extra and finds the app's launcher activity class, then passes both to a(). a() builds
 * the notification from the subclass's title and icon; subclasses may override it to show the
 * payload in their own way.
 */
package com.syvitia.crm.ext.message.monitor;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

/**
 * Receives the MQTT channel's broadcast (message.received.&lt;gameId&gt;) and turns its payload into a
 * notification. Subclasses give the title and icon, and may show the payload in their own way.
 */
public abstract class IGGMqttMessageNotification extends BroadcastReceiver {
    /**
     * One channel for all of these notifications; on API 26 and up its user-visible name is
     * notificationTitle.
     */
    public static final String CHANNEL_ID = "igg_crm_message";

    protected abstract String notificationTitle(Context context);

    protected abstract int notificationIcon(Context context);

    @Override
    public void onReceive(Context context, Intent intent) {
        String payload = intent.getStringExtra(IGGMessageMonitorService.PAYLOAD);
        // A broadcast without a payload shows nothing.
        if (payload == null) {
            return;
        }
        // The launcher activity is loaded by class name so the notification can open it; without a
        // launch intent, or if the class can't be loaded, cls stays null and a tap does nothing.
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        Class<?> cls = null;
        try {
            if (launch != null && launch.getComponent() != null) {
                cls = Class.forName(launch.getComponent().getClassName());
            }
        } catch (ClassNotFoundException e) {
            cls = null;
        }
        a(context, payload, cls);
    }

    /**
     * Shows the payload as the text of a notification that opens cls (or nothing) when tapped.
     */
    protected void a(Context context, String payload, Class<?> cls) {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification.Builder builder;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Creating a channel that already exists does not reset the user's settings for it, so
            // this runs on every notification.
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, notificationTitle(context), NotificationManager.IMPORTANCE_DEFAULT));
            builder = new Notification.Builder(context, CHANNEL_ID);
        } else {
            builder = new Notification.Builder(context);
        }
        // The payload string is shown as it is as the text; auto-cancel removes the notification
        // when it is tapped.
        builder.setSmallIcon(notificationIcon(context))
                .setContentTitle(notificationTitle(context))
                .setContentText(payload)
                .setAutoCancel(true);
        if (cls != null) {
            // Request code 0 with the same target intent makes all these notifications share one
            // PendingIntent.
            builder.setContentIntent(PendingIntent.getActivity(context, 0, new Intent(context, cls), PendingIntent.FLAG_IMMUTABLE));
        }
        // The id is the payload's hash, so an identical payload replaces the earlier notification,
        // e.g. two broadcasts of "hello" leave one entry.
        manager.notify(payload.hashCode(), builder.build());
    }
}
