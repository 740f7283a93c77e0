package com.garbelix.sdk.service.interceptors;

import com.garbelix.sdk.service.network.http.request.HTTPRequest;
import com.garbelix.sdk.service.network.http.response.HTTPResponse;
import com.garbelix.sdk.utils.modules.ModulesManager;
import com.garbelix.util.LocalStorage;
import com.garbelix.util.MD5;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

/**
 * Keeps the last successful answer of each request that carries HEADERS, so that it can be used
 * when the network fails (ILegacyServiceClient.getRequestWithCache).
 */
public class GPCStringContentCacheInterceptor implements HTTPInterceptor {
    public static final String HEADER_NAME = "x-gpc-string-cache";
    public static final Map<String, String> HEADERS = Collections.unmodifiableMap(new HashMap<String, String>() {{
        put(HEADER_NAME, "1");
    }});

    private static LocalStorage storage() {
        return new LocalStorage(ModulesManager.getContext(), "gpc_string_content_cache");
    }

    private static String key(HTTPRequest request) {
        return new MD5().getMD5ofStr(request.url + new TreeMap<>(request.query) + new TreeMap<>(request.form));
    }

    /** The kept answer of the request, or null. */
    public static String read(HTTPRequest request) {
        String value = storage().readString(key(request), null);
        return value == null || value.isEmpty() ? null : value;
    }

    @Override
    public void onRequest(HTTPRequest request) {
    }

    @Override
    public HTTPResponse onResponse(HTTPRequest request, HTTPResponse response) {
        if (request.headers.containsKey(HEADER_NAME) && response.isSuccess()) {
            storage().writeString(key(request), response.getBody().getString());
        }
        return response;
    }
}
