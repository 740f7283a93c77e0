/*
 * Runnable, run through executeWhenReady, that starts a purchase. It wraps the single SKU in a
 * list and queries its product details; PurchaseFlowSkuListener then carries the flow on to
 * launchBillingFlow using the SKU, params and payload kept here.
 */
package com.garbelix.sdk.payment.flow.client.google.billing;

import subscription.SubscriptionChangeParams;

import com.garbelix.util.LogUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Queries the details of the product to buy and then launches the Google Play purchase flow
 */
public class BillingManager$PurchaseFlowRunnable implements Runnable {
    public final BillingManager billingManager;
    public final ArrayList oldSkus;
    public final SubscriptionChangeParams params;
    public final String payload;
    public final String productType;
    public final String sku;


    public BillingManager$PurchaseFlowRunnable(BillingManager billingManager, ArrayList oldSkus, String sku, String skusType, SubscriptionChangeParams purchaseExtraParams, String accountId) {
        this.billingManager = billingManager;
        this.oldSkus = oldSkus;
        this.sku = sku;
	    this.productType = skusType;
	    this.params = purchaseExtraParams;
	    this.payload = accountId;
    }

    @Override
    public void run() {
        LogUtils.d(BillingManager.TAG, "Launching in-app purchase flow. Replace old SKU? " + (this.oldSkus != null));
        // The listener keeps this same list instance and reuses it if the first query misses the
        // SKU.
        List<String> skus = new ArrayList<String>();
	    skus.add(sku);
        this.billingManager.querySkuDetails(this.productType, skus, new BillingManager$PurchaseFlowRunnable$PurchaseFlowSkuListener(this, skus));
    }
}
