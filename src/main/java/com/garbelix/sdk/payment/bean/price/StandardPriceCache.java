/*
 * BaseStandardPrice variant whose source() reports the cache source; StandardPrice reports real
 * time instead.
 */
package com.garbelix.sdk.payment.bean.price;

import com.garbelix.sdk.payment.GPCGameItemPriceSource;

public class StandardPriceCache extends BaseStandardPrice {
    @Override
    public GPCGameItemPriceSource source() {
        return GPCGameItemPriceSource.GPCGameItemPriceSourceCache;
    }
}
