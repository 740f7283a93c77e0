/*
 * Wraps a PaymentClientProxy to consume a purchase and report the outcome with the resulting
 * purchase. The constructor builds the proxy for the payment type and calls init only for
 * DeviceInfoHeaderDelegate clients. The init result is ignored, so consume can be called right
 * away. destroy releases the proxy.
 */
package com.garbelix.sdk.payment.flow.purchase;

import subscription.DeviceInfoHeaderDelegate;

import android.app.Activity;

import com.garbelix.sdk.GPCSDKConstant;
import com.garbelix.sdk.error.GPCException;
import com.garbelix.sdk.payment.bean.GPCPaymentClientPurchase;
import com.garbelix.sdk.payment.flow.client.PaymentClientProxy;
import com.garbelix.sdk.payment.flow.client.listener.PaymentClientConsumePurchaseListener;
import com.garbelix.sdk.payment.flow.client.listener.PaymentClientInitializeListener;
import com.garbelix.util.LogUtils;

public class GPCPurchaseConsumer implements PaymentClientInitializeListener {

    public static final String TAG = "PurchaseConsumer";

    public PaymentClientProxy proxy;

    public interface GPCConsumePurchaseListener {
        void onConsumeFinished(GPCPaymentClientPurchase purchase, boolean isSuccess);
    }

    public GPCPurchaseConsumer(Activity activity, GPCSDKConstant.PaymentType paymentType) {
        proxy = new PaymentClientProxy(activity, paymentType);
        if (proxy.getPaymentClient() instanceof DeviceInfoHeaderDelegate) {
            proxy.init(this);
        }
    }

    @Override
    public void onInitialized(GPCException error) {
    }

    public void consume(GPCPaymentClientPurchase purchase, String bizId, final GPCConsumePurchaseListener listener) {
        proxy.consume(purchase, bizId, new PaymentClientConsumePurchaseListener() {
            @Override
            public void onConsumeFinished(GPCException resultError, GPCPaymentClientPurchase resultPurchase) {
                // The purchase returned by the proxy is forwarded in both branches, so the
                // listener gets it even on failure. Only isNone on the error decides the flag, and
                // a null error would throw.
                if (resultError.isNone()) {
                    listener.onConsumeFinished(resultPurchase, true);
                } else {
                    listener.onConsumeFinished(resultPurchase, false);
                }
            }
        });
    }

    public void destroy() {
        if (proxy != null) {
            LogUtils.i(TAG, "PurchaseConsumer destroy:" + proxy);
            proxy.destroy();
        }
    }

}
