/*
 * Success delivers the restored GPCAgreement list; failure delivers the GPCException.
 */
package com.garbelix.sdk.norlaro.listener;

import com.garbelix.sdk.error.GPCException;
import com.garbelix.sdk.norlaro.bean.GPCAgreement;

import java.util.List;

public interface GPCRestoreAllAgreementsListener {
    void onSuccess(List<GPCAgreement> agreements);

    void onFailure(GPCException exception);
}
