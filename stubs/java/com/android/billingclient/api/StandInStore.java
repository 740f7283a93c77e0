// Stand-in for Google Play Billing (com.android.billingclient:billing), which needs the Play Store app.
// This class is the stand-in's "Play Store": the catalogue's price rule and the account's purchases.
package com.android.billingclient.api;

import android.util.Base64;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Every purchase flow ends with the user cancelling, unless a test's own call
 * ({@link #nextPurchase(int)}) sets the next one to be paid (or pending).
 */
public final class StandInStore {

    public static final String CURRENCY = "USD";

    private static final List<Purchase> OWNED = new ArrayList<>();
    private static final AtomicLong ORDERS = new AtomicLong(1000);
    private static Integer nextOutcome;

    private StandInStore() {
    }

    /** Sets how the next purchase flow ends: {@link Purchase.PurchaseState#PURCHASED} or PENDING. One flow only. */
    public static synchronized void nextPurchase(int purchaseState) {
        nextOutcome = purchaseState;
    }

    /** Forgets the account's purchases and any outcome set. */
    public static synchronized void reset() {
        OWNED.clear();
        nextOutcome = null;
    }

    /** The price rule: tiers of 0.99, 1.99 ... 19.99, chosen by the product id. */
    public static long priceMicros(String productId) {
        // The prices are fixed rather than read from a catalogue. The id's hash mod 20 picks a
        // tier from 1 to 20, so tier 1 gives 1,000,000 − 10,000 = 990,000 micros, which format
        // shows as "$0.99". A null id falls in tier 1.
        int tier = 1 + Math.floorMod(productId == null ? 0 : productId.hashCode(), 20);
        return tier * 1_000_000L - 10_000L;
    }

    static String format(long micros) {
        return String.format(Locale.US, "$%.2f", micros / 1_000_000.0);
    }

    static ProductDetails productDetails(String productId, String type) {
        ProductDetails details = new ProductDetails(productId, type, "Item " + productId, "Product " + productId);
        long micros = priceMicros(productId);
        if (BillingClient.ProductType.SUBS.equals(type)) {
            // Every subscription gets the same two offers. One is a base offer with a single
            // monthly phase at the tier price. The other is an "intro" offer with a half-price
            // phase before that base phase: for 990,000 micros, 990,000 / 2 = 495,000.
            ProductDetails.PricingPhase base = new ProductDetails.PricingPhase("P1M", format(micros), micros, CURRENCY, 0, 1);
            long introMicros = micros / 2;
            ProductDetails.PricingPhase intro = new ProductDetails.PricingPhase("P1M", format(introMicros), introMicros, CURRENCY, 1, 2);
            List<ProductDetails.SubscriptionOfferDetails> offers = new ArrayList<>();
            offers.add(new ProductDetails.SubscriptionOfferDetails(productId + ":base", new ArrayList<String>(), Arrays.asList(base)));
            offers.add(new ProductDetails.SubscriptionOfferDetails(productId + ":intro", Arrays.asList("intro"), Arrays.asList(intro, base)));
            details.subscriptionOfferDetails = offers;
        } else {
            details.oneTimePurchaseOfferDetails = new ProductDetails.OneTimePurchaseOfferDetails(format(micros), micros, CURRENCY);
        }
        return details;
    }

    static SkuDetails skuDetails(String productId, String type) throws JSONException {
        long micros = priceMicros(productId);
        JSONObject json = new JSONObject()
                .put("productId", productId)
                .put("type", type)
                .put("title", "Item " + productId)
                .put("description", "Product " + productId)
                .put("price", format(micros))
                .put("price_amount_micros", micros)
                .put("price_currency_code", CURRENCY);
        if (BillingClient.SkuType.SUBS.equals(type)) {
            json.put("subscriptionPeriod", "P1M")
                    .put("introductoryPrice", format(micros / 2))
                    .put("introductoryPriceAmountMicros", micros / 2)
                    .put("introductoryPricePeriod", "P1M")
                    .put("introductoryPriceCycles", 1);
        }
        return new SkuDetails(json.toString());
    }

    static synchronized List<Purchase> owned(String type) {
        List<Purchase> list = new ArrayList<>();
        for (Purchase p : OWNED) {
            if (type == null || type.equals(typeOf(p))) {
                list.add(p);
            }
        }
        return list;
    }

    static synchronized Purchase ownedInApp(String productId) {
        for (Purchase p : OWNED) {
            if (BillingClient.ProductType.INAPP.equals(typeOf(p)) && p.getProducts().contains(productId)) {
                return p;
            }
        }
        return null;
    }

    /** Ends a purchase flow: null when the user cancels, else the purchase the account now holds. */
    static synchronized Purchase checkout(String packageName, String productId, String type, String accountId,
                                          String profileId, String oldPurchaseToken) throws Exception {
        // The outcome is read and cleared in one synchronized step, so one nextPurchase call pays
        // for a single flow, and the flows after it cancel again.
        Integer outcome = nextOutcome;
        nextOutcome = null;
        if (outcome == null) {
            return null;
        }
        JSONObject json = new JSONObject()
                .put("orderId", "GPA." + ORDERS.incrementAndGet())
                .put("packageName", packageName)
                .put("productIds", new JSONArray().put(productId))
                .put("productType", type)
                .put("purchaseTime", System.currentTimeMillis())
                .put("purchaseState", outcome)
                .put("purchaseToken", UUID.randomUUID().toString())
                .put("quantity", 1)
                .put("acknowledged", false)
                .put("autoRenewing", BillingClient.ProductType.SUBS.equals(type));
        if (accountId != null) {
            json.put("obfuscatedAccountId", accountId);
        }
        if (profileId != null) {
            json.put("obfuscatedProfileId", profileId);
        }
        // For a replacement, the purchase holding the old token leaves the account before the new
        // one is added.
        if (oldPurchaseToken != null) {
            remove(oldPurchaseToken);
        }
        Purchase purchase = new Purchase(json.toString(), sign(json.toString()));
        OWNED.add(purchase);
        return purchase;
    }

    static synchronized boolean consume(String token) {
        return remove(token) != null;
    }

    static synchronized boolean acknowledge(String token) throws JSONException {
        Purchase old = remove(token);
        if (old == null) {
            return false;
        }
        // Acknowledging replaces the stored purchase with a copy that has acknowledged set to true
        // and a new digest, so the copy moves to the end of OWNED.
        JSONObject json = new JSONObject(old.getOriginalJson()).put("acknowledged", true);
        OWNED.add(new Purchase(json.toString(), sign(json.toString())));
        return true;
    }

    private static Purchase remove(String token) {
        Iterator<Purchase> it = OWNED.iterator();
        while (it.hasNext()) {
            Purchase p = it.next();
            if (p.getPurchaseToken().equals(token)) {
                it.remove();
                return p;
            }
        }
        return null;
    }

    private static String typeOf(Purchase p) {
        try {
            return new JSONObject(p.getOriginalJson()).optString("productType", BillingClient.ProductType.INAPP);
        } catch (JSONException e) {
            return BillingClient.ProductType.INAPP;
        }
    }

    /** The stand-in holds no store key: its "signature" is a digest of the JSON, which no real key check accepts. */
    private static String sign(String json) {
        try {
            byte[] digest = MessageDigest.getInstance("SHA-256").digest(json.getBytes(StandardCharsets.UTF_8));
            return Base64.encodeToString(digest, Base64.NO_WRAP);
        } catch (Exception e) {
            return "";
        }
    }
}
