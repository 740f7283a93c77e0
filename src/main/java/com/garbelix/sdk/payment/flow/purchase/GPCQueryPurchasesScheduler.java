/*
 * Polls a payment client for purchases on a java.util.Timer and forwards each result to one
 * listener. start reads the retry interval in seconds from PaymentStorage and fires the first
 * query at once. Each QueryTask run calls GPCTransactionQuerier.query, whose callback reaches
 * onQueriedFinish. The running flag decides whether results are delivered. reschedule swaps in a
 * new timer at a new period, and stop cancels the timer and destroys the querier.
 */
package com.garbelix.sdk.payment.flow.purchase;

import android.app.Activity;

import com.garbelix.sdk.GPCSDKConstant;
import com.garbelix.sdk.error.GPCException;
import com.garbelix.sdk.payment.bean.GPCPaymentClientPurchase;
import com.garbelix.sdk.payment.utils.PaymentStorage;
import com.garbelix.sdk.payment.utils.PurchaseQueryLogger;
import com.garbelix.util.LogUtils;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * 只有调用了start后，才能调用reschedule方法
 */
public class GPCQueryPurchasesScheduler implements GPCTransactionQuerier.GPCQueryTransactionListener {

    public static final String TAG = "QueryPurchasesSchedule";

    public interface GPCQueryPurchasesScheduleResultListener {
        void onQueryPurchasesScheduleResult(GPCException error, List<GPCPaymentClientPurchase> purchaseList);
    }

    public Activity activity;
    public GPCSDKConstant.PaymentType paymentType;
    public PaymentStorage settings;
    public GPCTransactionQuerier querier;
    public GPCQueryPurchasesScheduleResultListener resultListener;
    public AtomicBoolean running = new AtomicBoolean(false);
    public Timer timer;
    public TimerTask task;

    /**
     * 扫描订单任务
     */
    public class QueryTask extends TimerTask {
        @Override
        public void run() {

            try {
                LogUtils.d(TAG, "QueryInventory");
                querier.query(GPCQueryPurchasesScheduler.this);
            } catch (Exception e) {
                LogUtils.d(TAG, "occur exception when QueryInventory!");
                LogUtils.e(TAG, "", e);
            }
        }
    }

    public GPCQueryPurchasesScheduler(Activity activity, GPCSDKConstant.PaymentType paymentType) {
        settings = new PaymentStorage(activity);
        this.activity = activity;
        this.paymentType = paymentType;
    }

    public void start(GPCQueryPurchasesScheduleResultListener listener) {

        // compareAndSet lets only the first start run until stop resets the flag; a second call
        // returns, and its listener is ignored.
        if (!running.compareAndSet(false, true)) {
            return;
        }

        int period = settings.getRetryInterval();
        // A stored interval of 0 becomes 30 seconds, which gives a 30000 ms period below.
        if (period == 0) {
            period = 30;
        }

        this.resultListener = listener;
        this.querier = new GPCTransactionQuerier(activity, paymentType);
        this.task = new QueryTask();
        this.timer = new Timer();
        // A delay of 0 runs the first query immediately; the Timer thread then repeats it every
        // period milliseconds.
        this.timer.schedule(this.task, 0, period * 1000);

        PurchaseQueryLogger.log("payment.timer.purchase.query.start", paymentType);
    }

    @Override
    public void onQueriedFinish(GPCException error, List<GPCPaymentClientPurchase> purchaseList) {
        // Checking running drops callbacks that arrive after stop, such as a query that was
        // already in flight.
        if (resultListener != null && running.get()) {
            resultListener.onQueryPurchasesScheduleResult(error, purchaseList);
        }
    }

    public void reschedule(int interval) {
        // Does nothing before start, which is the only place task and timer are set, and nothing
        // after stop, which nulls them.
        if (task != null && timer != null) {
            task.cancel();
            timer.cancel();
            LogUtils.i(TAG, "retryInterval:" + interval);
            task = new QueryTask();
            timer = new Timer();
            // Unlike start, the first run waits a full interval, so an interval of 60 means the
            // next query comes after 60000 ms. A new Timer is created because a cancelled one
            // cannot schedule again.
            timer.schedule(task, interval * 1000, interval * 1000);
        }
    }

    public void stop() {
        running.set(false);
        if (task != null) {
            task.cancel();
        }
        if (timer != null) {
            timer.cancel();
        }
        task = null;
        timer = null;
        // Requires a prior start, since start is what creates the querier.
        querier.destroy();

        PurchaseQueryLogger.log("payment.timer.purchase.query.stop", paymentType);
    }
}
