/*
 * Receives Amazon Device Messaging callbacks and bridges them into the SDK. Each incoming message
 * is parsed into a push message, which is shown by the SDK unless the subclass's
 * generateNotification reports that it displayed the message itself; in that case the message is
 * forwarded to the message center. Registration and unregistration callbacks pass the id to the
 * mobile device service. Subclasses provide the notification icon and title and may override
 * generateNotification.
 */
package com.garbelix.sdk.push;

import android.content.Context;
import android.content.Intent;

import com.amazon.device.messaging.ADMMessageHandlerBase;
import com.garbelix.sdk.utils.factory.MiscFactory;
import com.garbelix.util.LogUtils;

public abstract class GPCADMIntentService extends ADMMessageHandlerBase {
    public static final String TAG = "ADMIntentService";

    /**
     * Hook for subclasses: returning true means the subclass displayed the notification itself.
     * The default of false makes onMessage always show it through GPCPushMessage.notify.
     */
    public boolean generateNotification(Context context, String message, String messageId, String appState, Class<?> launchActivity) {
        return false;
    }

    public abstract int notificationIcon(Context context);

    public abstract String notificationTitle(Context context);

    public GPCADMIntentService(String name) {
        super(name);
    }

    public GPCADMIntentService() {
        super("ADMMessageHandleService");
    }

    public boolean isCustomHandleEnabled() {
        return GPCNotificationMessageCenter.sharedInstance().getConfig().isCustomHandle(getApplicationContext());
    }

    @Override
    public void onMessage(Intent intent) {
        LogUtils.d(TAG, "ADMIntentService:onMessage");
        Context applicationContext = getApplicationContext();
        GPCPushMessage message = GPCPushMessage.create(intent.getExtras(), 0);
        // Extras that do not parse into a message are dropped without any log.
        if (message == null) {
            return;
        }
        if (!generateNotification(applicationContext, message.getMsg(), message.getMessageId(), GPCMessageMarker.getAPPState(applicationContext), message.getLaunchActivity(applicationContext))) {
            message.notify(applicationContext, isCustomHandleEnabled(), notificationIcon(applicationContext), notificationTitle(applicationContext));
        } else {
            message.sendToMessageCenter(applicationContext);
        }
    }

    @Override
    public void onRegistered(String registrationId) {
        LogUtils.d(TAG, "ADMIntentService:onRegistered:" + registrationId);
        // Reports the new id tagged with the ADM push type.
        MiscFactory.getMobileDeviceService(getApplicationContext()).onTokenRefresh(GPCPushType.ADM.toString(), registrationId);
    }

    @Override
    public void onRegistrationError(String error) {
        LogUtils.e(TAG, "ADMIntentService:onRegistrationError:" + error);
    }

    @Override
    public void onUnregistered(String registrationId) {
        LogUtils.d(TAG, "ADMIntentService:onUnregistered:" + registrationId);
        // Unregistration is forwarded with the id the system reports, not with any id held by the
        // SDK.
        MiscFactory.getMobileDeviceService(getApplicationContext()).unregisterDevice(registrationId);
    }
}
