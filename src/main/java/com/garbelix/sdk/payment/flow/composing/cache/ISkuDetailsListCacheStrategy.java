package com.garbelix.sdk.payment.flow.composing.cache;

import com.garbelix.sdk.payment.bean.GPCPaymentClientSkuDetails;

import java.util.List;

/**
 * Decides whether a composed SKU details list is written to the price cache.
 */
public interface ISkuDetailsListCacheStrategy {
    void writeCacheIfNeed(List<GPCPaymentClientSkuDetails> list);

    /**
     * Whether the list may be written to the price cache now.
     */
    boolean canWrite();

    /**
     * Writes without asking canWrite; writeCacheIfNeed is the conditional form.
     */
    void writeCache(List<GPCPaymentClientSkuDetails> list);
}
