package com.garbelix.sdk.payment.bean;

/**
 * The text shown when a purchase is refused by a cap.
 */
public class GPCPurchaseRestrictionText {
    public String restricted;

    public GPCPurchaseRestrictionText(String restricted) {
        this.restricted = restricted;
    }

    public String getRestricted() {
        return restricted;
    }
}
