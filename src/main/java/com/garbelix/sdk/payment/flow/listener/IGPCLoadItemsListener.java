package com.garbelix.sdk.payment.flow.listener;

import com.garbelix.sdk.error.GPCException;
import com.garbelix.sdk.payment.bean.GPCGameItem;

import java.util.List;

/**
 * Receives the payment items: once early (platform items) and once after the store prices are composed.
 */
public interface IGPCLoadItemsListener {
    /**
     * Can run twice for one load, so a handler must accept a second call.
     */
    void onPaymentItemsLoadFinished(GPCException exception, List<GPCGameItem> items);
}
