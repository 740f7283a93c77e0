/*
 * Separate success and failure callbacks for the COPPA status check.
 */
package com.garbelix.sdk.norlaro.listener;

import com.garbelix.sdk.error.GPCException;
import com.garbelix.sdk.norlaro.bean.GPCCOPPAStatus;

public interface GPCCheckCOPPAStatusListener {
    void onSuccess(GPCCOPPAStatus status);

    void onFailure(GPCException exception);
}
