/*
 * Price tag over a standard price that always reports the cache source, whatever the source of the
 * price it wraps. StandardPriceTag differs only in reporting real time.
 */
package com.garbelix.sdk.payment.bean.pricetag;

import com.garbelix.sdk.payment.GPCGameItemPriceSource;
import com.garbelix.sdk.payment.bean.price.BaseStandardPrice;
import com.garbelix.sdk.payment.utils.PaymentLocalize;

public class StandardPriceTagCache extends BaseStandardPriceTag {
    public StandardPriceTagCache(int itemId, BaseStandardPrice standardPrice, PaymentLocalize paymentLocalize) {
        super(itemId, standardPrice, paymentLocalize);
    }

    @Override
    public GPCGameItemPriceSource source() {
        return GPCGameItemPriceSource.GPCGameItemPriceSourceCache;
    }
}
