/*
 * Four delivery states a payment can be in; the declared order fixes their ordinals.
 */
package com.garbelix.sdk.payment.service;

public enum GPCPaymentDeliveryState {
    REQUEST_ACK, PROCESSING, DELIVERED, PENDING_DELIVER,
}
