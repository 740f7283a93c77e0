/*
 * Reports the outcome of waiting for a QR payment, either an error or a ToggleState.
 */
package com.garbelix.sdk.payment.listener;

import app.payment.model.ToggleState;

import com.garbelix.sdk.error.GPCException;

public interface PaymentQRWaitingForPayListener {

    void onFailed(GPCException error);

    void onSuccess(ToggleState info);

}
