/*
 * Receives the service's state result, without the backup time GPCVerificationStateListener adds.
 */
package com.garbelix.sdk.realname.service;

import com.garbelix.sdk.error.GPCException;
import com.garbelix.sdk.realname.bean.GPCRealNameVerificationResult;

public interface VerificationStateListener {
    void onResult(GPCException exception, GPCRealNameVerificationResult result);
}
