/*
 * Lists the purchase limitation states with fixed integer codes 0 to 4, read through getValue:
 * none, user, device, both, and quota run out.
 */
package com.garbelix.tsh.pay.bean;

public enum GPCPaymentPurchaseLimitation {
    GPCPaymentPurchaseLimitationNone(0),
    GPCPaymentPurchaseLimitationUser(1),
    GPCPaymentPurchaseLimitationDevice(2),
    GPCPaymentPurchaseLimitationBoth(3),
    GPCPaymentPurchaseLimitationRunOutOfQuota(4);

    public int value;

    GPCPaymentPurchaseLimitation(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
