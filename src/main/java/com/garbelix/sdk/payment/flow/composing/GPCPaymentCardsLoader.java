/*
 * Loads payment cards through the service, passing an empty string as its third argument and true
 * as its fourth. It wraps the caller's listener so that both callbacks are re-posted to the main
 * looper with SDKTask before they reach the caller.
 */
package com.garbelix.sdk.payment.flow.composing;

import com.garbelix.sdk.error.GPCException;
import com.garbelix.util.SDKTask;

public class GPCPaymentCardsLoader extends BasePaymentCardsLoader {

    public static final String TAG_PAYMENT_CARDS = "PaymentCardsLoader";

    public GPCPaymentCardsLoader(String appId, String userId) {
        super(appId, userId);
    }

    @Override
    public void loadItems(final GPCPaymentCardsLoadedListener listener) {
        paymentService.loadItemsAndUserLimit(appId, userId, "", true, createServiceResultListener(new GPCPaymentCardsLoadedListener() {
            @Override
            public void onPaymentCardsLoaded(final GPCException e, final Result paymentCards) {
                // A new SDKTask is made for each callback, and the final e and paymentCards are
                // captured so the Runnable can deliver them later.
                new SDKTask().excuteInMainLooper(new Runnable() {
                    @Override
                    public void run() {
                        listener.onPaymentCardsLoaded(e, paymentCards);
                    }
                });
            }

            @Override
            public void onPaymentCardsLoadedWithCache(final GPCException e, final Result paymentCards) {
                new SDKTask().excuteInMainLooper(new Runnable() {
                    @Override
                    public void run() {
                        listener.onPaymentCardsLoadedWithCache(e, paymentCards);
                    }
                });
            }
        }));
    }
}
