// Stand-in for the Samsung IAP library (com.samsung.android.sdk.iap.lib), which ships only as a Samsung AAR.
package com.samsung.android.sdk.iap.lib.vo;

import org.json.JSONException;

/** A product of the catalogue, read from the store's JSON. */
public class ProductVo extends StoreJsonVo {
    public ProductVo(String jsonString) throws JSONException {
        super(jsonString);
    }

    public String getItemName() {
        return json.optString("mItemName");
    }

    public String getItemDesc() {
        return json.optString("mItemDesc");
    }

    public double getItemPrice() {
        return json.optDouble("mItemPrice");
    }

    public String getItemPriceString() {
        return json.optString("mItemPriceString");
    }

    public String getCurrencyCode() {
        return json.optString("mCurrencyCode");
    }

    public String getFreeTrialPeriod() {
        return json.optString("mFreeTrialPeriod");
    }

    public String getSubscriptionDurationMultiplier() {
        return json.optString("mSubscriptionDurationMultiplier");
    }

    public String getSubscriptionDurationUnit() {
        return json.optString("mSubscriptionDurationUnit");
    }
}
