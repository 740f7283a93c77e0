/*
 * Routes CRM push payloads, delivered as broadcasts whose action is ACTION_RECEIVED plus the game
 * id, to the listeners subscribed for each message type. The first subscribeMessage after
 * IGGCRM.initialize registers one receiver on the application. Each broadcast goes through
 * dispatch, which parses it, checks its id against every id seen so far and calls that type's
 * listeners with the same info. The listener map and the seen-id set are shared between callers
 * and guarded by the instance lock.
 */
package com.syvitia.crm;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;

import com.syvitia.crm.common.utils.IGGLogUtils;
import com.syvitia.crm.ext.message.IGGMessageType;
import com.syvitia.crm.ext.message.monitor.IGGMessageMonitorService;
import com.syvitia.crm.model.message.bean.Message;
import com.syvitia.crm.model.message.bean.Support;
import com.syvitia.sdk.bean.IGGPushCommonMessageInfo;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Hands the MQTT channel's messages (broadcast message.received.&lt;gameId&gt;) to the listeners of
 * their type. A message id seen before arrives with repeatedly = true.
 */
public class IGGMessageManager {
    private static final String TAG = "IGGMessageManager";
    /**
     * Created lazily on first use and kept for the life of the process.
     */
    private static IGGMessageManager instance;

    /**
     * Called on the main thread, where this registration delivers broadcasts, and outside the
     * manager's lock; support is null when the payload has no "support" object.
     */
    public interface IGGCRMMessageListener {
        void onMessageReceive(boolean repeatedly, IGGPushCommonMessageInfo messageInfo, Message message, Support support);
    }

    /**
     * Listeners per type, in subscription order; a listener added twice is called twice per
     * message, and one unsubscribe removes only one copy.
     */
    private final Map<IGGMessageType, List<IGGCRMMessageListener>> listeners = new HashMap<>();
    /**
     * Every message id dispatched so far; ids are never removed, and each is checked and added in
     * one locked step.
     */
    private final Set<String> seenIds = new HashSet<>();
    private BroadcastReceiver receiver;
    /**
     * The context the receiver is registered on, so that later subscribes with the same
     * application do not register again.
     */
    private Context registeredWith;

    public static synchronized IGGMessageManager sharedInstance() {
        if (instance == null) {
            instance = new IGGMessageManager();
        }
        return instance;
    }

    /**
     * Each subscribe also tries to register the receiver, so one made before IGGCRM.initialize is
     * covered by the next subscribe after it.
     */
    public synchronized void subscribeMessage(IGGMessageType type, IGGCRMMessageListener listener) {
        List<IGGCRMMessageListener> list = listeners.get(type);
        if (list == null) {
            list = new ArrayList<>();
            listeners.put(type, list);
        }
        list.add(listener);
        registerReceiver();
    }

    /**
     * The receiver stays registered even when no listeners remain, so later messages are still
     * parsed and their ids recorded.
     */
    public synchronized void unsubscribeMessage(IGGMessageType type, IGGCRMMessageListener listener) {
        List<IGGCRMMessageListener> list = listeners.get(type);
        if (list != null) {
            list.remove(listener);
        }
    }

    private void registerReceiver() {
        Context context = IGGCRM.getApplication();
        // Registration needs the application and the delegate, because the action is built from
        // the game id.
        if (context == null || context == registeredWith || IGGCRM.getIGGCRMDelegate() == null) {
            return;
        }
        registeredWith = context;
        receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                dispatch(intent.getStringExtra(IGGMessageMonitorService.TOPIC), intent.getStringExtra(IGGMessageMonitorService.PAYLOAD));
            }
        };
        // Only this game's broadcasts match, e.g. for game id 1001 the action is ACTION_RECEIVED +
        // ".1001".
        IntentFilter filter = new IntentFilter(IGGMessageMonitorService.ACTION_RECEIVED + "." + IGGCRM.getIGGCRMDelegate().getGameId());
        // From API 33 the flag keeps other apps from sending to the receiver; older versions
        // instead require senders to hold the package's own permission.
        if (Build.VERSION.SDK_INT >= 33) {
            context.registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            context.registerReceiver(receiver, filter, context.getPackageName() + ".DYNAMIC_RECEIVER_NOT_EXPORTED_PERMISSION", null);
        }
    }

    void dispatch(String topic, String payload) {
        try {
            JSONObject json = new JSONObject(payload);
            // An unknown or missing type gives null, so no listeners are called, but the id is
            // still recorded below.
            IGGMessageType type = IGGMessageType.from(json.optString("type"));
            Message message = Message.fromJson(json);
            JSONObject support = json.optJSONObject("support");
            boolean repeatedly;
            List<IGGCRMMessageListener> targets;
            synchronized (this) {
                // Set.add returns false for an id already present, so the first delivery reports
                // false and every later one reports true.
                repeatedly = !seenIds.add(message.getId());
                // The copy is taken under the lock, so listeners run unlocked and may subscribe or
                // unsubscribe during the loop.
                targets = listeners.get(type) == null ? new ArrayList<IGGCRMMessageListener>() : new ArrayList<>(listeners.get(type));
            }
            IGGPushCommonMessageInfo info = new IGGPushCommonMessageInfo(topic, payload, System.currentTimeMillis());
            for (IGGCRMMessageListener listener : targets) {
                // Support is parsed again for each listener, so each one gets its own object.
                listener.onMessageReceive(repeatedly, info, message, support == null ? null : Support.fromJson(support));
            }
        } catch (Exception e) {
            // A payload that is not JSON, or an exception thrown by a listener, lands here; it is
            // logged and the remaining listeners are not called.
            IGGLogUtils.printInfo(TAG, "message dropped: " + e);
        }
    }
}
