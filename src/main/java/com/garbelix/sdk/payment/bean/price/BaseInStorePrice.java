/*
 * Base for prices read from the store's SKU data: it wraps a GameItemPriceProxy and a pricing
 * contract for one item. It turns micro-unit amounts into doubles and passes the currency code
 * through unchanged. The static createPrice picks the cache or real-time subclass from the
 * GPCGameItemPriceSource, and treats unknown sources as cache.
 */
package com.garbelix.sdk.payment.bean.price;

import android.text.TextUtils;

import com.garbelix.sdk.payment.GPCGameItemPriceSource;
import com.garbelix.sdk.payment.bean.GPCGameItemPrice;
import com.garbelix.sdk.payment.bean.GPCGameItemPricingContract;
import com.garbelix.util.LogUtils;

public abstract class BaseInStorePrice implements GPCGameItemPrice{

    public static final String TAG = "BaseInStorePrice";

    public int itemId;

    public GameItemPriceProxy skuDetails;

    public GPCGameItemPricingContract contract;

    public BaseInStorePrice(int itemId, GameItemPriceProxy skuDetails, GPCGameItemPricingContract contract) {
        this.itemId = itemId;
        this.skuDetails = skuDetails;
        this.contract = contract;
    }

    /**
     * True only with a proxy whose price string is non-empty; getAmount and the other getters
     * dereference skuDetails without this check, so a null proxy makes them throw
     * NullPointerException.
     */
    public boolean hasPrice() {
        return skuDetails != null &&
                !TextUtils.isEmpty(skuDetails.getPrice());
    }

    public GameItemPriceProxy getSkuDetails() {
        return skuDetails;
    }

    @Override
    public double getAmount() {
        // Divides micro units by one million as a double, e.g. 1990000 micros becomes 1.99.
        return skuDetails.getPriceAmountMicros() / 1000000d;
    }

    @Override
    public String getCurrency() {
        return skuDetails.getPriceCurrencyCode();
    }

    @Override
    public double getOriginalAmount() {
        return skuDetails.getOriginalPriceAmountMicros() / 1000000d;
    }

    @Override
    public GPCGameItemPricingContract getPriceContract() {
        return contract;
    }

    public static synchronized BaseInStorePrice createPrice(int itemId, GameItemPriceProxy skuDetails, GPCGameItemPricingContract contract, GPCGameItemPriceSource priceSource) {
        BaseInStorePrice standardPrice;
        if(GPCGameItemPriceSource.GPCGameItemPriceSourceCache == priceSource) {
            standardPrice = new InStorePriceCache(itemId, skuDetails, contract);
        } else if(GPCGameItemPriceSource.GPCGameItemPriceSourceRealTime == priceSource) {
            standardPrice = new InStorePrice(itemId, skuDetails, contract);
        } else {
            // Any other source, null included, is logged and falls back to the cache variant.
            LogUtils.e(TAG, "UNKNOWN:" + priceSource);
            standardPrice = new InStorePriceCache(itemId, skuDetails, contract);
        }
        return standardPrice;
    }

}
