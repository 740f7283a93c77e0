package com.garbelix.sdk.payment.flow.cache;

/**
 * Where the items held by {@link PaymentItemsCache} came from.
 */
public enum ITEMS_SOURCE {
    /**
     * Nothing loaded yet; this is the initial state of PaymentItemsCache.
     */
    NONE,
    LOADED_FROM_CACHE,
    LOADED_FROM_NETWORK
}
