/*
 * Reports delivered and success separately, with the submitted purchase token.
 */
package com.garbelix.sdk.payment.service.listener;

public interface SubmittalAmazonOfPurchaseFinishedListener {
    void onPurchaseSubmittalFinished(boolean delivered, boolean success, String purchaseToken);
}
