/*
 * Reports the outcome of a QR payment, either an error or a ValuePair.
 */
package com.garbelix.sdk.payment.listener;

import app.payment.model.ValuePair;

import com.garbelix.sdk.error.GPCException;

public interface PaymentQRPayListener {

    void onFailed(GPCException error);

    void onSuccess(ValuePair info);

}
