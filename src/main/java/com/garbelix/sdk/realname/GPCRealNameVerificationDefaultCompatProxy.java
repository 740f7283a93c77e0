/*
 * Default proxy: the SSO token logic is inherited, while the user id, access key, game id and web
 * headers are read fresh on every call from the current session, the global configuration and the
 * service factory, so they follow login and configuration changes.
 */
package com.garbelix.sdk.realname;

import com.garbelix.sdk.GPCConfigurationManager;
import com.garbelix.sdk.account.GPCSessionManager;
import com.garbelix.sdk.account.ssotoken.GPCSSOTokenDefaultCompatProxy;
import com.garbelix.sdk.utils.modules.ModulesManager;

import java.util.Map;

public class GPCRealNameVerificationDefaultCompatProxy extends GPCSSOTokenDefaultCompatProxy implements GPCRealNameVerificationCompatProxy {
    @Override
    public Map<String, String> getCommonWebViewRequestHeaders() {
        return ModulesManager.serviceFactory().getCommonWebViewRequestHeaders();
    }

    @Override
    public String getUserId() {
        return GPCSessionManager.sharedInstance().currentSession().getUserId();
    }

    @Override
    public String getAccessKey() {
        return GPCSessionManager.sharedInstance().currentSession().getAccesskey();
    }

    @Override
    public String getGameId() {
        return GPCConfigurationManager.sharedInstance().configuration().getGameId();
    }

    @Override
    public String getTag() {
        return "GPCSDK_REALNAME_VERIFICATION";
    }
}
