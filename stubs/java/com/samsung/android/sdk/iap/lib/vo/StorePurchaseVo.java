// Stand-in for the Samsung IAP library (com.samsung.android.sdk.iap.lib), which ships only as a Samsung AAR.
package com.samsung.android.sdk.iap.lib.vo;

import org.json.JSONException;

/** What the store says of a bought product (an owned product or a purchase's result), read from its JSON. */
public abstract class StorePurchaseVo extends StoreJsonVo {
    protected StorePurchaseVo(String jsonString) throws JSONException {
        super(jsonString);
    }

    public boolean getIsConsumable() {
        return json.optBoolean("mConsumableYN");
    }

    public String getPurchaseDate() {
        return json.optString("mPurchaseDate");
    }

    public String getPassThroughParam() {
        return json.optString("mPassThroughParam");
    }

    public String getPurchaseId() {
        return json.optString("mPurchaseId");
    }

    public String getPaymentId() {
        return json.optString("mPaymentId");
    }
}
