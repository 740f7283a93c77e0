package com.garbelix.sdk.service.request.general;

import com.garbelix.sdk.service.helper.GPCUserAgentGenerator;
import com.garbelix.sdk.service.network.http.request.HTTPRequestHeadersDelegate;
import com.garbelix.sdk.utils.modules.ModulesManager;

import java.util.HashMap;
import java.util.Locale;

/**
 * The headers of every service call: the game's common API headers, the user agent and the
 * language.
 */
public class GPCDefaultRequestHeaders implements HTTPRequestHeadersDelegate {

    @Override
    public HashMap<String, String> getHeaders() {
        HashMap<String, String> headers = new HashMap<>(ModulesManager.serviceFactory().getCommonApiRequestHeaders());
        headers.put("User-Agent", new GPCUserAgentGenerator().generate());
        headers.put("Accept-Language", Locale.getDefault().getLanguage());
        return headers;
    }
}
