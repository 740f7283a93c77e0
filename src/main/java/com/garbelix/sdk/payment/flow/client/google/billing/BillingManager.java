/*
 * Wraps a Play Billing client for one activity; constructing the manager also starts connecting.
 * Each operation that needs the connection (product queries, the purchase flow, acknowledge,
 * consume, owned-purchase queries) goes through executeWhenReady, which runs the work now or after
 * a new connection attempt. Queried product details are merged by id into the productDetails
 * cache, which launchBillingFlow falls back to when a lookup misses. Play purchase results arrive
 * at onPurchasesUpdated and are converted and tagged with the productType last set by
 * launchPurchaseFlow. The ready flag, lastResponseCode, countryCode and consumingTokens are plain
 * fields updated from billing callbacks.
 */
package com.garbelix.sdk.payment.flow.client.google.billing;

import subscription.DeviceInfoHeaderDelegate;
import subscription.SubscriptionChangeParams;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingConfig;
import com.android.billingclient.api.BillingConfigResponseListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.GetBillingConfigParams;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.ProductDetailsResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.garbelix.sdk.payment.bean.GPCPaymentClientPurchase;
import com.garbelix.sdk.payment.bean.GPCPaymentClientSkuDetails;
import com.garbelix.sdk.payment.bean.GPCPaymentParams;
import com.garbelix.sdk.payment.bean.GPCSubscriptionOfferDetails;
import com.garbelix.util.CollectionUtils;
import com.garbelix.util.LogUtils;
import com.garbelix.util.SDKTask;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONException;

/**
 * Handles all the interactions with Play Store (via Billing library), maintains connection to
 * it through BillingClient and caches the queried product details.
 */
public class BillingManager implements PurchasesUpdatedListener {

    public static final String TAG = "BillingManager";

    /**
     * Stays -1 until the first setup callback, after which startSetup overwrites lastResponseCode
     * with each setup result.
     */
    public static final int UNSET_RESPONSE_CODE = -1;
    // Last result code obtained from the Play Billing setup.
    public int lastResponseCode = UNSET_RESPONSE_CODE;
    // Cache of the queried Product Details
    public List<ProductDetails> productDetails = new ArrayList<>();

    /**
     * Holds this placeholder until cacheCountryCode receives a non-empty code. It is appended
     * after a colon to every message passed to onPurchasesUpdated.
     */
    public String countryCode = "unknow";

    public SDKTask sdkTask = new SDKTask();

    /**
     * True if billing service is connected now.
     */
    public boolean ready;

    /**
     * A reference to BillingClient
     */
    public BillingClient billingClient;

    public final Activity activity;
    public final List<Purchase> purchases = new ArrayList<>();
    /**
     * Created lazily by consumePurchase, so it is null before the first consume. It holds tokens
     * whose consume is in flight, and each is removed in the consume callback.
     */
    public Set<String> consumingTokens;

    /**
     * Set by launchPurchaseFlow and read in onPurchasesUpdated, so every purchase update is
     * labelled with the type of the most recently launched flow. Until a flow is launched it is
     * INAPP.
     */
    public String productType = BillingClient.ProductType.INAPP;

    public final BillingUpdatesListener updatesListener;

    /**
     * Listener to the updates that happen when the client setup finished, purchases list was
     * updated or consumption of the item was finished
     */
    public interface BillingUpdatesListener {
        void onBillingClientSetupFinished();

        void onBillingClientSetupFail();

        /**
         * The message is the billing debug message plus ":" and the cached country code. The list
         * is never null, because convertPurchases turns null into an empty list.
         */
        void onPurchasesUpdated(int code, String message, List<GPCPaymentClientPurchase> purchases);

        /**
         * result is the raw Play response code of the consume, or ERROR when the call itself
         * threw.
         */
        void onConsumeFinished(String token, int result);
    }

    /**
     * Listener notified when the billing service is connected
     */
    public interface ServiceConnectedListener {
        void onServiceConnected(int resultCode);
    }

    /**
     * Listener for the converted product details of a query
     */
    public interface ProductsDetailsResponseListener {
        void onProductsResponse(BillingResult result,
                                List<GPCPaymentClientSkuDetails> productDetails);
    }

    /**
     * Listener for the raw product details of a query
     */
    public interface SkusDetailsResponseListener {
        void onSkusResponse(BillingResult result,
                            List<ProductDetails> productDetails);
    }

    /**
     * Receives the purchases found by a purchases query
     */
    public interface QueryPurchasesListener {
        void onQueryPurchasesFinished(List<GPCPaymentClientPurchase> purchases);
    }

    /**
     * Creates the billing client and starts connecting to it
     *
     * @param activity An activity context
     */
    public BillingManager(Activity activity, final BillingUpdatesListener updatesListener) {
        LogUtils.d(TAG, "Creating Billing client.");
        this.activity = activity;

        this.updatesListener = updatesListener;

        // Registering this object as the listener routes every purchase result from the client to
        // onPurchasesUpdated.
        billingClient = BillingClient.newBuilder(activity)
                .enablePendingPurchases()
                .setListener(this)
                .build();

        LogUtils.d(TAG, "Starting setup.");
        // The success and failure callbacks of the first connection attempt are mapped to the two
        // setup methods of the updates listener.
        startSetup(new Runnable() {
            @Override
            public void run() {
                updatesListener.onBillingClientSetupFinished();
            }
        }, new Runnable() {
            @Override
            public void run() {
                updatesListener.onBillingClientSetupFail();
            }
        });

    }

    /**
     * Linear scan of the cache by product id; TextUtils.equals tolerates null ids.
     */
    public final boolean containsProduct(ProductDetails product) {
        for (ProductDetails pd : productDetails) {
            if (TextUtils.equals(product.getProductId(), pd.getProductId())) {
                return true;
            }
        }
        return false;
    }

    public Context getContext() {
        return activity;
    }

    // Caches the user's Play country code, which is appended to purchase update messages.
    public void cacheCountryCode(){
        try {
            GetBillingConfigParams getBillingConfigParams = GetBillingConfigParams.newBuilder().build();
            // The answer is asynchronous, so purchase updates that arrive before it still carry
            // the placeholder country code.
            billingClient.getBillingConfigAsync(getBillingConfigParams, new BillingConfigResponseListener() {
                @Override
                public void onBillingConfigResponse(BillingResult result, BillingConfig billingConfig) {
                    int responseCode = result.getResponseCode();
                    String debugMessage = result.getDebugMessage();
                    LogUtils.d(TAG, "getBillingConfigAsync finished. Response message: " + debugMessage);
                    LogUtils.d(TAG, "getBillingConfigAsync finished. Response code: " + responseCode);

                    // A null config or an empty code keeps the previous value rather than clearing
                    // it.
                    if (billingConfig != null && !TextUtils.isEmpty(billingConfig.getCountryCode())) {
                        countryCode = billingConfig.getCountryCode();
                    }
                }
            });
        }catch (Exception e){
            LogUtils.e(TAG, "cacheCurrentUserCountryCode!", e);

        }

    }

    /**
     * Only the first entry with the same id is removed, and the new one is appended, so the
     * replaced product moves to the end of the cache. The break is required because iterating on
     * after changing the list would throw ConcurrentModificationException.
     */
    public final void replaceProductDetails(ProductDetails product) {
        for (ProductDetails pd : productDetails) {
            if (TextUtils.equals(product.getProductId(), pd.getProductId())) {
                productDetails.remove(pd);
                productDetails.add(product);
                break;
            }
        }
    }

    public void launchPurchaseFlow(String sku, String skuType, String oldSku, GPCPaymentParams paymentParams, String payload) {
        // Recorded before the flow starts, so onPurchasesUpdated can tag the resulting purchases
        // with this type.
        productType = skuType;
        SubscriptionChangeParams subscriptionParams = null;
        if (paymentParams != null) {
            subscriptionParams = new SubscriptionChangeParams(paymentParams);
        }

        // The old SKU list is passed as null, so the flow's log always reports that no old SKU is
        // being replaced.
        initiatePurchaseFlow(sku, null, skuType, oldSku, subscriptionParams, payload);
    }

    @Override
    public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {
        LogUtils.i(TAG, "onPurchasesUpdated:" + billingResult.getDebugMessage());
        LogUtils.i(TAG, "onPurchasesUpdated countryCode:" + countryCode);
        // The same path also reports failures from launchBillingFlow, which pass null purchases;
        // these arrive at the listener as an empty list.
        updatesListener.onPurchasesUpdated(billingResult.getResponseCode(), billingResult.getDebugMessage() + ":" + countryCode, convertPurchases(productType, purchases));
    }

    /**
     * Clear the resources
     */
    public void destroy() {
        LogUtils.d(TAG, "Destroying the manager.");

        // The client is ended and nulled only when it is connected; otherwise the reference is
        // kept.
        if (billingClient != null && billingClient.isReady()) {
            billingClient.endConnection();
            billingClient = null;
        }
    }

    public int getLastResponseCode() {
        return lastResponseCode;
    }

    public void initiatePurchaseFlow(final String sku, final ArrayList<String> oldSkus,
                                     final String skusType, final String oldProductId, final SubscriptionChangeParams purchaseExtraParams, final String payload) {

        // The call chain is PurchaseFlowRunnable, then querySkuDetails, then
        // PurchaseFlowSkuListener, optionally a second query through the fallback listener, and
        // finally launchBillingFlow.
        executeWhenReady(new BillingManager$PurchaseFlowRunnable(this, oldSkus, sku, skusType, purchaseExtraParams, payload));
    }

    /**
     * Each product that fails conversion is logged and dropped, so the result can be shorter than
     * the input. For example, three inputs with one bad entry give two outputs.
     */
    public final List<GPCPaymentClientSkuDetails> convertSkuDetails(String skuType, List<ProductDetails> skuDetailsList) {

        List<GPCPaymentClientSkuDetails> skuDetailsListA =
                new ArrayList<GPCPaymentClientSkuDetails>();

        for (ProductDetails skuDetails : skuDetailsList) {
            try {
                GPCPaymentClientSkuDetails productDetails = toSkuDetails(skuType, skuDetails);
                skuDetailsListA.add(productDetails);
            } catch (Exception e) {
                LogUtils.e(TAG, "Convert SkuDetails", e);
            }
        }

        return skuDetailsListA;
    }

    public final ProductDetails findProductDetails(List<ProductDetails> productDetailsList, String sku) {
        // A null or empty list returns null, just like a list without the SKU, so callers cannot
        // tell the two cases apart.
        if (productDetailsList == null || productDetailsList.size() <= 0) return null;
        for (ProductDetails product : productDetailsList) {
            if (TextUtils.equals(sku, product.getProductId())) {
                LogUtils.d(TAG, "Launching in-app purchase flow. find SKU? " + product);
                return product;
            }
        }
        return null;
    }

    public final void launchBillingFlow(ProductDetails details, String sku, SubscriptionChangeParams purchaseExtraParams, String payload, BillingResult queryBillingResult) {
        if (details == null) {
            // When the direct lookup missed, the cache is tried, because it may hold details from
            // an earlier or retried query.
            details = findCachedProductDetails(sku);
        }
        if (details != null) {
            DeviceInfoHeaderDelegate.ObfuscatedIds obfuscatedIds = DeviceInfoHeaderDelegate.buildObfuscatedIds(payload, purchaseExtraParams != null ? purchaseExtraParams.getPromotionToken() : "");
            BillingFlowParams.Builder builder = BillingFlowParams.newBuilder();
            if (obfuscatedIds != null) {
                builder.setObfuscatedAccountId(obfuscatedIds.accountId);
                builder.setObfuscatedProfileId(obfuscatedIds.profileId);
            } else {
                LogUtils.e(TAG, "obfuscated data is null! payload:" + payload);
            }

            BillingFlowParams.ProductDetailsParams.Builder productDetailsParamsList = BillingFlowParams.ProductDetailsParams.newBuilder();
            productDetailsParamsList.setProductDetails(details);

            if (purchaseExtraParams != null) {
                LogUtils.d(TAG, "purchaseExtraParams.getType():" + purchaseExtraParams.getType());
                // Type 0 sets only the offer token. Type 1 also attaches subscription update
                // params carrying the old purchase token. Any other type is logged but still gets
                // the offer token.
                if (purchaseExtraParams.getType() == 0) {
                    LogUtils.d(TAG, "purchaseExtraParams.getOfferToken():" + purchaseExtraParams.getOfferToken());
                    productDetailsParamsList.setOfferToken(purchaseExtraParams.getOfferToken());
                } else if (1 == purchaseExtraParams.getType()) {
                    LogUtils.d(TAG, "purchaseExtraParams.getOfferToken():" + purchaseExtraParams.getOfferToken());
                    LogUtils.d(TAG, "purchaseExtraParams.getOldPurchaseToken():" + purchaseExtraParams.getOldPurchaseToken());
                    LogUtils.d(TAG, "purchaseExtraParams.getProrationMode():" + purchaseExtraParams.getProrationMode());
                    BillingFlowParams.SubscriptionUpdateParams.Builder updateParamsBuilder = BillingFlowParams.SubscriptionUpdateParams.newBuilder()
                            .setOldPurchaseToken(purchaseExtraParams.getOldPurchaseToken());

                    // A negative mode leaves the replacement mode unset, so the library default
                    // applies; zero and above are passed through.
                    if (purchaseExtraParams.getProrationMode() >= 0) {
                        updateParamsBuilder.setSubscriptionReplacementMode(purchaseExtraParams.getProrationMode());
                    }

                    builder.setSubscriptionUpdateParams(updateParamsBuilder.build());
                    productDetailsParamsList.setOfferToken(purchaseExtraParams.getOfferToken());
                } else {
                    LogUtils.e(TAG, "purchaseExtraParams.getType() is not defined." + purchaseExtraParams.getType());
                    productDetailsParamsList.setOfferToken(purchaseExtraParams.getOfferToken());
                }
            }

            // Exactly one product goes into each billing flow.
            List<BillingFlowParams.ProductDetailsParams> productDetailsParamsArrayList = new ArrayList();
            productDetailsParamsArrayList.add(productDetailsParamsList.build());

            builder.setProductDetailsParamsList(productDetailsParamsArrayList);

            BillingFlowParams billingFlowParams = builder.build();


            // Launch the billing flow
            billingClient.launchBillingFlow(activity, billingFlowParams);

        } else {
            // could not launch billing flow as couldn't find the ProductDetails;
            // report the BillingResult of the product details query instead

            onPurchasesUpdated(BillingResult.newBuilder().setResponseCode(queryBillingResult.getResponseCode()).setDebugMessage(queryBillingResult.getDebugMessage()).build(), null);
        }
    }

    public final ProductDetails findCachedProductDetails(String sku) {
        for (ProductDetails product : productDetails) {
            if (TextUtils.equals(sku, product.getProductId())) {
                return product;
            }
        }
        return null;
    }

    /**
     * Each incoming product replaces a cached one with the same id or is appended. Given a cache
     * [a, b] and input [b, c], the result is [a, b, c], with the new b after a.
     */
    public final void updateProductDetails(List<ProductDetails> productDetailsList) {
        /*
         * Replace cached ProductDetails with the same id and add the new ones
         */
        if (productDetailsList != null) {
            for (ProductDetails product : productDetailsList) {
                if (containsProduct(product)) {
                    replaceProductDetails(product);
                } else {
                    addProductDetails(product);
                }
            }
        }
    }

    public final void addProductDetails(ProductDetails product) {
        productDetails.add(product);
    }

    /**
     * Builds one Product entry per id, all with the same type; for ["x", "y"] and "subs" that
     * gives two subs entries. The response updates the cache before the listener runs. If
     * queryProductDetailsAsync throws, the listener receives an ERROR result and a null list.
     */
    public void querySkuDetails(final String productType, final List<String> skuList, final SkusDetailsResponseListener listener) {
        executeWhenReady(new Runnable() {
            @Override
            public void run() {
                List<QueryProductDetailsParams.Product> skuDetails = new ArrayList<QueryProductDetailsParams.Product>();

                for (String sku : skuList) {
                    QueryProductDetailsParams.Product.Builder builder = QueryProductDetailsParams.Product.newBuilder();

                    skuDetails.add(builder
                            .setProductId(sku)
                            .setProductType(productType)
                            .build());
                }

                QueryProductDetailsParams.Builder paramsBuilder = QueryProductDetailsParams.newBuilder();

                paramsBuilder.setProductList(skuDetails);

                try {
                    billingClient.queryProductDetailsAsync(
                            paramsBuilder.build(),
                            new ProductDetailsResponseListener() {
                                @Override
                                public void onProductDetailsResponse(BillingResult billingResult, List<ProductDetails> list) {
                                    // Process the result.
                                    LogUtils.d(TAG, "querySkuDetailsAsync:" + billingResult.getDebugMessage());
                                    // The cache must be updated before the listener runs, because
                                    // the purchase flow's fallback path reads the cache inside
                                    // this callback.
                                    updateProductDetails(list);
                                    listener.onSkusResponse(billingResult, list);

                                }
                            });
                } catch (Exception e) {
                    LogUtils.e(TAG, "querySkuDetailsAsync!", e);
                    BillingResult errorBillingResult = BillingResult.newBuilder().setResponseCode(BillingClient.BillingResponseCode.ERROR).setDebugMessage("querySkuDetailsAsync exception").build();
                    listener.onSkusResponse(errorBillingResult, null);
                }
            }
        });
    }

    public void queryProductDetails(final String skuType, final List<String> skuList, final ProductsDetailsResponseListener listener) {
        // A null or empty list is answered at once with OK and an empty list, without connecting
        // or querying Play.
        if (skuList == null || skuList.size() == 0) {
            listener.onProductsResponse(BillingResult.newBuilder().setResponseCode(BillingClient.BillingResponseCode.OK).build(), new ArrayList<GPCPaymentClientSkuDetails>());
            return;
        }
        querySkuDetails(skuType, skuList, new SkusDetailsResponseListener() {
            @Override
            public void onSkusResponse(BillingResult billingResult, List<ProductDetails> details) {
                // A null list from a failed or thrown query is passed on as null; otherwise the
                // converted list, possibly shorter than the input, is passed on.
                if (details != null) {
                    List<GPCPaymentClientSkuDetails> convertedDetails = convertSkuDetails(skuType, details);
                    listener.onProductsResponse(billingResult, convertedDetails);
                } else {
                    listener.onProductsResponse(billingResult, null);
                }
            }
        });


    }

    /**
     * Only the purchase token is sent, and the developer payload has no effect. If building or
     * calling throws, the listener still gets an ERROR result.
     */
    public void acknowledgePurchase(final String purchaseToken, final String developerPayload, final AcknowledgePurchaseResponseListener listener) {
        executeWhenReady(new Runnable() {
            @Override
            public void run() {
                try {
                    AcknowledgePurchaseParams.Builder builder = AcknowledgePurchaseParams.newBuilder();
                    builder.setPurchaseToken(purchaseToken);
                    if (!TextUtils.isEmpty(developerPayload)) {
                        // The developer payload is not passed on to Play Billing.
                    }
                    AcknowledgePurchaseParams params = builder.build();
                    billingClient.acknowledgePurchase(params, listener);
                } catch (Exception e) {
                    LogUtils.e(TAG, "acknowledgePurchaseAsync!!", e);
                    BillingResult errorBillingResult = BillingResult.newBuilder().setResponseCode(BillingClient.BillingResponseCode.ERROR).setDebugMessage("acknowledgePurchaseAsync exception").build();
                    listener.onAcknowledgePurchaseResponse(errorBillingResult);
                }
            }
        });
    }

    /**
     * Each token is consumed at most once at a time. If it is called twice with token T before the
     * first callback, the second call returns early and produces no second onConsumeFinished.
     */
    public void consumePurchase(final String purchaseToken, final String developerPayload) {
        // If we've already scheduled to consume this token - no action is needed
        if (consumingTokens == null) {
            consumingTokens = new HashSet<>();
        } else if (consumingTokens.contains(purchaseToken)) {
            LogUtils.i(TAG, "Token was already scheduled to be consumed - skipping...");
            return;
        }
        consumingTokens.add(purchaseToken);

        final ConsumeResponseListener listener = new ConsumeResponseListener() {

            @Override
            public void onConsumeResponse(BillingResult result, String outToken) {
                LogUtils.d(TAG, "consumeAsync:" + result.getDebugMessage());

                // Removing the token in the callback lets the same token be consumed again later,
                // for example after a failure.
                consumingTokens.remove(outToken);
                updatesListener.onConsumeFinished(outToken, result.getResponseCode());
            }
        };
        executeWhenReady(new Runnable() {
            @Override
            public void run() {
                try {
                    ConsumeParams.Builder builder = ConsumeParams.newBuilder();
                    builder.setPurchaseToken(purchaseToken);
                    if (!TextUtils.isEmpty(developerPayload)) {
                        // The developer payload is not passed on to Play Billing.
                    }
                    ConsumeParams params = builder.build();
                    billingClient.consumeAsync(params, listener);
                } catch (Exception e) {
                    LogUtils.e(TAG, "consumeAsync!!", e);
                    BillingResult errorBillingResult = BillingResult.newBuilder().setResponseCode(BillingClient.BillingResponseCode.ERROR).setDebugMessage("consumeAsync exception").build();
                    // The exception path reports through the same listener with the original
                    // token, so the token is also removed from the in-flight set.
                    listener.onConsumeResponse(errorBillingResult, purchaseToken);
                }
            }
        });
    }

    /**
     * Checks if subscriptions are supported for current client
     */
    public boolean areSubscriptionsSupported2() {
        // A synchronous check that assumes billingClient is not null; any non-OK code counts as
        // unsupported.
        int responseCode = billingClient.isFeatureSupported(BillingClient.FeatureType.SUBSCRIPTIONS).getResponseCode();
        if (responseCode != BillingClient.BillingResponseCode.OK) {
            LogUtils.w(TAG, "areSubscriptionsSupported() got an error response: " + responseCode);
        }
        return responseCode == BillingClient.BillingResponseCode.OK;
    }

    /**
     * Query the owned purchases of the given product type and deliver them through a listener
     */
    public void queryPurchases(final String productType, QueryPurchasesListener listener) {
        // Owned purchases arrive through QueryPurchasesResponseListener, tagged with this
        // productType, not the productType field.
        executeWhenReady(new BillingManager$QueryPurchasesRunnable(this, productType, listener));
    }

    /**
     * Every call starts its own startConnection and registers a new state listener, which also
     * updates the shared ready flag and lastResponseCode.
     */
    public void startSetup(final Runnable onSuccess, final Runnable onFailure) {
        // Connect to Play Billing and run onSuccess or onFailure once setup finishes.
        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingServiceDisconnected() {
                LogUtils.d(TAG, "onBillingServiceDisconnected");
                // A disconnect only clears the flag; the next executeWhenReady call starts a new
                // connection.
                ready = false;
            }

            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                int responseCode = billingResult.getResponseCode();
                String debugMessage = billingResult.getDebugMessage();
                LogUtils.d(TAG, "Setup finished. Response message: " + debugMessage);
                LogUtils.d(TAG, "Setup finished. Response code: " + responseCode);

                if (responseCode == BillingClient.BillingResponseCode.OK) {
                    ready = true;
                    // The country code is refreshed on every successful setup, before the success
                    // callback runs.
                    cacheCountryCode();
                    if (onSuccess != null)
                        onSuccess.run();
                } else {
                    ready = false;
                    if (onFailure != null)
                        onFailure.run();
                }
                // This is set after the callbacks run, so code inside onSuccess or onFailure still
                // sees the previous code.
                lastResponseCode = responseCode;
            }
        });
    }

    /**
     * Runs code that requires an active BillingClient connection: right away if the client is
     * connected, otherwise after a new setup attempt.
     *
     * @param runnable The code to execute
     */
    public final void executeWhenReady(Runnable runnable) {
        // While ready is false, each call starts a separate connection attempt, so several queued
        // operations trigger several setups.
        if (ready) {
            runnable.run();
        } else { // Not ready yet, start it up.
            // The runnable is executed whether the setup succeeds or fails.
            startSetup(runnable, runnable);
        }
    }

    /**
     * Copies the id, type, name and description, then prices. For INAPP, the one-time offer price
     * fills both the current and original price. For subscriptions, each offer becomes a
     * GPCSubscriptionOfferDetails with one contract per pricing phase. JSONException is only
     * declared; conversion failures surface to convertSkuDetails.
     */
    public GPCPaymentClientSkuDetails toSkuDetails(String itemType, ProductDetails productDetails) throws JSONException {
        GPCPaymentClientSkuDetails clientProductDetails = new GPCPaymentClientSkuDetails();
        clientProductDetails.setItemType(itemType);
        clientProductDetails.setSku(productDetails.getProductId());
        clientProductDetails.setType(productDetails.getProductType());
        clientProductDetails.setTitle(productDetails.getName());
        clientProductDetails.setDescription(productDetails.getDescription());

        LogUtils.d(TAG, "ProductDetails " + clientProductDetails.getSku() + "," + clientProductDetails.getType() + ": " + clientProductDetails.getTitle());

        // The branch follows the product's own type from Play, not the itemType argument, which is
        // only stored.
        if (BillingClient.ProductType.INAPP.equals(clientProductDetails.getType())) {
            if (productDetails.getOneTimePurchaseOfferDetails() != null) {
                clientProductDetails.setPrice(productDetails.getOneTimePurchaseOfferDetails().getFormattedPrice());
                clientProductDetails.setPriceAmountMicros(productDetails.getOneTimePurchaseOfferDetails().getPriceAmountMicros());
                clientProductDetails.setPriceCurrencyCode(productDetails.getOneTimePurchaseOfferDetails().getPriceCurrencyCode());
                clientProductDetails.setOriginalPrice(productDetails.getOneTimePurchaseOfferDetails().getFormattedPrice());
                clientProductDetails.setOriginalPriceAmountMicros(productDetails.getOneTimePurchaseOfferDetails().getPriceAmountMicros());
                LogUtils.d(TAG, "ProductDetails Price:" + clientProductDetails.getPrice() + ", " + clientProductDetails.getPriceCurrencyCode() + ", " + clientProductDetails.getPriceAmountMicros());
            } else {
                LogUtils.e(TAG, clientProductDetails.getSku() + ": getOneTimePurchaseOfferDetails is null !!");
            }
        } else {
            List<ProductDetails.SubscriptionOfferDetails> skuDetailsJsons = productDetails.getSubscriptionOfferDetails();
            if (skuDetailsJsons != null && skuDetailsJsons.size() != 0) {
                List<GPCSubscriptionOfferDetails> subscriptionOfferDetailsList = new ArrayList<GPCSubscriptionOfferDetails>();
                for (ProductDetails.SubscriptionOfferDetails skuDetailsJson : skuDetailsJsons) {

                    GPCSubscriptionOfferDetails subscriptionOfferDetails = new GPCSubscriptionOfferDetails();
                    subscriptionOfferDetails.setType(1);
                    subscriptionOfferDetails.setTags(skuDetailsJson.getOfferTags());
                    LogUtils.d(TAG, "ProductDetails OfferTags:" + CollectionUtils.toArrayString(skuDetailsJson.getOfferTags()));
                    subscriptionOfferDetails.setToken(skuDetailsJson.getOfferToken());
                    LogUtils.d(TAG, "ProductDetails OfferToken:" + skuDetailsJson.getOfferToken());
                    List<ProductDetails.PricingPhase> pricingPhases = skuDetailsJson.getPricingPhases().getPricingPhaseList();
                    for (ProductDetails.PricingPhase pricingPhase : pricingPhases) {
                        GPCSubscriptionOfferDetails.Contract contract = new GPCSubscriptionOfferDetails.Contract();
                        contract.setBillingPeriod(pricingPhase.getBillingPeriod());
                        contract.setPrice(pricingPhase.getFormattedPrice());
                        contract.setPriceAmountMicros(pricingPhase.getPriceAmountMicros());
                        contract.setCurrencyCode(pricingPhase.getPriceCurrencyCode());
                        contract.setBillingCycleCount(pricingPhase.getBillingCycleCount());
                        contract.setRecurrenceMode(pricingPhase.getRecurrenceMode());

                        // Recurrence mode 1 is the regular recurring phase; the others are promotions.
                        if (pricingPhase.getRecurrenceMode() == 1) {
                            subscriptionOfferDetails.setOriginalContract(contract);

                            clientProductDetails.setPrice(pricingPhase.getFormattedPrice());
                            clientProductDetails.setPriceAmountMicros(pricingPhase.getPriceAmountMicros());
                            clientProductDetails.setPriceCurrencyCode(pricingPhase.getPriceCurrencyCode());
                            clientProductDetails.setOriginalPrice(pricingPhase.getFormattedPrice());
                            clientProductDetails.setOriginalPriceAmountMicros(pricingPhase.getPriceAmountMicros());
                        } else {
                            subscriptionOfferDetails.getPromotionContracts().add(contract);
                        }

                        LogUtils.d(TAG, "ProductDetails PricingPhase BillingPeriod:" + pricingPhase.getBillingPeriod());
                        LogUtils.d(TAG, "ProductDetails PricingPhase FormattedPrice:" + pricingPhase.getFormattedPrice());
                        LogUtils.d(TAG, "ProductDetails PricingPhase PriceAmountMicros:" + pricingPhase.getPriceAmountMicros());
                        LogUtils.d(TAG, "ProductDetails PricingPhase PriceCurrencyCode:" + pricingPhase.getPriceCurrencyCode());
                        LogUtils.d(TAG, "ProductDetails PricingPhase BillingCycleCount:" + pricingPhase.getBillingCycleCount());
                        LogUtils.d(TAG, "ProductDetails PricingPhase RecurrenceMode:" + pricingPhase.getRecurrenceMode());
                        LogUtils.d(TAG, "--------------------------------------------------------------------------------");
                    }

                    subscriptionOfferDetailsList.add(subscriptionOfferDetails);
                    LogUtils.d(TAG, "==============================================================================");
                }
                // When there are no offers, the subscription offer details are never set, and the
                // prices stay at whatever the bean holds by default.
                clientProductDetails.setSubscriptionOfferDetails(subscriptionOfferDetailsList);
            } else {
                LogUtils.e(TAG, clientProductDetails.getSku() + ": getSubscriptionOfferDetails is null !!");
            }
        }

        return clientProductDetails;
    }

    /**
     * A null list gives an empty result. Each purchase whose construction throws is logged and
     * dropped, so one bad purchase does not lose the rest.
     */
    public final List<GPCPaymentClientPurchase> convertPurchases(String skuType, List<Purchase> purchases) {

        List<GPCPaymentClientPurchase> purchaseListA = new ArrayList<GPCPaymentClientPurchase>();
        if (purchases != null) {
            for (Purchase purchase : purchases) {
                try {
                    GPCPaymentClientPurchase productDetails = new GPCPaymentClientPurchase(skuType, purchase);
                    purchaseListA.add(productDetails);
                } catch (Exception e) {
                    LogUtils.e(TAG, "Convert Purchases", e);
                }
            }
        }
        return purchaseListA;
    }

}
