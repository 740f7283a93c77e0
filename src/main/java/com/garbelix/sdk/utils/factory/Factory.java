/*
 * Gives access to one shared ServiceClientFactory, which fetches a service client from
 * ModulesManager on each request.
 */
package com.garbelix.sdk.utils.factory;

import com.garbelix.sdk.service.request.general.ILegacyServiceClient;
import com.garbelix.sdk.utils.modules.ModulesManager;

/**
 * Makes the SDK's service clients.
 */
public class Factory {
    /**
     * Created once when the class loads and returned by every serviceFactory call.
     */
    private static final ServiceClientFactory SERVICE_CLIENT_FACTORY = new ServiceClientFactory();

    public static ServiceClientFactory serviceFactory() {
        return SERVICE_CLIENT_FACTORY;
    }

    public static class ServiceClientFactory {
        public ILegacyServiceClient createService() {
            // Each call goes back to ModulesManager, so the client always reflects
            // ModulesManager's current service factory.
            return ModulesManager.serviceFactory().getService();
        }
    }
}
