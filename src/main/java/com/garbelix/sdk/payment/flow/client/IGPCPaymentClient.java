/*
 * Store client contract as the purchase flow uses it. init comes first; after that, purchases,
 * queries, consumes and acknowledgements report back through listener callbacks. Only isAvailable
 * and onActivityResult return values directly.
 */
package com.garbelix.sdk.payment.flow.client;

import android.content.Intent;

import com.garbelix.sdk.payment.bean.GPCPaymentClientPurchase;
import com.garbelix.sdk.payment.bean.GPCPaymentParams;
import com.garbelix.sdk.payment.flow.client.listener.PaymentClientAcknowledgePurchaseListener;
import com.garbelix.sdk.payment.flow.client.listener.PaymentClientConsumePurchaseListener;
import com.garbelix.sdk.payment.flow.client.listener.PaymentClientInitializeListener;
import com.garbelix.sdk.payment.flow.client.listener.PaymentClientPurchasedListener;
import com.garbelix.sdk.payment.flow.client.listener.PaymentClientQueryPurchasesListener;
import com.garbelix.sdk.payment.flow.client.listener.PaymentClientQuerySkuDetailsResponseListener;

import java.util.List;

/**
 * One store's client (Google Play, Huawei ...), as the payment flow uses it.
 */
public interface IGPCPaymentClient {

    void init(PaymentClientInitializeListener listener);

    /**
     * The init flag is supplied by the caller instead of being kept by the client; GPCNewPayment
     * passes the flag that its own onInitialized set.
     */
    boolean isAvailable(String purchaseType, boolean initSuccess);

    /**
     * Returns whether the result was handled, so the caller can tell whether the result belonged
     * to the store flow.
     */
    boolean onActivityResult(int requestCode, int resultCode, Intent data);

    /**
     * GPCNewPayment calls the method with this signature with a random UUID as the transaction id,
     * its gateway payload as the developer identifier, and null params.
     */
    void purchaseFlow(String skuId, String purchaseType, String uniqueTransactionId, String developerPurchaseIdentifier,
                      GPCPaymentParams params, PaymentClientPurchasedListener listener);

    void queryPurchases(PaymentClientQueryPurchasesListener listener);

    /**
     * In-app and subscription SKUs arrive in separate lists, and the result comes back through the
     * listener.
     */
    void querySkuDetails(List<String> skusInappList, List<String> skusSubsList, PaymentClientQuerySkuDetailsResponseListener listener);

    void acknowledgePurchase(GPCPaymentClientPurchase purchase, String uniqueTransactionId, PaymentClientAcknowledgePurchaseListener listener);

    void consume(GPCPaymentClientPurchase purchase, String uniqueTransactionId, PaymentClientConsumePurchaseListener listener);

    void destroy();
}
