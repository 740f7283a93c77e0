/*
 * Contract for each module that OperationsSDK fans messages out to: the two notification overloads
 * (JSON payload or string map) and the LinkOne call return true when the message was theirs, and
 * setNotificationsEnabledInGame receives the host's in-game toggle.
 */
package com.garbelix.operations;

import android.app.Application;

import org.json.JSONObject;

import java.util.Map;

/**
 * One ops feature that takes its share of the remote notifications.
 */
public interface OperationsSDKModule {

    boolean didReceiveRemoteNotifications(Application application, JSONObject userInfo, OperationsSDKNotificationConfig notificationConfig);

    boolean didReceiveRemoteNotifications(Application application, Map<String, String> data, OperationsSDKNotificationConfig notificationConfig);

    void setNotificationsEnabledInGame(boolean enabled);

    boolean didReceiveLinkOneMessage(int cmd, String content);
}
