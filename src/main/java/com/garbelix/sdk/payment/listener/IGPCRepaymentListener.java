/*
 * Six repayment callbacks, each with an error and the repayment item concerned. Two report gateway
 * and repayment failures, and four report the transaction's purchasing, purchased, failed and
 * finished steps. IGPCRepaymentListenerV2 mirrors them with V2 types.
 */
package com.garbelix.sdk.payment.listener;

import com.garbelix.sdk.error.GPCException;
import com.garbelix.sdk.payment.bean.GPCRepaymentItem;

public interface IGPCRepaymentListener {
    void onGatewayFailed(GPCException exception, GPCRepaymentItem item);

    void onRepaymentFailed(GPCException exception, GPCRepaymentItem item);

    void onTransactionPurchaseFailed(GPCException exception, GPCRepaymentItem item);

    void onTransactionPurchaseFinished(GPCException exception, GPCRepaymentItem item);

    void onTransactionPurchasePurchased(GPCException exception, GPCRepaymentItem item);

    void onTransactionPurchasePurchasing(GPCException exception, GPCRepaymentItem item);
}
