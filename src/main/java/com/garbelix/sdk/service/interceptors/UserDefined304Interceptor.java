package com.garbelix.sdk.service.interceptors;

import com.garbelix.sdk.service.network.http.request.HTTPRequest;
import com.garbelix.sdk.service.network.http.response.HTTPResponse;

import java.util.HashMap;
import java.util.Map;

/**
 * Conditional GETs: sends the ETag of the last answer for the URL, and turns a 304 into that
 * answer again.
 */
public class UserDefined304Interceptor implements HTTPInterceptor {
    private static final Map<String, String[]> LAST = new HashMap<>();

    @Override
    public void onRequest(HTTPRequest request) {
        String[] last;
        synchronized (LAST) {
            last = LAST.get(request.fullUrl());
        }
        if (last != null) {
            request.headers.put("If-None-Match", last[0]);
        }
    }

    @Override
    public HTTPResponse onResponse(HTTPRequest request, HTTPResponse response) {
        String url = request.fullUrl();
        synchronized (LAST) {
            if (response.getCode() == 304 && LAST.containsKey(url)) {
                return new HTTPResponse(200, response.getHeaders(), LAST.get(url)[1], null);
            }
            String etag = response.getHeaders().get("etag");
            if (response.isSuccess() && etag != null) {
                LAST.put(url, new String[]{etag, response.getBody().getString()});
            }
        }
        return response;
    }
}
