package com.garbelix.sdk.payment.utils;

/**
 * The text a price tag shows when no price is known ("buy" / "subscription").
 */
public interface PaymentLocalize {
    /**
     * Returns the fallback text itself, not a resource id.
     */
    String getGameItemDefaultPriceTagText();
}
