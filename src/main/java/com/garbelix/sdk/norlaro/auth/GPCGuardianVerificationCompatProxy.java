/*
 * Supplies the game id and user id to guardian verification, plus the SSO token access it
 * inherits.
 */
package com.garbelix.sdk.norlaro.auth;

import com.garbelix.sdk.account.ssotoken.GPCSSOTokenCompatProxy;

public interface GPCGuardianVerificationCompatProxy extends GPCSSOTokenCompatProxy {
    String getGameId();

    String getUserId();
}
