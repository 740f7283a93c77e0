/*
 * Wraps a PaymentClient, which the constructor creates and initializes, to consume a purchase. It
 * reduces the client's GPCException to a success flag and hands that flag, with the purchase the
 * client returns, to the caller's listener. The instance is its own initialization listener and
 * ignores that result, so consume neither waits for init nor checks it. destroy releases the
 * client without clearing the field.
 */
package com.garbelix.tsh.pay.flow.purchase;

import paymentclient.PaymentClient;

import android.app.Activity;

import com.garbelix.sdk.error.GPCException;
import com.garbelix.util.LogUtils;
import com.garbelix.tsh.pay.bean.GPCPaymentClientPurchase;
import com.garbelix.tsh.pay.bean.PaymentType;
import com.garbelix.tsh.pay.flow.client.listener.PaymentClientConsumePurchaseListener;
import com.garbelix.tsh.pay.flow.client.listener.PaymentClientInitializeListener;

public class PurchaseConsumer implements PaymentClientInitializeListener {

    public static final String TAG = "PurchaseConsumer";

    public PaymentClient paymentClient;

    public PurchaseConsumer(Activity activity, PaymentType paymentType){
        paymentClient = new PaymentClient(activity, paymentType);
        paymentClient.init(this);
    }

    /**
     * The listener receives the purchase from the client's callback, which shadows the argument,
     * and true only when the exception reports none.
     */
    public void consume(final GPCPaymentClientPurchase purchase, final String userId, final GPCConsumePurchaseListener listener){
        paymentClient.consume(purchase, userId, new PaymentClientConsumePurchaseListener() {
            @Override
            public void onConsumeFinished(final GPCException exception, final GPCPaymentClientPurchase purchase) {
                if(exception.isNone()){
                    listener.onConsumeFinished(purchase, true);
                } else {
                    listener.onConsumeFinished(purchase, false);
                }

            }
        });
    }

    @Override
    public void onInitialized(GPCException exception) {
    }

    public void destroy() {
        if(paymentClient != null) {
            LogUtils.i(TAG , "PurchaseConsumer destroy:" + paymentClient);
            paymentClient.destroy();
        }
    }

    public interface GPCConsumePurchaseListener {
        void onConsumeFinished(GPCPaymentClientPurchase purchase, boolean isSuc);
    }
}
