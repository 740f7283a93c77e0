/*
 * Defines a payment backend of one payment type. It is given a user id and a game id, initialized
 * with a purchase listener, and then asked to buy or subscribe to skus and to handle activity
 * results. destroy releases it.
 */
package com.garbelix.sdk.payment;

import android.app.Activity;
import android.content.Intent;

import com.garbelix.sdk.GPCSDKConstant;
import com.garbelix.sdk.payment.bean.GPCPaymentPayload;

public interface IGPCPayment {

    GPCSDKConstant.PaymentType getPaymentType();

    boolean isAvailable();

    void setUserID(String userID);

    String getUserID();

    void setGameId(String gameId);

    String getGameId();

    void pay(String sku, GPCPaymentPayload payload);

    void subscribeTo(String sku, GPCPaymentPayload payload);

    void subscribeToDeprecated(String newSku,GPCPaymentPayload oldSubscriptionPayload);

    void fraudPay(String purchaseToken,String custId,GPCPaymentPayload payload);

    boolean onActivityResult(int requestCode, int resultCode, Intent data);

    void initialize(GPCPayment.GPCPurchaseListener listener);

    void destroy();

    Activity getActivity();
}
