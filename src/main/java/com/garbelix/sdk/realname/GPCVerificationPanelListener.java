/*
 * Tells when the verification panel closes or reports an error.
 */
package com.garbelix.sdk.realname;

import com.garbelix.sdk.error.GPCException;

public interface GPCVerificationPanelListener {
    void onClose();

    void onError(GPCException exception);
}
