/*
 * BaseStandardPrice variant whose source() reports real time; StandardPriceCache reports the cache
 * source instead.
 */
package com.garbelix.sdk.payment.bean.price;

import com.garbelix.sdk.payment.GPCGameItemPriceSource;

public class StandardPrice extends BaseStandardPrice {
    @Override
    public GPCGameItemPriceSource source() {
        return GPCGameItemPriceSource.GPCGameItemPriceSourceRealTime;
    }
}
