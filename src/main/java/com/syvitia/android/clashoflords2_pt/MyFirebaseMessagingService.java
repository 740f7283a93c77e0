/*
 * Extends the SDK's FCM service. Each incoming message is handled by the superclass first, and its
 * data payload is then passed to the operations SDK along with a notification config that uses the
 * app icon. The push handler this class supplies titles notifications with the app name, but its
 * generateNotification only logs and returns false.
 */
package com.syvitia.android.clashoflords2_pt;

import android.app.Application;
import android.content.Context;
import android.util.Log;

import com.google.firebase.messaging.RemoteMessage;
import com.garbelix.operations.OperationsSDK;
import com.garbelix.operations.OperationsSDKNotificationConfig;
import com.garbelix.sdk.push.GPCFCMMessagingService;
import com.garbelix.sdk.push.GPCPushMessageHandler;

import java.util.Map;

public class MyFirebaseMessagingService extends GPCFCMMessagingService {
    private static final String TAG = "MyFirebaseMsgService";

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        // The data map is logged and passed to the operations SDK; the raw payload is never
        // changed here.
        Map payload = remoteMessage.getData();
        Log.v(TAG, "payload = " + payload);
        super.onMessageReceived(remoteMessage);

        // The static context and the proxy are set again on every message, before the operations
        // SDK is called.
        payV2.ColContext = getApplicationContext();
        OperationsSDK.sharedInstance().setProxy(new TSHCompactDefaultProxy());

        OperationsSDKNotificationConfig notificationConfig = new OperationsSDKNotificationConfig();
        notificationConfig.setSmallIcon(R.drawable.icon); // small icon stored in drawable folder
        notificationConfig.setLargeIcon(R.drawable.icon); // large icon stored in drawable folder

        // In-game notifications are enabled before the payload is handed over.
        OperationsSDK.sharedInstance().setNotificationsEnabledInGame(true);

        Application application = getApplication();
        OperationsSDK.sharedInstance().didReceiveRemoteNotifications(application, payload, notificationConfig);
    }

    @Override
    public GPCPushMessageHandler getGPCPushMessageHandler() {
        // A new handler is built on each call, tied to the application context.
        return new GPCPushMessageHandler(getApplicationContext()) {
            @Override
            public String notificationTitle() {
                return MyFirebaseMessagingService.this.getApplicationContext().getString(R.string.app_name);
            }

            @Override
            public int notificationIcon() {
                return R.drawable.icon;
            }

            @Override
            public boolean generateNotification(Context context, String s, String s1, String s2, Class<?> aClass) {
                Log.v("FCM Notify", s);
                // Only the first string argument is logged before false is returned.
                return false;
            }
        };
    }

}
