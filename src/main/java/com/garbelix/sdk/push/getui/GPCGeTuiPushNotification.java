/*
 * Starts Getui push for a user: it records the user id and configured game id in the shared Getui
 * store, optionally clears the saved registration id, then initialises the Getui PushManager. The
 * client id the SDK then issues arrives in GPCGeTuiIntentService, which saves it and registers the
 * device, so no token is returned here.
 */
package com.garbelix.sdk.push.getui;

import android.content.Context;

import com.garbelix.sdk.GPCConfigurationManager;
import com.garbelix.sdk.account.GPCSessionManager;
import com.garbelix.sdk.push.BasePushNotification;
import com.garbelix.sdk.push.GPCPushType;
import com.garbelix.sdk.push.IGetPushTokenCallback;
import com.garbelix.sdk.utils.modules.ModulesManager;
import com.garbelix.util.DeviceUtil;
import com.garbelix.util.LogUtils;
import com.igexin.sdk.PushManager;

public class GPCGeTuiPushNotification extends BasePushNotification {
    public static final String TAG5             = "GeTuiPush";

    /**
     * Set only by initializeForCurrentSession and cleared by the next initGeTuiService; calling
     * initialize directly keeps the stored registration id.
     */
    public boolean             regIdResetPending = false;

    public GPCGeTuiPushNotification(Context context) {
        super(context);
    }

    @Override
    public void initializeForCurrentSession() {
        regIdResetPending = true;

        String userId = GPCSessionManager.sharedInstance().currentSession().getUserId();
        initialize(userId);
    }

    @Override
    public void fetchPushToken(IGetPushTokenCallback callback){
        // Always answers with an empty string, synchronously.
        callback.onGot("");
    }

    @Override
    public void onUninitialized() {
    }

    @Override
    public void initialize(String userId) {
        LogUtils.i(TAG5, "packagename:" + DeviceUtil.getAppPackageName(context));
        LogUtils.i(TAG5, "userId:" + userId);
        super.initialize(userId);
        initGeTuiService(userId);
    }


    public final void initGeTuiService(String userId) {
        LogUtils.i(TAG5, "initGeTuiService.");
        GPCGeTuiPushStorageService storageService = new GPCGeTuiPushStorageService(ModulesManager.getContext());
        // userId must be non-null, since equals is called on it.
        if (!userId.equals(storageService.currentUserId())) {
            storageService.setUserId(userId);
        }
        String gameId = GPCConfigurationManager.sharedInstance().configuration().getGameId();
        storageService.setGameId(gameId);
        if (regIdResetPending) {
            regIdResetPending = false;
            // Empties the old id before PushManager starts, so only onReceiveClientId writes the
            // next one.
            storageService.setRegId("");
        }
        PushManager.getInstance().initialize(ModulesManager.getContext());
    }
    @Override
    public String getPushType() {
        return GPCPushType.GETUI.toString();
    }

    @Override
    public boolean isSupported() {
        return true;
    }

}
