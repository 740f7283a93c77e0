// Stand-in for the Samsung IAP library (com.samsung.android.sdk.iap.lib), which ships only as a Samsung AAR.
package com.samsung.android.sdk.iap.lib.vo;

import org.json.JSONException;

/** A product the account owns, read from the store's JSON. */
public class OwnedProductVo extends StorePurchaseVo {
    public OwnedProductVo(String jsonString) throws JSONException {
        super(jsonString);
    }
}
