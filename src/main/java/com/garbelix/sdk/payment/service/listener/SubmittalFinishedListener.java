package com.garbelix.sdk.payment.service.listener;

import com.garbelix.sdk.payment.bean.GPCPaymentClientPurchase;
import com.garbelix.sdk.payment.service.GPCPaymentDeliveryState;

/**
 * The gateway's answer to a submitted purchase; retryInterval is in seconds.
 */
public interface SubmittalFinishedListener {
    /**
     * retryInterval gives the seconds to wait before submitting again.
     */
    void onPurchaseSubmittalFinished(boolean success, GPCPaymentDeliveryState state, GPCPaymentClientPurchase purchase, int retryInterval);
}
