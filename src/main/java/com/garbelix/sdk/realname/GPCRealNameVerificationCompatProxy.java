package com.garbelix.sdk.realname;

import com.garbelix.sdk.account.ssotoken.GPCSSOTokenCompatProxy;

import java.util.Map;

/**
 * What real-name verification needs from the rest of the SDK: the player's ids, access key, web
 * request headers and a web SSO token.
 */
public interface GPCRealNameVerificationCompatProxy extends GPCSSOTokenCompatProxy {
    /**
     * Headers that the verification web page is requested with.
     */
    Map<String, String> getCommonWebViewRequestHeaders();

    String getUserId();

    String getAccessKey();

    String getGameId();
}
