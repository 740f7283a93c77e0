package com.garbelix.sdk.service.request.client;

import java.util.Map;

/**
 * Calls to the API gateway whose answers have the general form {"error": {"code", "message"}, "data"}.
 */
public interface IServiceClient {
    void get(String path, Map<String, String> params, Map<String, String> headers, ServiceClientResponseListener listener);

    void post(String path, Map<String, String> params, Map<String, String> headers, ServiceClientResponseListener listener);
}
