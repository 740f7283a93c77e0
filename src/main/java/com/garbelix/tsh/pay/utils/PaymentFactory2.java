/*
 * Supplies the payment and purchase service implementations. For each interface it prefers a spy
 * object returned by ModuleBaseFactory and otherwise creates a new default instance on every call.
 */
package com.garbelix.tsh.pay.utils;

import com.garbelix.operations.migrate.utils.factory.ModuleBaseFactory;
import com.garbelix.util.LogUtils;
import com.garbelix.tsh.pay.service.PaymentService;
import com.garbelix.tsh.pay.service.PurchaseService;
import paymentservice.DefaultPaymentService;
import paymentservice.DefaultPurchaseService;

public final class PaymentFactory2 extends ModuleBaseFactory {

    public static final String TAG = "PaymentFactory";

    public static PaymentService getPaymentService() {

        // A non-null spy wins and is logged at error level; otherwise a fresh
        // DefaultPaymentService is built, so default instances are never shared between callers.
        PaymentService paymentService = ModuleBaseFactory.getSpyObject(PaymentService.class);

        if (paymentService != null) {
            LogUtils.e(TAG, paymentService.getClass().getName() + " is a spy.");
            return paymentService;
        }

        return new DefaultPaymentService();
    }

    public static PurchaseService getPurchaseService() {

        PurchaseService purchaseService = ModuleBaseFactory.getSpyObject(PurchaseService.class);

        if (purchaseService != null) {
            LogUtils.e(TAG, purchaseService.getClass().getName() + " is a spy.");
            return purchaseService;
        }

        return new DefaultPurchaseService();
    }
}
