/*
 * Routes in-app push broadcasts to listeners registered by business type. One shared instance
 * holds a map from business type to listener. onPreInit stores the context, replaces that map and
 * registers the inner receiver for ACTION_CODE_RECEIVER; onDestroy clears the map, unregisters the
 * receiver and drops the context. GPCPushMessage.sendToMessageCenter sends the broadcast inside
 * the app package. The receiver rebuilds a GPCPushCommonMessageInfo from the extras and passes it
 * to the TSNative listener when m_crm has text, or to the SDK listener when it is empty. Config
 * reads and writes a stored custom-handling flag through GPCPushNotificationProfile.
 */
package com.garbelix.sdk.push;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;

import com.garbelix.sdk.GPCConfiguration;
import com.garbelix.sdk.GPCSDKConstant.PushMessageBusinessType;
import com.garbelix.sdk.bean.GPCPushCommonMessageInfo;
import com.garbelix.sdk.utils.modules.Module;
import com.garbelix.util.LogUtils;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class GPCNotificationMessageCenter implements Module {
    public static final String ACTION_CODE_RECEIVER = "action.GPCNotification_message_rceiver";
    private static final String TAG = "GPCNotificationMessageCenter";
    /**
     * Created on the first sharedInstance call and reused afterwards.
     */
    private static GPCNotificationMessageCenter instance = null;
    public BroadcastCodeReceiver receiver = new BroadcastCodeReceiver();
    /**
     * Holds at most one listener per business type.
     */
    private Map<PushMessageBusinessType, GPCPushMesageListener> listeners = new HashMap<>();
    private Context context;
    /**
     * Tracks whether the receiver is registered, so registering and unregistering each happen at
     * most once.
     */
    private boolean ifReg;
    private Config config = new Config();

    /**
     * The first call creates the instance and every later call returns that same object.
     */
    public static GPCNotificationMessageCenter sharedInstance() {
        if (instance == null) {
            instance = new GPCNotificationMessageCenter();
        }
        return instance;
    }

    /**
     * Needs the context set by onPreInit. The ifReg guard stops the same receiver from being
     * registered twice.
     */
    private void registerSevicer() {
        if (!ifReg) {
            LogUtils.i(TAG, "registerReceiver");
            IntentFilter filter = new IntentFilter();
            filter.addAction(ACTION_CODE_RECEIVER);
            // From API 33 a runtime receiver must state whether it is exported;
            // RECEIVER_NOT_EXPORTED accepts only broadcasts from this app. Older versions limit
            // senders to holders of a permission named after the package.
            if (Build.VERSION.SDK_INT >= 33) {
                context.registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
            } else {
                context.registerReceiver(receiver, filter, context.getPackageName() + ".DYNAMIC_RECEIVER_NOT_EXPORTED_PERMISSION", null);
            }
            ifReg = true;
        }
    }

    /**
     * unregisterReceiver throws for a receiver that is not registered, so the ifReg check lets
     * onDestroy run more than once.
     */
    private void unregisterServicer() {
        if (ifReg) {
            context.unregisterReceiver(receiver);
            ifReg = false;
        }
    }

    /**
     * A second listener for the same type replaces the first. Add listeners after onPreInit,
     * because that call replaces the map.
     */
    public void addPushMessageLister(PushMessageBusinessType type, GPCPushMesageListener listener) {
        if (listeners != null) {
            listeners.put(type, listener);
        }
    }

    public Config getConfig() {
        return config;
    }

    public Map<PushMessageBusinessType, GPCPushMesageListener> getListeners() {
        return listeners;
    }

    public BroadcastCodeReceiver getReceiver() {
        return this.receiver;
    }

    public boolean isIfReg() {
        return ifReg;
    }

    public boolean isReg() {
        return ifReg;
    }

    public void onAsyncInit() {

    }

    public void onDelayedInit() {

    }

    /**
     * Unregistering has to happen before the context is set to null, because unregisterServicer
     * uses it.
     */
    public void onDestroy() {
        listeners.clear();
        listeners = new HashMap<>();
        unregisterServicer();
        context = null;
    }

    public void onGameIdChange(String oldGameId, String newGameId) {

    }

    public void onInitFinish() {
    }

    /**
     * Installs an empty map, so listeners added before this call are dropped.
     */
    public void onPreInit(Context context, GPCConfiguration configuration) {
        listeners = new HashMap<>();
        this.context = context;
        registerSevicer();
    }

    public void onSessionIdChange(String oldSessionId, String newSessionId) {

    }

    public void onUserIdChange(String oldUserId, String newUserId) {

    }

    public void removePushMessageLister(PushMessageBusinessType type) {
        if (listeners != null) {
            listeners.remove(type);
        }
    }

    /**
     * Changes only the flag; registerSevicer and unregisterServicer trust it without checking the
     * system.
     */
    public void setIfReg(boolean ifReg) {
        this.ifReg = ifReg;
    }

    public void setListeners(Map<PushMessageBusinessType, GPCPushMesageListener> listeners) {
        this.listeners = listeners;
    }

    public void setReceiver(BroadcastCodeReceiver receiver) {
        this.receiver = receiver;
    }

    public interface GPCPushMesageListener {
        void handleMessage(GPCPushCommonMessageInfo info, String content);
    }

    /**
     * Each call builds a new GPCPushNotificationProfile over the same stored flag, so the value
     * persists between instances.
     */
    public static class Config {
        public boolean isCustomHandle(Context context) {
            GPCPushNotificationProfile pushStorageService = new GPCPushNotificationProfile(context);
            LogUtils.e(TAG, " pushStorageService.isCustomHandleMessage" + pushStorageService.isCustomHandleMessage());
            return pushStorageService.isCustomHandleMessage();
        }

        public void setCustomHandle(Context context, boolean flag) {
            GPCPushNotificationProfile pushStorageService = new GPCPushNotificationProfile(context);
            pushStorageService.setCustomHandleMessageFlag(flag);
        }
    }

    public class BroadcastCodeReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            LogUtils.i(TAG, "BroadcastCodeReceiver");
            Bundle bundle = intent.getExtras();
            GPCPushCommonMessageInfo messageInfo = new GPCPushCommonMessageInfo();
            messageInfo.setMessage(intent.getExtras().getString("msg"));
            messageInfo.setMqId(intent.getExtras().getString("m_qid"));
            messageInfo.setDisplay(intent.getExtras().getString("m_display"));
            messageInfo.setMessageState(intent.getExtras().getString("m_state"));
            String crmInfo = bundle.getString("m_crm");
            // Walks the registered types, not every enum value, so a type with no listener is
            // never looked up.
            Iterator it = listeners.keySet().iterator();
            while (it.hasNext()) {
                PushMessageBusinessType tempInfo = (PushMessageBusinessType) it.next();
                if (tempInfo == PushMessageBusinessType.TSNative) {
                    if (crmInfo == null || crmInfo.equals("")) {
                        continue;
                    } else {
                        listeners.get(PushMessageBusinessType.TSNative).handleMessage(messageInfo, crmInfo);
                    }
                } else if (tempInfo == PushMessageBusinessType.SDK && (crmInfo == null || crmInfo.equals(""))) {
                    // crm信息为空时按SDK消息处理
                    listeners.get(PushMessageBusinessType.SDK).handleMessage(messageInfo, messageInfo.getMessage());
                }
            }
        }
    }
}
