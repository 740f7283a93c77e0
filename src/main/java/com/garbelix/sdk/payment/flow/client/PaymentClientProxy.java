/*
 * Chooses a store client once, when the proxy is built from the payment type, and forwards each
 * IGPCPaymentClient call to it. Google Play gets a new BillingPaymentClient for the activity,
 * Huawei gets what HuaweiPaymentClient.getInstance returns, and any other type leaves the client
 * null. With no client, each listener call answers its listener at once, on the calling thread,
 * with the ERROR_NO_CLIENT exception and null for any result. The one exception is consume, which
 * hands back the purchase it was given. With no client the boolean calls return false and destroy
 * does nothing.
 */
package com.garbelix.sdk.payment.flow.client;

import subscription.BillingPaymentClient;

import android.app.Activity;
import android.content.Intent;

import com.garbelix.sdk.GPCSDKConstant;
import com.garbelix.sdk.error.GPCException;
import com.garbelix.sdk.payment.bean.GPCPaymentClientPurchase;
import com.garbelix.sdk.payment.bean.GPCPaymentParams;
import com.garbelix.sdk.payment.flow.client.huawei.HuaweiPaymentClient;
import com.garbelix.sdk.payment.flow.client.listener.PaymentClientAcknowledgePurchaseListener;
import com.garbelix.sdk.payment.flow.client.listener.PaymentClientConsumePurchaseListener;
import com.garbelix.sdk.payment.flow.client.listener.PaymentClientInitializeListener;
import com.garbelix.sdk.payment.flow.client.listener.PaymentClientPurchasedListener;
import com.garbelix.sdk.payment.flow.client.listener.PaymentClientQueryPurchasesListener;
import com.garbelix.sdk.payment.flow.client.listener.PaymentClientQuerySkuDetailsResponseListener;
import com.garbelix.util.LogUtils;

import java.util.List;

/**
 * Picks the store client of a payment type and forwards to it. A type without a client here
 * answers every call with an error.
 */
public class PaymentClientProxy implements IGPCPaymentClient {

    public static final String TAG = "PaymentClientProxy";
    /** Reported when the payment type has no store client. */
    public static final String ERROR_NO_CLIENT = "120301";

    /**
     * Kept only as given to the constructor; nothing here reads it again.
     */
    public final GPCSDKConstant.PaymentType paymentType;
    /**
     * Final, so the store chosen at construction holds for the proxy's whole life; null for
     * unsupported types.
     */
    public final IGPCPaymentClient client;

    public PaymentClientProxy(Activity activity, GPCSDKConstant.PaymentType paymentType) {
        this.paymentType = paymentType;
        // Enum constants are compared by identity; a null paymentType matches neither branch and
        // ends in the else, logging "null".
        if (GPCSDKConstant.PaymentType.GOOGLE_PLAY == paymentType) {
            // Each proxy builds its own Google Play client bound to the activity passed in.
            client = new BillingPaymentClient(activity);
        } else if (GPCSDKConstant.PaymentType.HUAWEI == paymentType) {
            client = HuaweiPaymentClient.getInstance(activity);
        } else {
            LogUtils.e(TAG, "no payment client for " + paymentType);
            // The null is the signal every forwarding method below checks before touching the
            // client.
            client = null;
        }
    }

    /**
     * Returns the same field as getPaymentClient; may be null, so callers must check.
     */
    public IGPCPaymentClient getClient() {
        return client;
    }

    public IGPCPaymentClient getPaymentClient() {
        return client;
    }

    /**
     * Builds a fresh exception on every call, with the code ERROR_NO_CLIENT and "10" passed as
     * given.
     */
    private static GPCException noClient() {
        return GPCException.exception(ERROR_NO_CLIENT, "10");
    }

    @Override
    public void init(PaymentClientInitializeListener listener) {
        // Without the check, an unsupported type would throw instead of telling the listener.
        if (client == null) {
            listener.onInitialized(noClient());
        } else {
            client.init(listener);
        }
    }

    @Override
    public boolean isAvailable(String purchaseType, boolean initSuccess) {
        // The short circuit gives false for a missing client whatever initSuccess is.
        return client != null && client.isAvailable(purchaseType, initSuccess);
    }

    @Override
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        // False tells the caller the result was not handled here.
        return client != null && client.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void purchaseFlow(String skuId, String purchaseType, String uniqueTransactionId, String developerPurchaseIdentifier,
                             GPCPaymentParams params, PaymentClientPurchasedListener listener) {
        if (client == null) {
            // No purchases exist, so the list is null.
            listener.onPurchased(noClient(), null);
        } else {
            client.purchaseFlow(skuId, purchaseType, uniqueTransactionId, developerPurchaseIdentifier, params, listener);
        }
    }

    @Override
    public void queryPurchases(PaymentClientQueryPurchasesListener listener) {
        if (client == null) {
            listener.onQueryPurchasesFinished(noClient(), null);
        } else {
            client.queryPurchases(listener);
        }
    }

    @Override
    public void querySkuDetails(List<String> skusInappList, List<String> skusSubsList, PaymentClientQuerySkuDetailsResponseListener listener) {
        if (client == null) {
            listener.onSkuDetailsResponse(noClient(), null);
        } else {
            client.querySkuDetails(skusInappList, skusSubsList, listener);
        }
    }

    @Override
    public void acknowledgePurchase(GPCPaymentClientPurchase purchase, String uniqueTransactionId, PaymentClientAcknowledgePurchaseListener listener) {
        if (client == null) {
            listener.onAcknowledgeFinished(noClient());
        } else {
            client.acknowledgePurchase(purchase, uniqueTransactionId, listener);
        }
    }

    @Override
    public void consume(GPCPaymentClientPurchase purchase, String uniqueTransactionId, PaymentClientConsumePurchaseListener listener) {
        if (client == null) {
            // The caller's own purchase is echoed back so it still reaches the listener.
            listener.onConsumeFinished(noClient(), purchase);
        } else {
            client.consume(purchase, uniqueTransactionId, listener);
        }
    }

    @Override
    public void destroy() {
        // Does not clear the field; a later call still forwards to the destroyed client.
        if (client != null) {
            client.destroy();
        }
    }
}
