/*
 * Serializes a SKU details list into one JSON string and stores it in an ICache under the key
 * given at construction. Each item's toJson string goes into a JSONArray, which is wrapped as an
 * object with an "array" field and written in a single call. canWrite always returns true, so
 * every write queued by the base class goes ahead.
 */
package com.garbelix.sdk.payment.flow.composing.cache;

import android.text.TextUtils;

import com.garbelix.sdk.payment.bean.GPCPaymentClientSkuDetails;
import com.garbelix.operations.migrate.utils.common.eventcollection.SDKEventHelper;
import com.garbelix.sdk.utils.modules.cache.ICache;
import com.garbelix.util.LogUtils;

import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class SkuDetailsListCacheStrategyByNormal extends AbstractSkuDetailsListCacheStrategy {
    public static final String TAG2 = "SkuDetailsListCacheStrategyByNormal";
    public ICache cache;
    public String key;

    public SkuDetailsListCacheStrategyByNormal(ICache cache, String key) {
        this.cache = cache;
        this.key = key;
    }

    @Override
    public boolean canWrite() {
        return true;
    }

    @Override
    public void writeCache(List<GPCPaymentClientSkuDetails> skuDetailsList) {
        LogUtils.i(TAG2, "writeCache");
        // A null or empty list returns before the cache is touched, so any value already cached
        // under the key stays as it was.
        if (skuDetailsList == null || skuDetailsList.size() == 0) {
            LogUtils.d(TAG2, "skuDetailsList is null.");
            return;
        } else {
            LogUtils.d(TAG2, "skuDetailsList:" + skuDetailsList.size());
        }

        Iterator<GPCPaymentClientSkuDetails> it = skuDetailsList.iterator();
        JSONObject outJson = new JSONObject();
        JSONArray jsonArray = new JSONArray();
        while (it.hasNext()) {
            GPCPaymentClientSkuDetails skuDetails = it.next();
            try {
                String json = skuDetails.toJson();
                if (!TextUtils.isEmpty(json)) {
                    // Elements are stored as JSON-encoded strings, not nested objects, so a reader
                    // has to parse each element again. Items whose toJson is empty are dropped, so
                    // three items with one empty give an array of two.
                    jsonArray.put(json);
                }
            } catch (Throwable e) {
                SDKEventHelper.Companion.sdkLog("payment.itemcache", "writeCacheInternal throwable:" + e.getMessage());
                LogUtils.e(TAG2, "", e);
            }
        }
        try {
            outJson.put("array", jsonArray);
        } catch (Throwable e) {
            SDKEventHelper.Companion.sdkLog("payment.itemcache", "writeCacheInternal array throwable:" + e.getMessage());
        }
        // Without a cache the serialized output is built and then discarded.
        if (cache != null) {
            cache.write(key, outJson.toString());
        }
    }
}
