/*
 * Same read-only shape as GPCGameItemPrice, except that the contract getter here is named
 * getPricingContract.
 */
package com.garbelix.sdk.payment.bean;

import com.garbelix.sdk.payment.GPCGameItemPriceSource;

public interface GPCGameItemPromotionPrice {
    double getAmount();

    String getCurrency();

    double getOriginalAmount();

    GPCGameItemPricingContract getPricingContract();

    GPCGameItemPriceSource source();
}
