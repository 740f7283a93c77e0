/*
 * Second stage of the purchase flow, used when the first product query did not return the wanted
 * SKU. It keeps the first query's list and result, ignores the list and result of this second
 * response, and hands over to launchBillingFlow with the first query's result as the outcome to
 * report if nothing is found.
 */
package com.garbelix.sdk.payment.flow.client.google.billing;

import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ProductDetails;

import java.util.List;

public class BillingManager$PurchaseFlowRunnable$PurchaseFlowSkuListener$PurchaseFlowFallbackListener implements BillingManager.SkusDetailsResponseListener {
    public final List firstDetails;
    public final BillingManager$PurchaseFlowRunnable$PurchaseFlowSkuListener skuListener;
    public final BillingResult firstResult;


    public BillingManager$PurchaseFlowRunnable$PurchaseFlowSkuListener$PurchaseFlowFallbackListener(BillingManager$PurchaseFlowRunnable$PurchaseFlowSkuListener skuListener, List details, BillingResult queryBillingResult) {
        this.skuListener = skuListener;
	    this.firstDetails = details;
	    this.firstResult = queryBillingResult;
    }

    @Override
    public void onSkusResponse(BillingResult billingResult, List<ProductDetails> pd) {
        // The first list is searched again. When that yields null, launchBillingFlow looks in the
        // productDetails cache, which querySkuDetails merged this second response into just before
        // calling here, so a SKU returned only by the retry is still found.
        ProductDetails productDetails = skuListener.runnable.billingManager.findProductDetails(firstDetails, skuListener.runnable.sku);
        skuListener.runnable.billingManager.launchBillingFlow(productDetails, skuListener.runnable.sku, skuListener.runnable.params, skuListener.runnable.payload, firstResult);
    }
}
