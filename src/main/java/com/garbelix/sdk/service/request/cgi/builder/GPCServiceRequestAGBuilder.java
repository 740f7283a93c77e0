package com.garbelix.sdk.service.request.cgi.builder;

import com.garbelix.sdk.service.request.cgi.GPCServiceRequest;
import com.garbelix.sdk.utils.modules.ModulesManager;

/**
 * A request to the API gateway.
 */
public class GPCServiceRequestAGBuilder extends GPCServiceRequest.Builder {

    public GPCServiceRequestAGBuilder(String path) {
        super(path);
    }

    @Override
    protected String baseUrl() {
        return ModulesManager.getLocalConfigManager().getApiUrl();
    }
}
