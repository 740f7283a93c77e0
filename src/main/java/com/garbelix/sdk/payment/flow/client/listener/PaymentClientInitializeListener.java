package com.garbelix.sdk.payment.flow.client.listener;

import com.garbelix.sdk.error.GPCException;

/**
 * Told once the payment client is set up (or failed to be).
 */
public interface PaymentClientInitializeListener {
    /**
     * error is the only outcome passed; no client object comes back.
     */
    void onInitialized(GPCException error);
}
