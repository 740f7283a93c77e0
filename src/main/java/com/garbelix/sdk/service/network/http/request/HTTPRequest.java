package com.garbelix.sdk.service.network.http.request;

import com.garbelix.sdk.service.network.http.HTTPRetryStrategy;

import java.io.File;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * One HTTP request: query parameters go in the URL; a POST sends the form parameters URL-encoded,
 * or multipart when there are files, or the raw body as JSON.
 */
public class HTTPRequest {
    public String method = "GET";
    public String url;
    public final Map<String, String> headers = new LinkedHashMap<>();
    public final Map<String, String> query = new LinkedHashMap<>();
    public final Map<String, String> form = new LinkedHashMap<>();
    public final Map<String, File> files = new LinkedHashMap<>();
    public String jsonBody;
    public int connectTimeout = 15000;
    public int readTimeout = 15000;
    public HTTPRetryStrategy retryStrategy = HTTPRetryStrategy.CLOSE;

    /** The URL with the query parameters. */
    public String fullUrl() {
        String q = HTTPForm.encode(query);
        if (q.isEmpty()) {
            return url;
        }
        return url + (url.contains("?") ? "&" : "?") + q;
    }

    @Override
    public String toString() {
        return method + " " + fullUrl();
    }
}
