/*
 * Runnable that queries the purchases the user owns for one product type once the billing
 * connection is ready. It times the call so the response listener can log the elapsed time.
 */
package com.garbelix.sdk.payment.flow.client.google.billing;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.QueryPurchasesParams;

public class BillingManager$QueryPurchasesRunnable implements Runnable {
    public final BillingManager billingManager;
    public final BillingManager.QueryPurchasesListener listener;
    public final String productType;

    public BillingManager$QueryPurchasesRunnable(BillingManager billingManager, String productType, BillingManager.QueryPurchasesListener listener) {
        this.billingManager = billingManager;
        this.productType = productType;
        this.listener = listener;
    }

    @Override
    public void run() {
        QueryPurchasesParams params;
	    // productType must not be null, since equals is called on it. Any other string than SUBS
	    // is queried as INAPP.
	    if (productType.equals(BillingClient.ProductType.SUBS)) {
            params = QueryPurchasesParams.newBuilder().setProductType(BillingClient.ProductType.SUBS).build();
	    } else {
            params = QueryPurchasesParams.newBuilder().setProductType(BillingClient.ProductType.INAPP).build();
	    }

        // The time is taken just before the async call, so the logged elapsed time covers only the
        // Play query.
        long startTimeMillis = System.currentTimeMillis();
        this.billingManager.billingClient.queryPurchasesAsync(params, new BillingManager$QueryPurchasesRunnable$QueryPurchasesResponseListener(this, startTimeMillis));
    }

}
