/*
 * Three gateway calls. submit takes the payment type and the store purchase, submitAmazon takes a
 * purchase token and store user id, and getApprovalAppNotify takes an order's text fields.
 */
package com.garbelix.sdk.payment.service;

import com.garbelix.sdk.GPCSDKConstant;
import com.garbelix.sdk.payment.bean.GPCPaymentClientPurchase;
import com.garbelix.sdk.payment.service.listener.ApprovalAppNotifyListener;
import com.garbelix.sdk.payment.service.listener.SubmittalAmazonOfPurchaseFinishedListener;
import com.garbelix.sdk.payment.service.listener.SubmittalFinishedListener;

/**
 * Delivers store purchases to the payment gateway.
 */
public interface PurchaseService {
    /**
     * The answer carries a delivery state and a retry interval in seconds.
     */
    void submit(GPCSDKConstant.PaymentType type, GPCPaymentClientPurchase purchase, String gameId, String userId, String payload,
                SubmittalFinishedListener listener);

    /**
     * Its listener reports delivered and success as two flags, with the token instead of a
     * purchase.
     */
    void submitAmazon(String purchaseToken, String amazonUserId, String gameId, String userId, String itemId, String payload,
                      SubmittalAmazonOfPurchaseFinishedListener listener);

    void getApprovalAppNotify(String orderId, String userName, String goods, String cost, String reference, String payload,
                              ApprovalAppNotifyListener listener);
}
