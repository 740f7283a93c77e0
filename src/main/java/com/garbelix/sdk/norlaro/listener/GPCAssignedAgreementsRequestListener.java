/*
 * Answer to the assigned agreements request, carrying a GPCException and a GPCAssignedAgreements.
 */
package com.garbelix.sdk.norlaro.listener;

import com.garbelix.sdk.error.GPCException;
import com.garbelix.sdk.norlaro.bean.GPCAssignedAgreements;

public interface GPCAssignedAgreementsRequestListener {
    void onResponse(GPCException exception, GPCAssignedAgreements agreements);
}
