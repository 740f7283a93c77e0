/*
 * Names who handles a payment transaction: the business layer, a timer, or unspecified.
 */
package com.garbelix.sdk.payment.flow.processing;

public enum GPCPaymentTransactionHandleType {
    /**
     * 业务层处理
     */
    Processor,
    /**
     * 定时器处理
     */
    Scheduler,
    /**
     * 未指定
     */
    Unspecified
}
