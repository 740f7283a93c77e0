/*
 * Runs cache writes for a SKU details list off the caller's thread. writeCacheIfNeed queues a task
 * on AsyncTask's shared serial executor, and that task asks the subclass's canWrite before calling
 * its writeCache.
 */
package com.garbelix.sdk.payment.flow.composing.cache;

import android.os.AsyncTask;

import com.garbelix.sdk.payment.bean.GPCPaymentClientSkuDetails;
import com.garbelix.util.LogUtils;

import java.util.List;

public abstract class AbstractSkuDetailsListCacheStrategy implements ISkuDetailsListCacheStrategy {

    public static final String TAG = "AbstractSkuDetailsListCacheStrategy";

    @Override
    public final void writeCacheIfNeed(List<GPCPaymentClientSkuDetails> skuDetailsList) {

        try {
            AsyncTask.SERIAL_EXECUTOR.execute(new Runnable() {
                @Override
                public void run() {
                    if (canWrite()) {
                        writeCache(skuDetailsList);
                    }
                }
            });
        } catch (Throwable e) {
            // Only a failure to queue the task is caught here; exceptions thrown inside run occur
            // later on the executor thread.
            LogUtils.e(TAG, "", e);
        }
    }
}
