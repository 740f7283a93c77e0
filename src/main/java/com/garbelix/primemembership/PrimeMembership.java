/*
 * Client module that reports whether a membership entry and a notice should show, and opens or
 * closes the membership web panel. A refresh first asks the shared compat proxy for a web SSO
 * token. In its completion, it passes the game id, the user id and that token to a newly built
 * state manager. The resulting profile reaches the registered callback through
 * OnUpdateResultCallbackImpl as two booleans. A refresh can start in three ways: registering the
 * callback, which tries the cache first, or a server push with category 1 and inner command 1,
 * which always goes to the network.
 */
package com.garbelix.primemembership;

import android.app.Activity;
import android.app.Application;
import android.content.Context;

import com.garbelix.operations.OperationsSDKApplication;
import com.garbelix.operations.base.CompatProxyManager;
import com.garbelix.operations.base.OperationsSDKBaseModule;
import com.garbelix.operations.compact.OperationsCompatProxy;
import com.garbelix.operations.helper.ServerMessagePayload;
import com.garbelix.operations.notification.NotificationConfig;
import com.garbelix.operations.service.IMessageStateManager;
import com.garbelix.operations.service.IMessageStateWithCacheManager;
import com.garbelix.operations.service.OnUpdateResultCallback;
import com.garbelix.operations.service.OnUpdateResultWithCacheCallback;
import com.garbelix.operations.utils.EventHub;
import com.garbelix.util.LogUtils;
import com.garbelix.primemembership.bean.PrimeMembershipAppearance;
import com.garbelix.primemembership.helper.PrimeMembershipStateManager;
import com.garbelix.primemembership.helper.PrimeMembershipUserProfiles;
import com.garbelix.primemembership.ui.PrimeMembershipWebViewController;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class PrimeMembership extends OperationsSDKBaseModule {
    private static final String TAG = "PrimeMembership";

    /**
     * Receives (showEntry, notice); while it is null, refresh results are logged and dropped.
     */
    public PrimeMembershipUnreadMessageCallback callback;


    /**
     * May be null; the panel then gets icon ids of 0 and a null header color.
     */
    public PrimeMembershipAppearance appearance;

    @Override
    public String payloadJsonKey() {
        return "m_prime_membership";
    }

    @Override
    public void processNotificationData(NotificationConfig config, JSONObject payload) throws JSONException {

    }


    //==============================  message box  ===================================

    @Override
    public IMessageStateManager<PrimeMembershipUserProfiles> messageStateManager(Context application) {
        // A new manager is built on every call, so each refresh uses a fresh instance.
        return new PrimeMembershipStateManager(application);
    }

    /**
     * Same manager class, exposed through the cache-aware interface used by
     * updatePrimeMembeshipStateWithCache.
     */
    public IMessageStateWithCacheManager<PrimeMembershipUserProfiles> messageStateWithCacheManager(Context application){
        return new PrimeMembershipStateManager(application);
    }

    public void setAppearance(PrimeMembershipAppearance appearance) {
        this.appearance = appearance;
    }

    /**
     * Sets the callback for the entry and notice state and refreshes that state, using the cache if valid.
     * @param callback receives the entry and notice state
     */
    public void setUnreadMessageCountCallback(PrimeMembershipUnreadMessageCallback callback) {
        LogUtils.i(TAG, "setUnreadMessageCountCallback");

        this.callback = callback;

        // Refreshes right after storing the callback so that it receives state; the result arrives
        // asynchronously, after this method returns.
        updatePrimeMembeshipStateWithCache();
    }

    /**
     * showPrimeMembeshipPanel
     * @param activity current activity
     */
    public void showPanel(Activity activity) {
        showPanelWithPayload(activity, null);
    }

    public void showPanelWithPayload(Activity activity, Map<String, String> payload) {
        LogUtils.i(TAG, "showPanel");
        int backBtnIcon = this.appearance != null ? this.appearance.getBackBtnIcon() : 0;
        int exitBtnIcon = this.appearance != null ? this.appearance.getExitBtnIcon() : 0;
        // An empty map replaces null so that the controller always gets a map.
        Map<String, String> finalPayload = payload==null ? new HashMap<String, String>() : payload;

        PrimeMembershipWebViewController.showPanel(activity, backBtnIcon, exitBtnIcon,
                this.appearance != null ? this.appearance.getHeaderBackgroundColor() : null, finalPayload);
    }

    public void closePanel() {
        LogUtils.i(TAG,"closePanel");
        // Closes the panel through an event rather than a panel reference; whatever subscribes to
        // this action with this tag does the closing.
        EventHub.Companion.postEvent("ACTION_PANEL_CLOSE", "PRIME_MEMBERSHIP");
    }

    /**
     * Network-only refresh, used when the server pushes a state change.
     */
    public void updatePrimeMembeshipState() {
        LogUtils.d(TAG, "updatePrimeMembeshipState");
        // Without a proxy, only an error is logged and the callback never fires.
        if (CompatProxyManager.sharedInstance().getProxy() != null) {
            //get sso token before update state
            CompatProxyManager.sharedInstance().getProxy().getSSOTokenForWeb(new OperationsCompatProxy.GetWebSSOTokenListener() {
                @Override
                public void onComplete(String error, String ssoToken) {

                    // Game and user ids are read from the proxy at the moment the token arrives,
                    // not when the refresh started.
                    messageStateManager(OperationsSDKApplication.sApplication).update(CompatProxyManager.sharedInstance().getProxy().getGameId(),
                            CompatProxyManager.sharedInstance().getProxy().getUserId(),
                            ssoToken,
                            new OnUpdateResultCallbackImpl());
                }
            });
        } else {
            LogUtils.e(TAG, "CompactProxy is null.Please set Proxy!!");
        }
    }

    /**
     * Cache-first refresh; see PrimeMembershipStateManager.updateWithCache for when the network is
     * skipped.
     */
    public void updatePrimeMembeshipStateWithCache() {
        LogUtils.d(TAG, "updatePrimeMembeshipStateWithCache");
        if (CompatProxyManager.sharedInstance().getProxy() != null) {
            //get sso token before update state
            CompatProxyManager.sharedInstance().getProxy().getSSOTokenForWeb(new OperationsCompatProxy.GetWebSSOTokenListener() {
                @Override
                public void onComplete(String error, String ssoToken) {

                    messageStateWithCacheManager(OperationsSDKApplication.sApplication)
                            .updateWithCache(CompatProxyManager.sharedInstance().getProxy().getGameId(),
                                    CompatProxyManager.sharedInstance().getProxy().getUserId(),
                                    ssoToken,
                                    new OnUpdateResultWithCacheCallback<PrimeMembershipUserProfiles>() {

                                        @Override
                                        public void onResult(PrimeMembershipUserProfiles userProfiles, boolean isFromCache) {
                                            // isFromCache is dropped, so cached and network
                                            // results map to the callback in the same way.
                                            new OnUpdateResultCallbackImpl().onResult(userProfiles);

                                        }
                                    });
                }
            });
        } else {
            LogUtils.e(TAG, "CompactProxy is null.Please set Proxy!!");
        }
    }

    @Override
    public void notification(Application application, NotificationConfig config) {

    }


    /**
     * Returns false on every path; only category 1 is acted on, and other categories pass through
     * silently.
     */
    @Override
    public boolean didReceiveLinkOneMessage(int cmd, String content) {
        if(1 == cmd){
            LogUtils.i(TAG, "didReceiveLinkOneMessage category:" + cmd);
            ServerMessagePayload payload = ServerMessagePayload.create(content);
            // A null payload means the content could not be parsed.
            if(payload == null){
                LogUtils.e(TAG, "payload format conversion failed.");
                return false;
            }

            // Inner command 1 triggers a network refresh that bypasses the cache; other commands
            // are logged only.
            if(1 == payload.getCmd()){
                //get message state and show/hide button, show badge
                updatePrimeMembeshipState();
            }else{
                LogUtils.w(TAG, "unknown cmd:" + payload.getCmd());
            }
        }
        return false;
    }

    /**
     * Turns a profile into the callback's two flags; a missing callback or profile ends the call
     * without notifying.
     */
    public class OnUpdateResultCallbackImpl implements OnUpdateResultCallback<PrimeMembershipUserProfiles> {

        @Override
        public void onResult(PrimeMembershipUserProfiles userProfiles) {
            if(PrimeMembership.this.callback == null){
                LogUtils.i(TAG, "countCallback is null.");
                return;
            }

            if(userProfiles == null){
                LogUtils.w(TAG, "userProfiles is null.");
                return;
            }

            // Only an exact 1 counts as true, so a showEntry of 2 gives false; notice is false
            // when the notice object is absent.
            boolean showEntry = userProfiles.getShowEntry() == 1 ? true : false;
            boolean notice = userProfiles.getNotice() == null ? false : userProfiles.getNotice().getShow() == 1;
            PrimeMembership.this.callback.onResult(showEntry, notice);

        }
    }

}
