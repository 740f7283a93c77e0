/*
 * Supplies the Passport web activity with the scenario, compliance-review flag, header colour,
 * user agent and request headers it needs to load the entry page. The first three are fixed at
 * construction. Headers and user agent are computed from global configuration each time they are
 * asked for, so they reflect the configuration at load time rather than at login.
 */
package com.garbelix.sdk.account.passport.view;

import android.text.TextUtils;

import com.garbelix.sdk.GPCConfigurationManager;
import com.garbelix.sdk.service.helper.GPCUserAgentGenerator;
import com.garbelix.sdk.service.request.prefixe.IServiceCallCommonHeadsBuilder;
import com.garbelix.sdk.service.request.prefixe.ServiceCallDefaultCommonHeadsBuilder;
import com.garbelix.sdk.utils.modules.ModulesManager;
import com.garbelix.util.MD5;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class GPCPassportParamsDefaultProxy implements IGPCPassportParamsProxy {

    /**
     * Numeric scenario value from GPCScenario; the activity compares it with the login and binding
     * values to choose the query string.
     */
    private int scenario;

    private boolean isForAudting;
    private String headerBackground;

    public GPCPassportParamsDefaultProxy(int scenario, boolean isForAudting, String headerBackground) {
        this.scenario = scenario;
        this.isForAudting = isForAudting;
        this.headerBackground = headerBackground;
    }

    @Override
    public Map<String, String> getCommonWebViewRequestHeaders() {

        return ModulesManager.serviceFactory().getCommonWebViewRequestHeaders();
    }

    @Override
    public String getHeaderBackground() {
        return headerBackground;
    }

    @Override
    public Map<String, String> getHeaders(String url) {

        // 通用公共请求参数

        String gameId = GPCConfigurationManager.sharedInstance().configuration().getGameId();
        // Lowercased with a fixed locale so the header value does not change with the device
        // language.
        String gameIdMD5 = new MD5().getMD5ofStr(gameId);
        if (!TextUtils.isEmpty(gameIdMD5)) {
            gameIdMD5 = gameIdMD5.toLowerCase(Locale.US);
        }
        IServiceCallCommonHeadsBuilder commonHeadsBuilder = new ServiceCallDefaultCommonHeadsBuilder(
                gameId,
                gameIdMD5,
                "2.9");
        // Strips the account base URL so the builder gets a relative path; for example, the base
        // followed by "/embed/entry?scenario=bind" becomes "embed/entry?scenario=bind" once the
        // leading slash is removed below.
        String path = url.replace(ModulesManager.getLocalConfigManager().getWebUrl("account").URL(), "");
        if (!TextUtils.isEmpty(path)) {
            if (path.startsWith("/")) {
                path = path.substring(1);
            }
        }
        // Copying into a new HashMap gives the caller a mutable map of its own.
        Map<String, String> heads = new HashMap<>(commonHeadsBuilder.build(path, new HashMap<>()));
        return heads;
    }

    @Override
    public boolean getIsForAudting() {
        return isForAudting;
    }

    @Override
    public int getScenario() {
        return this.scenario;
    }

    @Override
    public String getUserAgent() {

        return new GPCUserAgentGenerator().generate();
    }


}
