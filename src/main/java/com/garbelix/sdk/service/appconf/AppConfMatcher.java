package com.garbelix.sdk.service.appconf;

import com.garbelix.sdk.GPCConfiguration;
import com.garbelix.sdk.GPCSDKConstant;
import com.garbelix.sdk.utils.modules.ModulesManager;
import com.garbelix.sdk.utils.modules.matcher.IURLMatcher;

/**
 * The URL of an app config on one of its servers: the general URL "config" (static address),
 * "config-dynamic" or "config-snd", followed by "/<config name>".
 */
public class AppConfMatcher implements IURLMatcher {
    private final String name;
    private final GPCSDKConstant.CDNType cdnType;

    public AppConfMatcher(GPCConfiguration configuration, String name, GPCSDKConstant.GPCAppConfigContentFormat format,
                          GPCSDKConstant.CDNType cdnType) {
        this.name = name;
        this.cdnType = cdnType;
    }

    @Override
    public String URL() {
        String server;
        // Picks the server entry by CDN type; any other type uses the static config. A null
        // cdnType throws at this switch.
        switch (cdnType) {
            case DYNAMIC_ADDRESS:
                server = "config-dynamic";
                break;
            case SND_ADDRESS:
                server = "config-snd";
                break;
            default:
                server = "config";
                break;
        }
        // Built on each call, so it follows the current local config; name "app" gives the chosen
        // server's URL plus "/app".
        return ModulesManager.getLocalConfigManager().getGeneralUrl(server).URL() + "/" + name;
    }
}
