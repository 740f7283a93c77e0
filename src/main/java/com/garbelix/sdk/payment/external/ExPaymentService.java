package com.garbelix.sdk.payment.external;

/**
 * Payment channels outside the SDK's own; the SDK ships none.
 */
public interface ExPaymentService {
}
