/*
 * Carries the answer of a purchase limit check: a flag telling whether the purchase is limited,
 * the GPCPaymentPurchaseLimitation details and a message text. It has plain getters and setters
 * and runs no checks of its own.
 */
package com.garbelix.sdk.payment.bean;

import com.garbelix.tsh.pay.bean.GPCPaymentPurchaseLimitation;

public class GPCPaymentLimitStateResult {

    public boolean limit;
    public GPCPaymentPurchaseLimitation limitation;
    public String message;

    public GPCPaymentPurchaseLimitation getLimitation() {
        return limitation;
    }

    public String getMessage() {
        return message;
    }

    public boolean isLimit() {
        return limit;
    }

    public void setLimit(boolean limit) {
        this.limit = limit;
    }

    public void setLimitation(GPCPaymentPurchaseLimitation limitation) {
        this.limitation = limitation;
    }

    public void setMessage(String message) {
        this.message = message;
    }
}
