/*
 * Receives the SSO token request's error, the token on success, and the answer's trace id.
 */
package com.garbelix.sdk.account.service;

import com.garbelix.sdk.account.ssotoken.GPCSSOToken;
import com.garbelix.sdk.error.GPCException;

public interface RequestSSOTokenListener {
    void onFinished(GPCException exception, GPCSSOToken token, String traceId);
}
