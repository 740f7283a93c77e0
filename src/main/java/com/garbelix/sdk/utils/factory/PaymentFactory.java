/*
 * Supplies the payment-related services with the same override-or-default shape as the other
 * factories. Each static getter returns getSpyObject's non-null result for the requested type
 * after logging its class at error level. Otherwise it constructs a new implementation with no
 * arguments.
 */
package com.garbelix.sdk.utils.factory;

import app.payment.gateway.GatewayPurchaseService;
import app.payment.gateway.PaymentServiceImpl;
import app.payment.gateway.SubscriptionGatewayService;

import com.garbelix.sdk.payment.external.ExPaymentService;
import com.garbelix.sdk.payment.external.ExPaymentServiceImpl;
import com.garbelix.sdk.payment.service.PaymentService;
import com.garbelix.sdk.payment.service.PurchaseService;
import com.garbelix.sdk.payment.service.SubscriptionService;
import com.garbelix.util.LogUtils;

/**
 * Payment service factory class
 */
final public class PaymentFactory extends ModuleBaseFactory {
    public static final String TAG = "PaymentFactory";

    public static PaymentService getPaymentService() {
        PaymentService paymentService = getSpyObject(PaymentService.class);
        if (paymentService != null) {
            LogUtils.e(TAG, paymentService.getClass().getName() + " is a spy.");
            return paymentService;
        }
        return new PaymentServiceImpl();
    }

    /**
     * Purchases and subscriptions fall back to two separate gateway classes, while
     * getPaymentService uses PaymentServiceImpl. Changing one default leaves the others as they
     * are.
     */
    public static PurchaseService getPurchaseService() {
        PurchaseService purchaseService = getSpyObject(PurchaseService.class);
        if (purchaseService != null) {
            LogUtils.e(TAG, purchaseService.getClass().getName() + " is a spy.");
            return purchaseService;
        }
        return new GatewayPurchaseService();
    }

    /**
     * The local is named paymentService but holds the ExPaymentService result. That lookup is by
     * the ExPaymentService type, separate from the PaymentService lookup above.
     */
    public static ExPaymentService getExPaymentService() {
        ExPaymentService paymentService = getSpyObject(ExPaymentService.class);
        if (paymentService != null) {
            LogUtils.e(TAG, paymentService.getClass().getName() + " is a spy.");
            return paymentService;
        }
        return new ExPaymentServiceImpl();
    }

    public static SubscriptionService getSubscriptionService() {
        SubscriptionService subscriptionService = getSpyObject(SubscriptionService.class);
        if (subscriptionService != null) {
            LogUtils.e(TAG, subscriptionService.getClass().getName() + " is a spy.");
            return subscriptionService;
        }
        return new SubscriptionGatewayService();
    }
}
