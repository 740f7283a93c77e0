package com.garbelix.sdk.payment.v2.bridge;

/**
 * An error as the V2 repayment reports it.
 */
public interface GPCExceptionV2 {
    boolean isOccurred();

    boolean isNone();

    /**
     * The error code comes as text, not as a number.
     */
    String getCode();
}
