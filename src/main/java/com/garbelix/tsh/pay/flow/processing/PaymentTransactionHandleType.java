/*
 * Names three ways a payment transaction can be handled.
 */
package com.garbelix.tsh.pay.flow.processing;

public enum PaymentTransactionHandleType {
    Processor,
    Scheduler,
    Unspecified
}
