/*
 * Polls the payment backend for purchases on a repeating timer and passes each result to one
 * listener. start creates a TransactionQuerier and a Timer whose QueryTask calls queryPurchases
 * with this scheduler as the callback. onQueriedFinish then forwards the exception or purchase
 * list to the listener. The running flag is shared by start, stop and the callback, so results
 * that arrive after stop are dropped.
 */
package com.garbelix.tsh.pay.flow.purchase;

import android.app.Activity;

import com.garbelix.sdk.error.GPCException;
import com.garbelix.util.LogUtils;
import com.garbelix.tsh.pay.bean.GPCPaymentClientPurchase;
import com.garbelix.tsh.pay.bean.PaymentType;
import com.garbelix.tsh.pay.utils.PaymentStorage;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.atomic.AtomicBoolean;

public class QueryPurchasesScheduler implements TransactionQuerier.GPCQueryTransactionListener {

    public static final String TAG = "QueryPurchasesSchedule";

    public Activity activity;
    public PaymentType paymentType;
    public Timer timer;
    public TimerTask queryTask;

    public GPCQueryPurchasesScheduleResultListener resultListener;
    public AtomicBoolean running = new AtomicBoolean(false);

    public PaymentStorage storage;

    public TransactionQuerier querier;

    public QueryPurchasesScheduler(Activity activity, PaymentType paymentType) {
        storage = new PaymentStorage(activity);
        this.activity = activity;
        this.paymentType = paymentType;
    }

    public void start(final GPCQueryPurchasesScheduleResultListener resultListener) {

        // compareAndSet lets only the first caller start; repeated calls are ignored until stop
        // clears the flag.
        if (!running.compareAndSet(false, true)) return;

        int retryInterval = storage.getRetryInterval();
        // A stored interval of 0 falls back to 30 seconds, giving a period of 30000 ms.
        if (retryInterval == 0) {
            retryInterval = 30;
        }

        this.resultListener = resultListener;

        querier = new TransactionQuerier(activity, paymentType);

        queryTask = new QueryTask();
        timer = new Timer();
        // A delay of 0 runs the first query at once, and later queries repeat every retryInterval
        // seconds.
        timer.schedule(queryTask, 0, retryInterval * 1000);

    }

    public void setRetryInterval(int retryInterval) {
        // This does nothing before start. A cancelled TimerTask or Timer cannot be scheduled
        // again, so both are replaced, and the new schedule waits one full interval before its
        // first query.
        if (queryTask != null && timer != null) {
            queryTask.cancel();
            timer.cancel();
            LogUtils.i(TAG, "retryInterval:" + retryInterval);

            queryTask = new QueryTask();
            timer = new Timer();
            timer.schedule(queryTask, retryInterval * 1000, retryInterval *1000);
        }
    }

    public void stop() {
        // The flag is cleared before cancelling, so a query already in flight finishes without
        // reaching the listener.
        running.set(false);

        if (queryTask != null) {
            queryTask.cancel();
        }
        if (timer != null) {
            timer.cancel();
        }

        queryTask = null;
        timer = null;

        if (querier != null) {
            querier.destroy();
        }
    }

    @Override
    public void onQueriedFinish(GPCException exception, List<GPCPaymentClientPurchase> purchases) {
        if(resultListener != null && running.get()) {
            resultListener.onQueryPurchasesScheduleResult(exception, purchases);
        }
    }

    public interface GPCQueryPurchasesScheduleResultListener {
        void onQueryPurchasesScheduleResult(GPCException exception, List<GPCPaymentClientPurchase> purchases);
    }

    public class QueryTask extends TimerTask {
        @Override
        public void run() {
            try {
                LogUtils.d(TAG, "QueryInventory");
                querier.queryPurchases(QueryPurchasesScheduler.this);

            } catch (Exception e) {
                LogUtils.d(TAG, "occur exception when QueryInventory!");
                LogUtils.e(TAG, "", e);

            }
        }
    }
}
