/*
 * Answer to the signed agreements request used for termination: a GPCException, a
 * GPCAgreementSignedFile and a GPCAgreementTerminationAlert.
 */
package com.garbelix.sdk.norlaro.listener;

import com.garbelix.sdk.error.GPCException;
import com.garbelix.sdk.norlaro.bean.GPCAgreementSignedFile;
import com.garbelix.sdk.norlaro.bean.GPCAgreementTerminationAlert;

public interface GPCAssignedAgreementsRequestForTerminationListener {
    void onResponse(GPCException exception, GPCAgreementSignedFile file, GPCAgreementTerminationAlert alert);
}
