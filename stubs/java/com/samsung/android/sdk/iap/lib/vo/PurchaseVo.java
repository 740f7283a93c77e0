// Stand-in for the Samsung IAP library (com.samsung.android.sdk.iap.lib), which ships only as a Samsung AAR.
package com.samsung.android.sdk.iap.lib.vo;

import org.json.JSONException;

/** The result of a purchase, read from the store's JSON. */
public class PurchaseVo extends StorePurchaseVo {
    public PurchaseVo(String jsonString) throws JSONException {
        super(jsonString);
    }
}
