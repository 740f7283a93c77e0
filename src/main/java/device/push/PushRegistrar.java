/*
 * Keeps this device's push registration in step with the back end and announces each result as a
 * broadcast limited to the app's own package. After a token refresh with a signed-in user, it
 * posts a refresh notification for known push types and then registers through DeviceService. On
 * success it stores the new ids in the push profile. Because registerDevice reads the stored id as
 * the "old" one before sending, the store step must happen after a success for later refreshes to
 * report it correctly. unregisterDevice clears the profile once it succeeds.
 */
package device.push;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.garbelix.sdk.GPCConfigurationManager;
import com.garbelix.sdk.GPCIdsManager;
import com.garbelix.sdk.account.GPCSessionManager;
import com.garbelix.sdk.error.GPCException;
import com.garbelix.sdk.notification.GPCNotification;
import com.garbelix.sdk.push.GPCPushNotificationProfile;
import com.garbelix.sdk.push.bean.PushType;
import com.garbelix.sdk.push.service.DeviceRegistrationListener;
import com.garbelix.sdk.push.service.DeviceService;
import com.garbelix.sdk.push.service.DeviceUnregistrationListener;
import com.garbelix.sdk.utils.factory.MiscFactory;
import com.garbelix.sdk.utils.modules.ModulesManager;
import com.garbelix.util.DeviceUtil;
import com.garbelix.util.LogUtils;

public class PushRegistrar {

    public static final String TAG = "MobileDeviceService";

    /**
     * Action and extra key for the state broadcast; receivers read the int state under
     * STATE_EXTRA.
     */
    public static final String STATE_ACTION =
            "com.garbelix.sdk.push.PUSH_SERVICE_STATE_ACTION";
    public static final String STATE_EXTRA = "com.garbelix.sdk.push.PUSH_SERVICE_STATE";

    /**
     * Registration states are sent as the bare literals 1 and -1 in registerDevice; only the
     * unregistration states are named here.
     */
    public static class PushState{
        public static final int UNREGISTERED = 2;
        public static final int UNREGISTER_FAILED = -2;
    }

    public Context context;
    public DeviceService deviceService;
    public GPCPushNotificationProfile profile;

    public PushRegistrar(Context context) {
        this.context = context;
        deviceService = MiscFactory.getDeviceService();
        profile = new GPCPushNotificationProfile(context);
    }

    public void onTokenRefresh(String pushType, String regId) {

        // userId stays null when there is no session or the session has no user id. In that case
        // nothing happens at all: no notification is posted and no registration is sent.
        final String userId = GPCSessionManager.sharedInstance().currentSession() == null
                || GPCSessionManager.sharedInstance().currentSession().getUserId() == null ? null
                : GPCSessionManager.sharedInstance().currentSession().getUserId();

        if (userId != null) {
            String adid = GPCIdsManager.sharedInstance().getADID();
            LogUtils.d(TAG, "ADID:" + adid);
            // Returning here also skips registration, not just the notification.
            if (ModulesManager.notificationCenter() == null) {
                LogUtils.e(TAG, "notificationCenter is null!!!");
                return;
            }

            String eventName = "";
            // Only PushType.FCM and PushType.ADM post a refresh event; any other push type still
            // registers but posts nothing.
            if(PushType.FCM.toString().equals(pushType)){
                eventName = "fcm_token_refresh";
            } else if(PushType.ADM.toString().equals(pushType)) {
                eventName = "adm_token_refresh";
            }
            if (!TextUtils.isEmpty(eventName)) {
                final GPCNotification notification = new GPCNotification(eventName, regId);
                ModulesManager.notificationCenter().postNotification(notification);
            }
            registerDevice(pushType, regId, adid, userId, GPCConfigurationManager
                    .sharedInstance().configuration().getGameId());
        }
    }

    /**
     * The gameId argument is used only for the stored profile. The request's game id is read from
     * the configuration again, and the request uses ModulesManager's context instead of
     * this.context.
     */
    public void registerDevice(String type, final String regId, String adid, final String userId, final String gameId) {
        LogUtils.i(TAG, "register:" + regId + "," + adid + "," + userId + ","+ gameId);
        deviceService.registerDevice(ModulesManager.getContext(), GPCConfigurationManager
                        .sharedInstance().configuration().getGameId(), type, regId,
                normalizeOldRegId(regId, profile.currentRegId()),
                userId, adid, new DeviceRegistrationListener() {
                    @Override
                    public void onDeviceRegistrationFinished(GPCException e) {
                        if (e.isNone()) {
                            // registered
                            notifyState(1);
                            storeNotificationInfos(userId, regId, gameId, DeviceUtil.getAppVersionCode(context));
                        } else {
                            // registration failed
                            notifyState(-1);
                        }
                    }
                });
    }
    public void notifyState(int state) {
        LogUtils.i(TAG, "notifyState:" + state);
        if (context == null){
            LogUtils.w("MobileDeviceService", "notifyState:context == null");
            return;
        }
        Intent intent = new Intent(STATE_ACTION);
        intent.putExtra(STATE_EXTRA, state);
        intent.setPackage(context.getPackageName());
        context.sendBroadcast(intent);
    }
    /**
     * A null profile skips the store silently. A later registration would then still read the
     * older stored id.
     */
    public void storeNotificationInfos(String userId, String regId, String gameId, int versionCode) {
        if(profile == null){
            LogUtils.w("MobileDeviceService", "storePushNotificationInfos:pushNotificationProfile == null");
            return;
        }
        profile.storePushNotificationInfos(userId, regId, gameId, versionCode);
    }

    /**
     * Examples: ("abc", "abc") gives "" and ("new", null) gives "", while ("new", "old") keeps
     * "old". An empty result makes DeviceServiceImpl leave out "d_old_regid".
     */
    public String normalizeOldRegId(String regId, String oldRegId){
        if (TextUtils.equals(regId, oldRegId)){
            oldRegId = "";
        }
        return oldRegId == null ? "" : oldRegId;
    }

    /**
     * On success it broadcasts UNREGISTERED and overwrites the stored profile with empty strings
     * and version 0. On failure it broadcasts UNREGISTER_FAILED and leaves the profile as it was.
     */
    public void unregisterDevice(String regId){
        deviceService.unregisterDevice(regId, new DeviceUnregistrationListener() {
                    @Override
                    public void onDeviceUnregistrationFinished(GPCException e) {
                        if (e.isNone()) {
                            notifyState(PushState.UNREGISTERED);
                            storeNotificationInfos("", "", "", 0);
                        } else {
                            notifyState(PushState.UNREGISTER_FAILED);
                        }
                    }
                }
        );
    }

}
