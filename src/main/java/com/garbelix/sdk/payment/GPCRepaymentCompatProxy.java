package com.garbelix.sdk.payment;

/**
 * Tells the repayment whose orders it repays.
 */
public interface GPCRepaymentCompatProxy {
    /**
     * The user whose charged-back orders are repaid.
     */
    String getUserId();
}
