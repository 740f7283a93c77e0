/*
 * Sends payment query events to the SDK event helper as bracketed, ###-delimited text. The log
 * overloads tag an event with the payment type name and, optionally, a purchase and a message.
 * logQueryResult reports a purchase list only when its size differs from the last list it
 * reported, and keeps that last list in a shared static field. Any exception while building or
 * sending is caught and logged, so callers are never interrupted.
 */
package com.garbelix.sdk.payment.utils;

import android.text.TextUtils;

import com.garbelix.sdk.GPCSDKConstant;
import com.garbelix.sdk.payment.bean.GPCPaymentClientPurchase;
import com.garbelix.operations.migrate.utils.common.eventcollection.SDKEventHelper;
import com.garbelix.util.LogUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 记录支付查询相关的事件日志
 */
public class PurchaseQueryLogger {

    public static final String TAG = "QueryPurchasesEventLogH";
    /**
     * Snapshot of the last reported query result; only its size is compared.
     */
    public static List<GPCPaymentClientPurchase> purchases = new ArrayList<>();

    public static void log(String eventType, GPCSDKConstant.PaymentType paymentType) {
        log(eventType, paymentType, null, "");
    }

    public static void log(String event, GPCSDKConstant.PaymentType paymentType, GPCPaymentClientPurchase purchase) {
        log(event, paymentType, purchase, "");
    }

    public static void log(String event, GPCSDKConstant.PaymentType paymentType, GPCPaymentClientPurchase purchase, String msg) {
        try {
            StringBuilder content = new StringBuilder();
            content.append("[");
            content.append(paymentType.getName());
            content.append("]");
            // Example: type name "X", no purchase and message "m" give "[X]###m###"; a null or
            // empty message adds nothing.
            if (purchase != null) {
                content.append("###");
                content.append(purchase.toAllString());
                content.append("###");
            }
            if (!TextUtils.isEmpty(msg)) {
                content.append("###");
                content.append(msg);
                content.append("###");
            }
            SDKEventHelper.Companion.sdkLog(event, content.toString());
        } catch (Exception e) {
            LogUtils.e(TAG, "", e);
        }
    }

    /**
     * 查询结果数量与上次不同时才记录
     */
    public static void logQueryResult(GPCSDKConstant.PaymentType paymentType, List<GPCPaymentClientPurchase> data) {
        try {
            if (data == null) {
                data = new ArrayList<GPCPaymentClientPurchase>();
            }

            int curSize = data.size();
            int preSize = purchases.size();

            // Equal counts skip logging even when the purchases themselves changed. A null list
            // counts as empty, so a null result after an empty one is also skipped.
            if (curSize == preSize) return;

            StringBuilder content = new StringBuilder();
            content.append("[");
            content.append(paymentType.getName());
            content.append("]");

            // Each purchase is prefixed with its index, as in "###[0]...###", so entries can be
            // told apart.
            for (int i = 0; i < data.size(); i++) {
                GPCPaymentClientPurchase purchase = data.get(i);
                content.append("###");
                content.append("[");
                content.append(i);
                content.append("]");
                content.append(purchase.toAllString());
                content.append("###");
            }

            SDKEventHelper.Companion.sdkLog("payment.timer.purchase.query.result", content.toString());

            // The snapshot is replaced only after the event is sent; if building or sending
            // throws, the old snapshot stays and the next call compares against it again.
            purchases.clear();
            purchases.addAll(data);
        } catch (Exception e) {
            LogUtils.e(TAG, "", e);
        }
    }
}
