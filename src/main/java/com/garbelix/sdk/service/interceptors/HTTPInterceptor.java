package com.garbelix.sdk.service.interceptors;

import com.garbelix.sdk.service.network.http.request.HTTPRequest;
import com.garbelix.sdk.service.network.http.response.HTTPResponse;

/**
 * Sees each request before it is sent and may replace its answer.
 */
public interface HTTPInterceptor {
    void onRequest(HTTPRequest request);

    HTTPResponse onResponse(HTTPRequest request, HTTPResponse response);
}
