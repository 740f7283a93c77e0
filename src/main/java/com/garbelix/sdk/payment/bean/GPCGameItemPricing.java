/*
 * Keeps every price known for one game item and picks which one to show. create(itemId, itemType,
 * json, source) builds the standard price and its tag from JSON, and createInStorePrice later adds
 * a store price and rebuilds the in-store tag. priceTag wraps a proxy that reads the object's
 * fields on each call. It prefers the in-store tag when a store price exists, then the standard
 * tag, and otherwise a fallback, so it never has to be rebuilt after createInStorePrice. The
 * two-argument create has no standard price, so its priceTag yields the in-store tag or null.
 */
package com.garbelix.sdk.payment.bean;

import com.garbelix.sdk.payment.GPCGameItemPriceSource;
import com.garbelix.sdk.payment.bean.price.BaseInStorePrice;
import com.garbelix.sdk.payment.bean.price.BaseStandardPrice;
import com.garbelix.sdk.payment.bean.price.GameItemPriceProxy;
import com.garbelix.sdk.payment.bean.pricetag.BaseInStorePriceTag;
import com.garbelix.sdk.payment.bean.pricetag.BaseStandardPriceTag;
import com.garbelix.sdk.payment.bean.pricetag.InStorePriceTag;
import com.garbelix.sdk.payment.bean.pricetag.PriceTag;
import com.garbelix.sdk.payment.utils.PaymentConfiguration;
import com.garbelix.util.LogUtils;

import java.io.Serializable;

import org.json.JSONObject;

public class GPCGameItemPricing implements Serializable {
    public static final String TAG = "GPCGameItemPricing";
    //商品ID
    public int itemId;
    //商品類型
    public int itemType;
    //SDK計算後自動取得最適合的定價
    public PriceTag priceTag;
    //标准計費方式
    public BaseStandardPriceTag standardPriceTag;
    public BaseStandardPrice standardPrice;
    //商店內的定價
    public BaseInStorePriceTag inStorePriceTag;
    public BaseInStorePrice inStorePrice;

    public GPCGameItemPrice getInStorePrice() {
        return inStorePrice;
    }

    public GPCGameItemPriceTag getInStorePriceTag() {
        return inStorePriceTag;
    }

    public GPCGameItemPriceTag getPriceTag() {
        return priceTag;
    }

    /**
     * Setting the currency mutates the shared standardPrice object, so the code passed here
     * persists for every later reader of it until another call changes it.
     */
    public GPCGameItemPrice getStandardPrice(String currencyCode) {
        if(standardPrice != null){
            standardPrice.setCurrrentCurrency(currencyCode);
        }
        return standardPrice;
    }

    /**
     * Sets the currency on standardPrice, not on the tag; the returned tag was built around
     * standardPrice in the JSON-based create. Returns null if the two-argument create was used.
     */
    public GPCGameItemPriceTag getStandardPriceTag(String currencyCode) {
        if(standardPrice != null){
            standardPrice.setCurrrentCurrency(currencyCode);
        }
        return standardPriceTag;
    }

    public boolean isInStorePriceAvailable(){
        return inStorePrice != null && inStorePrice.hasPrice();
    }
    /**
     * Checks a single currency code, while the no-argument overload asks whether the standard
     * price is available at all. Both return false when there is no standard price, as after the
     * two-argument create.
     */
    public boolean isStandardPriceAvailable(String currencyCode) {
        if (standardPrice != null) {
            return standardPrice.hasPriceFor(currencyCode);
        }
        return false;
    }
    public boolean isStandardPriceAvailable() {
        if (standardPrice != null) {
            return standardPrice.isAvailable();
        }
        return false;
    }

    public static GPCGameItemPricing create(final int itemId, final int itemType, JSONObject json, GPCGameItemPriceSource source) {
        GPCGameItemPricing res = new GPCGameItemPricing();
        res.itemId = itemId;
        res.itemType = itemType;
        // The standard price must exist before its tag, since BaseStandardPriceTag.create receives
        // it; that tag in turn feeds the in-store tag below.
        res.standardPrice = BaseStandardPrice.fromJson(itemId, json, source);
        res.standardPriceTag = BaseStandardPriceTag.create(itemId, res.standardPrice, PaymentConfiguration.getInstance().getLocalize(itemType), source);
        // Placeholder in-store tag with no store price that wraps the standard tag.
        // createInStorePrice replaces it once a store price arrives.
        res.inStorePriceTag = new InStorePriceTag(itemId, null, res.standardPriceTag, PaymentConfiguration.getInstance().getLocalize(itemType));
        // Final alias for the anonymous proxy, which reads fields through this reference at call
        // time rather than using values copied now.
        final GPCGameItemPricing pricing = res;
        res.priceTag = new PriceTag(new PriceTag.PriceTagProxy() {
            @Override
            public GPCGameItemPriceTag getAvailableTagPriceTag() {
                // The order of checks sets priority: a store price with hasPrice wins even when a
                // standard price is also available.
                if (pricing.inStorePrice != null && pricing.inStorePrice.hasPrice()) {
                    LogUtils.d(TAG, "inStorePrice source:" + pricing.inStorePriceTag.source());
                    return pricing.inStorePriceTag;
                } else if(pricing.standardPrice != null && pricing.standardPrice.isAvailable()) {
                    LogUtils.d(TAG, "standardPrice source:" + pricing.standardPrice.source());
                    return pricing.standardPriceTag;
                }else{
                    //无可用价格时，仍委托给标准价格标签
                    GPCGameItemPriceTag fallbackTag = new GPCGameItemPriceTag(){

                        @Override
                        public String getOriginalPriceText() {
                            return pricing.standardPriceTag.getOriginalPriceText();
                        }

                        @Override
                        public String getText() {
                            return pricing.standardPriceTag.getText();
                        }

                        @Override
                        public boolean isDiscounted() {
                            return pricing.standardPriceTag.isDiscounted();
                        }

                        @Override
                        public GPCGameItemPriceSource source() {
                            return pricing.standardPriceTag.source();
                        }
                    };
                    LogUtils.e(TAG, "AvailableTagPriceTag is null");
                    return fallbackTag;
                }
            }
        }, PaymentConfiguration.getInstance().getLocalize(itemType));
        return res;
    }

    /**
     * Builds pricing with only the in-store path. Until createInStorePrice supplies a store price,
     * priceTag resolves to null and the standard getters return null.
     */
    public static GPCGameItemPricing create(final int itemId, final int itemType) {
        final GPCGameItemPricing res = new GPCGameItemPricing();
        res.itemId = itemId;
        res.itemType = itemType;
        res.priceTag = new PriceTag(new PriceTag.PriceTagProxy() {
            @Override
            public GPCGameItemPriceTag getAvailableTagPriceTag() {
                if (res.inStorePrice != null && res.inStorePrice.hasPrice()) {
                    LogUtils.d(TAG, "inStorePrice source:" + res.inStorePriceTag.source());
                    return res.inStorePriceTag;
                } else{
                    LogUtils.e(TAG, "AvailableTagPriceTag is null");
                    return null;
                }
            }
        }, PaymentConfiguration.getInstance().getLocalize(itemType));
        return res;
    }

    /**
     * Call this after the standard tag is set, because the new InStorePriceTag captures
     * standardPriceTag when it is built. Calling it on an object from the two-argument create
     * passes a null standard tag.
     */
    public void createInStorePrice(GameItemPriceProxy priceProxy, GPCGameItemPricingContract contract, GPCGameItemPriceSource source){
        inStorePrice = BaseInStorePrice.createPrice(itemId, priceProxy, contract, source);
        inStorePriceTag = new InStorePriceTag(itemId, inStorePrice, standardPriceTag, PaymentConfiguration.getInstance().getLocalize(itemType));
    }
}
