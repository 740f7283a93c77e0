/*
 * A process-wide singleton that holds the host's proxy state, the list of modules, and the ticket
 * and live-chat panel helpers. At construction the module list holds only PrimeMembership. Each
 * notification, LinkOne message and in-game toggle is passed to every module in list order. The
 * combined result is true when any module reports that it handled the message.
 */
package com.garbelix.operations;

import android.app.Activity;
import android.app.Application;

import com.garbelix.operations.base.CompatProxyManager;
import com.garbelix.operations.compact.OperationsCompatProxy;
import com.garbelix.primemembership.PrimeMembership;
import com.garbelix.sdk.GPCVersion;
import com.garbelix.tsh.TSHybridKotlin;
import com.garbelix.util.LogUtils;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import livechat.LiveChatIntents;

/**
 * The ops SDK's facade: the host's proxy, the modules that share the remote notifications, and the
 * panels (tickets, live chat).
 */
public class OperationsSDK {
    private static final String TAG = "OperationsSDK";
    /**
     * Created lazily under the class lock in sharedInstance.
     */
    private static OperationsSDK sInstance;

    public final GPCVersion version = new GPCVersion("1.0.0+1", 1);

    /**
     * modules() returns this live list itself, so anything a caller adds joins the fan-out.
     */
    private final List<OperationsSDKModule> modules = new ArrayList<>();
    private final PrimeMembership primeMembership = new PrimeMembership();
    private final TicketService ticketService = new TicketService();
    private final LiveChatService liveChatService = new LiveChatService();
    private boolean init;

    public static synchronized OperationsSDK sharedInstance() {
        if (sInstance == null) {
            sInstance = new OperationsSDK();
        }
        return sInstance;
    }

    private OperationsSDK() {
        modules.add(primeMembership);
    }

    public void setProxy(OperationsCompatProxy proxy) {
        CompatProxyManager.sharedInstance().setProxy(proxy);
        // setProxy(null) also clears the init flag.
        init = proxy != null;
    }

    public boolean isInit() {
        return init;
    }

    public List<OperationsSDKModule> modules() {
        return modules;
    }

    public PrimeMembership primeMembership() {
        return primeMembership;
    }

    public TicketService ticketService() {
        return ticketService;
    }

    public LiveChatService liveChat() {
        return liveChatService;
    }

    public boolean isSupportTSHSingleTask() {
        return TSHybridKotlin.Companion.sharedInstance().isSupportTSHSingleTask();
    }

    public void setNotificationsEnabledInGame(boolean enabled) {
        for (OperationsSDKModule module : modules) {
            module.setNotificationsEnabledInGame(enabled);
        }
    }

    /**
     * Each module looks for its own payload key; true when one of them took the message.
     */
    public boolean didReceiveRemoteNotifications(Application application, Map<String, String> data, OperationsSDKNotificationConfig config) {
        boolean handled = false;
        for (OperationsSDKModule module : modules) {
            // The `|=` operator does not short-circuit, so every module still sees the message
            // after one has handled it. Results false, true, false combine to true.
            handled |= module.didReceiveRemoteNotifications(application, data, config);
        }
        LogUtils.d(TAG, "didReceiveRemoteNotifications handled:" + handled);
        return handled;
    }

    /**
     * Same fan-out for a JSON payload, without the log line.
     */
    public boolean didReceiveRemoteNotifications(Application application, JSONObject userInfo, OperationsSDKNotificationConfig config) {
        boolean handled = false;
        for (OperationsSDKModule module : modules) {
            handled |= module.didReceiveRemoteNotifications(application, userInfo, config);
        }
        return handled;
    }

    public boolean didReceiveLinkOneMessage(int cmd, String content) {
        boolean handled = false;
        for (OperationsSDKModule module : modules) {
            handled |= module.didReceiveLinkOneMessage(cmd, content);
        }
        return handled;
    }

    /**
     * The help/ticket panels.
     */
    public static class TicketService {
        public void showPanel(Activity activity) {
            TSHybridKotlin.Companion.sharedInstance().showPanel(activity);
        }

        public void showPanel(Activity activity, Map<String, String> payload) {
            TSHybridKotlin.Companion.sharedInstance().showPanel(activity, payload);
        }
    }

    /**
     * The live-chat panel.
     */
    public static class LiveChatService {
        public void showPanel(Activity activity) {
            // The intent comes from LiveChatIntents with null as its second argument.
            activity.startActivity(LiveChatIntents.createIntent(activity, null));
        }
    }
}
