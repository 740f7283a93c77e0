package com.garbelix.sdk.service.network.http.response;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Response headers by lower-case name.
 */
public class HTTPResponseLowerCaseHeaders {
    private final Map<String, String> headers = new HashMap<>();

    public HTTPResponseLowerCaseHeaders(Map<String, List<String>> raw) {
        if (raw != null) {
            for (Map.Entry<String, List<String>> e : raw.entrySet()) {
                if (e.getKey() != null && e.getValue() != null && !e.getValue().isEmpty()) {
                    headers.put(e.getKey().toLowerCase(), e.getValue().get(0));
                }
            }
        }
    }

    public String get(String name) {
        return headers.get(name.toLowerCase());
    }

    @Override
    public String toString() {
        return headers.toString();
    }
}
