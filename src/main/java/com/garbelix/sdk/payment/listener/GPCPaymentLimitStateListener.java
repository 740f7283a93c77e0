/*
 * Receives a list of limit states from the requestLimitState overload that takes flags instead of
 * a restriction.
 */
package com.garbelix.sdk.payment.listener;

import com.garbelix.sdk.error.GPCException;
import com.garbelix.sdk.payment.bean.GPCPaymentLimitStateResult;

import java.util.List;

public interface GPCPaymentLimitStateListener {
    void onPaymentLimitStateFinished(GPCException error, List<GPCPaymentLimitStateResult> results);
}
