/*
 * Receives an order number with its sign and notify URL for an app order.
 */
package com.garbelix.sdk.payment.listener;

import com.garbelix.sdk.error.GPCException;

public interface PaymentOrdersNoListener {
    void onPaymentOrdersNoLoadFinished(GPCException error, String orderNo, String sign, String notifyUrl);
}
