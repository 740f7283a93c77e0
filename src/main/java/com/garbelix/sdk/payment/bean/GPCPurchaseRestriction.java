/*
 * Plain bean with a getter and setter for each of three quota values and their message text;
 * nothing here validates the values or checks them against each other.
 */
package com.garbelix.sdk.payment.bean;

/**
 * Purchase quotas (single, daily, monthly; -1 = none) and the text shown when one is reached.
 */
public class GPCPurchaseRestriction {
    /**
     * Boxed Double, so a quota can be null (never set), which is distinct from any numeric value,
     * including the -1 that means none.
     */
    public Double single;
    public Double daily;
    public Double monthly;
    public GPCPurchaseRestrictionText text;

    public Double getSingle() {
        return single;
    }

    public void setSingle(Double single) {
        this.single = single;
    }

    public Double getDaily() {
        return daily;
    }

    public void setDaily(Double daily) {
        this.daily = daily;
    }

    public Double getMonthly() {
        return monthly;
    }

    public void setMonthly(Double monthly) {
        this.monthly = monthly;
    }

    public GPCPurchaseRestrictionText getText() {
        return text;
    }

    public void setText(GPCPurchaseRestrictionText text) {
        this.text = text;
    }
}
