// Stand-in for the Amazon Appstore IAP SDK (com.amazon.device:amazon-appstore-sdk), which needs the Amazon Appstore app.
package com.amazon.device.iap;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.amazon.device.iap.model.FulfillmentResult;
import com.amazon.device.iap.model.Product;
import com.amazon.device.iap.model.ProductDataResponse;
import com.amazon.device.iap.model.ProductType;
import com.amazon.device.iap.model.PurchaseResponse;
import com.amazon.device.iap.model.PurchaseUpdatesResponse;
import com.amazon.device.iap.model.Receipt;
import com.amazon.device.iap.model.RequestId;
import com.amazon.device.iap.model.UserData;
import com.amazon.device.iap.model.UserDataResponse;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicLong;

/**
 * The stand-in Appstore. Answers go to the registered listener on the main thread. Every purchase
 * fails unless a test's own call ({@link #nextPurchasePaid()}) sets the next one to be paid; paid
 * receipts stay unfulfilled until the app reports their fulfilment.
 */
public final class PurchasingService {

    public static final String SDK_VERSION = "stand-in";

    private static final Handler MAIN = new Handler(Looper.getMainLooper());
    private static final AtomicLong RECEIPTS = new AtomicLong(7000);
    private static final Map<String, Receipt> UNFULFILLED = new LinkedHashMap<>();
    private static final Map<String, FulfillmentResult> FULFILMENTS = new HashMap<>();
    private static PurchasingListener listener;
    private static UserData user;
    private static boolean nextPaid;

    private PurchasingService() {
    }

    public static synchronized void registerListener(Context context, PurchasingListener purchasingListener) {
        listener = purchasingListener;
        user = new UserData("amzn1.account." + Integer.toHexString(context.getPackageName().hashCode()), "US");
    }

    public static synchronized void nextPurchasePaid() {
        nextPaid = true;
    }

    /** What the app reported for a receipt, or null. */
    public static synchronized FulfillmentResult fulfilment(String receiptId) {
        return FULFILMENTS.get(receiptId);
    }

    public static synchronized void reset() {
        UNFULFILLED.clear();
        FULFILMENTS.clear();
        nextPaid = false;
        listener = null;
    }

    /** The price rule: tiers of 0.99, 1.99 ... 19.99, chosen by the SKU. */
    public static String price(String sku) {
        long cents = (1 + Math.floorMod(sku.hashCode(), 20)) * 100L - 1;
        return String.format(Locale.US, "$%d.%02d", cents / 100, cents % 100);
    }

    public static RequestId getUserData() {
        final RequestId id = new RequestId();
        final PurchasingListener l = listener;
        final UserData u = user;
        MAIN.post(() -> l.onUserDataResponse(new UserDataResponse(id, UserDataResponse.RequestStatus.SUCCESSFUL, u)));
        return id;
    }

    public static RequestId getProductData(Set<String> skus) {
        final RequestId id = new RequestId();
        final Map<String, Product> products = new LinkedHashMap<>();
        // Every requested SKU comes back as an available consumable with a price from price(sku)
        // and an empty unavailable set, where the Appstore reports SKUs it does not know as
        // unavailable.
        for (String sku : skus) {
            products.put(sku, new Product(sku, ProductType.CONSUMABLE, price(sku), "Item " + sku));
        }
        final PurchasingListener l = listener;
        MAIN.post(() -> l.onProductDataResponse(new ProductDataResponse(id, ProductDataResponse.RequestStatus.SUCCESSFUL,
                products, new HashSet<String>())));
        return id;
    }

    public static synchronized RequestId purchase(String sku) {
        final RequestId id = new RequestId();
        final PurchasingListener l = listener;
        final UserData u = user;
        final PurchaseResponse response;
        if (nextPaid) {
            nextPaid = false;
            Receipt receipt = new Receipt("rcpt-" + RECEIPTS.incrementAndGet(), sku, ProductType.CONSUMABLE, new Date(), null);
            UNFULFILLED.put(receipt.getReceiptId(), receipt);
            response = new PurchaseResponse(id, PurchaseResponse.RequestStatus.SUCCESSFUL, u, receipt);
        } else {
            response = new PurchaseResponse(id, PurchaseResponse.RequestStatus.FAILED, u, null);
        }
        MAIN.post(() -> l.onPurchaseResponse(response));
        return id;
    }

    public static synchronized RequestId getPurchaseUpdates(boolean reset) {
        final RequestId id = new RequestId();
        final PurchasingListener l = listener;
        // The reset argument is ignored: each call returns every receipt still unfulfilled, in one
        // response with hasMore false, whereas the Appstore uses reset to choose between the full
        // history and changes since the last call.
        final List<Receipt> receipts = new ArrayList<>(UNFULFILLED.values());
        final UserData u = user;
        MAIN.post(() -> l.onPurchaseUpdatesResponse(new PurchaseUpdatesResponse(id, PurchaseUpdatesResponse.RequestStatus.SUCCESSFUL,
                u, receipts, false)));
        return id;
    }

    public static synchronized void notifyFulfillment(String receiptId, FulfillmentResult result) {
        FULFILMENTS.put(receiptId, result);
        if (result == FulfillmentResult.FULFILLED) {
            UNFULFILLED.remove(receiptId);
        }
    }
}
