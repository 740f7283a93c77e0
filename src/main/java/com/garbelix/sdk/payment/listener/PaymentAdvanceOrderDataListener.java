/*
 * Receives the order data string of getWeChatOrder with a success flag.
 */
package com.garbelix.sdk.payment.listener;

import com.garbelix.sdk.error.GPCException;

public interface PaymentAdvanceOrderDataListener {
    void onPaymentLoadDataFinished(GPCException error, boolean success, String data);
}
