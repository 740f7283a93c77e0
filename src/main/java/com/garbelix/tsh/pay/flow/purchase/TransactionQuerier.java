/*
 * Wraps a PaymentClient, which the constructor creates and initializes, to query the purchases the
 * client holds and pass them to the caller's listener. Initialization results only reach the log,
 * and the query's own error is replaced, so callers must judge the outcome from the purchase list
 * alone. destroy releases the client without clearing the field.
 */
package com.garbelix.tsh.pay.flow.purchase;

import paymentclient.PaymentClient;

import android.app.Activity;

import com.garbelix.sdk.error.GPCException;
import com.garbelix.util.LogUtils;
import com.garbelix.tsh.pay.bean.GPCPaymentClientPurchase;
import com.garbelix.tsh.pay.bean.PaymentType;
import com.garbelix.tsh.pay.flow.client.listener.PaymentClientInitializeListener;
import com.garbelix.tsh.pay.flow.client.listener.PaymentClientQueryPurchasesListener;

import java.util.List;

public class TransactionQuerier implements PaymentClientInitializeListener {

    public static final String TAG = "InventoryQuerier";
    public PaymentClient paymentClient;

    public TransactionQuerier(Activity activity, PaymentType paymentType) {
        paymentClient = new PaymentClient(activity, paymentType);
        paymentClient.init(this);
    }

    /**
     * Forwards the client's purchase list unchanged to the listener, from inside the client's
     * callback.
     */
    public void queryPurchases(final GPCQueryTransactionListener listener){
        paymentClient.queryPurchases(new PaymentClientQueryPurchasesListener() {
            @Override
            public void onQueryPurchasesFinished(GPCException exception, List<GPCPaymentClientPurchase> purchases) {
                LogUtils.d(TAG, "paymentClient.queryPurchases ===================");
                // the query error is not passed on, listeners always get a none exception
                listener.onQueriedFinish(GPCException.noneException(), purchases);
            }
        });
    }

    @Override
    public void onInitialized(GPCException exception) {
        // This logs at error level whatever the result, even a none exception.
        LogUtils.e(TAG, exception.getMessage(), exception);
    }

    public void destroy() {
        if(paymentClient != null) {
            LogUtils.i(TAG , "TransactionQuerier destroy:" + paymentClient);
            paymentClient.destroy();
        }
    }

    public interface GPCQueryTransactionListener {
        void onQueriedFinish(GPCException exception, List<GPCPaymentClientPurchase> purchases);
    }
}
