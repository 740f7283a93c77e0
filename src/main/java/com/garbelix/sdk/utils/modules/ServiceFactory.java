package com.garbelix.sdk.utils.modules;

import com.garbelix.operations.migrate.service.request.api.HTTPService;
import com.garbelix.sdk.service.request.client.IServiceClient;
import com.garbelix.sdk.service.request.client.ServiceClient;
import com.garbelix.sdk.service.request.general.ILegacyServiceClient;
import com.garbelix.sdk.service.request.general.LegacyServiceClient;
import com.garbelix.sdk.service.request.prefixe.GPCSDKServiceCall;

import java.util.HashMap;
import java.util.Map;

/**
 * Makes the service clients and keeps the game's common headers for API calls and web views.
 */
public class ServiceFactory {
    /**
     * Both maps are guarded by this object's lock. The getters hand out copies, so callers can't
     * change what is stored.
     */
    private final Map<String, String> commonApiRequestHeaders = new HashMap<>();
    private final Map<String, String> commonWebViewRequestHeaders = new HashMap<>();

    /** A new client each time, so interceptors added by one caller stay with it. */
    public ILegacyServiceClient getService() {
        return new LegacyServiceClient();
    }

    /** Same as getService(). */
    public ILegacyServiceClient getServiceRefactor() {
        return new LegacyServiceClient();
    }

    public GPCSDKServiceCall getServiceCall() {
        return new GPCSDKServiceCall();
    }

    public IServiceClient getServiceClient() {
        // Passes false where getApiGatewayCacheClient passes true.
        return new ServiceClient(false);
    }

    /** Falls back to the last good answer when the network fails. */
    public IServiceClient getApiGatewayCacheClient() {
        return new ServiceClient(true);
    }

    public synchronized Map<String, String> getCommonApiRequestHeaders() {
        return new HashMap<>(commonApiRequestHeaders);
    }

    /**
     * Replaces the whole set rather than merging; null leaves it empty. The entries are copied, so
     * later changes to the caller's map don't reach here.
     */
    public synchronized void setCommonApiRequestHeaders(Map<String, String> headers) {
        commonApiRequestHeaders.clear();
        if (headers != null) {
            commonApiRequestHeaders.putAll(headers);
        }
    }

    public synchronized Map<String, String> getCommonWebViewRequestHeaders() {
        return new HashMap<>(commonWebViewRequestHeaders);
    }

    /**
     * Same rules as setCommonApiRequestHeaders.
     */
    public synchronized void setCommonWebViewRequestHeaders(Map<String, String> headers) {
        commonWebViewRequestHeaders.clear();
        if (headers != null) {
            commonWebViewRequestHeaders.putAll(headers);
        }
    }

    /** The ops services' client. */
    public HTTPService getHTTPService() {
        // A new client on each call, like the others here.
        return new HTTPService();
    }
}
