package com.garbelix.sdk.utils.modules;

import android.content.Context;

import com.garbelix.sdk.GPCConfiguration;
import com.garbelix.sdk.GPCSDKConstant;
import com.garbelix.sdk.payment.flow.cache.PaymentItemsCache;

import java.util.EnumMap;
import java.util.Map;

/**
 * The payment part's module: one items cache per store, shared by the payments made while the
 * SDK runs; each start of the SDK begins with empty caches.
 */
public class PaymentModule extends BaseModule {
    /**
     * Keyed by store type; read and changed only under this module's lock.
     */
    private final Map<GPCSDKConstant.PaymentType, PaymentItemsCache> caches = new EnumMap<>(GPCSDKConstant.PaymentType.class);

    /**
     * The first call for a type makes its cache; later calls return the same one until the next
     * pre-init or destroy.
     */
    public synchronized PaymentItemsCache getPaymentItemsCacheManager(GPCSDKConstant.PaymentType type) {
        PaymentItemsCache cache = caches.get(type);
        if (cache == null) {
            cache = new PaymentItemsCache();
            caches.put(type, cache);
        }
        return cache;
    }

    @Override
    public synchronized void onPreInit(Context context, GPCConfiguration configuration) {
        // A restart in the same process also begins with empty caches.
        caches.clear();
    }

    @Override
    public synchronized void onDestroy() {
        caches.clear();
    }
}
