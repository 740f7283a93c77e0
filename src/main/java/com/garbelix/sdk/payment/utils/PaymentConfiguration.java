/*
 * Holds process-wide payment settings in one lazily created shared instance: overridable price-tag
 * texts for buy and subscription items, and the payment client. Each text getter returns the set
 * value when it is non-empty; otherwise it returns a localized default looked up for the current
 * game id. getLocalize wraps these getters, so the text is chosen each time it is asked for rather
 * than when the wrapper is made.
 */
package com.garbelix.sdk.payment.utils;

import android.text.TextUtils;

import com.garbelix.sdk.GPCConfigurationManager;
import com.garbelix.sdk.payment.flow.client.IGPCPaymentClient;
import com.garbelix.sdk.utils.common.I18N;

/**
 * This class represent for ths payment configuration.
 */
public class PaymentConfiguration {

    public String subscriptionText;

    public String buyText;

    public IGPCPaymentClient paymentClient;

    public static PaymentConfiguration instance;

    public static PaymentConfiguration getInstance() {
        if (instance == null) {
            instance = new PaymentConfiguration();
        }
        return instance;
    }
    /**
     * Drops the shared instance, so the next getInstance call builds a new one with no texts and
     * no client set.
     */
    public static void reset() {
        instance = null;
    }

    public synchronized void setSubscriptionText(String subscriptionText) {
        this.subscriptionText = subscriptionText;
    }

    public String getSubscriptionText() {
        // not sync
        if (!TextUtils.isEmpty(subscriptionText)) {
            return subscriptionText;
        }
        String defaultText = "subscription";
        String gameId = GPCConfigurationManager.sharedInstance().configuration().getGameId();
        return I18N.getText(gameId, defaultText);
    }

    public synchronized String getBuyText() {
        if (!TextUtils.isEmpty(buyText)) {
            return buyText;
        }
        String defaultText = "buy";
        String gameId = GPCConfigurationManager.sharedInstance().configuration().getGameId();
        return I18N.getText(gameId, defaultText);
    }

    public synchronized void setBuyText(String buyText) {
        this.buyText = buyText;
    }

    public synchronized void setPaymentClient(IGPCPaymentClient client) {
        paymentClient = client;
    }

    public synchronized IGPCPaymentClient getPaymentClient() {
        return paymentClient;
    }

    public PaymentLocalize getLocalize(int itemType) {
        return new PaymentLocalize() {
            @Override
            public String getGameItemDefaultPriceTagText() {
                // Item type 1 selects the buy text; every other value, such as 2, selects the
                // subscription text.
                return itemType == 1 ?
                        getBuyText()
                        : getSubscriptionText();
            }
        };
    }

}
