/*
 * Store-backed price that reports a real-time source. Everything except source() comes from
 * BaseInStorePrice, and InStorePriceCache differs only in reporting the cache source.
 */
package com.garbelix.sdk.payment.bean.price;

import com.garbelix.sdk.payment.GPCGameItemPriceSource;
import com.garbelix.sdk.payment.bean.GPCGameItemPricingContract;

public class InStorePrice extends BaseInStorePrice {
    public InStorePrice(int itemId, GameItemPriceProxy skuDetails, GPCGameItemPricingContract contract) {
        super(itemId, skuDetails, contract);
    }

    @Override
    public GPCGameItemPriceSource source() {
        return GPCGameItemPriceSource.GPCGameItemPriceSourceRealTime;
    }
}
