package com.garbelix.sdk.payment.bean.price;

/**
 * The store's price fields of an item, as the price classes read them.
 */
public interface GameItemPriceProxy {
    String getOriginalPrice();

    /**
     * Millionths of the currency unit: 0.99 is 990000.
     */
    long getOriginalPriceAmountMicros();

    String getPrice();

    long getPriceAmountMicros();

    String getPriceCurrencyCode();
}
