/*
 * The same six repayment callbacks as IGPCRepaymentListener, with GPCExceptionV2 and
 * GPCRepaymentItemV2 in place of GPCException and GPCRepaymentItem.
 */
package com.garbelix.sdk.payment.v2.bridge;

public interface IGPCRepaymentListenerV2 {
    void onGatewayFailed(GPCExceptionV2 exception, GPCRepaymentItemV2 item);

    void onRepaymentFailed(GPCExceptionV2 exception, GPCRepaymentItemV2 item);

    void onTransactionPurchaseFailed(GPCExceptionV2 exception, GPCRepaymentItemV2 item);

    void onTransactionPurchaseFinished(GPCExceptionV2 exception, GPCRepaymentItemV2 item);

    void onTransactionPurchasePurchased(GPCExceptionV2 exception, GPCRepaymentItemV2 item);

    void onTransactionPurchasePurchasing(GPCExceptionV2 exception, GPCRepaymentItemV2 item);
}
