/*
 * Drives one store's purchases from start through gateway delivery. initialize must run first:
 * onInitialized records initSuccess, informs the listener and, on success, starts the redelivery
 * scheduler. pay, fraudPay and subscribeTo each build a gateway payload and pass it to purchase,
 * which checks availability and pending purchases, stores the payload in payloads under the
 * product id, and opens the store flow. onStorePurchased hands each paid purchase to deliver,
 * which sends it to the subscription or purchase service. On acceptance, finishTransaction
 * consumes or acknowledges the purchase, and report routes the outcome to listener, or to
 * redeliveryListener for purchases found by the scheduler.
 */
package com.garbelix.sdk.payment.flow;

import app.payment.model.ProgressState;
import app.payment.model.SubscriptionNotifyResult;

import android.app.Activity;
import android.content.Intent;

import com.garbelix.sdk.GPCSDKConstant;
import com.garbelix.sdk.error.GPCException;
import com.garbelix.sdk.payment.GPCPayment;
import com.garbelix.sdk.payment.bean.GPCGameItem;
import com.garbelix.sdk.payment.bean.GPCGatewayPayload;
import com.garbelix.sdk.payment.bean.GPCPaymentClientPurchase;
import com.garbelix.sdk.payment.bean.GPCPaymentGatewayResult;
import com.garbelix.sdk.payment.bean.GPCPaymentPayload;
import com.garbelix.sdk.payment.bean.GPCSubscriptionPayload;
import com.garbelix.sdk.payment.flow.cache.PaymentItemsCache;
import com.garbelix.sdk.payment.flow.client.PaymentClientProxy;
import com.garbelix.sdk.payment.flow.client.listener.PaymentClientInitializeListener;
import com.garbelix.sdk.payment.flow.client.listener.PaymentClientPurchasedListener;
import com.garbelix.sdk.payment.flow.client.listener.PaymentClientQueryPurchasesListener;
import com.garbelix.sdk.payment.flow.listener.IGPCPurchaseStateListener;
import com.garbelix.sdk.payment.flow.purchase.GPCPurchaseAcknowledgement;
import com.garbelix.sdk.payment.flow.purchase.GPCPurchaseConsumer;
import com.garbelix.sdk.payment.flow.purchase.GPCQueryPurchasesScheduler;
import com.garbelix.sdk.payment.listener.GPCPurchaseRedeliveryListener;
import com.garbelix.sdk.payment.service.GPCPaymentDeliveryState;
import com.garbelix.sdk.payment.service.listener.GPCSubscriptionNotifiedListener;
import com.garbelix.sdk.payment.service.listener.SubmittalFinishedListener;
import com.garbelix.sdk.utils.factory.PaymentFactory;
import com.garbelix.util.LogUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * The purchase flow of one store: sets the store client up, buys or subscribes, delivers each paid
 * purchase to the payment gateway, then consumes (in-app) or acknowledges (subscription) it, and
 * scans for purchases left unfinished to deliver them again.
 */
public class GPCNewPayment implements PaymentClientInitializeListener, GPCQueryPurchasesScheduler.GPCQueryPurchasesScheduleResultListener {

    public static final String TAG = "GPCNewPayment";
    /**
     * Item-type strings that are compared with getItemType and passed to the store as the purchase
     * type.
     */
    public static final String INAPP = "inapp";
    public static final String SUBS = "subs";

    /** The store client is not set up, or cannot sell this kind of item. */
    public static final String ERROR_NOT_AVAILABLE = "120302";
    /** The store holds a pending purchase of this item. */
    public static final String ERROR_PENDING_SAME_ITEM = "120303";
    /** The store reports the purchase as pending (not paid yet). */
    public static final String ERROR_PURCHASE_PENDING = "120304";
    /** The gateway did not take the purchase. */
    public static final String ERROR_GATEWAY = "120401";

    public final Activity activity;
    public final GPCSDKConstant.PaymentType paymentType;
    public String gameId;
    public String userId;
    public final PaymentItemsCache itemsCache;
    public final PaymentClientProxy proxy;
    /**
     * Must be set through initialize before purchase runs or any store callback arrives, because
     * purchase, subscribeTo, onStorePurchased and report call it without a null check.
     */
    public IGPCPurchaseStateListener listener;
    /**
     * Optional; report drops redelivery outcomes when this is null.
     */
    public GPCPurchaseRedeliveryListener redeliveryListener;
    public boolean gameSupportMultipleRoles;
    /**
     * Stays false until onInitialized gets an error that isNone; isAvailable and purchase pass it
     * to the proxy.
     */
    public boolean initSuccess;
    /**
     * Created by startRedelivery and left null if creation throws, which is why deliver and
     * destroy check for null.
     */
    public GPCQueryPurchasesScheduler scheduler;
    /**
     * Created on first use in finishTransaction, reused for every later purchase, and released in
     * destroy.
     */
    public GPCPurchaseConsumer consumer;
    public GPCPurchaseAcknowledgement acknowledgement;
    /** Gateway payload of each purchase started here, by product id. */
    public final Map<String, String> payloads = new HashMap<>();

    /**
     * Builds the store proxy immediately but does not start it; initialize does that through
     * proxy.init.
     */
    public GPCNewPayment(Activity activity, GPCSDKConstant.PaymentType paymentType, String gameId, String userId, PaymentItemsCache itemsCache) {
        this.activity = activity;
        this.paymentType = paymentType;
        this.gameId = gameId;
        this.userId = userId;
        this.itemsCache = itemsCache;
        this.proxy = new PaymentClientProxy(activity, paymentType);
    }

    /**
     * Keeps the listener and sets the store client up; the listener then gets
     * onGPCPurchasePreparingFinished.
     */
    public void initialize(IGPCPurchaseStateListener listener) {
        this.listener = listener;
        // The listener is stored before proxy.init, so it is already set when the onInitialized
        // callback arrives.
        proxy.init(this);
    }

    /**
     * Identical to initialize, so each call also runs proxy.init again.
     */
    public void setPurchaseStateListener(IGPCPurchaseStateListener listener) {
        initialize(listener);
    }

    /**
     * Any error other than none leaves initSuccess false. The listener hears the result either
     * way, but redelivery starts only after a successful init.
     */
    @Override
    public void onInitialized(GPCException error) {
        initSuccess = error.isNone();
        LogUtils.i(TAG, "payment client ready:" + initSuccess);
        if (listener != null) {
            listener.onGPCPurchasePreparingFinished(error);
        }
        if (initSuccess) {
            startRedelivery();
        }
    }

    /**
     * Starts the periodic scan for unfinished purchases. It stays off when its storage can't be
     * opened.
     */
    public void startRedelivery() {
        // The guard ensures that repeated successful inits start only one scheduler.
        if (scheduler != null) {
            return;
        }
        // A constructor failure is caught so that a successful init survives without redelivery.
        // The scheduler stays null, so a later onInitialized tries again.
        try {
            scheduler = new GPCQueryPurchasesScheduler(activity, paymentType);
        } catch (Exception e) {
            LogUtils.e(TAG, "redelivery is off: payment storage can't be opened", e);
            return;
        }
        // Passes this as the listener, so every scan result arrives in
        // onQueryPurchasesScheduleResult.
        scheduler.start(this);
    }

    @Override
    public void onQueryPurchasesScheduleResult(GPCException error, List<GPCPaymentClientPurchase> purchaseList) {
        // Only the list is read: a scan with no list is ignored and the error argument is never
        // examined.
        if (purchaseList == null) {
            return;
        }
        for (GPCPaymentClientPurchase purchase : purchaseList) {
            // Pending purchases are unpaid and acknowledged subscriptions are already finished, so
            // both are skipped. Example: for a pending in-app purchase, an acknowledged
            // subscription and an unacknowledged subscription, only the third is delivered again.
            if (purchase.isPending() || (SUBS.equals(purchase.getItemType()) && purchase.isAcknowledged())) {
                continue;
            }
            LogUtils.i(TAG, "redeliver " + purchase.getOrderId());
            // Delivered with redelivery set to true, so report sends the outcome to
            // redeliveryListener rather than to listener.
            deliver(purchase, payloadOf(purchase), true);
        }
    }

    /**
     * Checks only the in-app type, using the stored init flag.
     */
    public boolean isAvailable() {
        return proxy.isAvailable(INAPP, initSuccess);
    }

    public void pay(String productId, GPCPaymentPayload payload) {
        // A NORMAL order passes an empty string in the position where fraudPay passes rmId.
        purchase(productId, INAPP, GPCGatewayPayload.generateInAppItemPayload(userId, GPCSDKConstant.OrderType.NORMAL, "", payload));
    }

    /**
     * Same path as pay, but with the FRAUD_REPAY order type and the given rmId in the payload.
     */
    public void fraudPay(String productId, String rmId, GPCPaymentPayload payload) {
        purchase(productId, INAPP, GPCGatewayPayload.generateInAppItemPayload(userId, GPCSDKConstant.OrderType.FRAUD_REPAY, rmId, payload));
    }

    /**
     * Subscribes; when another subscription is owned, the listener is told to keep paying that one
     * instead.
     */
    public void subscribeTo(final String productId, final GPCPaymentPayload payload) {
        proxy.queryPurchases(new PaymentClientQueryPurchasesListener() {
            @Override
            public void onQueryPurchasesFinished(GPCException error, List<GPCPaymentClientPurchase> purchases) {
                // A failed query with no list falls through to a direct subscribe.
                if (purchases != null) {
                    for (GPCPaymentClientPurchase owned : purchases) {
                        // Only a subscription to a different product blocks. Owning this same
                        // product does not, and the flow goes on to purchase.
                        if (SUBS.equals(owned.getItemType()) && !productId.equals(owned.getSku())) {
                            GPCSubscriptionPayload current = new GPCSubscriptionPayload();
                            current.setAssociatedPaymentPayload(payload);
                            // Nothing is bought here. The listener gets both items from the cache
                            // (each is null if not cached) and a subscription payload that wraps
                            // the caller's payload.
                            listener.onGPCSubscriptionShouldMakeRecurringPaymentsInstead(
                                    itemsCache.findItem(owned.getSku()), itemsCache.findItem(productId), current);
                            return;
                        }
                    }
                }
                subscribeToDeprecated(productId, payload);
            }
        });
    }

    /**
     * Skips the owned-subscription check and buys directly.
     */
    public void subscribeToDeprecated(String productId, GPCPaymentPayload payload) {
        purchase(productId, SUBS, GPCGatewayPayload.generateSubItemPayload(userId, productId, payload));
    }

    /**
     * Starts the store's purchase flow unless the store is not ready or holds a pending purchase of
     * the same item.
     */
    public void purchase(final String productId, final String type, final String gatewayPayload) {
        // Looked up only so that the not-available report can name the item; it is null when the
        // id is not cached.
        final GPCGameItem item = itemsCache.findItem(productId);
        // When the proxy reports unavailable, the store is never queried, and the listener gets
        // ERROR_NOT_AVAILABLE with a null purchase.
        if (!proxy.isAvailable(type, initSuccess)) {
            LogUtils.e(TAG, "payment client is not available");
            listener.onGPCPurchaseStartingFinished(GPCException.exception(ERROR_NOT_AVAILABLE, "10"), item, null);
            return;
        }
        // Owned purchases are queried before every purchase, to find a pending one of the same
        // product.
        proxy.queryPurchases(new PaymentClientQueryPurchasesListener() {
            @Override
            public void onQueryPurchasesFinished(GPCException error, List<GPCPaymentClientPurchase> purchases) {
                if (purchases != null) {
                    for (GPCPaymentClientPurchase owned : purchases) {
                        // Only a pending purchase of this exact product blocks. A pending purchase
                        // of another product, or a paid one of this product, does not.
                        if (owned.isPending() && productId.equals(owned.getSku())) {
                            listener.OnGPCPurchaseFailedDueToThePendingPurchaseOfTheSameItem(
                                    GPCException.exception(ERROR_PENDING_SAME_ITEM, "10"), productId);
                            return;
                        }
                    }
                }
                // Stored before the store flow opens, so that delivery and later redelivery find
                // it by SKU. Buying the same product twice before delivery keeps only the newest
                // payload.
                payloads.put(productId, gatewayPayload);
                // Each attempt gets a fresh random UUID as its transaction id. The gateway payload
                // is also passed as the developer identifier, and params is null.
                proxy.purchaseFlow(productId, type, UUID.randomUUID().toString(), gatewayPayload, null, new PaymentClientPurchasedListener() {
                    @Override
                    public void onPurchased(GPCException e, List<GPCPaymentClientPurchase> purchases) {
                        onStorePurchased(e, purchases);
                    }
                });
            }
        });
    }

    /**
     * Example: error code "-3" maps to IAB_CANCELED and any other code to IAB_PURCHASE. The first
     * purchase, if there is one, is passed along with the failure.
     */
    public void onStorePurchased(GPCException error, List<GPCPaymentClientPurchase> purchases) {
        if (error.isOccurred()) {
            GPCPayment.GPCPurchaseFailureType type = "-3".equals(error.getCode())
                    ? GPCPayment.GPCPurchaseFailureType.IAB_CANCELED : GPCPayment.GPCPurchaseFailureType.IAB_PURCHASE;
            listener.onGPCPurchaseFailed(error, type, purchases == null || purchases.isEmpty() ? null : purchases.get(0));
            return;
        }
        // A success that arrives without a list tells the listener nothing.
        if (purchases == null) {
            return;
        }
        for (GPCPaymentClientPurchase purchase : purchases) {
            // A pending purchase is reported as failed with ERROR_PURCHASE_PENDING and is not
            // delivered; the loop continues with the remaining purchases.
            if (purchase.isPending()) {
                listener.onGPCPurchaseFailed(GPCException.exception(ERROR_PURCHASE_PENDING, "10"),
                        GPCPayment.GPCPurchaseFailureType.IAB_PURCHASE, purchase);
                continue;
            }
            // The listener learns of the store payment before delivery starts; the delivery
            // outcome arrives separately through report.
            listener.onGPCPurchaseSuccessFromPlatfrom(purchase);
            deliver(purchase, payloadOf(purchase), false);
        }
    }

    /**
     * The stored map takes precedence, so a payload saved here for the SKU is used even when the
     * store purchase carries a different one; the store's copy is used only when none was stored.
     */
    public String payloadOf(GPCPaymentClientPurchase purchase) {
        String payload = payloads.get(purchase.getSku());
        return payload != null ? payload : purchase.getDeveloperPayload();
    }

    /**
     * Submits the purchase to the gateway; once taken, it is consumed or acknowledged and the
     * listener gets the gateway's result.
     */
    public void deliver(final GPCPaymentClientPurchase purchase, String payload, final boolean redelivery) {
        // One callback serves both service paths. On refusal it moves the scheduler by
        // retryInterval and reports ERROR_GATEWAY; on acceptance it clears the stored payload and
        // finishes the transaction.
        final SubmittalFinishedListener submittal = new SubmittalFinishedListener() {
            @Override
            public void onPurchaseSubmittalFinished(boolean success, GPCPaymentDeliveryState state, GPCPaymentClientPurchase submitted, int retryInterval) {
                if (!success) {
                    LogUtils.e(TAG, "gateway refused " + purchase.getOrderId());
                    if (scheduler != null) {
                        // With redelivery off, the scheduler is null and no rescheduling happens
                        // for a refused purchase.
                        scheduler.reschedule(retryInterval);
                    }
                    report(GPCException.exception(ERROR_GATEWAY, "20"), purchase, null, redelivery);
                    return;
                }
                // Cleared only after the gateway accepts the purchase, so a refused purchase keeps
                // its payload for redelivery.
                payloads.remove(purchase.getSku());
                final GPCPaymentGatewayResult result = new GPCPaymentGatewayResult();
                result.setDeliveryState(state);
                // The item is null when the SKU is not in the cache.
                result.setItem(itemsCache.findItem(purchase.getSku()));
                result.setUserId(userId);
                finishTransaction(purchase, result, redelivery);
            }
        };
        if (SUBS.equals(purchase.getItemType())) {
            // A subscription goes to the subscription service; its "already notified" answer counts as taken.
            PaymentFactory.getSubscriptionService().notifySubscription(paymentType, userId, gameId, purchase.getOriginalJson(),
                    purchase.getSignature(), purchase.getOrderId(), payload, new GPCSubscriptionNotifiedListener() {
                        @Override
                        public void onResult(GPCException err, SubscriptionNotifyResult result, ProgressState info) {
                            // Only result.isSuccess decides the outcome; err is not read. Success
                            // maps to REQUEST_ACK and failure to a null state, with a fixed retry
                            // interval of 30.
                            submittal.onPurchaseSubmittalFinished(result.isSuccess(),
                                    result.isSuccess() ? GPCPaymentDeliveryState.REQUEST_ACK : null, purchase, 30);
                        }
                    });
        } else {
            // In-app purchases go to the purchase service, which receives the same submittal
            // callback to report the state and retry interval.
            PaymentFactory.getPurchaseService().submit(paymentType, purchase, gameId, userId, payload, submittal);
        }
    }

    /**
     * The success flag of the acknowledge or consume call is only logged. report always receives a
     * no-error result, so a purchase the gateway accepted counts as finished even if consuming or
     * acknowledging fails.
     */
    public void finishTransaction(final GPCPaymentClientPurchase purchase, final GPCPaymentGatewayResult result, final boolean redelivery) {
        if (SUBS.equals(purchase.getItemType())) {
            // Built on first use and then reused for every later subscription.
            if (acknowledgement == null) {
                acknowledgement = new GPCPurchaseAcknowledgement(activity, paymentType);
            }
            acknowledgement.acknowledge(purchase, purchase.getOrderId(), new GPCPurchaseAcknowledgement.GPCAcknowledgePurchaseListener() {
                @Override
                public void onAcknowledgeFinished(boolean isSuccess) {
                    LogUtils.i(TAG, "acknowledged:" + isSuccess);
                    report(GPCException.noneException(), purchase, result, redelivery);
                }
            });
        } else {
            if (consumer == null) {
                consumer = new GPCPurchaseConsumer(activity, paymentType);
            }
            consumer.consume(purchase, purchase.getOrderId(), new GPCPurchaseConsumer.GPCConsumePurchaseListener() {
                @Override
                public void onConsumeFinished(GPCPaymentClientPurchase consumed, boolean isSuccess) {
                    LogUtils.i(TAG, "consumed:" + isSuccess);
                    report(GPCException.noneException(), purchase, result, redelivery);
                }
            });
        }
    }

    /**
     * Redelivery outcomes go only to redeliveryListener. For direct purchases, an error becomes
     * onGPCPurchaseFailed with GPC_GATEWAY, and success becomes onGPCPurchaseFinished with the
     * gateway result.
     */
    public void report(GPCException error, GPCPaymentClientPurchase purchase, GPCPaymentGatewayResult result, boolean redelivery) {
        if (redelivery) {
            if (redeliveryListener != null) {
                redeliveryListener.onGPCPurchaseRedelivered(error, purchase, result);
            }
        } else if (error.isOccurred()) {
            listener.onGPCPurchaseFailed(error, GPCPayment.GPCPurchaseFailureType.GPC_GATEWAY, purchase);
        } else {
            listener.onGPCPurchaseFinished(error, purchase, result);
        }
    }

    /**
     * Forwards store activity results; the returned boolean tells the caller whether the store
     * client handled the result.
     */
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        return proxy.onActivityResult(requestCode, resultCode, data);
    }

    public void destroy() {
        // Stops the scheduler only while it is running, then releases the consumer and the
        // acknowledgement if they were created, and the proxy last.
        if (scheduler != null && scheduler.running.get()) {
            scheduler.stop();
        }
        if (consumer != null) {
            consumer.destroy();
        }
        if (acknowledgement != null) {
            acknowledgement.destroy();
        }
        proxy.destroy();
    }

    public void setRedeliveryListener(GPCPurchaseRedeliveryListener redeliveryListener) {
        this.redeliveryListener = redeliveryListener;
    }

    public void setGameSupportMultipleRoles(boolean supportMultipleRoles) {
        this.gameSupportMultipleRoles = supportMultipleRoles;
    }

    public GPCSDKConstant.PaymentType getPaymentType() {
        return paymentType;
    }

    public String getGameId() {
        return gameId;
    }

    /**
     * Read whenever a delivery is submitted, so a change applies to deliveries made after this
     * call.
     */
    public void setGameId(String gameId) {
        this.gameId = gameId;
    }

    public String getUserId() {
        return userId;
    }

    /**
     * Read when payloads are built and when deliveries are submitted, so a change applies to
     * purchases started or delivered after this call.
     */
    public void setUserId(String userId) {
        this.userId = userId;
    }
}
