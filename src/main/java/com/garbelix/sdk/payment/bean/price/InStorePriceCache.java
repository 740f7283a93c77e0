/*
 * Store-backed price that reports a cached source. Everything except source() comes from
 * BaseInStorePrice, and InStorePrice differs only in reporting the real-time source.
 */
package com.garbelix.sdk.payment.bean.price;

import com.garbelix.sdk.payment.GPCGameItemPriceSource;
import com.garbelix.sdk.payment.bean.GPCGameItemPricingContract;

public class InStorePriceCache extends BaseInStorePrice {
    public InStorePriceCache(int itemId, GameItemPriceProxy skuDetails, GPCGameItemPricingContract contract) {
        super(itemId, skuDetails, contract);
    }

    @Override
    public GPCGameItemPriceSource source() {
        return GPCGameItemPriceSource.GPCGameItemPriceSourceCache;
    }
}
