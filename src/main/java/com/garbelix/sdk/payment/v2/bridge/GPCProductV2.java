/*
 * A repayment product in V2 form, with its price given by getPriceAmountMicros as a long.
 */
package com.garbelix.sdk.payment.v2.bridge;

public interface GPCProductV2 {
    String getId();

    String getCurrencyCode();

    long getPriceAmountMicros();
}
