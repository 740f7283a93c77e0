/*
 * Adapts BillingManager to the payment flow's client interface. init creates the manager and
 * passes this object as its BillingUpdatesListener, so setup results, purchase updates and consume
 * results come back through the callbacks below. Each of those callbacks is matched to a stored
 * listener: a single slot for the setup listener, a single slot for the purchase flow, and two
 * maps keyed by purchase token for consumes. The purchase and product queries ask for in-app items
 * first and subscriptions second, chaining the calls, and report one combined list. billingManager
 * is null until init, so init has to come before any other call.
 */
package subscription;

import android.app.Activity;
import android.content.Intent;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.garbelix.sdk.error.GPCException;
import com.garbelix.sdk.payment.bean.GPCPaymentClientPurchase;
import com.garbelix.sdk.payment.bean.GPCPaymentClientSkuDetails;
import com.garbelix.sdk.payment.bean.GPCPaymentParams;
import com.garbelix.sdk.payment.flow.client.google.billing.BillingManager;
import com.garbelix.sdk.payment.flow.client.listener.PaymentClientAcknowledgePurchaseListener;
import com.garbelix.sdk.payment.flow.client.listener.PaymentClientConsumePurchaseListener;
import com.garbelix.sdk.payment.flow.client.listener.PaymentClientInitializeListener;
import com.garbelix.sdk.payment.flow.client.listener.PaymentClientPurchasedListener;
import com.garbelix.sdk.payment.flow.client.listener.PaymentClientQueryPurchasesListener;
import com.garbelix.sdk.payment.flow.client.listener.PaymentClientQuerySkuDetailsResponseListener;
import com.garbelix.util.LogUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The Google Play client of the payment flow, built on {@link BillingManager}.
 */
public class BillingPaymentClient extends DeviceInfoHeaderDelegate implements BillingManager.BillingUpdatesListener {

    public static final String TAG = "BillingPaymentClient";
    /** Code of a purchase flow the user cancelled (the same as the Huawei client's). */
    public static final String CODE_USER_CANCELED = "-3";
    /** Code of a purchase of an item that is owned and not consumed yet. */
    public static final String CODE_PRODUCT_OWNED = "-5";

    public final Activity activity;
    public BillingManager billingManager;
    public PaymentClientInitializeListener initListener;
    /**
     * Holds only one purchase flow: a second purchaseFlow before an update arrives replaces the
     * first flow's listener, and the first is never answered.
     */
    public PaymentClientPurchasedListener purchaseListener;
    /**
     * The two maps are filled together in consume and emptied together in onConsumeFinished. A
     * second consume of the same token before its result replaces the earlier listener.
     */
    public final Map<String, PaymentClientConsumePurchaseListener> consumeListeners = new HashMap<>();
    public final Map<String, GPCPaymentClientPurchase> consumingPurchases = new HashMap<>();

    public BillingPaymentClient(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void init(PaymentClientInitializeListener listener) {
        initListener = listener;
        // The manager is created fresh on each init.
        billingManager = new BillingManager(activity, this);
    }

    @Override
    public void onBillingClientSetupFinished() {
        // If init was given a null listener, the setup result is dropped.
        if (initListener != null) {
            initListener.onInitialized(GPCException.noneException());
        }
    }

    @Override
    public void onBillingClientSetupFail() {
        if (initListener != null) {
            // The failure is always code 120301 with "10"; the manager's last response code is
            // attached as the underlying exception, e.g. a last code of 3 gives underlying "3".
            initListener.onInitialized(GPCException.exception("120301", "10")
                    .underlyingException(GPCException.exception(billingManager.getLastResponseCode() + "")));
        }
    }

    @Override
    public boolean isAvailable(String purchaseType, boolean initSuccess) {
        // False before init or when init reported failure, whatever the purchase type.
        if (!initSuccess || billingManager == null) {
            return false;
        }
        // Only subscriptions need the extra support check; any other type, null included, counts
        // as available.
        return !BillingClient.ProductType.SUBS.equals(purchaseType) || billingManager.areSubscriptionsSupported2();
    }

    @Override
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        // Play Billing answers through its listener, not through activity results.
        return false;
    }

    @Override
    public void purchaseFlow(String skuId, String purchaseType, String uniqueTransactionId, String developerPurchaseIdentifier,
                             GPCPaymentParams params, PaymentClientPurchasedListener listener) {
        // The listener is stored before the flow starts, so an update that comes back at once
        // finds it.
        purchaseListener = listener;
        billingManager.launchPurchaseFlow(skuId, purchaseType, null, params, developerPurchaseIdentifier);
    }

    @Override
    public void onPurchasesUpdated(int code, String message, List<GPCPaymentClientPurchase> purchases) {
        LogUtils.i(TAG, "onPurchasesUpdated " + code + " " + message);
        // The listener is copied and the slot cleared before it is called. This way each flow is
        // answered at most once, and a later update with no flow waiting is logged and dropped.
        PaymentClientPurchasedListener listener = purchaseListener;
        if (listener == null) {
            LogUtils.w(TAG, "no purchase flow is waiting");
            return;
        }
        purchaseListener = null;
        if (code == BillingClient.BillingResponseCode.OK) {
            listener.onPurchased(GPCException.noneException(), purchases);
        } else if (code == BillingClient.BillingResponseCode.USER_CANCELED) {
            listener.onPurchased(GPCException.exception(CODE_USER_CANCELED, "USER_CANCELED"), null);
        } else if (code == BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED) {
            // An owned item is still reported with the purchases, under code -5 with the store
            // code as the underlying exception, so the caller can still act on them.
            listener.onPurchased(GPCException.exception(CODE_PRODUCT_OWNED, "", "PRODUCT_OWNED", GPCException.exception(code + "")), purchases);
        } else {
            // Other store codes become the code as text with the store message as the suggestion,
            // e.g. code 6 gives "6".
            listener.onPurchased(GPCException.exception(code + "").suggestion(message), null);
        }
    }

    @Override
    public void queryPurchases(final PaymentClientQueryPurchasesListener listener) {
        // One list shared by both nested callbacks; in-app purchases come first, then
        // subscriptions.
        final List<GPCPaymentClientPurchase> all = new ArrayList<>();
        billingManager.queryPurchases(BillingClient.ProductType.INAPP, new BillingManager.QueryPurchasesListener() {
            @Override
            public void onQueryPurchasesFinished(List<GPCPaymentClientPurchase> inapp) {
                all.addAll(inapp);
                // The subscription query starts only after the in-app answer, and this path never
                // reports an error.
                billingManager.queryPurchases(BillingClient.ProductType.SUBS, new BillingManager.QueryPurchasesListener() {
                    @Override
                    public void onQueryPurchasesFinished(List<GPCPaymentClientPurchase> subs) {
                        all.addAll(subs);
                        listener.onQueryPurchasesFinished(GPCException.noneException(), all);
                    }
                });
            }
        });
    }

    @Override
    public void querySkuDetails(final List<String> skusInappList, final List<String> skusSubsList,
                                final PaymentClientQuerySkuDetailsResponseListener listener) {
        final List<GPCPaymentClientSkuDetails> all = new ArrayList<>();
        billingManager.queryProductDetails(BillingClient.ProductType.INAPP, skusInappList, new BillingManager.ProductsDetailsResponseListener() {
            @Override
            public void onProductsResponse(final BillingResult inappResult, List<GPCPaymentClientSkuDetails> inapp) {
                // A null product list from either query is skipped, so the caller can still get a
                // partial list.
                if (inapp != null) {
                    all.addAll(inapp);
                }
                billingManager.queryProductDetails(BillingClient.ProductType.SUBS, skusSubsList, new BillingManager.ProductsDetailsResponseListener() {
                    @Override
                    public void onProductsResponse(BillingResult subsResult, List<GPCPaymentClientSkuDetails> subs) {
                        if (subs != null) {
                            all.addAll(subs);
                        }
                        // The first failure wins: an in-app failure is reported even if
                        // subscriptions also failed. For example, in-app OK and subscriptions
                        // returning 2 gives exception "2" with the subscription debug message,
                        // while the list still holds the in-app products.
                        BillingResult failed = inappResult.getResponseCode() != BillingClient.BillingResponseCode.OK ? inappResult
                                : subsResult.getResponseCode() != BillingClient.BillingResponseCode.OK ? subsResult : null;
                        listener.onSkuDetailsResponse(failed == null ? GPCException.noneException()
                                : GPCException.exception(failed.getResponseCode() + "").suggestion(failed.getDebugMessage()), all);
                    }
                });
            }
        });
    }

    @Override
    public void acknowledgePurchase(GPCPaymentClientPurchase purchase, String uniqueTransactionId,
                                    final PaymentClientAcknowledgePurchaseListener listener) {
        // The purchase is acknowledged by its token. Only OK counts as success; any other code is
        // passed on as text.
        billingManager.acknowledgePurchase(purchase.getToken(), uniqueTransactionId, new com.android.billingclient.api.AcknowledgePurchaseResponseListener() {
            @Override
            public void onAcknowledgePurchaseResponse(BillingResult result) {
                listener.onAcknowledgeFinished(result.getResponseCode() == BillingClient.BillingResponseCode.OK
                        ? GPCException.noneException() : GPCException.exception(result.getResponseCode() + ""));
            }
        });
    }

    @Override
    public void consume(GPCPaymentClientPurchase purchase, String uniqueTransactionId, PaymentClientConsumePurchaseListener listener) {
        // Both maps are filled before the consume starts, so onConsumeFinished can find the
        // listener and the purchase by token.
        consumeListeners.put(purchase.getToken(), listener);
        consumingPurchases.put(purchase.getToken(), purchase);
        billingManager.consumePurchase(purchase.getToken(), uniqueTransactionId);
    }

    @Override
    public void onConsumeFinished(String token, int result) {
        // Removing the entries means each token's listener is called once. A result for a token
        // with no waiting listener is ignored.
        PaymentClientConsumePurchaseListener listener = consumeListeners.remove(token);
        GPCPaymentClientPurchase purchase = consumingPurchases.remove(token);
        if (listener != null) {
            listener.onConsumeFinished(result == BillingClient.BillingResponseCode.OK
                    ? GPCException.noneException() : GPCException.exception(result + ""), purchase);
        }
    }

    @Override
    public void destroy() {
        // Before init, billingManager is null and destroy does nothing.
        if (billingManager != null) {
            billingManager.destroy();
        }
    }
}
