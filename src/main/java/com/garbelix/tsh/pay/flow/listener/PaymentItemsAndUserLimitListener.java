/*
 * Callback reporting a finished load of payment items, with its GPCException and result.
 */
package com.garbelix.tsh.pay.flow.listener;

import paymentitems.PaymentItems;

import com.garbelix.sdk.error.GPCException;

public interface PaymentItemsAndUserLimitListener {
    void onPaymentItemsLoadFinished(GPCException exception, PaymentItems paymentItems);
}
