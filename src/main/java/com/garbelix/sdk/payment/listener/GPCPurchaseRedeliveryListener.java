package com.garbelix.sdk.payment.listener;

import com.garbelix.sdk.error.GPCException;
import com.garbelix.sdk.payment.bean.GPCPaymentClientPurchase;
import com.garbelix.sdk.payment.bean.GPCPaymentGatewayResult;

/**
 * Told about each unfinished purchase that the redelivery scan delivered again.
 */
public interface GPCPurchaseRedeliveryListener {
    /**
     * Called once per redelivered purchase, so one scan can call it several times.
     */
    void onGPCPurchaseRedelivered(GPCException exception, GPCPaymentClientPurchase purchase, GPCPaymentGatewayResult gatewayResult);
}
