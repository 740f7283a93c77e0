/*
 * Price tag built from an in-store price, a preferred tag and a localizer, all handed to
 * BaseInStorePriceTag; this class only decides source().
 */
package com.garbelix.sdk.payment.bean.pricetag;

import com.garbelix.sdk.payment.GPCGameItemPriceSource;
import com.garbelix.sdk.payment.bean.GPCGameItemPriceTag;
import com.garbelix.sdk.payment.bean.price.BaseInStorePrice;
import com.garbelix.sdk.payment.utils.PaymentLocalize;

public class InStorePriceTag extends BaseInStorePriceTag {
    public InStorePriceTag(int itemId, BaseInStorePrice inStorePrice, GPCGameItemPriceTag preferPriceTag, PaymentLocalize paymentLocalize) {
        super(itemId, inStorePrice, preferPriceTag, paymentLocalize);
    }

    @Override
    public GPCGameItemPriceSource source() {
        // Without an in-store price the tag reports the cache source. Otherwise it follows the
        // wrapped price, so a tag over an InStorePrice reports real time.
        return inStorePrice == null ? GPCGameItemPriceSource.GPCGameItemPriceSourceCache : inStorePrice.source();
    }
}
