/*
 * Asynchronous backend calls, each taking the listener that receives its answer. They cover
 * loading items with the user's limit and two forms of limit state request. They also cover an
 * anti-addiction check against single, daily and monthly quotas, app and QR orders for two
 * channels, an approval notification and an order serial number.
 */
package com.garbelix.sdk.payment.service;

import com.garbelix.sdk.payment.bean.GPCPurchaseRestriction;
import com.garbelix.sdk.payment.listener.GPCPaymentAntiAddictionResultListener;
import com.garbelix.sdk.payment.listener.GPCPaymentLimitStateListener;
import com.garbelix.sdk.payment.listener.PaymentAdvanceOrderDataListener;
import com.garbelix.sdk.payment.listener.PaymentItemsAndUserLimitListener;
import com.garbelix.sdk.payment.listener.PaymentItemsOrdersSerialListener;
import com.garbelix.sdk.payment.listener.PaymentLimitStateWithPriorityListener;
import com.garbelix.sdk.payment.listener.PaymentOrdersNoListener;
import com.garbelix.sdk.payment.listener.PaymentQRPayListener;
import com.garbelix.sdk.payment.listener.PaymentQRWaitingForPayListener;
import com.garbelix.sdk.payment.service.listener.ApprovalAppNotifyListener;

/**
 * The payment hub and the other pay channels: items and limits, anti-addiction, app and QR orders.
 */
public interface PaymentService {
    /**
     * enableFailedRetry decides whether a failed load is tried again.
     */
    void loadItemsAndUserLimit(String userId, String payMethod, String labels, boolean enableFailedRetry, PaymentItemsAndUserLimitListener listener);

    /**
     * Restriction form: answers one result through the priority listener.
     */
    void requestLimitState(String userId, String gameId, int pcId, GPCPurchaseRestriction restriction, PaymentLimitStateWithPriorityListener listener);

    /**
     * Flag form: antiAddictionEnabled is an int and pcq a float, and the answer is a list of
     * states.
     */
    void requestLimitState(String userId, String gameId, int pcId, int antiAddictionEnabled, float pcq, GPCPaymentLimitStateListener listener);

    /**
     * The three quotas are doubles, all in the given currency string, checked for the pay method.
     */
    void antiAddiction(String ssoToken, int pcId, String payMethod, double singleQuota, double dailyQuota, double monthlyQuota, String currency, GPCPaymentAntiAddictionResultListener listener);

    /**
     * Amount and quantity are strings; the answer is an order number, sign and notify URL.
     */
    void getAlipayOrder(String userId, String itemId, String itemName, String amount, String quantity, String ipAddress, String payload, PaymentOrdersNoListener listener);

    /**
     * Answers with a data string and a success flag rather than an order number.
     */
    void getWeChatOrder(String userId, String itemId, String itemName, String price, String quantity, String payload, PaymentAdvanceOrderDataListener listener);

    /**
     * Needs the order number with its sign, payload and product id, and reports only an error.
     */
    void getApprovalAppNotify(String userId, String gameId, String orderNo, String payload, String sign, String productId, ApprovalAppNotifyListener listener);

    /**
     * QR orders take the game id but no price or quantity.
     */
    void getAlipayQRPay(String userId, String gameId, String itemId, String itemName, PaymentQRPayListener listener);

    /**
     * Takes the sn and waitMS instead of user and item, and answers through the waiting listener.
     */
    void getAlipayWaitingForQRPay(String sn, int waitMS, PaymentQRWaitingForPayListener listener);

    void getWeChatQRPay(String userId, String gameId, String itemId, String itemName, PaymentQRPayListener listener);

    void getWeChatWaitingForQRPay(String sn, int waitMS, PaymentQRWaitingForPayListener listener);

    /**
     * Answers with a serial number string through its own listener.
     */
    void getSamsungOrdersSerialNumber(String userId, String itemId, String payload, PaymentItemsOrdersSerialListener listener);
}
