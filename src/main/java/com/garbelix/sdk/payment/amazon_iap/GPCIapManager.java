/*
 * Drives in-app purchases through the Amazon IAP PurchasingService and the SDK's own payment
 * services. loadItems first fetches the game's item list and purchase limit from the server and
 * works out how many product-data responses to expect. getValidPurchaseForSkus then merges each
 * response into products and, once that count reaches zero, hands the full map to the listener.
 * pay starts a purchase only for a SKU already in products, and stores the payload used later for
 * the order. Receipts from the purchasing listener go to handleReceipt, which submits consumables
 * to the server, marks them fulfilled and reports the outcome to the GPCPurchaseListener. The
 * loadItemsEnd flag is shared across these steps so that only one load runs at a time.
 */
package com.garbelix.sdk.payment.amazon_iap;

import app.payment.model.ItemPage;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.amazon.device.iap.PurchasingService;
import com.amazon.device.iap.model.FulfillmentResult;
import com.amazon.device.iap.model.Product;
import com.amazon.device.iap.model.Receipt;
import com.amazon.device.iap.model.UserData;
import com.garbelix.sdk.GPCSDKConstant;
import com.garbelix.sdk.error.GPCException;
import com.garbelix.sdk.error.utils.GPCExceptionUtils;
import com.garbelix.sdk.payment.bean.GPCGameItem;
import com.garbelix.sdk.payment.bean.GPCGatewayPayload;
import com.garbelix.sdk.payment.bean.GPCPaymentPayload;
import com.garbelix.sdk.payment.listener.PaymentItemsAndUserLimitListener;
import com.garbelix.sdk.payment.service.PurchaseService;
import com.garbelix.sdk.payment.service.listener.SubmittalAmazonOfPurchaseFinishedListener;
import com.garbelix.sdk.utils.factory.PaymentFactory;
import com.garbelix.util.LocalStorage;
import com.garbelix.util.LogUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

public class GPCIapManager {

    /*
        1.用户查询Items
        2.保存支付信息
        3.唤起支付 回调
     */
    public static final String LOG_TAG = "GPCLapManager";
    /**
     * Current store user and marketplace; set or cleared by setAmazonUserId from the purchasing
     * callbacks.
     */
    public GPCUserIapData userIapData;
    public String gameId;
    public String sdkUserId;
    public final Context context;

    /**
     * Payload from the most recent pay call; generatePayload uses it only when no payload is
     * cached yet for the receipt being handled.
     */
    public GPCPaymentPayload paymentPayload;

    /**
     * Receives every outcome and is used without a null check, so initialize must be called before
     * loading items, paying or handling receipts.
     */
    public GPCPurchaseListener purchaseListener;
    public PurchaseService purchaseService;
    public static final int SEARCHPRECOUNT = 20;
    /**
     * Number of product-data responses still expected; set in loadItems and counted down in
     * getValidPurchaseForSkus.
     */
    public  int searchTimes;
    public  int itemCount;
    public static final int GPCPaymentPurchaseLimitationNone = 0;
    public static final int GPCPaymentPurchaseLimitationUser = 1;
    public static final int GPCPaymentPurchaseLimitationDevice = 2;
    public static final int GPCPaymentPurchaseLimitationBoth = 3;

    /**
     * Copied from ItemPage.getCount() when items load; stays 0 until then.
     */
    public  int  purchaseLimit=0;


    /**
     * True while no item load is in progress; loadItems flips it to false atomically, and the
     * completion, error, cache and preparation-failure paths set it back to true.
     */
    public AtomicBoolean loadItemsEnd = new AtomicBoolean(true);
    /**
     * Valid products merged from product-data responses, keyed by SKU; pay accepts only keys in
     * this map, and loadItems refuses to run while it has entries.
     */
    public Map<String, Product> products;
    /**
     * Persists generated payloads under requestId plus the store user id, so a receipt delivered
     * again reuses the same payload.
     */
    public LocalStorage localStorage;
    public static final String CACHE_FILE_NAME = "payload_info_cache.tmp";



    public int getPurchaseLimit() {
        return purchaseLimit;
    }

    public boolean isLoadItemsEnd() {
        return loadItemsEnd.get();
    }

    public void purchaseInvalidProductFailed(String sku) {
        LogUtils.e(LOG_TAG, "purchaseInvalidProductFailed sku:" + sku);
        purchaseListener.onGPCPurchaseFailed(GPCPurchaseFailureType.INVALID_PRODUCT_PURCHASE, sku);
    }

    public enum AmazonPreparingFailureType {
        GET_USER_DATA,
        GET_PRODUCT_DATA,
    }

    public enum GPCPurchaseFailureType {

        IAB_SETUP,
        IAB_PURCHASE,
        INVALID_PRODUCT_PURCHASE,
        GPC_GATEWAY,
    }


    public interface GPCPurchaseListener {

        void onGPCPurchaseFinished(Receipt purchase);

        void onGPCPurchaseFailed(GPCPurchaseFailureType type, String sku);

        void onGPCGetPurchaseProuduct(Map<String, Product> skus);

        void onGPCPurchasePreparingFailedFinished(GPCIapManager.AmazonPreparingFailureType type, String message);
    }


    /**
     * The activity is kept as the context and also backs the payload cache file.
     */
    public GPCIapManager(Activity activity, String gameId, String userId) {
        this.gameId = gameId;
        this.sdkUserId = userId;
        context = activity;
        localStorage = new LocalStorage(activity, CACHE_FILE_NAME);
        products = new HashMap<>();
        purchaseService = PaymentFactory.getPurchaseService();
    }

    public void initialize(GPCPurchaseListener listener) {
        purchaseListener = listener;
    }

    /**
     * @param SKU 商品id
     *
     * @return false 商品id错误
     */
    public boolean pay(String SKU, GPCPaymentPayload paymentPayload) {
        // The payload is stored even when the SKU is rejected, replacing any earlier one.
        this.paymentPayload = paymentPayload;
        // Only SKUs merged in by getValidPurchaseForSkus can be bought; the result arrives later
        // through the purchasing listener's onPurchaseResponse.
        if (products.containsKey(SKU)) {
            PurchasingService.purchase(SKU);
            return true;
        }
        return false;
    }

    public void dispose() {
        // Emptying products lets loadItems run again, since it refuses to load while the map has
        // entries.
        if (products != null && products.size() > 0) {
            products.clear();
        }

    }


    public void purchaseFailed(String sku) {
        LogUtils.e(LOG_TAG, "purchaseFailed sku:" + sku);
        purchaseListener.onGPCPurchaseFailed(GPCPurchaseFailureType.IAB_PURCHASE, sku);
    }

    public void PurchasePrepare(GPCIapManager.AmazonPreparingFailureType type, String message) {
        // Resetting loadItemsEnd before reporting allows a new loadItems call after the failure.
        loadItemsEnd.set(true);
        purchaseListener.onGPCPurchasePreparingFailedFinished(type, message);

    }

    /**
     * Called once per successful product-data response. Example: with searchTimes 3, the first two
     * calls only merge and count down to 1; the third reaches 0, clears the in-progress flag and
     * delivers the merged map. If searchTimes is already 0, the first call delivers at once.
     */
    public void getValidPurchaseForSkus(Map<String, Product> skus) {
        products.putAll(skus);
        if (searchTimes != 0) {
            LogUtils.e(LOG_TAG, "searchTimes" + searchTimes);
            searchTimes--;
        }
        LogUtils.e(LOG_TAG, "second searchTimes:" + searchTimes);
        if (searchTimes == 0) {
            loadItemsEnd.set(true);
            purchaseListener.onGPCGetPurchaseProuduct(products);
        }


    }

    /**
     * @return SDK内部请求服务端API失败后封装错误
     */

    public final GPCException convertException(GPCException e) {
        // Keeps the original code, then wraps it in an SDK error chosen by the numeric code.
        GPCException exception = GPCException.exception(e.getCode());
        int httpCode = 0;
        try {
            // If the code cannot be read as an integer, httpCode stays 0 and the default branch
            // applies.
            httpCode = e.getCodeInteger();
        } catch (Exception e1) {
            LogUtils.e(LOG_TAG, "", e1);
        }
        // 4000 and 6000 map to 120402/32, 5000 and 5001 to 120403/20, and anything else to
        // 120401/10; the original exception is attached as the underlying one.
        switch (httpCode) {
            case 4000:
                exception = GPCException.exception("120402", "32").underlyingException(exception);
                break;
            case 5000:
                exception = GPCException.exception("120403", "20").underlyingException(exception);
                break;
            case 5001:
                exception = GPCException.exception("120403", "20").underlyingException(exception);
                break;
            case 6000:
                exception = GPCException.exception("120402", "32").underlyingException(exception);
                break;
            default:
                exception = GPCException.exception("120401", "10").underlyingException(exception);
                break;
        }
        return exception;

    }


    /**
     * get product info
     */
    public void loadItems(PaymentItemsListener listener) {

        loadItems("amazonmobile", listener);
    }

    public interface PaymentItemsListener {
        void onPaymentItemsLoadFinished(GPCException e, List<GPCGameItem> items);
    }


    public void loadItems(String productsIds, PaymentItemsListener listener) {
        // If items are already loaded, this fails with code 101 instead of loading again; dispose
        // clears the map.
        if (products != null && products.size() > 0) {
            GPCException illegalException = GPCExceptionUtils.instantiatedException("120405", "10", 101);
            listener.onPaymentItemsLoadFinished(illegalException, null);
            return;
        }
        // Only one load may run at a time; if the flag is already false, the caller gets code 102
        // and nothing is requested.
        if (!loadItemsEnd.compareAndSet(true, false)) {
            LogUtils.i(LOG_TAG, "上次请求未结束，请等待结束后重新获取商品信息");
            GPCException waitAnOngoingRequestException = GPCExceptionUtils.instantiatedException("120405", "10", 102);
            listener.onPaymentItemsLoadFinished(waitAnOngoingRequestException, null);
            return;
        }
        PaymentFactory.getPaymentService().loadItemsAndUserLimit(sdkUserId, productsIds, "", true, new PaymentItemsAndUserLimitListener() {

            public void onItemsAndLimitLoaded(ItemPage itemPage) {
                purchaseLimit = itemPage.getCount();
                itemCount = itemPage.getBonusItems().size();
                // product data is requested in pages of SEARCHPRECOUNT skus
                searchTimes = itemCount / SEARCHPRECOUNT;
                if (itemCount % SEARCHPRECOUNT != 0) {
                    searchTimes++;
                }
                // Items are returned to the caller here, but on the network path loadItemsEnd
                // stays false until the product responses finish or a preparation failure arrives.
                listener.onPaymentItemsLoadFinished(GPCException.noneException(), itemPage.getBonusItems());
            }

            @Override
            public void onPaymentItemsLoadFinished(GPCException exception, ItemPage items) {
                if (exception.isOccurred()) {
                    // A server error ends the load at once, so the flag is reset before the
                    // converted error is reported.
                    loadItemsEnd.set(true);
                    listener.onPaymentItemsLoadFinished(convertException(exception), null);
                } else {
                    onItemsAndLimitLoaded(items);
                }
            }

            @Override
            public void onPaymentItemsLoadFinishedWithCache(GPCException exception, ItemPage items) {
                // Cached items end the load immediately, before searchTimes is recomputed.
                loadItemsEnd.set(true);
                onItemsAndLimitLoaded(items);
            }
        });


    }

    /**
     * A null id clears the user and a different id replaces it; the same id keeps the existing
     * object, including its marketplace.
     */
    public void setAmazonUserId(String amazonUserId, String amazonMarketplace) {
        if (amazonUserId == null) {
            if (userIapData != null) {
                userIapData = null;
            }
        } else {
            if (userIapData == null || !amazonUserId.equals(userIapData.getAmazonUserId())) {
                userIapData = createUserIapData(amazonUserId, amazonMarketplace);

            }
        }
    }

    public GPCUserIapData getUserIapData() {
        return this.userIapData;
    }

    public final GPCUserIapData createUserIapData(String amazonUserId, String amazonMarketplace) {
        return new GPCUserIapData(amazonUserId, amazonMarketplace);
    }

    public final String generatePayload(String userId, String requestId, String amazonUserId) {
        // The key is requestId followed by the store user id.
        String payload = localStorage.readString(requestId + amazonUserId);

        // On first sight of a receipt, builds a normal-order payload from the latest
        // paymentPayload and caches it, so later deliveries of the same receipt send identical
        // data.
        if (TextUtils.isEmpty(payload)) {
            payload = GPCGatewayPayload.generateInAppItemPayload(userId, GPCSDKConstant.OrderType.NORMAL, "", paymentPayload);
            localStorage.writeString(requestId + amazonUserId, payload);
        }
        return payload;
    }


    public void getPurchaseUpdates(boolean reset) {
        // reset true asks for the full purchase history; false asks only for what changed since
        // the previous call.
        PurchasingService.getPurchaseUpdates(reset);
    }

    public void getUserData() {
        PurchasingService.getUserData();
    }


    public void handleReceipt(Receipt receipt, UserData userData) {
        // Only consumable receipts are processed; other product types fall through and are
        // ignored.
        switch (receipt.getProductType()) {

            case CONSUMABLE:
                handleConsumablePurchase(receipt, userData);
                break;
        }
    }

    public void handleConsumablePurchase(final Receipt receipt, UserData data) {
        try {

            // A canceled receipt is still submitted to the server, but with no fulfillment notice
            // and no listener callback.
            if (receipt.isCanceled()) {
                LogUtils.e(LOG_TAG, "Canceled receiptId:" + receipt.getReceiptId());
                // revoke purchase
                revokeConsumablePurchase(receipt, data);
            } else {
                LogUtils.i(LOG_TAG, "receiptId:" + receipt.getReceiptId());
                LogUtils.i(LOG_TAG, "userId:" + data.getUserId());
                LogUtils.i(LOG_TAG, "userId:" + sdkUserId);
                LogUtils.i(LOG_TAG, "sku:" + receipt.getSku());
                // The server submission decides fulfillment; the payload for this receipt is
                // fetched or created before the call.
                purchaseService.submitAmazon(
                        receipt.getReceiptId(),
                        data.getUserId(),
                        this.gameId,
                        this.sdkUserId,
                        receipt.getSku(),
                        generatePayload(sdkUserId, receipt.getReceiptId(), data.getUserId()),
                        new SubmittalAmazonOfPurchaseFinishedListener() {
                            @Override
                            public void onPurchaseSubmittalFinished(boolean result, boolean isServiceEnd, String sdkOrder) {

                                // Only a successful submission that the server reports as finished
                                // counts as a purchase; the receipt is marked fulfilled before the
                                // listener is told.
                                if (result && isServiceEnd) {
                                    LogUtils.e(LOG_TAG, "------------PurchasingService.notifyFulfillment-----------------.");
                                    PurchasingService.notifyFulfillment(receipt.getReceiptId(), FulfillmentResult.FULFILLED);
                                    LogUtils.i(LOG_TAG, "purchase success.");
                                    purchaseListener.onGPCPurchaseFinished(receipt);
                                } else {
                                    // Any other outcome is reported as a gateway failure.
                                    purchaseListener.onGPCPurchaseFailed(GPCPurchaseFailureType.GPC_GATEWAY, receipt.getSku());
                                    if (result && !isServiceEnd) {
                                        // submitted but not finished on the server: the receipt is still marked fulfilled
                                        PurchasingService.notifyFulfillment(receipt.getReceiptId(), FulfillmentResult.FULFILLED);
                                    }

                                }

                            }
                        });
            }

        } catch (Throwable throwable) {
            // Any throwable while preparing or starting the submission is reported as a purchase
            // failure; sku stays null if the receipt or its SKU is missing.
            LogUtils.e(LOG_TAG, "Purchase cannot be completed, please retry");
            String sku = null;
            if (receipt != null && receipt.getSku() != null) {
                sku = receipt.getSku();
            }
            purchaseFailed(sku);
        }
    }

    /**
     * Sends the same submission as a normal purchase; the result is only logged.
     */
    public final void revokeConsumablePurchase(Receipt receipt, UserData data) {
        purchaseService.submitAmazon(
                receipt.getReceiptId(),
                data.getUserId(),
                this.gameId,
                this.sdkUserId,
                receipt.getSku(),
                generatePayload(sdkUserId, receipt.getReceiptId(), data.getUserId()),
                new SubmittalAmazonOfPurchaseFinishedListener() {
                    @Override
                    public void onPurchaseSubmittalFinished(boolean result, boolean isServiceEnd, String message) {
                        LogUtils.e(LOG_TAG, "revokeConsumablePurchase  receiptId：" + message + " submit ");
                    }
                });
    }
}
