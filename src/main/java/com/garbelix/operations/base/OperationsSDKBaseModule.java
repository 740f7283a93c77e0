/*
 * Turns an incoming push message, given either as a JSON object or as a string map, into a
 * NotificationConfig and decides how to present it. Both entry points accept only messages whose
 * m_source is "1" and which carry the subclass's payloadJsonKey. They copy msg and m_title, take
 * icons and the launch activity from the optional OperationsSDKNotificationConfig, and let
 * processNotificationData read the parsed payload. The shared dispatch asks notifyController
 * first, then uses isAppInForeground and enableNotificationsInGame to choose between notification
 * and handleNotificationInGame. isReady reports whether the CompatProxyManager proxy yields a user
 * ID and a game ID.
 */
package com.garbelix.operations.base;

import android.app.Application;
import android.content.Context;
import android.text.TextUtils;

import com.garbelix.operations.OperationsSDKModule;
import com.garbelix.operations.OperationsSDKNotificationConfig;
import com.garbelix.operations.notification.NotificationConfig;
import com.garbelix.operations.service.IMessageStateManager;
import com.garbelix.operations.service.OnUpdateResultCallback;
import com.garbelix.util.LogUtils;
import com.garbelix.util.backgroundcheck.SDKBackgroundUtil;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class OperationsSDKBaseModule implements OperationsSDKModule {

    private static final String TAG = "OperationsSDKBaseModule";

    /**
     * Changed only through setNotificationsEnabledInGame. While true, a foreground message that
     * notifyController did not claim gets both a system notification and the in-game handler.
     */
    public boolean enableNotificationsInGame = false;
    public OnUpdateResultCallback<Integer> countCallback;

    public OperationsSDKBaseModule() {
        countCallback = null;
    }

    @Override
    public boolean didReceiveRemoteNotifications(Application application, JSONObject userInfo, OperationsSDKNotificationConfig notificationConfig) {
        if (userInfo == null) {
            return false;
        }
        // A JSON error while reading m_source is only logged, and processing then continues to the
        // payload check.
        try {
            if (!userInfo.isNull("m_source")) {
                String gcloudSP = userInfo.getString("m_source");
                if (!"1".equals(gcloudSP)) {
                    LogUtils.d(TAG, "m_source = " + gcloudSP + ", ignore.");
                    return false;
                }
            } else {
                LogUtils.d(TAG, "not contain m_source, ignore.");
                return false;
            }
        } catch (Exception e) {
            LogUtils.e(TAG, "", e);
        }
        // has() is true even when the key maps to JSON null; the config is then still built and
        // dispatched, but no payload is parsed.
        if (userInfo.has(payloadJsonKey())) {
            NotificationConfig config = new NotificationConfig();

            if (!userInfo.isNull("msg")) {
                try {
                    config.setContent(userInfo.getString("msg"));
                } catch (JSONException e) {
                    LogUtils.e(TAG, "", e);
                }
            }

            if (!userInfo.isNull("m_title")) {
                try {
                    config.setTitle(userInfo.getString("m_title"));
                } catch (JSONException e) {
                    LogUtils.e(TAG, "", e);
                }
            }

            // Without a caller config, the icons are 0 and the launch activity name is empty,
            // leaving the subclass's notification to handle those defaults.
            if (notificationConfig == null) {
                config.setSmallIcon(0);
                config.setLargeIcon(0);
                config.setLaunchActivityName("");
            } else {
                config.setSmallIcon(notificationConfig.getSmallIcon());
                config.setLargeIcon(notificationConfig.getLargeIcon());
                config.setLaunchActivityName(notificationConfig.getLaunchActivityName());
            }

            // The payload is a JSON string inside the message, not a nested object, so it is
            // parsed again. A parse or subclass error is logged, and the notification is still
            // dispatched with the fields already set.
            if (!userInfo.isNull(payloadJsonKey())) {
                try {
                    JSONObject jsonObject = new JSONObject(userInfo.getString(payloadJsonKey()));
                    LogUtils.d(TAG, "Remote message:" + jsonObject.toString());
                    processNotificationData(config, jsonObject);
                } catch (Exception e) {
                    LogUtils.e(TAG, "", e);
                }
            }
            didReceiveRemoteNotifications(application, config);
            // True means the message was recognised, not that payload parsing succeeded.
            return true;
        }
        return false;
    }


    public abstract String payloadJsonKey();

    public abstract void processNotificationData(NotificationConfig notificationConfig, JSONObject jsonObject) throws JSONException;

    public abstract IMessageStateManager messageStateManager(Context context);

    public void didReceiveRemoteNotifications(Application application, NotificationConfig notificationConfig) {
        // notifyController runs first on every message, even in the background, so a subclass sees
        // each one before the presentation choice below.
        boolean notificationHandled = notifyController(notificationConfig);
        LogUtils.d(TAG, "notifyControllerResult:" + notificationHandled);
        // In the background the result is always a system notification. In the foreground nothing
        // more happens if notifyController returned true. Otherwise there is an optional system
        // notification, then the in-game handler, whose exceptions are logged rather than thrown
        // to the push entry point.
        if (!isAppInForeground(application)) {
            notification(application, notificationConfig);
        } else {
            if (!notificationHandled) {
                if (enableNotificationsInGame) {
                    notification(application, notificationConfig);
                }
                try {
                    handleNotificationInGame(application, notificationConfig);
                } catch (Exception e) {
                    LogUtils.e(TAG, "handleNotificationInGame", e);
                }
            }
        }
    }

    public abstract void notification(Application application, NotificationConfig notificationConfig);

    public boolean isAppInForeground(Context application) {
        try {
            return SDKBackgroundUtil.isAppInForeground(application);
        } catch (Exception e) {
            LogUtils.e(TAG, "", e);
        }
        return false;
    }

    /**
     * The default does nothing; subclasses override it to show foreground messages inside the
     * game.
     */
    public void handleNotificationInGame(Application application, NotificationConfig notification) {
    }

    // Returning true marks the notification as handled while the app is in the foreground.
    public boolean notifyController(NotificationConfig notification) {
        return false;
    }

    @Override
    public void setNotificationsEnabledInGame(boolean enabled) {
        LogUtils.d(TAG, "setNotificationsEnabledInGame:" + enabled);
        this.enableNotificationsInGame = enabled;
    }

    @Override
    public boolean didReceiveRemoteNotifications(Application application, Map<String, String> data, OperationsSDKNotificationConfig notificationConfig) {
        LogUtils.d(TAG, "didReceiveRemoteNotifications");
        if (data == null) {
            return false;
        }

        // Unlike the JSON variant, this lookup cannot throw, so a missing or different m_source
        // always rejects the message.
        if (data.containsKey("m_source")) {
            String gcloudSP = data.get("m_source");
            if (!"1".equals(gcloudSP)) {
                LogUtils.d(TAG, "m_source = " + gcloudSP + ", ignore.");
                return false;
            }
        } else {
            LogUtils.d(TAG, "not contain m_source, ignore.");
            return false;
        }

        if (data.containsKey(payloadJsonKey())) {
            NotificationConfig config = new NotificationConfig();

            // Map.get returns null for an absent msg or m_title, and that null is stored in the
            // config as-is.
            config.setContent(data.get("msg"));

            config.setTitle(data.get("m_title"));

            if (notificationConfig == null) {
                config.setSmallIcon(0);
                config.setLargeIcon(0);
                config.setLaunchActivityName("");
            } else {
                config.setSmallIcon(notificationConfig.getSmallIcon());
                config.setLargeIcon(notificationConfig.getLargeIcon());
                config.setLaunchActivityName(notificationConfig.getLaunchActivityName());
            }

            String msg = data.get(payloadJsonKey());
            // An empty or absent payload string skips parsing but still dispatches the
            // notification.
            if (!TextUtils.isEmpty(msg)) {
                try {
                    JSONObject jsonObject = new JSONObject(msg);
                    LogUtils.d(TAG, "Remote message:" + jsonObject.toString());
                    processNotificationData(config, jsonObject);
                } catch (Exception e) {
                    LogUtils.e(TAG, "", e);
                }
            }
            didReceiveRemoteNotifications(application, config);
            return true;
        }

        return false;
    }

    public boolean isReady() {
        if (CompatProxyManager.sharedInstance().getProxy() == null) {
            LogUtils.d(TAG, "is not ready for proxy is null.");
            return false;
        }
        // The wrapper proxy returns "" when no outside proxy is set or its getter throws. isReady
        // therefore stays false until setProxy supplies a proxy returning non-empty IDs.
        String userId = CompatProxyManager.sharedInstance().getProxy().getUserId();
        String gameId = CompatProxyManager.sharedInstance().getProxy().getGameId();
        if (TextUtils.isEmpty(userId) || TextUtils.isEmpty(gameId)) {
            LogUtils.d(TAG, "is not ready for userId and gameId is null.");
            return false;
        }
        LogUtils.d(TAG, "is ready.");
        return true;
    }
}
