// Stand-in for the Samsung IAP library (com.samsung.android.sdk.iap.lib), which ships only as a Samsung AAR.
package com.samsung.android.sdk.iap.lib.vo;

import org.json.JSONException;
import org.json.JSONObject;

/** A product the account owns, read from the store's JSON. */
public class OwnedProductVo {
    protected final String jsonString;
    protected final JSONObject json;

    public OwnedProductVo(String jsonString) throws JSONException {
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
