/*
 * Answer to the guardian verification state request: a GPCException and a
 * GPCNorlaRoGuardianVerification.
 */
package com.garbelix.sdk.norlaro.listener;

import com.garbelix.sdk.error.GPCException;
import com.garbelix.sdk.norlaro.bean.GPCNorlaRoGuardianVerification;

public interface GPCGuardianVerificationRequestListener {
    void onResponse(GPCException exception, GPCNorlaRoGuardianVerification guardianVerification);
}
