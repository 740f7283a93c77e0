package com.garbelix.sdk.service.request.cgi.builder;

import com.garbelix.sdk.service.request.cgi.GPCServiceRequest;
import com.garbelix.sdk.utils.modules.ModulesManager;

/**
 * A request to the user management server (general URL "ums").
 */
public class GPCServiceRequestUMSBuilder extends GPCServiceRequest.Builder {

    public GPCServiceRequestUMSBuilder(String endPoint) {
        super(endPoint);
    }

    @Override
    protected String baseUrl() {
        return ModulesManager.getLocalConfigManager().getGeneralUrl("ums").URL();
    }
}
