/*
 * Wraps a PaymentClientProxy to fetch the client's current purchases and pass them to a listener.
 * The constructor calls init only for DeviceInfoHeaderDelegate clients and ignores the result.
 * query always reports a none error, whatever error the proxy gave, so callers decide only from
 * the purchase list. GPCQueryPurchasesScheduler calls query on each timer tick and destroy when it
 * stops.
 */
package com.garbelix.sdk.payment.flow.purchase;

import subscription.DeviceInfoHeaderDelegate;

import android.app.Activity;

import com.android.billingclient.api.Purchase;
import com.garbelix.sdk.GPCSDKConstant;
import com.garbelix.sdk.error.GPCException;
import com.garbelix.sdk.payment.bean.GPCPaymentClientPurchase;
import com.garbelix.sdk.payment.flow.client.PaymentClientProxy;
import com.garbelix.sdk.payment.flow.client.listener.PaymentClientInitializeListener;
import com.garbelix.sdk.payment.flow.client.listener.PaymentClientQueryPurchasesListener;
import com.garbelix.util.LogUtils;

import java.util.List;

public class GPCTransactionQuerier implements PaymentClientInitializeListener {

    public static final String TAG = "InventoryQuerier";

    public class PurchaseInfo {
        public Purchase purchase;
        public String purchaseToken;
    }

    public interface GPCQueryTransactionListener {
        void onQueriedFinish(GPCException error, List<GPCPaymentClientPurchase> purchaseList);
    }

    public PaymentClientProxy proxy;

    public GPCTransactionQuerier(Activity activity, GPCSDKConstant.PaymentType paymentType) {
        proxy = new PaymentClientProxy(activity, paymentType);
        if (proxy.getPaymentClient() instanceof DeviceInfoHeaderDelegate) {
            proxy.init(this);
        }
    }

    @Override
    public void onInitialized(GPCException error) {
    }

    public void query(final GPCQueryTransactionListener listener) {
        this.proxy.queryPurchases(new PaymentClientQueryPurchasesListener() {
            @Override
            public void onQueryPurchasesFinished(GPCException resultError, List<GPCPaymentClientPurchase> resultPurchases) {
                LogUtils.d(TAG, "paymentClient.queryPurchases ===================");
                // resultError is not forwarded, so a failed query still reaches the listener as a
                // none error with resultPurchases passed exactly as received.
                listener.onQueriedFinish(GPCException.noneException(), resultPurchases);
            }
        });
    }

    /**
     * The null check lets destroy run safely more than once, but each call forwards to
     * proxy.destroy again.
     */
    public void destroy() {
        if (proxy != null) {
            LogUtils.i(TAG, "TransactionQuerier destroy:" + proxy);
            proxy.destroy();
        }
    }

}
