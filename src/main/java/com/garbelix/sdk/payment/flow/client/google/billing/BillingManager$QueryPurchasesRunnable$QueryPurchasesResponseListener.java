/*
 * Receives the owned purchases from queryPurchasesAsync for one QueryPurchasesRunnable. It logs
 * how long the query took, converts the purchases, and hands them to the runnable's
 * QueryPurchasesListener.
 */
package com.garbelix.sdk.payment.flow.client.google.billing;

import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesResponseListener;
import com.garbelix.util.LogUtils;

import java.util.ArrayList;
import java.util.List;

public class BillingManager$QueryPurchasesRunnable$QueryPurchasesResponseListener implements PurchasesResponseListener {
   public final BillingManager$QueryPurchasesRunnable queryRunnable;
   public final long startTimeMillis;

   public BillingManager$QueryPurchasesRunnable$QueryPurchasesResponseListener(BillingManager$QueryPurchasesRunnable queryRunnable, long startTimeMillis) {
      this.queryRunnable = queryRunnable;
      this.startTimeMillis = startTimeMillis;
   }

   @Override
   public void onQueryPurchasesResponse(BillingResult billingResult, List<Purchase> purchases) {
      try {
         LogUtils.d(BillingManager.TAG, "Querying purchases and subscriptions elapsed time: " + (System.currentTimeMillis() - this.startTimeMillis) + "ms");
         // A non-OK code is only logged. The listener is still called with whatever purchases came
         // back, or with none.
         if (billingResult.getResponseCode() != 0) {
            LogUtils.e(BillingManager.TAG, "Querying subscriptions result code: " + billingResult.getResponseCode());
         }
         List<Purchase> finalPurchaseList = new ArrayList<Purchase>();
         // A null list becomes an empty one, so the listener gets an empty list rather than null.
         if (purchases != null) {
            finalPurchaseList.addAll(purchases);
         }
         // Purchases are tagged with the runnable's own productType, not with the manager's field
         // that launchPurchaseFlow sets.
         this.queryRunnable.listener.onQueryPurchasesFinished(this.queryRunnable.billingManager.convertPurchases(this.queryRunnable.productType, finalPurchaseList));
      } catch (Exception e) {
         LogUtils.e(BillingManager.TAG, "queryPurchases(SUBS)!", e);
      }
   }
}
