/*
 * Holds one store purchase, built from a copy of another record, from a raw JSON string with its
 * signature, from a Google Play Billing Purchase, or from a Samsung IAP OwnedProductVo or
 * PurchaseVo. Each constructor sets only the fields its source carries, and the rest keep Java
 * defaults (null, 0, false). The JSON constructor parses through the read helpers, which log
 * failures and fall back to empty or zero values instead of throwing. Callers read the record
 * through its getters, use isPending to check the Billing pending state, and print it with
 * toString or toAllString.
 */
package com.garbelix.sdk.payment.bean;

import com.android.billingclient.api.Purchase;
import com.garbelix.util.LogUtils;
import com.samsung.android.sdk.iap.lib.vo.OwnedProductVo;
import com.samsung.android.sdk.iap.lib.vo.PurchaseVo;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class GPCPaymentClientPurchase {
    public static final String TAG = "GPCPaymentClientPurchase";

    public String itemType;
    public String orderId;
    public String packageName;
    public String sku;
    public List<String> skus;
    public long purchaseTime;
    public String developerPayload;
    public String token;
    public String originalJson;
    public String signature;
    public boolean autoRenewing;
    public int state;
    public boolean acknowledged;
    public boolean consumable;
    public String purchaseId;
    public String purchaseDate;

    /**
     * Copies the listed fields from pi. It does not copy skus, consumable, purchaseId or
     * purchaseDate, so in the copy these are null or false whatever pi held.
     */
    public GPCPaymentClientPurchase(GPCPaymentClientPurchase pi) throws JSONException {
        itemType = pi.itemType;
        originalJson = pi.getOriginalJson();
        orderId = pi.getOrderId();
        packageName = pi.getPackageName();
        sku = pi.getSku();
        purchaseTime = pi.getPurchaseTime();
        developerPayload = pi.getDeveloperPayload();
        token = pi.getToken();
        autoRenewing = pi.isAutoRenewing();
        signature = pi.getSignature();
        state = pi.getState();
        acknowledged = pi.isAcknowledged();
    }

    public GPCPaymentClientPurchase(String itemType,
                                    String originalJson,
                                    String signature) {
        this.itemType = itemType;
        // consumable is true only for an exact "inapp" match. For example, "subs" or null gives
        // false.
        this.consumable = "inapp".equals(itemType);
        this.originalJson = originalJson;
        this.signature = signature;

        // If the string is not valid JSON, the exception is logged here and every parsed field
        // keeps its default, so strings are null. If the JSON parses but a key is missing,
        // readString yields "" and the number and boolean readers yield 0 or false.
        try {
            JSONObject jo = new JSONObject(originalJson);
            orderId = readString(jo, "orderId");
            packageName = readString(jo, "packageName");
            sku = readString(jo, "productId");
            purchaseTime = readLong(jo, "purchaseTime");
            developerPayload = readString(jo, "developerPayload");
            token = readString(jo, "purchaseToken");
            autoRenewing = readBoolean(jo, "autoRenewing");
            state = readInt(jo, "purchaseState");
        } catch (Exception e) {
            LogUtils.e(TAG, "", e);
        }

        // This runs whether or not parsing succeeded, so records built from JSON always report
        // acknowledged.
        acknowledged = true;
    }

    public GPCPaymentClientPurchase(String itemType,
                                    Purchase purchase) throws JSONException {
        this.itemType = itemType;
        originalJson = purchase.getOriginalJson();
        orderId = purchase.getOrderId();
        packageName = purchase.getPackageName();
        // This guards against a null or empty product list, in which case sku and skus both stay
        // null. For example, products ["a","b"] give sku "a" and skus ["a","b"].
        if (null != purchase.getProducts() && purchase.getProducts().size() != 0) {
            sku = purchase.getProducts().get(0);
            skus = purchase.getProducts();
        }
        purchaseTime = purchase.getPurchaseTime();
        developerPayload = purchase.getDeveloperPayload();
        token = purchase.getPurchaseToken();
        autoRenewing = purchase.isAutoRenewing();
        signature = purchase.getSignature();
        state = purchase.getPurchaseState();
        acknowledged = purchase.isAcknowledged();
    }

    /**
     * A Samsung owned-product record carries no package name, token, purchase time or state, so
     * these keep their defaults. purchaseId comes from the purchase id and orderId from the
     * payment id, and acknowledged is forced to true.
     */
    public GPCPaymentClientPurchase(OwnedProductVo ownedProductVo) throws JSONException {
        itemType = ownedProductVo.getType();
        consumable = ownedProductVo.getIsConsumable();
        originalJson = ownedProductVo.getJsonString();
        sku = ownedProductVo.getItemId();
        purchaseDate = ownedProductVo.getPurchaseDate();
        developerPayload = ownedProductVo.getPassThroughParam();
        purchaseId = ownedProductVo.getPurchaseId();
        orderId = ownedProductVo.getPaymentId();
        acknowledged = true;
    }

    /**
     * This maps fields the same way as the OwnedProductVo constructor, but takes them from a fresh
     * Samsung purchase result.
     */
    public GPCPaymentClientPurchase(PurchaseVo purchaseVo) throws JSONException {
        itemType = purchaseVo.getType();
        consumable = purchaseVo.getIsConsumable();
        originalJson = purchaseVo.getJsonString();
        sku = purchaseVo.getItemId();
        purchaseDate = purchaseVo.getPurchaseDate();
        developerPayload = purchaseVo.getPassThroughParam();
        purchaseId = purchaseVo.getPurchaseId();
        orderId = purchaseVo.getPaymentId();
        acknowledged = true;
    }

    /**
     * Returns 0 when the key is missing or cannot be read as an int, and the error is logged. A
     * stored 0 therefore looks the same as an absent key.
     */
    public final int readInt(JSONObject jo, String name) {
        int ret = 0;

        try {
            ret = jo.getInt(name);
        } catch (Exception e) {
            LogUtils.e(TAG, "", e);
        }

        return ret;
    }

    /**
     * Falls back to 0 on any read failure, so a missing purchaseTime shows up as 0.
     */
    public final long readLong(JSONObject jo, String name) {
        long ret = 0;

        try {
            ret = jo.getLong(name);
        } catch (Exception e) {
            LogUtils.e(TAG, "", e);
        }

        return ret;
    }

    /**
     * A missing or non-boolean value reads as false.
     */
    public final boolean readBoolean(JSONObject jo, String name) {
        boolean ret = false;

        try {
            ret = jo.getBoolean(name);
        } catch (Exception e) {
            LogUtils.e(TAG, "", e);
        }

        return ret;
    }

    /**
     * Returns "" rather than null on failure.
     */
    public final String readString(JSONObject jo, String name) {
        String ret = "";

        try {
            ret = jo.getString(name);
        } catch (Exception e) {
            LogUtils.e(TAG, "", e);
        }

        return ret;
    }

    public String getDeveloperPayload() {
        return developerPayload;
    }

    public String getItemType() {
        return itemType;
    }

    public String getOrderId() {
        return orderId;
    }

    public String getOriginalJson() {
        return originalJson;
    }

    public String getPackageName() {
        return packageName;
    }

    public String getPurchaseDate() {
        return purchaseDate;
    }

    public String getPurchaseId() {
        return purchaseId;
    }

    public long getPurchaseTime() {
        return purchaseTime;
    }

    public String getSignature() {
        return signature;
    }

    public String getSku() {
        return sku;
    }

    /**
     * This is null unless it was set from a Billing Purchase with products or through setSkus.
     */
    public List<String> getSkus() {
        return skus;
    }

    public int getState() {
        return state;
    }

    public String getToken() {
        return token;
    }

    public boolean isAcknowledged() {
        return acknowledged;
    }

    public boolean isAutoRenewing() {
        return autoRenewing;
    }

    public boolean isConsumable() {
        return consumable;
    }

    /**
     * This compares against the Billing library's pending constant. Samsung-sourced records never
     * set state, so for them the result depends only on the default 0.
     */
    public boolean isPending() {
        return state == Purchase.PurchaseState.PENDING;
    }

    public void setSkus(List<String> skus) {
        this.skus = skus;
    }

    /**
     * Writes every field, including token, signature and the raw JSON. Null fields print as
     * "null".
     */
    public String toAllString() {
        try {
            return "GPCPaymentClientPurchase{" +
                    "itemType='" + itemType + '\'' +
                    ", orderId='" + orderId + '\'' +
                    ", packageName='" + packageName + '\'' +
                    ", sku='" + sku + '\'' +
                    ", skus=" + skus +
                    ", purchaseTime=" + purchaseTime +
                    ", developerPayload='" + developerPayload + '\'' +
                    ", token='" + token + '\'' +
                    ", originalJson='" + originalJson + '\'' +
                    ", signature='" + signature + '\'' +
                    ", isAutoRenewing=" + autoRenewing +
                    ", state=" + state +
                    ", isAcknowledged=" + acknowledged +
                    ", isConsumable=" + consumable +
                    ", purchaseId='" + purchaseId + '\'' +
                    ", purchaseDate='" + purchaseDate + '\'' +
                    '}';
        } catch (Exception e) {
            return "";
        }
    }

    @Override
    public String toString() {
        // Prints only the type and the raw JSON, for example "PurchaseInfo(type:inapp):{...}".
        return new StringBuilder()
                .append("PurchaseInfo(type:").append(itemType)
                .append("):").append(originalJson).toString();
    }
}
