// Stand-in for the Samsung IAP library (com.samsung.android.sdk.iap.lib), which ships only as a Samsung AAR.
package com.samsung.android.sdk.iap.lib.vo;

import org.json.JSONException;
import org.json.JSONObject;

/** A product of the catalogue, read from the store's JSON. */
public class ProductVo {
    protected final String jsonString;
    protected final JSONObject json;

    public ProductVo(String jsonString) throws JSONException {
        this.jsonString = jsonString;
        this.json = new JSONObject(jsonString);
    }

    public String getJsonString() {
        return jsonString;
    }

    public String getItemId() {
        return json.optString("mItemId");
    }

    public String getType() {
        return json.optString("mType");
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
