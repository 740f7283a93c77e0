package com.garbelix.tsh.pay.flow.listener;

import paymentitems.PaymentItems;

import com.garbelix.operations.migrate.error.GPCException;

public interface PaymentItemsAndUserLimitListener {
    void onPaymentItemsLoadFinished(GPCException exception, PaymentItems paymentItems);
}
