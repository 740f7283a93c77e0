package com.garbelix.operations.notification;

import android.app.Application;
import android.app.Notification;
import android.app.PendingIntent;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Build;

import com.garbelix.util.LogUtils;

import java.util.Random;

/**
 * Shared parts of the operations modules' notifications: the channel, the launch activity, the
 * builder from a NotificationConfig and random notification ids.
 */
public abstract class BaseNotificationFactory {
    public static final String TAG = "NotificationFactory";
    /**
     * The request code for the pending intents that notification taps open.
     */
    public static final int NOTIFICATION_REQUEST_CODE = 10086;
    /**
     * On API 26 and above, this channel must be registered with NotificationManager before
     * posting, or the notification is not shown.
     */
    public static final String NOTIFICATION_CHANNEL_ID = "gpc_operations";
    public static final String NOTIFICATION_CHANNEL_NAME = "Operations";

    /** The package's launcher activity, or null when it has none. */
    public Class<?> getLaunchActivity(Application application) {
        Intent launch = application.getPackageManager().getLaunchIntentForPackage(application.getPackageName());
        if (launch == null || launch.getComponent() == null) {
            return null;
        }
        try {
            // A launcher class that cannot be loaded gives null, like a package without a
            // launcher.
            return Class.forName(launch.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            LogUtils.e(TAG, "launch activity", e);
            return null;
        }
    }

    /** Title, text and icons from the config (the app's icon when it gives none); a tap opens intent. */
    public Notification.Builder notificationBuilder(Application application, PendingIntent intent, NotificationConfig config) {
        // Channels exist only from API 26 (O); earlier builders take no channel id.
        Notification.Builder builder = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                ? new Notification.Builder(application, NOTIFICATION_CHANNEL_ID)
                : new Notification.Builder(application);
        // 0 means no icon set; the app icon stands in, because a notification needs a small icon.
        int smallIcon = config.getSmallIcon() != 0 ? config.getSmallIcon() : application.getApplicationInfo().icon;
        builder.setSmallIcon(smallIcon)
                .setContentTitle(config.getTitle())
                .setContentText(config.getContent())
                .setWhen(System.currentTimeMillis())
                .setAutoCancel(true)
                .setContentIntent(intent);
        // The large icon is optional and is left out when the config gives 0.
        if (config.getLargeIcon() != 0) {
            builder.setLargeIcon(BitmapFactory.decodeResource(application.getResources(), config.getLargeIcon()));
        }
        return builder;
    }

    public int randomIntValue() {
        // Returns a value in 0..49999; two notifications posted with the same id replace one
        // another.
        return new Random().nextInt(50000);
    }
}
