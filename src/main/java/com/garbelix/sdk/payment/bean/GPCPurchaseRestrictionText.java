/*
 * Holds one message string, set by the constructor and readable through the public field or the
 * getter.
 */
package com.garbelix.sdk.payment.bean;

public class GPCPurchaseRestrictionText {
    public String restricted;

    public GPCPurchaseRestrictionText(String restricted) {
        this.restricted = restricted;
    }

    public String getRestricted() {
        return restricted;
    }
}
