/*
 * Region checks built on the risk service's current-region lookup. checkIfInRegion compares a live
 * lookup with a wanted region. getCachedRegion answers from a small local cache when one exists
 * and refreshes that cache in the background. When nothing is cached, it waits for a lookup,
 * caches the result or a fallback value, and then answers. Both methods share the riskService
 * field, and getCachedRegion also reassigns cacheStorage on every call.
 */
package com.garbelix.sdk.risk;

import android.content.Context;

import com.garbelix.sdk.error.GPCException;
import com.garbelix.sdk.risk.bean.GPCCountryRegion;
import com.garbelix.sdk.risk.listener.GPCGetCachedRegionListener;
import com.garbelix.sdk.risk.listener.GPCRegionCheckingListener;
import com.garbelix.sdk.risk.service.OnCurrentRegionListener;
import com.garbelix.sdk.risk.service.RiskService;
import com.garbelix.sdk.utils.factory.MiscFactory;
import com.garbelix.sdk.utils.modules.ModulesManager;
import com.garbelix.util.LocalStorage;
import com.garbelix.util.LogUtils;

public class GPCRiskManagement {

    public static final String LOG_TAG = "GPCRiskManagement";
    /**
     * Fallback region that getCachedRegion writes to the cache and reports when there is no cached
     * value and the lookup fails.
     */
    public static String DEFAULT_REGION_FOR_CHECK_ERROR = "OTHER";

    public void checkIfInRegion(final GPCCountryRegion region, final GPCRegionCheckingListener listener) {
        riskService.getCurrentRegion(new OnCurrentRegionListener() {
            @Override
            public void onComplete(GPCException e, String currentRegion) {
                // On a lookup error the listener gets the error, false, and a null region, so
                // callers must check the exception before trusting the boolean.
                if (e.isOccurred()) {
                    listener.onComplete(e, false, null);
                } else {
                    // Exact, case-sensitive string match against the region's data, so a null
                    // currentRegion yields false rather than an exception.
                    boolean isInRegion = region.getData().equals(currentRegion);
                    listener.onComplete(GPCException.noneException(), isInRegion, currentRegion);
                }
            }
        });
    }

    public RiskService riskService = MiscFactory.getRiskService();

    public static final String REGION_CACHE_NAME = "region_cache";
    public static final String REGION_CURRENT_KEY = "region_current";

    public LocalStorage cacheStorage;

    /**
     * The listener is called exactly once per call, with a cached value, the fresh value, or the
     * fallback; the cache name and key are the constants above.
     */
    public void getCachedRegion(Context context, final GPCGetCachedRegionListener listener) {
        // The context is registered with ModulesManager before any storage or service work, so
        // code reached later can look it up there.
        ModulesManager.setContext(context);

        cacheStorage = new LocalStorage(context, REGION_CACHE_NAME);
        if (cacheStorage.keyExists(REGION_CURRENT_KEY)) {
            String currRegion = cacheStorage.readString(REGION_CURRENT_KEY);
            LogUtils.i(LOG_TAG, "[getCachedRegion] use cached region:" + currRegion);
            // The caller gets the possibly stale cached value at once; the refresh below only
            // affects the answer on the next call.
            listener.onComplete(GPCException.noneException(), currRegion);

            // Background refresh whose result is not passed to the listener; on error the old
            // cached value stays in place.
            riskService.getCurrentRegion(new OnCurrentRegionListener() {
                @Override
                public void onComplete(GPCException e, String currentRegion) {
                    if (e.isNone()) {
                        LogUtils.i(LOG_TAG, "[getCachedRegion] request to update cached region:" + currentRegion);
                        cacheStorage.writeString(REGION_CURRENT_KEY, currentRegion);
                    }
                }
            });
        } else {
            // Only the no-cache path passes two extra numeric arguments to the lookup, because
            // here the caller is waiting on the result.
            riskService.getCurrentRegion(3000, 2000, new OnCurrentRegionListener() {
                @Override
                public void onComplete(GPCException e, String currentRegion) {
                    if (e.isOccurred()) {
                        LogUtils.i(LOG_TAG, "[getCachedRegion] request failed, use default region:" + DEFAULT_REGION_FOR_CHECK_ERROR);

                        // The fallback is cached as well, so the next call takes the cached path,
                        // returns "OTHER" at once, and relies on the background refresh to correct
                        // it.
                        cacheStorage.writeString(REGION_CURRENT_KEY, DEFAULT_REGION_FOR_CHECK_ERROR);
                        listener.onComplete(e, DEFAULT_REGION_FOR_CHECK_ERROR);

                    } else {
                        LogUtils.i(LOG_TAG, "[getCachedRegion] request to use latest region and update cache:" + currentRegion);

                        cacheStorage.writeString(REGION_CURRENT_KEY, currentRegion);
                        listener.onComplete(GPCException.noneException(), currentRegion);
                    }
                }
            });
        }
    }
}
