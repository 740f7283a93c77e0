package com.garbelix.sdk.payment.flow.client.listener;

import com.garbelix.sdk.error.GPCException;
import com.garbelix.sdk.payment.bean.GPCPaymentClientPurchase;

import java.util.List;

/**
 * Result of a store purchase flow; purchases may be null on failure.
 */
public interface PaymentClientPurchasedListener {
    /**
     * Read error first, since purchases may then be null.
     */
    void onPurchased(GPCException error, List<GPCPaymentClientPurchase> purchases);
}
