/*
 * Wraps a pricing contract and its price source. Only a real-time source with a non-null contract
 * makes the constructor build an in-store promotion price and a tag derived from it, and
 * isInStorePromotionPriceAvalidable repeats that same test. In every other case both stay null, so
 * getContractMode, which reads through the promotion price, throws NullPointerException unless
 * that check passes first.
 */
package com.garbelix.sdk.payment.bean;

import payment.promotion.PricingContractPromotionPrice;
import payment.promotion.PromotionPriceTag;

import com.garbelix.sdk.payment.GPCGameItemPriceSource;

public class GPCGameItemPromotionPricing {
    public GPCGameItemPromotionPrice inStorePromotionPrice;
    public GPCPromotionPriceTag inStorePromotionPriceTag;
    public GPCGameItemPricingContract contract;
    public GPCGameItemPriceSource priceSource;

    public GPCGameItemPromotionPricing(GPCGameItemPricingContract contract, GPCGameItemPriceSource priceSource) {
        this.contract = contract;
        this.priceSource = priceSource;
        if (GPCGameItemPriceSource.GPCGameItemPriceSourceRealTime == priceSource
                && null != contract) {
            inStorePromotionPrice = new PricingContractPromotionPrice(contract);
            // The tag constructor takes the concrete PricingContractPromotionPrice, so the value
            // just stored is cast back from the field's declared type.
            inStorePromotionPriceTag = new PromotionPriceTag((PricingContractPromotionPrice) inStorePromotionPrice);
        }
    }

    public GPCGameItemPricingContract getContract() {
        return contract;
    }

    public int getContractMode() {
        return inStorePromotionPrice.getPricingContract().getContractMode();
    }

    public GPCGameItemPromotionPrice getInStorePromotionPrice() {
        return inStorePromotionPrice;
    }

    public GPCPromotionPriceTag getInStorePromotionPriceTag() {
        return inStorePromotionPriceTag;
    }

    public boolean isInStorePromotionPriceAvalidable() {
        return GPCGameItemPriceSource.GPCGameItemPriceSourceRealTime == priceSource && null != contract;
    }
}
