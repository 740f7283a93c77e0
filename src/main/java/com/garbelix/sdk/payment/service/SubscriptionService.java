/*
 * Declares subscription operations scoped by game, player and anchor ids. Each method returns
 * nothing and hands its outcome, including any GPCException, to the listener passed as its last
 * argument.
 */
package com.garbelix.sdk.payment.service;

import app.payment.model.TextHolder;

import com.garbelix.sdk.GPCSDKConstant;
import com.garbelix.sdk.payment.service.listener.GPCCheckSubscriptionListener;
import com.garbelix.sdk.payment.service.listener.GPCSubscriptionAvailableListener;
import com.garbelix.sdk.payment.service.listener.GPCSubscriptionNotifiedListener;

import java.util.List;

public interface SubscriptionService {
    /**
     * The listener receives an availability flag together with a ProgressState.
     */
    void isSubscriptionAvailable(String gameId, String playerId, String anchorId,
                                 GPCSubscriptionAvailableListener callback);

    /**
     * Submits the receipt and receipt token of one order, tagged with its payment type, and
     * answers with a SubscriptionNotifyResult.
     */
    void notifySubscription(GPCSDKConstant.PaymentType paymentType,
                            String gameId,
                            String playerId,
                            String anchorId,
                            String orderId,
                            String receipt,
                            String receiptToken,
                            GPCSubscriptionNotifiedListener callback);

    /**
     * Checks the given subscription ids against one platform id and answers with a
     * SubscriptionInfo.
     */
    void checkSubscription(String gameId,
                           String playerId,
                           String anchorId,
                           List<TextHolder> subscriptionIds,
                           String platformId,
                           GPCCheckSubscriptionListener callback);
}
