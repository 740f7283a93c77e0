package com.garbelix.sdk.payment.bean;

/**
 * Purchase caps for a player under compliance rules: single, daily and monthly amounts, where 0
 * means unlimited and -1 means purchases are disabled.
 */
public class GPCPurchaseRestriction {
    public double single;
    public double daily;
    public double monthly;
    public GPCPurchaseRestrictionText text;

    public double getSingle() {
        return single;
    }

    public double getDaily() {
        return daily;
    }

    public double getMonthly() {
        return monthly;
    }

    public GPCPurchaseRestrictionText getText() {
        return text;
    }

    public void setText(GPCPurchaseRestrictionText text) {
        this.text = text;
    }
}
