/*
 * Seven callbacks, each tied to one step or outcome of a purchase. They cover preparing, starting
 * with the chosen item and subscription payload, the store's success, and the final result with
 * the gateway's answer. Two more carry failures: a general one with its failure type and purchase,
 * and one for a pending purchase of the same item.
 */
package com.garbelix.sdk.payment.flow.listener;

import com.garbelix.sdk.error.GPCException;
import com.garbelix.sdk.payment.GPCPayment;
import com.garbelix.sdk.payment.bean.GPCGameItem;
import com.garbelix.sdk.payment.bean.GPCPaymentClientPurchase;
import com.garbelix.sdk.payment.bean.GPCPaymentGatewayResult;
import com.garbelix.sdk.payment.bean.GPCSubscriptionPayload;

/**
 * States of one purchase, from preparing the store client to the gateway's delivery.
 */
public interface IGPCPurchaseStateListener {

    /**
     * Carries only the product id, not a purchase object.
     */
    void OnGPCPurchaseFailedDueToThePendingPurchaseOfTheSameItem(GPCException exception, String productId);

    void onGPCPurchaseFailed(GPCException exception, GPCPayment.GPCPurchaseFailureType type, GPCPaymentClientPurchase purchase);

    void onGPCPurchaseFinished(GPCException exception, GPCPaymentClientPurchase purchase, GPCPaymentGatewayResult gatewayResult);

    void onGPCPurchasePreparingFinished(GPCException exception);

    void onGPCPurchaseStartingFinished(GPCException exception, GPCGameItem item, GPCSubscriptionPayload subscriptionPayload);

    /**
     * The one callback without an exception: it reports the store's purchase alone.
     */
    void onGPCPurchaseSuccessFromPlatfrom(GPCPaymentClientPurchase purchase);

    /**
     * Receives both the current and the new item, so the receiver can compare them.
     */
    void onGPCSubscriptionShouldMakeRecurringPaymentsInstead(GPCGameItem currentItem, GPCGameItem newItem, GPCSubscriptionPayload subscriptionPayload);
}
