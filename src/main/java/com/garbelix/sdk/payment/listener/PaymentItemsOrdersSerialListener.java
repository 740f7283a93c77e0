/*
 * Receives the order serial number that PaymentService requests for an item.
 */
package com.garbelix.sdk.payment.listener;

import com.garbelix.sdk.error.GPCException;

public interface PaymentItemsOrdersSerialListener {
    void onPaymentItemsOrdersSerialFinished(GPCException error, String serialNumber);
}
