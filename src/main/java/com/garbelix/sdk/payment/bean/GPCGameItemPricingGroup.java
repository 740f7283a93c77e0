/*
 * Pairs one base price with its promotion prices; the list starts empty, and the setter replaces
 * it with the reference passed, null included.
 */
package com.garbelix.sdk.payment.bean;

import java.util.ArrayList;
import java.util.List;

public class GPCGameItemPricingGroup {
    public GPCGameItemPricing price;
    public List<GPCGameItemPromotionPricing> promotionPrices = new ArrayList<>();

    public GPCGameItemPricing getPrice() {
        return price;
    }

    public List<GPCGameItemPromotionPricing> getPromotionPrices() {
        return promotionPrices;
    }

    public void setPrice(GPCGameItemPricing price) {
        this.price = price;
    }

    public void setPromotionPrices(List<GPCGameItemPromotionPricing> promotionPrices) {
        this.promotionPrices = promotionPrices;
    }
}
