package com.garbelix.sdk.payment;

/**
 * Source of a game item's price: cache or real-time.
 */

public enum GPCGameItemPriceSource {
    /**
     * The price comes from cached data, not a real-time lookup.
     */
    GPCGameItemPriceSourceCache,
    GPCGameItemPriceSourceRealTime
}
