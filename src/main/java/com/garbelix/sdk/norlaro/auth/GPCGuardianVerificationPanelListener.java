/*
 * Notified when the guardian verification panel is shown and when it closes.
 */
package com.garbelix.sdk.norlaro.auth;

public interface GPCGuardianVerificationPanelListener {
    void onShow();

    void onClosed();
}
