package com.garbelix.sdk.payment.bean;

import com.garbelix.sdk.payment.GPCGameItemPriceSource;

/**
 * A price of a game item: from the store, or the server's standard price.
 */
public interface GPCGameItemPrice {
    double getAmount();

    String getCurrency();

    double getOriginalAmount();

    GPCGameItemPricingContract getPriceContract();

    /**
     * Tells a real-time price from a cached one; the subclasses fix which.
     */
    GPCGameItemPriceSource source();
}
