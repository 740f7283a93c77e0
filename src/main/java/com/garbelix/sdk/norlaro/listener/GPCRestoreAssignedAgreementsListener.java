/*
 * Success delivers the GPCNorlaRoInSetting with agreed and disagreed string lists; failure
 * delivers the GPCException.
 */
package com.garbelix.sdk.norlaro.listener;

import com.garbelix.sdk.error.GPCException;
import com.garbelix.sdk.norlaro.bean.GPCNorlaRoInSetting;

import java.util.List;

public interface GPCRestoreAssignedAgreementsListener {
    void onSuccess(GPCNorlaRoInSetting setting, List<String> agrees, List<String> disagrees);

    void onFailure(GPCException exception);
}
