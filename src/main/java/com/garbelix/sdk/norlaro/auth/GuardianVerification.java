/*
 * Configured through its compat proxy and params setters; showPanel takes the Context to show in,
 * and closePanel takes nothing.
 */
package com.garbelix.sdk.norlaro.auth;

import android.content.Context;

/**
 * Shows the guardian verification web page.
 */
public interface GuardianVerification {
    void setGuardianVerificationCompatProxy(GPCGuardianVerificationCompatProxy compatProxy);

    void showPanel(Context context);

    void closePanel();

    void setParams(GPCGuardianVerificationParams params);
}
