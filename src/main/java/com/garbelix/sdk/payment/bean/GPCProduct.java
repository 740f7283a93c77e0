package com.garbelix.sdk.payment.bean;

/**
 * A repayable product as the repayment page shows it.
 */
public class GPCProduct {
    public String id;
    public String price;
    public String currencySymbol;
    public String currencyCode;
    /**
     * Amount in millionths of the currency unit: 1.99 is 1990000.
     */
    public long priceAmountMicros;
}
