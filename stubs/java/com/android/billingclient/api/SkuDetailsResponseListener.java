// Stand-in for Google Play Billing (com.android.billingclient:billing), which needs the Play Store app.
package com.android.billingclient.api;

public interface SkuDetailsResponseListener {
    void onSkuDetailsResponse(BillingResult billingResult, java.util.List<SkuDetails> skuDetailsList);
}
