/*
 * Two callbacks for a payment item page, each receiving an error and an ItemPage: one for a load
 * and one for a load served from cache.
 */
package com.garbelix.sdk.payment.listener;

import app.payment.model.ItemPage;

import com.garbelix.sdk.error.GPCException;

public interface PaymentItemsAndUserLimitListener {

    void onPaymentItemsLoadFinished(GPCException error, ItemPage data);

    void onPaymentItemsLoadFinishedWithCache(GPCException error, ItemPage data);

}
