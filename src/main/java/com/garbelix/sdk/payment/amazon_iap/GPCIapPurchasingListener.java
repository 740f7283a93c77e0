/*
 * Receives the IAP PurchasingService callbacks and turns each response into calls on the shared
 * GPCIapManager. Successful product-data responses are merged into the manager's product map.
 * Receipts from purchase and purchase-update responses are passed to handleReceipt after the store
 * user is recorded, and user-data results set or clear that user. Every FAILED or NOT_SUPPORTED
 * status ends in a manager failure call, either a preparation failure or a purchase failure, so
 * the manager's listener is told.
 */
package com.garbelix.sdk.payment.amazon_iap;

import com.amazon.device.iap.PurchasingListener;
import com.amazon.device.iap.PurchasingService;
import com.amazon.device.iap.model.Product;
import com.amazon.device.iap.model.ProductDataResponse;
import com.amazon.device.iap.model.PurchaseResponse;
import com.amazon.device.iap.model.PurchaseUpdatesResponse;
import com.amazon.device.iap.model.Receipt;
import com.amazon.device.iap.model.UserDataResponse;
import com.garbelix.util.LogUtils;

import java.util.Map;
import java.util.Set;

public class GPCIapPurchasingListener implements PurchasingListener {

    public static final String TAG = "PurchasingListener";

    /**
     * Every callback forwards to this manager; this class keeps no state of its own.
     */
    public final GPCIapManager manager;

    public GPCIapPurchasingListener(GPCIapManager manager) {
        this.manager = manager;
    }

    @Override
    public void onProductDataResponse(final ProductDataResponse response) {
        final ProductDataResponse.RequestStatus status = response.getRequestStatus();
        LogUtils.d(TAG, "onProductDataResponse: RequestStatus (" + status + ")");

        switch (status) {
            case SUCCESSFUL:
                LogUtils.d(TAG, "onProductDataResponse: successful.  The item data map in this response includes the valid SKUs");

                // Unavailable SKUs are only logged and never reach the manager's product map.
                LogUtils.d(TAG, "onProductDataResponse: " + response.getUnavailableSkus().size() + " unavailable skus");
                LogUtils.d(TAG, "onProductDataResponse: " + response.getProductData().size() + " available skus");
                Set<Map.Entry<String, Product>> entrys = response.getProductData().entrySet();
                for (Map.Entry<String, Product> entry : entrys) {
                    LogUtils.e(TAG, " sku=" + entry.getValue().getSku() + " price=" + entry.getValue().getPrice());

                }

                // Each successful response counts as one of the manager's expected product pages.
                manager.getValidPurchaseForSkus(response.getProductData());

                break;

            case FAILED:
            case NOT_SUPPORTED:
                LogUtils.d(TAG, "onProductDataResponse: failed, should retry request");
                // Ends the item load with a preparation failure, which also resets loadItemsEnd.
                manager.PurchasePrepare(GPCIapManager.AmazonPreparingFailureType.GET_PRODUCT_DATA, "Get product data failed, should retry request");
                break;
        }
    }

    @Override
    public void onPurchaseResponse(final PurchaseResponse response) {
        final String requestId = response.getRequestId().toString();
        final String userId = response.getUserData().getUserId();
        final PurchaseResponse.RequestStatus status = response.getRequestStatus();
        LogUtils.d(TAG, "onPurchaseResponse: requestId (" + requestId
                + ") userId (" + userId
                + ") purchaseRequestStatus (" + status + ")");

        switch (status) {
            case SUCCESSFUL:
                final Receipt receipt = response.getReceipt();
                // The store user is recorded before the receipt is handled.
                manager.setAmazonUserId(response.getUserData().getUserId(), response.getUserData().getMarketplace());
                LogUtils.d(TAG, "onPurchaseResponse: receipt json:" + receipt.toJSON());
                manager.handleReceipt(receipt, response.getUserData());
                break;

            case ALREADY_PURCHASED:
                // No listener callback is made for this status.
                LogUtils.d(TAG, "onPurchaseResponse: already purchased, should never get here for a consumable.");
                break;

            case INVALID_SKU:
                LogUtils.d(TAG, "onPurchaseResponse: invalid SKU!  onProductDataResponse should have disabled buy button already.");
                // The SKU is null when the response carries no receipt.
                String sku = null;
                if (response.getReceipt() != null) {
                    sku = response.getReceipt().getSku();
                }

                manager.purchaseInvalidProductFailed(sku);
                break;
            case FAILED:
                LogUtils.d(TAG, "onPurchaseResponse status :" + status);
                String sku1 = null;
                if (response.getReceipt() != null) {
                    sku1 = response.getReceipt().getSku();
                }
                // FAILED and NOT_SUPPORTED both end as an IAB_PURCHASE failure.
                manager.purchaseFailed(sku1);
                break;
            case NOT_SUPPORTED:
                LogUtils.d(TAG, "onPurchaseResponse status :" + status);

                String sku2 = null;
                if (response.getReceipt() != null) {
                    sku2 = response.getReceipt().getSku();
                }
                manager.purchaseFailed(sku2);
                break;
        }
    }

    @Override
    public void onPurchaseUpdatesResponse(final PurchaseUpdatesResponse response) {
        LogUtils.e(TAG, "onPurchaseUpdatesResponse: requestId (" + response.getRequestId()
                + ") purchaseUpdatesResponseStatus (" + response.getRequestStatus()
                + ") userId (" + response.getUserData().getUserId()
                + ")");

        final PurchaseUpdatesResponse.RequestStatus status = response.getRequestStatus();
        switch (status) {
            case SUCCESSFUL:
                manager.setAmazonUserId(response.getUserData().getUserId(), response.getUserData().getMarketplace());
                // Every receipt in this page goes through handleReceipt, so canceled consumables
                // are submitted as revocations and the others are submitted for fulfillment.
                for (final Receipt receipt : response.getReceipts()) {
                    manager.handleReceipt(receipt, response.getUserData());
                }

                // Further pages are fetched with reset false, continuing from where this response
                // stopped; each page arrives in another call of this method.
                if (response.hasMore()) {
                    PurchasingService.getPurchaseUpdates(false);
                }

                break;

            case FAILED:
            case NOT_SUPPORTED:
                LogUtils.d(TAG, "onPurchaseUpdatesResponse: failed, should retry request");
                // Reported with the GET_PRODUCT_DATA type, which also resets the manager's
                // loadItemsEnd.
                manager.PurchasePrepare(GPCIapManager.AmazonPreparingFailureType.GET_PRODUCT_DATA, "Get product data failed, should retry request");
                break;
        }
    }

    @Override
    public void onUserDataResponse(final UserDataResponse response) {
        LogUtils.d(TAG, "onGetUserDataResponse: requestId (" + response.getRequestId()
                + ") userIdRequestStatus: " + response.getRequestStatus() + ")");

        final UserDataResponse.RequestStatus status = response.getRequestStatus();
        switch (status) {
            case SUCCESSFUL:
                LogUtils.d(TAG, "onUserDataResponse: get user id (" + response.getUserData().getUserId()
                        + ", marketplace ("
                        + response.getUserData().getMarketplace()
                        + ") ");
                manager.setAmazonUserId(response.getUserData().getUserId(), response.getUserData().getMarketplace());

                break;

            case FAILED:
            case NOT_SUPPORTED:
                LogUtils.d(TAG, "onUserDataResponse failed, status code is " + status);
                // Clearing the user before reporting leaves no stale store user after a failed
                // lookup.
                manager.setAmazonUserId(null, null);
                manager.PurchasePrepare(GPCIapManager.AmazonPreparingFailureType.GET_USER_DATA, "Get user data failed");
                break;
        }
    }

}
