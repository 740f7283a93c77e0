/*
 * Receives the anti-addiction check that PaymentService.antiAddiction requests, as an error and a
 * result.
 */
package com.garbelix.sdk.payment.listener;

import com.garbelix.sdk.error.GPCException;
import com.garbelix.sdk.payment.bean.GPCAntiAddictionResult;

public interface GPCPaymentAntiAddictionResultListener {
    void onComplete(GPCException error, GPCAntiAddictionResult result);
}
