/*
 * Supplies the game id from the shared configuration, the user id from the current session and a
 * fixed tag, taking everything else from the SSO token default proxy.
 */
package com.garbelix.sdk.norlaro.auth;

import com.garbelix.sdk.GPCConfigurationManager;
import com.garbelix.sdk.account.GPCSessionManager;
import com.garbelix.sdk.account.ssotoken.GPCSSOTokenDefaultCompatProxy;

public class GPCGuardianVerificationDefaultCompatProxy extends GPCSSOTokenDefaultCompatProxy implements GPCGuardianVerificationCompatProxy {

    public GPCGuardianVerificationDefaultCompatProxy() {
    }

    @Override
    public String getGameId() {
        return GPCConfigurationManager.sharedInstance().configuration().getGameId();
    }

    @Override
    public String getUserId() {
        // Dereferences currentSession() directly, so callers must ensure a session exists, as
        // showPanel does.
        return GPCSessionManager.sharedInstance().currentSession().getUserId();
    }

    @Override
    public String getTag() {
        return "TAG_GUARDIAN_VERIFICATION";
    }
}
