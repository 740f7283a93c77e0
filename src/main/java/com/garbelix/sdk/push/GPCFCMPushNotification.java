/*
 * Firebase variant of the base push lifecycle. The constructor observes FCM token refresh
 * notifications and starts an early token request that only caches the token in registrationId,
 * without registering it. Registration itself happens when initialize runs fetchPushToken, whose
 * callback feeds the base register path. Support depends on Google Play Services being available,
 * and refresh notifications update the cached id until onUninitialized stops observing them.
 */
package com.garbelix.sdk.push;

import android.content.Context;
import android.text.TextUtils;

import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.messaging.FirebaseMessaging;
import com.garbelix.sdk.account.GPCSessionManager;
import com.garbelix.sdk.notification.GPCNotification;
import com.garbelix.sdk.notification.GPCNotificationCenter;
import com.garbelix.sdk.utils.modules.ModulesManager;
import com.garbelix.util.LogUtils;

public class GPCFCMPushNotification extends BasePushNotification implements GPCNotificationCenter.Observer {
    public static final String TAG = "FCMPush";

    public GPCFCMPushNotification(Context context) {
        super(context);
        ModulesManager.notificationCenter().addObserver("fcm_token_refresh", this);
        FirebaseMessaging.getInstance().getToken().addOnCompleteListener(new OnCompleteListener<String>() {
            @Override
            public void onComplete(Task<String> task) {
                // Failures here are only logged, and registrationId keeps its earlier value, which
                // may be null.
                if (!task.isSuccessful()) {
                    LogUtils.e(GPCFCMPushNotification.TAG, "FirebaseMessaging get token failed", task.getException());
                } else if (TextUtils.isEmpty(task.getResult())) {
                    LogUtils.e(GPCFCMPushNotification.TAG, "FirebaseMessaging get token result is null!");
                } else {
                    GPCFCMPushNotification.this.registrationId = task.getResult();
                    LogUtils.d(GPCFCMPushNotification.TAG, "FirebaseMessaging token result:" + GPCFCMPushNotification.this.registrationId);
                }
            }
        });
    }

    @Override
    public void initializeForCurrentSession() {
        initialize(GPCSessionManager.sharedInstance().currentSession().getUserId());
    }

    @Override
    public void fetchPushToken(final IGetPushTokenCallback callback) {
        FirebaseMessaging.getInstance().getToken().addOnCompleteListener(new OnCompleteListener<String>() {
            @Override
            public void onComplete(Task<String> task) {
                if (!task.isSuccessful()) {
                    // Reports failure as an empty token so the base callback skips registration.
                    callback.onGot("");
                    LogUtils.w(GPCFCMPushNotification.TAG, "Fetching FCM registration token failed", task.getException());
                    return;
                }
                String result = task.getResult();
                LogUtils.d(GPCFCMPushNotification.TAG, "Refreshed token: " + result);
                callback.onGot(result);
            }
        });
    }

    @Override
    public boolean isSupported() {
        int servicesAvailable;
        try {
            servicesAvailable = GooglePlayServicesUtil.isGooglePlayServicesAvailable(this.context);
        } catch (Exception e) {
            LogUtils.e(TAG, "", e);
            // 9 = ConnectionResult.SERVICE_INVALID
            servicesAvailable = 9;
        }
        // Only a result of 0 counts as available, so the fallback value of 9 set in the catch
        // always returns false.
        if (servicesAvailable == 0) {
            return true;
        }
        LogUtils.w(TAG, "This device FCM is not supported. No valid Google Play Services APK found");
        return false;
    }

    @Override
    public void onNotification(GPCNotification notification) {
        // Only the token refresh carries a token; the base handles session-invalid.
        if (!"fcm_token_refresh".equals(notification.getName())) {
            super.onNotification(notification);
            return;
        }
        // The refreshed token only replaces the cached id; no registration is sent from here.
        this.registrationId = (String) notification.getObject();
    }

    @Override
    public void onUninitialized() {
        // Only the token-refresh observer is removed here; the base uninitialize removes the
        // session-invalid observer.
        ModulesManager.notificationCenter().removeObserver("fcm_token_refresh", this);
    }

    @Override
    public String getPushType() {
        return GPCPushType.FCM.toString();
    }
}
