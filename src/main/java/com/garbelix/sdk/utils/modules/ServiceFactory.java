package com.garbelix.sdk.utils.modules;

import com.garbelix.sdk.service.request.general.ILegacyServiceClient;
import com.garbelix.sdk.service.request.general.LegacyServiceClient;

import java.util.HashMap;
import java.util.Map;

/**
 * Makes the service clients and keeps the game's common headers for API calls and web views.
 */
public class ServiceFactory {
    private final Map<String, String> commonApiRequestHeaders = new HashMap<>();
    private final Map<String, String> commonWebViewRequestHeaders = new HashMap<>();

    /** A new client each time, so interceptors added by one caller stay with it. */
    public ILegacyServiceClient getService() {
        return new LegacyServiceClient();
    }

    public synchronized Map<String, String> getCommonApiRequestHeaders() {
        return new HashMap<>(commonApiRequestHeaders);
    }

    public synchronized void setCommonApiRequestHeaders(Map<String, String> headers) {
        commonApiRequestHeaders.clear();
        if (headers != null) {
            commonApiRequestHeaders.putAll(headers);
        }
    }

    public synchronized Map<String, String> getCommonWebViewRequestHeaders() {
        return new HashMap<>(commonWebViewRequestHeaders);
    }

    public synchronized void setCommonWebViewRequestHeaders(Map<String, String> headers) {
        commonWebViewRequestHeaders.clear();
        if (headers != null) {
            commonWebViewRequestHeaders.putAll(headers);
        }
    }
}
