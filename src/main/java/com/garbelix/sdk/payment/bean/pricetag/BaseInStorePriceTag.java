/*
 * Base for price tags backed by store SKU data: the text comes straight from the proxy's formatted
 * price strings. Whenever the price or its proxy is null, the localized default tag text is shown
 * instead. A discount is judged by comparing the current and original numeric amounts.
 */
package com.garbelix.sdk.payment.bean.pricetag;

import com.garbelix.sdk.payment.bean.GPCGameItemPriceTag;
import com.garbelix.sdk.payment.bean.price.BaseInStorePrice;
import com.garbelix.sdk.payment.utils.PaymentLocalize;
import com.garbelix.util.LogUtils;

public abstract class BaseInStorePriceTag implements GPCGameItemPriceTag {

    public final static String TAG = "BaseInStorePriceTag";
    public BaseInStorePrice inStorePrice;
    public PaymentLocalize paymentLocalize;
    public GPCGameItemPriceTag preferPriceTag;
    public int itemId;

    public BaseInStorePriceTag(int itemId, BaseInStorePrice inStorePrice, GPCGameItemPriceTag preferPriceTag, PaymentLocalize paymentLocalize) {
        this.itemId = itemId;
        this.inStorePrice = inStorePrice;
        this.paymentLocalize = paymentLocalize;
        this.preferPriceTag = preferPriceTag;
    }

    @Override
    public String getOriginalPriceText() {
        if (inStorePrice == null || inStorePrice.getSkuDetails() == null) {
            LogUtils.i(TAG, itemId + " getOriginalPriceText.Get In Store Price failed.");
            // paymentLocalize is dereferenced without a check, so it must be non-null whenever the
            // price data is missing.
            return paymentLocalize.getGameItemDefaultPriceTagText();
        } else {
            return inStorePrice.getSkuDetails().getOriginalPrice();
        }
    }

    @Override
    public String getText() {

        if (inStorePrice == null || inStorePrice.getSkuDetails() == null) {
            LogUtils.i(TAG, itemId + " getOriginalPriceText.Get In Store Price failed.");
            return paymentLocalize.getGameItemDefaultPriceTagText();
        }

        return inStorePrice.getSkuDetails().getPrice();
    }

    @Override
    public boolean isDiscounted() {
        if (inStorePrice == null || inStorePrice.getSkuDetails() == null) {
            return false;
        }
        // Exact double comparison of the two amounts derived from micro units; e.g. 0.99 against
        // 1.99 reports a discount, and equal amounts do not.
        return inStorePrice.getAmount() != inStorePrice.getOriginalAmount();
    }
}
