/*
 * Holds every price form for one game item. These are a standard price read from configuration
 * JSON, an in-store price built from store SKU details, a price tag over each, and a combined tag
 * that picks between them. create builds the standard price and tag first, plus an in-store tag
 * that has no in-store price yet. createInStorePrice runs later, once SKU details exist, to fill
 * the in-store side. The proxy behind priceTag reads the pricing fields when it is called, not
 * when it is built, so it switches to the in-store tag once an available in-store price has been
 * supplied.
 */
package com.garbelix.tsh.pay.bean;

import com.garbelix.util.LogUtils;
import com.garbelix.tsh.pay.GameItemPriceSource;
import com.garbelix.tsh.pay.bean.price.BaseInStorePrice;
import com.garbelix.tsh.pay.bean.price.BaseStandardPrice;
import com.garbelix.tsh.pay.bean.pricetag.BaseInStorePriceTag;
import com.garbelix.tsh.pay.bean.pricetag.BaseStandardPriceTag;
import com.garbelix.tsh.pay.bean.pricetag.InStorePriceTag;
import com.garbelix.tsh.pay.bean.pricetag.PriceTag;
import com.garbelix.tsh.pay.utils.PaymentConfiguration;

import java.io.Serializable;

import org.json.JSONObject;

public class GPCGameItemPricing implements Serializable {
    private static final String TAG = "GPCGameItemPricing";

    public int itemId;

    public BaseStandardPrice standardPrice;
    public BaseInStorePrice inStorePrice;
    public BaseStandardPriceTag standardPriceTag;
    public BaseInStorePriceTag inStorePriceTag;
    public PriceTag priceTag;

    /**
     * Replaces both in-store fields. The new tag is given the existing standardPriceTag, so create
     * must have run first for that tag to be set.
     */
    public void createInStorePrice(GPCPaymentClientSkuDetails skuDetails, GameItemPriceSource gameItemPriceSource) {
        inStorePrice = BaseInStorePrice.create(itemId, skuDetails, gameItemPriceSource);
        inStorePriceTag = new InStorePriceTag(itemId, inStorePrice, standardPriceTag, PaymentConfiguration.getConfig());
    }

    public GPCGameItemPrice getInStorePrice() {
        return inStorePrice;
    }

    public GPCGameItemPriceTag getInStorePriceTag() {
        return inStorePriceTag;
    }

    public GPCGameItemPriceTag getPriceTag() {
        return priceTag;
    }

    public boolean isInStorePriceAvailable() {
        return inStorePrice != null && inStorePrice.isAvailable();
    }

    public boolean isStandardPriceAvailable() {
        if (standardPrice != null) {
            return standardPrice.isAvailable();
        }
        return false;
    }

    public boolean isStandardPriceAvailable(String currency) {
        if (standardPrice != null) {
            return standardPrice.isAvailable(currency);
        }
        return false;
    }

    /**
     * Passing "" clears any currency set earlier on the shared standardPrice. This overload
     * therefore returns the price in its locale-derived or USD currency, not one picked by a
     * previous getStandardPrice(currency) call.
     */
    public GPCGameItemPrice getStandardPrice() {
        return getStandardPrice("");
    }

    public GPCGameItemPrice getStandardPrice(String currency) {
        if (standardPrice != null) {
            standardPrice.setCurrency(currency);
        }
        return standardPrice;
    }

    public GPCGameItemPriceTag getStandardPriceTag() {
        return getStandardPriceTag("");
    }

    /**
     * Sets the currency on standardPrice, not on the tag, and returns the tag built from that same
     * price object. If standardPrice is null, the currency is dropped.
     */
    public GPCGameItemPriceTag getStandardPriceTag(String currency) {
        if (standardPrice != null) {
            standardPrice.setCurrency(currency);
        }
        return standardPriceTag;
    }

    /**
     * standardPrice is null when its JSON cannot be parsed, and both isStandardPriceAvailable
     * overloads then report false.
     */
    public static GPCGameItemPricing create(final int itemId, JSONObject inStorePriceConfigObj, GameItemPriceSource gameItemPriceSource) {
        GPCGameItemPricing pricing = new GPCGameItemPricing();
        pricing.itemId = itemId;
        pricing.standardPrice = BaseStandardPrice.create(itemId, inStorePriceConfigObj, gameItemPriceSource);
        pricing.standardPriceTag = BaseStandardPriceTag.create(itemId, pricing.standardPrice, PaymentConfiguration.getConfig(), gameItemPriceSource);
        // Placeholder in-store tag with a null price until createInStorePrice replaces it.
        pricing.inStorePriceTag = new InStorePriceTag(itemId, null, pricing.standardPriceTag, PaymentConfiguration.getConfig());

        // Prefers the in-store price tag, falls back to the standard one
        pricing.priceTag = new PriceTag(new PriceTag.PriceTagProxy() {
            @Override
            public GPCGameItemPriceTag getAvailableTagPriceTag() {
                // Fields are read when the proxy is called, so an in-store price added later by
                // createInStorePrice takes over. If neither price is available, an error is logged
                // and null is returned.
                if (pricing.inStorePrice != null && pricing.inStorePrice.isAvailable()) {
                    LogUtils.d(TAG, "inStorePrice source:" + pricing.inStorePriceTag.source());
                    return pricing.inStorePriceTag;
                } else if (pricing.standardPrice != null && pricing.standardPrice.isAvailable()) {
                    LogUtils.d(TAG, "standardPrice source:" + pricing.standardPrice.source());
                    return pricing.standardPriceTag;
                } else {
                    LogUtils.e(TAG, "AvailableTagPriceTag is null");
                    return null;
                }
            }
        }, PaymentConfiguration.getConfig());
        return pricing;
    }
}
