/*
 * Firebase messaging entry point for the SDK. Data messages are repacked into an Intent whose
 * extras carry five known keys and handed to the subclass's handler. New tokens are forwarded to
 * the mobile device service once the SDK modules are initialized.
 */
package com.garbelix.sdk.push;

import android.content.Intent;
import android.os.Bundle;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.garbelix.sdk.utils.factory.MiscFactory;
import com.garbelix.sdk.utils.modules.ModulesManager;
import com.garbelix.util.LogUtils;

import java.util.Map;

public abstract class GPCFCMMessagingService extends FirebaseMessagingService {
    public static final String TAG = "FirebaseMsgService";

    public abstract GPCPushMessageHandler getGPCPushMessageHandler();

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        LogUtils.d(TAG, "From: " + remoteMessage.getFrom());
        // Messages with an empty data map, such as notification-only ones, are ignored here.
        if (remoteMessage.getData().size() > 0) {
            LogUtils.d(TAG, "Message data payload: " + remoteMessage.getData());
            Intent intent = new Intent();
            Bundle bundle = new Bundle();
            Map<String, String> data = remoteMessage.getData();
            // Only these five keys are copied; a key missing from the data map is stored as null,
            // and all other data entries are dropped.
            bundle.putString("msg", data.get("msg"));
            bundle.putString("m_qid", data.get("m_qid"));
            bundle.putString("m_display", data.get("m_display"));
            bundle.putString("m_crm", data.get("m_crm"));
            bundle.putString("m_source", data.get("m_source"));
            intent.putExtras(bundle);
            GPCPushMessageHandler pushMessageHandler = getGPCPushMessageHandler();
            // With no handler, the message is dropped.
            if (pushMessageHandler != null) {
                pushMessageHandler.handle(intent);
            }
        }
    }

    @Override
    public void onNewToken(String token) {
        super.onNewToken(token);
        LogUtils.d(TAG, "onNewToken");
        // Before module initialization, the token is not forwarded from here; it is only logged.
        if (ModulesManager.isInited()) {
            LogUtils.d(TAG, "isInited");
            MiscFactory.getMobileDeviceService(getApplicationContext()).onTokenRefresh(GPCPushType.FCM.toString(), token);
        }
    }
}
