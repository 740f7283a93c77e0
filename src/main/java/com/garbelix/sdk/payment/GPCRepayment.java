/*
 * Runs a Google Play repayment for one item at a time on top of a payment engine, an item loader
 * and a transaction querier, all built by initialize around one shared items cache. initialize
 * must come first. The engine then reports readiness through onGPCPurchasePreparingFinished, and
 * only after that will repay start a purchase. repay records the item in currentItem so that later
 * engine callbacks can report results for it to the repayment listener. queryProducts turns cached
 * or loaded game items into products, keeps them in a ProductHolder, and asks the transaction
 * querier whether any existing purchase matches one of them.
 */
package com.garbelix.sdk.payment;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

import com.garbelix.sdk.GPCConfigurationManager;
import com.garbelix.sdk.GPCSDKConstant;
import com.garbelix.sdk.error.GPCException;
import com.garbelix.sdk.error.utils.GPCExceptionUtils;
import com.garbelix.sdk.payment.bean.GPCGameItem;
import com.garbelix.sdk.payment.bean.GPCPaymentClientPurchase;
import com.garbelix.sdk.payment.bean.GPCPaymentGatewayResult;
import com.garbelix.sdk.payment.bean.GPCPaymentPayload;
import com.garbelix.sdk.payment.bean.GPCProduct;
import com.garbelix.sdk.payment.bean.GPCRepaymentItem;
import com.garbelix.sdk.payment.bean.GPCSubscriptionPayload;
import com.garbelix.sdk.payment.flow.GPCNewPayment;
import com.garbelix.sdk.payment.flow.cache.PaymentItemsCache;
import com.garbelix.sdk.payment.flow.composing.GPCPaymentItemsLoadingManager;
import com.garbelix.sdk.payment.flow.listener.IGPCLoadItemsListener;
import com.garbelix.sdk.payment.flow.listener.IGPCPurchaseStateListener;
import com.garbelix.sdk.payment.flow.purchase.GPCTransactionQuerier;
import com.garbelix.sdk.payment.listener.IGPCRepaymentListener;
import com.garbelix.sdk.payment.listener.IQueryRepaymentProductsListener;
import com.garbelix.sdk.utils.modules.DynamicModule;
import com.garbelix.sdk.utils.modules.ModulesManager;
import com.garbelix.sdk.utils.modules.PaymentModule;
import com.garbelix.util.LogUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

public class GPCRepayment implements IGPCRepayment, IGPCPurchaseStateListener {

    public final static String TAG = "GPCRepayment";

    public Activity activity;
    public IGPCRepaymentListener listener;
    public GPCRepaymentItem currentItem;
    /**
     * Supplies the user id read in initialize, so a proxy set through setRepaymentCompatProxy only
     * affects that id if it is set before initialize.
     */
    public GPCRepaymentCompatProxy compatProxy = new GPCRepaymentDefaultCompatProxy();
    public ProductHolder productHolder = new ProductHolder();
    public GPCNewPayment payment;
    public GPCTransactionQuerier transactionQuerier;
    public GPCPaymentItemsLoadingManager itemsLoadingManager;
    public PaymentItemsCache itemsCacheManager;

    /**
     * Read only when initialize builds the items loading manager, so setLoadItemLimit has no
     * effect after initialize.
     */
    public int loadItemLimit = 100;

    /**
     * Set by the first initialize call and cleared only in onGPCPurchasePreparingFinished, so any
     * overlapping initialize calls are rejected.
     */
    public AtomicBoolean initializing = new AtomicBoolean(false);
    public boolean preparingFinished = false;
    public boolean purchaseAvailable = false;

    /**
     * Needs all three conditions: the preparing callback has arrived, it reported no error, and no
     * initialization is running. After a preparing error, purchaseAvailable stays false and every
     * repay fails at once.
     */
    public final boolean isRepayAvailable() {
        return purchaseAvailable && !initializing.get() && preparingFinished;
    }

    @Override
    public void destroy() {
        LogUtils.i(TAG,"destroy");
        // The null checks allow destroy before initialize. The flags are not reset, so
        // preparingFinished stays true and a later initialize returns early.
        if (payment != null) {
            payment.destroy();
        }
        if (itemsLoadingManager != null) {
            itemsLoadingManager.destroy();
        }
        if (transactionQuerier != null) {
            transactionQuerier.destroy();
        }
    }

    @Override
    public void initialize(Activity activity, IGPCRepaymentListener listener) {
        LogUtils.i(TAG,"initialize");
        // Once preparing has finished, even with an error, initialize returns without building new
        // collaborators.
        if (preparingFinished) {
            LogUtils.w(TAG,"Do not repeatedly call initialize !");
            return;
        }
        // compareAndSet lets only one caller through while preparing is pending.
        if (!initializing.compareAndSet(false, true)) {
            LogUtils.w(TAG,"Do not call initialize while it is initializing now !");
            return;
        }
        this.activity = activity;

        String uid = compatProxy.getUserId();
        String gameId = GPCConfigurationManager.sharedInstance().configuration().getGameId();
        DynamicModule dynamic = (DynamicModule) ModulesManager.module(DynamicModule.class);

        // The items cache from the dynamic payment module is used when it exists. If the module or
        // its cache is missing, a new local cache takes its place.
        if(dynamic!=null){
            PaymentModule paymentModule = dynamic.module(PaymentModule.class);
            if(paymentModule!=null){
                itemsCacheManager = paymentModule.getPaymentItemsCacheManager(GPCSDKConstant.PaymentType.GOOGLE_PLAY);
            }
        }
        if(itemsCacheManager==null){
            LogUtils.w(TAG, "paymentModule is null.");
            itemsCacheManager = new PaymentItemsCache();
        }
        // The payment engine and the items loader receive the same cache, and queryProducts reads
        // its status.
        payment = new GPCNewPayment(activity, GPCSDKConstant.PaymentType.GOOGLE_PLAY, gameId, uid,itemsCacheManager);
        itemsLoadingManager = new GPCPaymentItemsLoadingManager(loadItemLimit, activity, GPCSDKConstant.PaymentType.GOOGLE_PLAY, uid, "android", true, null,itemsCacheManager);
        transactionQuerier = new GPCTransactionQuerier(activity, GPCSDKConstant.PaymentType.GOOGLE_PLAY);
        // The listener is stored before payment.initialize because the engine reports back to this
        // object, and its callbacks forward to the listener.
        this.listener = listener;
        payment.initialize(this);

    }

    @Override
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        LogUtils.i(TAG,"onActivityResult:"+requestCode);
        // Depends on initialize having created payment.
        return payment.onActivityResult(requestCode, resultCode, data);
    }

    public void setLoadItemLimit(int loadItemLimit) {
        this.loadItemLimit = loadItemLimit;
    }

    @Override
    public void setRepaymentCompatProxy(GPCRepaymentCompatProxy compatProxy) {
        this.compatProxy = compatProxy;
    }

    @Override
    public void OnGPCPurchaseFailedDueToThePendingPurchaseOfTheSameItem(GPCException exception, String pendingPurchaseId) {
        LogUtils.i(TAG, "PurchaseFailedDueToThePendingPurchaseOfTheSameItem");
        // The supplied exception and pending purchase id are not passed on. The listener gets a
        // fixed error code for currentItem.
        listener.onTransactionPurchaseFailed(GPCExceptionUtils.instantiatedException("121005","10"),currentItem);
    }

    @Override
    public void onGPCSubscriptionShouldMakeRecurringPaymentsInstead(GPCGameItem pendingNewPurchaseItem, GPCGameItem oldItem, GPCSubscriptionPayload purchaseInfo) {

    }

    @Override
    public void onGPCPurchaseFailed(GPCException exception, GPCPayment.GPCPurchaseFailureType type, GPCPaymentClientPurchase paymentClientPurchase) {
        LogUtils.i(TAG,"onGPCPurchaseFailed");
        exception.printReadableUniqueCode();
        // Gateway failures go to onGatewayFailed. Cancellation and every other failure type go to
        // onTransactionPurchaseFailed, each with its own error code.
        if(type== GPCPayment.GPCPurchaseFailureType.GPC_GATEWAY){
            listener.onGatewayFailed(GPCExceptionUtils.instantiatedException("121002","10"),currentItem);
        }else if (type== GPCPayment.GPCPurchaseFailureType.IAB_CANCELED){
            listener.onTransactionPurchaseFailed(GPCExceptionUtils.instantiatedException("121004","10"),currentItem);
        }else{
            listener.onTransactionPurchaseFailed(GPCExceptionUtils.instantiatedException("121003","10"),currentItem);
        }
    }

    @Override
    public void onGPCPurchaseFinished(GPCException exception, GPCPaymentClientPurchase purchaseData, GPCPaymentGatewayResult gatewayResult) {
        LogUtils.i(TAG,"onGPCPurchaseFinished");
        if(gatewayResult!=null){
            LogUtils.i(TAG, "GPCPaymentGatewayResult:"+gatewayResult.deliveryState());
        }
           // Reports success whatever the exception argument holds. The gateway delivery state is
           // only logged.
           listener.onTransactionPurchaseFinished(GPCException.noneException(), currentItem);

    }

    @Override
    public void onGPCPurchasePreparingFinished(GPCException ex) {
        LogUtils.i(TAG,"onGPCPurchasePreparingFinished");
        // Marked finished even on error, so initialize will not retry, and isRepayAvailable
        // depends on purchaseAvailable alone from here on.
        preparingFinished = true;
        initializing.set(false);
        if(ex.isNone()){
            purchaseAvailable = true;
        }else{
            purchaseAvailable = false;
            ex.printReadableUniqueCode();
        }
    }

    @Override
    public void onGPCPurchaseStartingFinished(GPCException exception, GPCGameItem item, GPCSubscriptionPayload payloads) {
        LogUtils.i(TAG,"onGPCPurchaseStartingFinished");
        // Every starting-finished callback is forwarded as a repayment failure, whatever its
        // exception holds.
        listener.onRepaymentFailed(GPCExceptionUtils.instantiatedException("121001","10"),currentItem);
    }

    @Override
    public void onGPCPurchaseSuccessFromPlatfrom(GPCPaymentClientPurchase paymentClientPurchase) {
        LogUtils.i(TAG,"onGPCPurchaseSuccessFromPlatfrom");
        listener.onTransactionPurchasePurchased(GPCException.noneException(), currentItem);
    }

    @Override
    public void queryProducts(IQueryRepaymentProductsListener listener) {
        LogUtils.i(TAG,"queryProducts");
        // A new listener per call gives each query its own queryStarted flag, while productHolder
        // is shared by all calls.
        ProductQueryListener internalListener = new ProductQueryListener(transactionQuerier,productHolder,listener);
        // NONE reports an error and an empty list at once, then starts a load whose result is
        // ignored. LOADED_FROM_CACHE answers from the cached items and also starts a load.
        // LOADED_FROM_NETWORK answers from the cache without loading.
        switch (itemsCacheManager.getCacheStatus()){
            case NONE:
                listener.onQueried(GPCExceptionUtils.instantiatedException("121006","10"),false,new ArrayList<GPCProduct>() );
                itemsLoadingManager.loadItems(new IGPCLoadItemsListener() {
                    @Override
                    public void onPaymentItemsLoadFinished(GPCException paymentException, List<GPCGameItem> paymentItems) {

                    }
                });
                break;
            case LOADED_FROM_CACHE:
                List<GPCGameItem> cachedItems = itemsCacheManager.getCachedItems();
                internalListener.onPaymentItemsLoadFinished(GPCException.noneException(),cachedItems);
                itemsLoadingManager.loadItems(new IGPCLoadItemsListener() {
                    @Override
                    public void onPaymentItemsLoadFinished(GPCException paymentException, List<GPCGameItem> paymentItems) { }
                });
                break;
            case LOADED_FROM_NETWORK:
                List<GPCGameItem> items = itemsCacheManager.getCachedItems();
                internalListener.onPaymentItemsLoadFinished(GPCException.noneException(),items);
                break;

        }
    }

    @Override
    public void repay(GPCRepaymentItem repaymentItem) {
        LogUtils.i(TAG,"repay");
        // Fails with the given item and leaves currentItem unchanged.
        if (!isRepayAvailable()) {
            LogUtils.i(TAG,"isAvailable false");
            listener.onRepaymentFailed(GPCExceptionUtils.instantiatedException("121001","10"), repaymentItem);
            return;
        }
        listener.onTransactionPurchasePurchasing(GPCException.noneException(), repaymentItem);
        // Engine callbacks carry no repayment item, so they report against currentItem. A second
        // repay before the first finishes replaces it.
        currentItem = repaymentItem;
        // The repayment item's id is used as the sku, with no payload.
        payment.pay(repaymentItem.id, (GPCPaymentPayload) null);
    }

    /**
     * Holder of products which are queried last time.
     * After query traction, cached products can be used for the UI things like display.
     */
    public static class ProductHolder {

        /**
         * Holds the last non-empty product list stored. It stays null until the first one is
         * stored.
         */
        public List<GPCProduct> products;

        public void setProducts(List<GPCProduct> products) {
            this.products = products;
        }

        public List<GPCProduct> getProducts() {
            return products;
        }

    }

    /**
     * Converts loaded items to products, stores them, runs at most one transaction query per
     * instance, and reports whether any purchase sku equals a product id.
     */
    public static class ProductQueryListener implements IGPCLoadItemsListener {

        public GPCTransactionQuerier transactionQuerier;
        public IQueryRepaymentProductsListener listener;
        public boolean queryStarted = false;
        public ProductHolder productHolder;

        public ProductQueryListener(GPCTransactionQuerier transactionQuerier, ProductHolder holder, IQueryRepaymentProductsListener listener) {
            this.transactionQuerier = transactionQuerier;
            this.listener = listener;
            this.productHolder = holder;
        }

        public final List<GPCProduct> toProducts(List<GPCGameItem> items) {
            List<GPCProduct> products = new ArrayList<>();
            if (items != null && items.size() > 0) {
                for (GPCGameItem item : items) {
                    // Only items whose category equals 11 become products. All other items are
                    // skipped.
                    if (item.getCategory() == 11) {
                        GPCProduct product = new GPCProduct();
                        product.id = String.valueOf(item.getId());
                        product.price = item.getPurchase().getThirdPlatformOriginalCurrencyPrice();
                        // The currency symbol is left empty. The price, currency code and micros
                        // come from the item's purchase data.
                        product.currencySymbol = "";
                        product.currencyCode =item.getPurchase().getThirdPlatformPriceCurrencyCode();
                        product.priceAmountMicros = item.getPurchase().getGooglePlayPriceAmountMicros();
                        products.add(product);
                    }
                }
            }
            return products;
        }

        public final void queryTransactions(List<GPCGameItem> paymentItems) {

            // toProducts never returns null, so only an empty result falls back to the holder,
            // which may itself be null if nothing was stored before. For example, if a load yields
            // no category-11 items, the products from an earlier query are used.
            final List<GPCProduct> products = toProducts(paymentItems);
            // Fall back to the products kept from an earlier query
            final List<GPCProduct> finalProducts = products == null || products.size() == 0
                    ? productHolder.getProducts() : products;
            // No query is made without a listener. Once one starts, later calls on the same
            // instance do nothing.
            if (!queryStarted) {
                if (listener != null) {
                    queryStarted = true;
                    transactionQuerier.query(new GPCTransactionQuerier.GPCQueryTransactionListener() {
                        @Override
                        public void onQueriedFinish(GPCException exception, List<GPCPaymentClientPurchase> purchaseArrayList) {
                            LogUtils.i(TAG, "query transactions finish");
                            // The querier's exception is not checked. The result is always
                            // reported with a none exception.
                            listener.onQueried(GPCException.noneException(), hasMatchingPurchase(purchaseArrayList, finalProducts), finalProducts);
                        }
                    });
                }
            }
        }

        public final boolean hasMatchingPurchase(List<GPCPaymentClientPurchase> purchases, List<GPCProduct> products) {
            // An empty or null list on either side means no match.
            if (purchases == null || purchases.size() <= 0 || products == null || products.size() <= 0) {
                return false;
            }
            boolean repaid = false;
            // The label exits both loops at the first match. For example, purchases with skus a
            // and b and one product with id b: a matches nothing, b matches, and the result is
            // true.
            outer:
            for (GPCPaymentClientPurchase payment : purchases) {
                for (GPCProduct product : products) {
                    if (TextUtils.equals(product.id, payment.getSku())) {
                        LogUtils.i(TAG, "find a order with same order id from orders.");
                        repaid = true;
                        break outer;
                    }
                }
            }
            return repaid;
        }

        @Override
        public void onPaymentItemsLoadFinished(GPCException paymentException, List<GPCGameItem> paymentItems) {
            LogUtils.i(TAG,"onPaymentItemsLoadFinished");
            // A non-empty product list replaces the holder's contents before the query. An empty
            // one leaves the earlier products for the fallback in queryTransactions.
            storeProducts(toProducts(paymentItems));
            queryTransactions(paymentItems);
        }

        public final void storeProducts(List<GPCProduct> products) {
            // An empty or null list never overwrites products stored earlier.
            if (products != null && products.size() > 0) {
                productHolder.setProducts(products);
            }
        }

    }

}
