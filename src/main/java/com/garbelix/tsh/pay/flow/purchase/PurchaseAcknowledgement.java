/*
 * Wraps a PaymentClient, which the constructor creates and initializes, to acknowledge a purchase
 * and turn the client's GPCException result into a plain success flag for the caller's listener.
 * The instance is its own initialization listener but ignores that result, so acknowledgePurchase
 * does not check whether init succeeded. destroy releases the client but does not clear the field,
 * so later calls still reach the destroyed client.
 */
package com.garbelix.tsh.pay.flow.purchase;

import paymentclient.PaymentClient;

import android.app.Activity;

import com.garbelix.sdk.error.GPCException;
import com.garbelix.util.LogUtils;
import com.garbelix.tsh.pay.bean.GPCPaymentClientPurchase;
import com.garbelix.tsh.pay.bean.PaymentType;
import com.garbelix.tsh.pay.flow.client.listener.PaymentClientAcknowledgePurchaseListener;
import com.garbelix.tsh.pay.flow.client.listener.PaymentClientInitializeListener;

public class PurchaseAcknowledgement implements PaymentClientInitializeListener {

    public static final String TAG = "PurchaseConsumer";

    public PaymentClient paymentClient;

    public PurchaseAcknowledgement(Activity activity, PaymentType paymentType){
        paymentClient = new PaymentClient(activity, paymentType);
        paymentClient.init(this);
    }

    /**
     * The listener gets true only when the client's exception reports none and false for any other
     * outcome, so the error itself is not passed on.
     */
    public void acknowledgePurchase(final GPCPaymentClientPurchase purchase, final String userId, final GPCAcknowledgePurchaseListener listener){
        paymentClient.acknowledgePurchase(purchase, userId, new PaymentClientAcknowledgePurchaseListener() {
            @Override
            public void onAcknowledgeFinished(final GPCException exception) {
                if(exception.isNone()){
                    listener.onAcknowledgeFinished(true);
                } else {
                    listener.onAcknowledgeFinished(false);
                }
            }
        });
    }

    @Override
    public void onInitialized(GPCException exception) {
    }

    public void destroy() {
        if(paymentClient != null) {
            LogUtils.i(TAG , "PurchaseAcknowledgement destroy:" + paymentClient);
            paymentClient.destroy();
        }
    }

    public interface GPCAcknowledgePurchaseListener {
        void onAcknowledgeFinished(boolean isSuc);
    }
}
