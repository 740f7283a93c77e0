package com.garbelix.sdk.service.network.http.request;

import java.util.HashMap;

/**
 * Gives the headers of a request when it is built.
 */
public interface HTTPRequestHeadersDelegate {
    HashMap<String, String> getHeaders();
}
