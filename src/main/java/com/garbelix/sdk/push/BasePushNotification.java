/*
 * Shared lifecycle for one push provider. initialize records the user, guards itself with an
 * atomic flag, subscribes to session invalidation and asks the subclass for a token. The token
 * callback passes a non-empty token to register, which sends it to the device service unless the
 * throttle blocks it. Subclasses supply the token fetch, push type, support check and provider
 * cleanup. uninitialize undoes this through teardown, which unregisters the device before the flag
 * is cleared, while receivers added through registerReceiver are tracked so onDestroy can
 * unregister them all.
 */
package com.garbelix.sdk.push;

import push.handler.RequestThrottle;

import device.push.PushRegistrar;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;
import android.os.Build;
import android.text.TextUtils;

import com.garbelix.sdk.GPCConfigurationManager;
import com.garbelix.sdk.GPCIdsManager;
import com.garbelix.sdk.notification.GPCNotification;
import com.garbelix.sdk.notification.GPCNotificationCenter;
import com.garbelix.sdk.utils.factory.MiscFactory;
import com.garbelix.sdk.utils.modules.ModulesManager;
import com.garbelix.util.LogUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.concurrent.atomic.AtomicBoolean;

public abstract class BasePushNotification implements IGPCPushNotification, GPCNotificationCenter.Observer {
    public static final String PUSH_SERVICE_STATE_ACTION    = "com.garbelix.sdk.push.PUSH_SERVICE_STATE_ACTION";
    public static final String PUSH_SERVICE_STATE_EXTRA_KEY = "com.garbelix.sdk.push.PUSH_SERVICE_STATE";
    public static final String TAG                          = "BasePushNotification";

    public static class GPC_PUSH_SERVICE_STATE {
        public static final int PUSH_SERVICE_INIT_FAIL    = -1;
        public static final int PUSH_SERVICE_INIT_SUCCESS = 1;
    }

    public Context                      context;
    public String                       gameId              = "";
    /**
     * Set by the first initialize and cleared by uninitialize. While it is false, register is
     * blocked and unRegister returns at once.
     */
    public AtomicBoolean                initialized         = new AtomicBoolean(false);
    public PushRegistrar                mobileDeviceService;
    public GPCPushNotificationProfile   profile;
    /**
     * Every receiver added through registerReceiver, kept so unregisterReceivers can remove them.
     */
    public ArrayList<BroadcastReceiver> receivers;
    public String                       registrationId;
    /**
     * Throttle consulted by isRegistrationBlocked; it is reset when the session becomes invalid.
     */
    public RequestThrottle              pushSession;
    public String                       userId;

    public BasePushNotification(Context context) {
        this.context = context;
        this.mobileDeviceService = MiscFactory.getMobileDeviceService(context);
        this.profile = new GPCPushNotificationProfile(context);
        this.pushSession = new RequestThrottle(context);
        this.receivers = new ArrayList<>();
    }

    public final String currentRegistrationId() {
        return this.profile.currentRegId();
    }

    /**
     * The token can arrive asynchronously through the subclass callback. An empty token, which the
     * FCM subclass sends on failure, skips registration.
     */
    public final void obtainTokenAndRegister() {
        fetchPushToken(new IGetPushTokenCallback() {
            @Override
            public void onGot(String registrationId) {
                BasePushNotification.this.registrationId = registrationId;
                LogUtils.d("BasePushNotification", "registrationId :" + BasePushNotification.this.registrationId);
                LogUtils.d("BasePushNotification", "userId:" + BasePushNotification.this.userId);
                LogUtils.d("BasePushNotification", "ADID:" + GPCIdsManager.sharedInstance().getADID());
                if (!TextUtils.isEmpty(BasePushNotification.this.registrationId)) {
                    BasePushNotification basePushNotification = BasePushNotification.this;
                    // Uses the advertising id as read when the callback runs, not when the fetch
                    // started.
                    basePushNotification.register(basePushNotification.registrationId, GPCIdsManager.sharedInstance().getADID());
                }
            }
        });
    }

    public final void unregisterReceivers() {
        Iterator<BroadcastReceiver> iterator = this.receivers.iterator();
        while (iterator.hasNext()) {
            BroadcastReceiver receiver = iterator.next();
            if (receiver != null) {
                try {
                    // Unregistering a receiver that is no longer registered throws, so each
                    // failure is logged and the loop goes on to the rest.
                    this.context.unregisterReceiver(receiver);
                } catch (Exception e) {
                    LogUtils.e(TAG, "", e);
                }
            }
        }
        // The list is cleared even when some unregister calls failed, so those receivers are not
        // retried later.
        this.receivers.clear();
    }

    public abstract void fetchPushToken(IGetPushTokenCallback callback);

    public abstract String getPushType();

    public abstract void initializeForCurrentSession();

    @Override
    public void onDestroy() {
        unregisterReceivers();
    }

    @Override
    public void onNotification(GPCNotification notification) {
        // Other notification names are ignored here; subclasses check their own names first and
        // then delegate to this method.
        if ("session_has_been_invalid".equals(notification.getName())) {
            LogUtils.d(TAG, "rec session invalid");
            this.pushSession.reset();
        }
    }

    public abstract void onUninitialized();

    public void register(String registrationId, String adid) {
        this.registrationId = registrationId;
        // The game id is re-read from configuration on every call, so the throttle check always
        // sees the current value.
        this.gameId = GPCConfigurationManager.sharedInstance().configuration().getGameId();
        LogUtils.d(TAG, "registrationId:" + this.registrationId);
        LogUtils.d(TAG, "gameId:" + this.gameId);
        if (isRegistrationBlocked(this.gameId, this.userId, this.registrationId)) {
            LogUtils.i(TAG, "canRegister: false");
            return;
        }
        // The token passed in has already been stored in registrationId above, so later
        // unregistration uses it.
        this.mobileDeviceService.registerDevice(getPushType(), registrationId, adid, this.userId, this.gameId);
    }

    public void registerReceiver(BroadcastReceiver broadcastReceiver) {
        // API 33 and above require an explicit export flag for runtime receivers. Older versions
        // instead guard the receiver with an app-specific permission, so only holders of that
        // permission can deliver to it.
        if (Build.VERSION.SDK_INT >= 33) {
            // 4 = Context.RECEIVER_NOT_EXPORTED
            this.context.registerReceiver(broadcastReceiver, new IntentFilter(PUSH_SERVICE_STATE_ACTION), 4);
        } else {
            this.context.registerReceiver(broadcastReceiver, new IntentFilter(PUSH_SERVICE_STATE_ACTION), this.context.getPackageName() + ".DYNAMIC_RECEIVER_NOT_EXPORTED_PERMISSION", null);
        }
        this.receivers.add(broadcastReceiver);
    }

    public void unRegister(String currentRegistrationId) {
        if (!this.initialized.get()) {
            return;
        }
        if (!TextUtils.isEmpty(currentRegistrationId)) {
            // The argument only decides whether to unregister; the id that is sent is the stored
            // registrationId.
            this.mobileDeviceService.unregisterDevice(this.registrationId);
        }
    }

    @Override
    public void initialize(String userId) {
        this.userId = userId;
        // The flag is set even when the provider is unsupported, so only the first call after
        // construction or uninitialize does any work. userId is still updated on every call.
        if (this.initialized.compareAndSet(false, true) && isSupported()) {
            ModulesManager.notificationCenter().addObserver("session_has_been_invalid", this);
            obtainTokenAndRegister();
        }
    }

    @Override
    public void uninitialize() {
        // The flag is cleared after teardown, so unRegister inside teardown still unregisters the
        // device.
        if (this.initialized.get()) {
            ModulesManager.notificationCenter().removeObserver("session_has_been_invalid", this);
            teardown(true);
            this.initialized.set(false);
        }
    }

    /**
     * uninitialize calls this with true. With false it only runs provider cleanup, and cleanup
     * itself runs only when isSupported holds.
     */
    public final void teardown(boolean unregister) {
        if (unregister) {
            unRegister(currentRegistrationId());
        }
        if (isSupported()) {
            onUninitialized();
        }
    }

    // Registration is skipped when not initialized or when nothing changed since the last registration.
    public final boolean isRegistrationBlocked(String gameId, String userId, String newToken) {
        return !this.initialized.get() || !this.pushSession.hasChanged(gameId, userId, newToken);
    }
}
