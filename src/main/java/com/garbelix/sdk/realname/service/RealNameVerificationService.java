/*
 * Requests the verification state with an SSO token, user id and game id.
 */
package com.garbelix.sdk.realname.service;

public interface RealNameVerificationService {
    void requestState(String ssoToken, String userId, String gameId, VerificationStateListener listener);
}
