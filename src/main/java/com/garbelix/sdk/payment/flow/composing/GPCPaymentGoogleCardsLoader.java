/*
 * Loads payment cards through the service with null as its third argument and hands the caller's
 * listener straight to the shared adapter, so callbacks arrive on whatever thread the service
 * uses.
 */
package com.garbelix.sdk.payment.flow.composing;

public class GPCPaymentGoogleCardsLoader extends BasePaymentCardsLoader {

    public GPCPaymentGoogleCardsLoader(String appId, String userId) {
        super(appId, userId);
    }

    @Override
    public void loadItems(final GPCPaymentCardsLoadedListener listener) {
        paymentService.loadItemsAndUserLimit(appId, userId, null, true, createServiceResultListener(listener));
    }

    /**
     * Load items without retry
     * @param listener Listener
     */
    public void loadItemsWithoutRetry(final GPCPaymentCardsLoadedListener listener) {
        // Same as loadItems except that false is passed as the fourth argument.
        paymentService.loadItemsAndUserLimit(appId, userId, null, false, createServiceResultListener(listener));
    }
}
