/*
 * Data holder pairing a GPCPaymentPayload with a long expiredAt value, reachable directly or
 * through getters and setters, with no checks on either.
 */
package com.garbelix.sdk.payment.bean;

public class GPCSubscriptionPayload {

    public GPCPaymentPayload associatedPaymentPayload;

    /**
     * Defaults to 0 until setExpiredAt is called.
     */
    public long expiredAt;

    public GPCPaymentPayload getAssociatedPaymentPayload() {
        return associatedPaymentPayload;
    }

    public long getExpiredAt() {
        return expiredAt;
    }

    public void setAssociatedPaymentPayload(GPCPaymentPayload associatedPaymentPayload) {
        this.associatedPaymentPayload = associatedPaymentPayload;
    }

    public void setExpiredAt(long expiredAt) {
        this.expiredAt = expiredAt;
    }
}
