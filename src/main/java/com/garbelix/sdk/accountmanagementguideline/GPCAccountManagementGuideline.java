/*
 * Manages the player's account for the game: it lazily makes one login scene and one bind scene,
 * and it loads and caches the player's profile with its bound accounts. The session comes from a
 * replaceable proxy, by default the session manager's current session. loadUser sends that
 * session's access key to the account service from MiscFactory and, on success, stores the
 * profile, which addUserBindingProfile later updates after a bind. Profile failures map to
 * distinct codes for a missing session and for transport, server and parse errors.
 */
package com.garbelix.sdk.accountmanagementguideline;

import android.content.Context;

import com.garbelix.sdk.GPCSDKConstant;
import com.garbelix.sdk.account.GPCLogin;
import com.garbelix.sdk.account.GPCSession;
import com.garbelix.sdk.account.GPCSessionManager;
import com.garbelix.sdk.account.service.AccountService;
import com.garbelix.sdk.accountmanagementguideline.valueobject.GPCUserBindingProfile;
import com.garbelix.sdk.accountmanagementguideline.valueobject.GPCUserProfile;
import com.garbelix.sdk.error.GPCException;
import com.garbelix.sdk.service.request.cgi.GPCServiceRequest;
import com.garbelix.sdk.utils.factory.MiscFactory;
import com.garbelix.util.LogUtils;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Account management for the game: the login and bind scenes over one GPCLogin, and the profile of
 * the player with the accounts bound to it.
 */
public class GPCAccountManagementGuideline {
    public static final String TAG = "GPCAccountManagementGuideline";

    /**
     * Handed to the login scene when that scene is first made.
     */
    public GPCLogin login;
    public AccountService accountService;
    public GPCAccountLoginScene accountLoginScene;
    public GPCAccountBindScene accountBindScene;
    public GPCUserProfile userProfile;
    /**
     * The default proxy reads the session at each call, so a later login is seen without resetting
     * the proxy.
     */
    public GPCAccountManagementGuidelineCompatProxy compatProxy = new GPCAccountManagementGuidelineCompatProxy() {
        @Override
        public GPCSession playerSession() {
            return GPCSessionManager.sharedInstance().currentSession();
        }
    };

    public GPCAccountManagementGuideline(GPCLogin login) {
        this.login = login;
        this.accountService = MiscFactory.getAccountService();
    }

    public void setCompatProxy(GPCAccountManagementGuidelineCompatProxy compatProxy) {
        this.compatProxy = compatProxy;
    }

    /**
     * The scenes are made once, so results forwarded later reach the scene that started the page.
     */
    public synchronized GPCAccountLoginScene getAccountLoginScene(Context context) {
        if (accountLoginScene == null) {
            accountLoginScene = new GPCAccountLoginScene(context, login);
        }
        return accountLoginScene;
    }

    public synchronized GPCAccountBindScene getAccountBindScene(Context context) {
        if (accountBindScene == null) {
            accountBindScene = new GPCAccountBindScene(context, this);
        }
        return accountBindScene;
    }

    /**
     * Null until loadUser succeeds; a failed load keeps the previous profile.
     */
    public GPCUserProfile getUserProfile() {
        return userProfile;
    }

    /**
     * Loads the profile of the proxy's session from the server.
     */
    public void loadUser(final GPCAccountManagementGuidelineListener listener) {
        final GPCSession session = compatProxy.playerSession();
        // Without a valid session there is no access key to send, so the call fails at once with
        // 113101 and makes no request.
        if (session == null || !session.isValid()) {
            listener.onComplete(GPCException.exception("113101", "10"), null);
            return;
        }
        accountService.requestUserProfile(session.getAccesskey(), new GPCServiceRequest.GPCServiceRequestFinishListener() {
            @Override
            public void onFinished(GPCException exception, String response, GPCServiceRequest.ResponseExtraData extraData) {
                if (exception.isOccurred()) {
                    // Transport failure: 113102 over the original error.
                    listener.onComplete(GPCException.exception("113102", "20").underlyingException(exception), null);
                    return;
                }
                try {
                    JSONObject root = new JSONObject(response);
                    int code = root.getJSONObject("error").getInt("code");
                    if (code != 0) {
                        // Server rejection: the server's code sits under 113104.
                        listener.onComplete(GPCException.exception("113104", "20")
                                .underlyingException(GPCException.exception(code + "")), null);
                        return;
                    }
                    JSONObject data = root.getJSONObject("data");
                    // The login type comes from the local session, not from the answer; for
                    // example, a guest session gives "guest".
                    GPCUserProfile profile = new GPCUserProfile(data.getString("user_id"),
                            GPCSDKConstant.GPCLoginType.getLoginTypeValue(session.getLoginType()));
                    // A missing bindings array throws and is reported as a parse failure; an empty
                    // array gives a profile with no bindings.
                    JSONArray bindings = data.getJSONArray("bindings");
                    for (int i = 0; i < bindings.length(); i++) {
                        profile.getBindingProfiles().add(GPCUserBindingProfile.fromJson(bindings.getJSONObject(i)));
                    }
                    // The profile is cached only after every binding has parsed, so a partly built
                    // profile is never stored.
                    userProfile = profile;
                    listener.onComplete(GPCException.noneException(), profile);
                } catch (Exception e) {
                    LogUtils.e(TAG, "", e);
                    // Parse failures: 113105 over 5001.
                    listener.onComplete(GPCException.exception("113105", "10")
                            .underlyingException(GPCException.exception("5001")), null);
                }
            }
        });
    }

    /**
     * Puts a newly bound account into the loaded profile, replacing one of the same type.
     */
    public synchronized void addUserBindingProfile(GPCUserBindingProfile bindingProfile) {
        // Without a loaded profile there is nothing to update, so the call is ignored.
        if (bindingProfile == null || userProfile == null) {
            return;
        }
        for (int i = 0; i < userProfile.getBindingProfiles().size(); i++) {
            // Types are compared with equals, so a binding of a type already present replaces it
            // in place and keeps the list order; for example, a second facebook binding overwrites
            // the first.
            if (userProfile.getBindingProfiles().get(i).getType().equals(bindingProfile.getType())) {
                userProfile.getBindingProfiles().set(i, bindingProfile);
                return;
            }
        }
        userProfile.getBindingProfiles().add(bindingProfile);
    }

    public interface GPCAccountManagementGuidelineListener {
        void onComplete(GPCException exception, GPCUserProfile userProfile);
    }
}
