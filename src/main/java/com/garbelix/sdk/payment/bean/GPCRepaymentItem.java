/*
 * Holds one repayment entry: an order id, a type defaulting to 1, and extra string values.
 */
package com.garbelix.sdk.payment.bean;

import java.util.Map;

public class GPCRepaymentItem {

    /**
     * order id
     */
    public String id;

    /**
     * repayment type
     */
    public int type = 1;

    public Map<String, String> extras;
}
