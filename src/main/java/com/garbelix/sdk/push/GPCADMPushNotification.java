/*
 * ADM variant of the base push lifecycle. isSupported checks that the ADM library is present and
 * that the device supports it, and it also creates the ADM client. fetchPushToken and
 * onUninitialized depend on that client, and the base initialize and teardown call isSupported
 * before reaching them. The object observes ADM token refresh notifications from construction
 * until onUninitialized.
 */
package com.garbelix.sdk.push;

import android.content.Context;
import android.text.TextUtils;

import com.amazon.device.messaging.ADM;
import com.garbelix.sdk.account.GPCSessionManager;
import com.garbelix.sdk.utils.modules.ModulesManager;
import com.garbelix.util.LogUtils;

public class GPCADMPushNotification extends BasePushNotification {
    public static final String TAG = "ADMPush";
    public ADM admClient;

    public GPCADMPushNotification(Context context) {
        super(context);
        ModulesManager.notificationCenter().addObserver("adm_token_refresh", this);
    }

    @Override
    public void initializeForCurrentSession() {
        initialize(GPCSessionManager.sharedInstance().currentSession().getUserId());
    }

    @Override
    public void fetchPushToken(IGetPushTokenCallback callback) {
        // When no id exists yet, registration is started and the empty id still goes to the
        // callback, which then skips registration. The new id arrives later through the intent
        // service's onRegistered.
        String registrationId = this.admClient.getRegistrationId();
        if (TextUtils.isEmpty(registrationId)) {
            this.admClient.startRegister();
        }
        callback.onGot(registrationId);
    }

    @Override
    public boolean isSupported() {
        boolean classFound;
        try {
            // Probing by name lets this return false on builds without the ADM library instead of
            // failing.
            Class.forName("com.amazon.device.messaging.ADM");
            classFound = true;
        } catch (ClassNotFoundException e) {
            LogUtils.e(TAG, "", e);
            classFound = false;
        }
        if (classFound) {
            ADM adm = new ADM(this.context);
            this.admClient = adm;
            if (!adm.isSupported()) {
                return false;
            }
        }
        return classFound;
    }

    @Override
    public void onUninitialized() {
        if (this.admClient.getRegistrationId() != null) {
            this.admClient.startUnregister();
        }
        ModulesManager.notificationCenter().removeObserver("adm_token_refresh", this);
    }

    @Override
    public String getPushType() {
        return GPCPushType.ADM.toString();
    }
}
