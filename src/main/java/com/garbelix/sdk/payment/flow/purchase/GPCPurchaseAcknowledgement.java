/*
 * Wraps a PaymentClientProxy to acknowledge a purchase and report only success or failure. The
 * constructor builds the proxy for the given payment type and calls init only when its client is a
 * DeviceInfoHeaderDelegate. onInitialized ignores its result, so acknowledge does not wait for
 * initialization. destroy releases the proxy once the caller is done.
 */
package com.garbelix.sdk.payment.flow.purchase;

import subscription.DeviceInfoHeaderDelegate;

import android.app.Activity;

import com.garbelix.sdk.GPCSDKConstant;
import com.garbelix.sdk.error.GPCException;
import com.garbelix.sdk.payment.bean.GPCPaymentClientPurchase;
import com.garbelix.sdk.payment.flow.client.PaymentClientProxy;
import com.garbelix.sdk.payment.flow.client.listener.PaymentClientAcknowledgePurchaseListener;
import com.garbelix.sdk.payment.flow.client.listener.PaymentClientInitializeListener;
import com.garbelix.util.LogUtils;

public class GPCPurchaseAcknowledgement implements PaymentClientInitializeListener {

    /**
     * Shares the tag string with GPCPurchaseConsumer, so log lines from both classes appear under
     * the same tag.
     */
    public static final String TAG = "PurchaseConsumer";

    public PaymentClientProxy proxy;

    public interface GPCAcknowledgePurchaseListener {
        void onAcknowledgeFinished(boolean isSuccess);
    }

    public GPCPurchaseAcknowledgement(Activity activity, GPCSDKConstant.PaymentType paymentType) {
        proxy = new PaymentClientProxy(activity, paymentType);
        if (proxy.getPaymentClient() instanceof DeviceInfoHeaderDelegate) {
            proxy.init(this);
        }
    }

    @Override
    public void onInitialized(GPCException error) {
    }

    public void acknowledge(GPCPaymentClientPurchase purchase, String bizId, final GPCAcknowledgePurchaseListener listener) {
        proxy.acknowledgePurchase(purchase, bizId, new PaymentClientAcknowledgePurchaseListener() {
            @Override
            public void onAcknowledgeFinished(GPCException resultError) {
                // Success means isNone on the error, and any other error becomes false with its
                // details lost. Because isNone is called directly, a null error from the proxy
                // would throw here.
                if (resultError.isNone()) {
                    listener.onAcknowledgeFinished(true);
                } else {
                    listener.onAcknowledgeFinished(false);
                }
            }
        });
    }

    public void destroy() {
        if (proxy != null) {
            LogUtils.i(TAG, "PurchaseAcknowledgement destroy:" + proxy);
            proxy.destroy();
        }
    }

}
