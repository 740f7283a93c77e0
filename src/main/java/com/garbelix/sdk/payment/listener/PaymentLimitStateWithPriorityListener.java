/*
 * Receives a single limit state from the restriction-based requestLimitState, not a list.
 */
package com.garbelix.sdk.payment.listener;

import com.garbelix.sdk.error.GPCException;
import com.garbelix.sdk.payment.bean.GPCPaymentLimitStateResult;

public interface PaymentLimitStateWithPriorityListener {
    void onPaymentLimitStateFinished(GPCException error, GPCPaymentLimitStateResult result);
}
