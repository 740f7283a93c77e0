package com.garbelix.sdk.account.passport.view;

import java.io.Serializable;
import java.util.Map;

/**
 * What the passport page's activity asks its caller for; it travels in the starting Intent.
 */
public interface IGPCPassportParamsProxy extends Serializable {
    /**
     * All values must be reachable after serialization, since the proxy crosses the Intent.
     */
    Map<String, String> getCommonWebViewRequestHeaders();

    String getHeaderBackground();

    Map<String, String> getHeaders(String url);

    boolean getIsForAudting();

    int getScenario();

    String getUserAgent();
}
