package com.garbelix.sdk.utils.modules;

import com.garbelix.sdk.GPCSDKConstant;
import com.garbelix.sdk.payment.flow.cache.PaymentItemsCache;

import java.util.EnumMap;
import java.util.Map;

/**
 * The payment part's module: one items cache per payment type, shared by every payment object of
 * that type (purchase flow, repayment, loading managers).
 */
public class PaymentModule extends BaseModule {
    private final Map<GPCSDKConstant.PaymentType, PaymentItemsCache> caches = new EnumMap<>(GPCSDKConstant.PaymentType.class);

    public synchronized PaymentItemsCache getPaymentItemsCacheManager(GPCSDKConstant.PaymentType paymentType) {
        PaymentItemsCache cache = caches.get(paymentType);
        if (cache == null) {
            cache = new PaymentItemsCache();
            caches.put(paymentType, cache);
        }
        return cache;
    }
}
