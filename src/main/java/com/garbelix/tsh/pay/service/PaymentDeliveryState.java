/*
 * Names four delivery stages of a payment.
 */
package com.garbelix.tsh.pay.service;

public enum PaymentDeliveryState {
    REQUEST_ACK,
    PROCESSING,
    DELIVERED,
    PENDING_DELIVER
}
