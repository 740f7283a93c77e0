/*
 * Success gives the status plus the agreed and disagreed entries as string lists; failure gives
 * only the exception.
 */
package com.garbelix.sdk.norlaro.listener;

import com.garbelix.sdk.error.GPCException;
import com.garbelix.sdk.norlaro.bean.GPCNorlaRoStatus;

import java.util.List;

public interface GPCCheckAgreementsPendingSigningListener {
    void onSuccess(GPCNorlaRoStatus status, List<String> agrees, List<String> disagrees);

    void onFailure(GPCException exception);
}
