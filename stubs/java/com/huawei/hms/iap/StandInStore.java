// Stand-in for Huawei IAP (com.huawei.hms:iap), which needs HMS Core on a Huawei device.
// This class is the stand-in's store: its price rule, the cashier page and the account's purchases.
package com.huawei.hms.iap;

import android.content.Intent;

import com.huawei.hms.iap.entity.OrderStatusCode;
import com.huawei.hms.iap.entity.ProductInfo;
import com.huawei.hms.iap.entity.PurchaseIntentReq;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicLong;

/**
 * The cashier's answer is "cancelled" unless a test's own call ({@link #nextPurchasePaid()}) sets
 * the next purchase to be paid.
 */
public final class StandInStore {

    public static final String ACTION_CASHIER = "com.huawei.hms.iap.STAND_IN_CASHIER";
    public static final String CURRENCY = "EUR";

    /** Each entry: product id, purchase data (JSON), signature, price type. */
    private static final List<String[]> OWNED = new ArrayList<>();
    private static final AtomicLong ORDERS = new AtomicLong(5000);
    private static boolean nextPaid;

    private StandInStore() {
    }

    public static synchronized void nextPurchasePaid() {
        nextPaid = true;
    }

    public static synchronized void reset() {
        OWNED.clear();
        nextPaid = false;
    }

    /** The price rule: tiers of 0.99, 1.99 ... 19.99, chosen by the product id. */
    public static long priceMicros(String productId) {
        // Example: a hash whose floorMod by 20 is 5 gives (1 + 5) × 1,000,000 − 10,000 = 5,990,000
        // micros, shown as EUR 5.99, where the library reads prices from the app's store setup.
        return (1 + Math.floorMod(productId == null ? 0 : productId.hashCode(), 20)) * 1_000_000L - 10_000L;
    }

    static ProductInfo productInfo(String productId, int priceType) {
        long micros = priceMicros(productId);
        String price = String.format(Locale.US, "EUR %.2f", micros / 1_000_000.0);
        ProductInfo info = new ProductInfo();
        info.setProductId(productId);
        info.setPriceType(priceType);
        info.setPrice(price);
        info.setMicrosPrice(micros);
        info.setOriginalLocalPrice(price);
        info.setOriginalMicroPrice(micros);
        info.setCurrency(CURRENCY);
        info.setProductName("Item " + productId);
        info.setProductDesc("Product " + productId);
        if (priceType == IapClient.PriceType.IN_APP_SUBSCRIPTION) {
            info.setSubPeriod("P1M");
        }
        return info;
    }

    static Intent cashierIntent(String packageName, PurchaseIntentReq req) {
        return new Intent(ACTION_CASHIER)
                .putExtra("packageName", packageName)
                .putExtra("productId", req.getProductId())
                .putExtra("priceType", req.getPriceType())
                .putExtra("developerPayload", req.getDeveloperPayload());
    }

    /**
     * What the cashier page started by a purchase intent answers: the paid purchase when the test
     * set it, else a cancellation.
     */
    public static synchronized Intent cashierAnswer(Intent cashier) throws Exception {
        Intent answer = new Intent();
        if (!nextPaid) {
            return answer.putExtra("returnCode", OrderStatusCode.ORDER_STATE_CANCEL);
        }
        nextPaid = false;
        String productId = cashier.getStringExtra("productId");
        int priceType = cashier.getIntExtra("priceType", IapClient.PriceType.IN_APP_CONSUMABLE);
        JSONObject data = new JSONObject()
                .put("orderId", "HW." + ORDERS.incrementAndGet())
                .put("packageName", cashier.getStringExtra("packageName"))
                .put("productId", productId)
                .put("kind", priceType)
                .put("purchaseTime", System.currentTimeMillis())
                .put("purchaseState", 0)
                .put("purchaseToken", UUID.randomUUID().toString())
                .put("developerPayload", cashier.getStringExtra("developerPayload"))
                .put("autoRenewing", priceType == IapClient.PriceType.IN_APP_SUBSCRIPTION);
        // A hex hash of the JSON stands where the library gives an RSA signature, so a check
        // against the app's IAP public key fails.
        String signature = Integer.toHexString(data.toString().hashCode());
        OWNED.add(new String[]{productId, data.toString(), signature, String.valueOf(priceType)});
        return answer.putExtra("returnCode", OrderStatusCode.ORDER_STATE_SUCCESS)
                .putExtra("inAppPurchaseData", data.toString())
                .putExtra("inAppDataSignature", signature);
    }

    static synchronized List<String[]> owned(int priceType) {
        List<String[]> list = new ArrayList<>();
        for (String[] owned : OWNED) {
            if (Integer.parseInt(owned[3]) == priceType) {
                list.add(owned);
            }
        }
        return list;
    }

    static synchronized String[] ownedProduct(String productId) {
        for (String[] owned : OWNED) {
            if (owned[0].equals(productId)) {
                return owned;
            }
        }
        return null;
    }

    static synchronized boolean consume(String purchaseToken) {
        Iterator<String[]> it = OWNED.iterator();
        while (it.hasNext()) {
            try {
                if (new JSONObject(it.next()[1]).optString("purchaseToken").equals(purchaseToken)) {
                    it.remove();
                    return true;
                }
            } catch (Exception e) {
                return false;
            }
        }
        return false;
    }
}
