/*
 * Base for store-backed item prices that read amount and currency straight from SKU details. Its
 * factory picks the cached or real-time subclass by price source.
 */
package com.garbelix.tsh.pay.bean.price;

import android.text.TextUtils;

import com.garbelix.util.LogUtils;
import com.garbelix.tsh.pay.GameItemPriceSource;
import com.garbelix.tsh.pay.bean.GPCGameItemPrice;
import com.garbelix.tsh.pay.bean.GPCPaymentClientSkuDetails;

public abstract class BaseInStorePrice implements GPCGameItemPrice {
    private static final String TAG = "BaseInStorePrice";

    public int itemId;
    public GPCPaymentClientSkuDetails skuDetails;

    public BaseInStorePrice(int itemId, GPCPaymentClientSkuDetails skuDetails) {
        this.itemId = itemId;
        this.skuDetails = skuDetails;
    }

    public GPCPaymentClientSkuDetails getSkuDetails() {
        return skuDetails;
    }

    @Override
    public double getAmount() {

        // Store amounts are in micros, so 1990000 becomes 1.99.
        return skuDetails.getPriceAmountMicros() / 1000000d;
    }

    @Override
    public double getOriginalAmount() {
        return skuDetails.getOriginalPriceAmountMicros() / 1000000d;
    }

    @Override
    public String getCurrency() {

        return skuDetails.getPriceCurrencyCode();
    }

    public boolean isAvailable() {
        // Requires SKU details with a non-empty formatted price string. The amount and currency
        // getters read skuDetails without a null test, so callers check this first.
        return skuDetails != null && !TextUtils.isEmpty(skuDetails.getPrice());
    }

    /**
     * Static and synchronized across all callers. An unrecognised source is logged and treated
     * like the cache source.
     */
    public static synchronized BaseInStorePrice create(int itemId, GPCPaymentClientSkuDetails skuDetails, GameItemPriceSource gameItemPriceSource) {

        BaseInStorePrice price;
        if (GameItemPriceSource.GPCGameItemPriceSourceCache == gameItemPriceSource) {
            price = new InStorePriceCache(itemId, skuDetails);
        } else if (GameItemPriceSource.GPCGameItemPriceSourceRealTime == gameItemPriceSource) {
            price = new InStorePrice(itemId, skuDetails);
        } else {
            LogUtils.e(TAG, "UNKNOWN:" + gameItemPriceSource);
            price = new InStorePriceCache(itemId, skuDetails);
        }
        return price;

    }
}
