/*
 * Handles the first product-details response of a purchase flow started by PurchaseFlowRunnable.
 * When the SKU is in the response, it launches the billing flow at once. Otherwise it queries the
 * same one-item SKU list a second time and lets PurchaseFlowFallbackListener finish the flow.
 */
package com.garbelix.sdk.payment.flow.client.google.billing;

import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ProductDetails;
import com.garbelix.util.LogUtils;

import java.util.List;

public class BillingManager$PurchaseFlowRunnable$PurchaseFlowSkuListener implements BillingManager.SkusDetailsResponseListener {
    public final List skus;
    public final BillingManager$PurchaseFlowRunnable runnable;


    public BillingManager$PurchaseFlowRunnable$PurchaseFlowSkuListener(BillingManager$PurchaseFlowRunnable runnable, List skus) {
        this.runnable = runnable;
	    this.skus = skus;
    }

    @Override
    public void onSkusResponse(BillingResult billingResult, List<ProductDetails> details) {
        LogUtils.d(BillingManager.TAG, "initiatePurchaseFlow-querySkuDetailsAsync:" + billingResult.getDebugMessage());

        ProductDetails productDetails = runnable.billingManager.findProductDetails(details, runnable.sku);
        // A null lookup covers a null or empty list from a failed query as well as a list without
        // this SKU. Either case gets a single retry, because the fallback listener does not query
        // again.
        if (productDetails == null) {
            runnable.billingManager.querySkuDetails(runnable.productType, skus, new BillingManager$PurchaseFlowRunnable$PurchaseFlowSkuListener$PurchaseFlowFallbackListener(this, details, billingResult));
	    } else {
            runnable.billingManager.launchBillingFlow(productDetails, runnable.sku, runnable.params, runnable.payload, billingResult);
        }
    }
}
