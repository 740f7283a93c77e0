/*
 * Wraps a payment object and an item-loading manager behind one game-facing API. Construction
 * finds or creates a payment items cache and passes that same cache to the purchase flow and to
 * every item-loading manager, so they share cached item data. Purchase calls such as pay,
 * subscribeTo and onActivityResult go straight to the flow object. Item loading keeps one loading
 * manager per user ID and replaces it when the user changes. initialize adds a logging layer
 * between flow callbacks and the game listener, and that layer stops exceptions thrown by the
 * game.
 */
package com.garbelix.sdk.payment;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

import com.garbelix.sdk.GPCConfigurationManager;
import com.garbelix.sdk.GPCSDKConstant;
import com.garbelix.sdk.account.GPCSessionManager;
import com.garbelix.sdk.error.GPCException;
import com.garbelix.sdk.error.utils.GPCExceptionUtils;
import com.garbelix.sdk.payment.bean.GPCGameItem;
import com.garbelix.sdk.payment.bean.GPCPaymentClientPurchase;
import com.garbelix.sdk.payment.bean.GPCPaymentGatewayResult;
import com.garbelix.sdk.payment.bean.GPCPaymentPayload;
import com.garbelix.sdk.payment.bean.GPCSubscriptionPayload;
import com.garbelix.sdk.payment.flow.GPCNewPayment;
import com.garbelix.sdk.payment.flow.cache.PaymentItemsCache;
import com.garbelix.sdk.payment.flow.composing.GPCPaymentItemsLoadingManager;
import com.garbelix.sdk.payment.flow.listener.IGPCLoadItemsListener;
import com.garbelix.sdk.payment.flow.listener.IGPCPurchaseStateListener;
import com.garbelix.sdk.payment.listener.GPCPurchaseRedeliveryListener;
import com.garbelix.sdk.payment.utils.PaymentConfiguration;
import com.garbelix.sdk.utils.modules.DynamicModule;
import com.garbelix.sdk.utils.modules.ModulesManager;
import com.garbelix.sdk.utils.modules.PaymentModule;
import com.garbelix.tsh.pay.bean.GPCPaymentPurchaseLimitation;
import com.garbelix.util.LogUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * <p>Payment facade for Google Play and Samsung IAP.</p>
 * <p>The following functions should be called:</p>
 *  <li>function {@link #loadItems(GPCPaymentItemsListener)} for loading IAP items</li>
 *  <li>function {@link #onActivityResult(int, int, Intent)} for pay result in activity</li>
 *  <li>function {@link #initialize(GPCPurchaseListener)} for output the result of the purchase </li>
 *  <li>function {@link #setUserID(String)} for set userID after login </li>
 *  <li>function {@link #pay(String, GPCPaymentPayload)} for pay the product </li>
 */
public class GPCPayment implements IGPCPayment {

    public static final String LOG_TAG = "GPCPayment";

    /**
     * Held for building loading managers and returned by getActivity; the flow object receives its
     * own reference at construction.
     */
    public Activity activity;

    public GPCNewPayment newPayment;

    /**
     * Stays null until the first loadItems call with a non-empty user ID, so destroy and
     * getPurchaseLimit must allow for null.
     */
    public GPCPaymentItemsLoadingManager itemsLoadingManager;

    public PaymentItemsCache paymentItemsCache;

    /**
     * User ID of the current loading manager. It starts empty, and loadItems rejects an empty ID,
     * so the first accepted call always builds a manager.
     */
    public String prevUserId = "";

    /**
     * Read only when a loading manager is built, so a change takes effect the next time the user
     * ID changes.
     */
    public boolean fetchThirdPlatformPrice = true;

    public GPCSDKConstant.PaymentType paymentType;

    public GPCPayment(Activity activity) {
        this(activity, GPCSDKConstant.PaymentType.GOOGLE_PLAY);
    }

    /**
     * Reads the game ID and the current session's user ID once, at construction; a later login has
     * to be passed in through setUserID.
     */
    public GPCPayment(Activity activity, GPCSDKConstant.PaymentType paymentType) {
        this(activity, paymentType,
                GPCConfigurationManager.sharedInstance().configuration().getGameId(),
                GPCSessionManager.sharedInstance().currentSession().getUserId());
    }

    public GPCPayment(Activity activity, String gameId, String gpxId) {
        this(activity, GPCSDKConstant.PaymentType.GOOGLE_PLAY, gameId, gpxId);
    }

    public GPCPayment(Activity activity, GPCSDKConstant.PaymentType paymentType, String gameId, String gpxId) {
        super();
        this.activity = activity;
        this.paymentType = paymentType;
        LogUtils.i(LOG_TAG,"paymentType:"+ paymentType);
        LogUtils.i(LOG_TAG,"gameId:"+gameId);
        LogUtils.i(LOG_TAG,"userId:"+gpxId);
        // Looks for a cache registered for this payment type through the dynamic module chain;
        // either module lookup may return null.
        DynamicModule dynamicModule = ModulesManager.module(DynamicModule.class);
        if(dynamicModule!=null){
            PaymentModule paymentModule = dynamicModule.module(PaymentModule.class);
            if(paymentModule!=null){
                this.paymentItemsCache = paymentModule.getPaymentItemsCacheManager(paymentType);
            }
        }
        // Without a registered cache, a private cache is used, shared only by this instance's flow
        // and loading managers.
        if(paymentItemsCache==null){
            LogUtils.w(LOG_TAG,"paymentModule is null.");
            this.paymentItemsCache = new PaymentItemsCache();
        }

        this.newPayment = new GPCNewPayment(this.activity, paymentType, gameId, gpxId,paymentItemsCache);
        // Runs on every construction, so any PaymentConfiguration state set earlier, such as a buy
        // text from setGameItemDefaultPriceTagText, is subject to this reset.
        PaymentConfiguration.reset();
    }

    /**
     * Each manager gets the current fetchThirdPlatformPrice value and the shared cache. loadItems
     * calls this only when the user ID changes.
     */
    public GPCPaymentItemsLoadingManager createItemsLoadingManager(int pageSize, String userId, String useChannelReliveryAndPageSize, List<String> googleProductIds) {
        return new GPCPaymentItemsLoadingManager(pageSize, activity, paymentType, userId, useChannelReliveryAndPageSize, fetchThirdPlatformPrice, googleProductIds,paymentItemsCache);
    }

    @Override
    public void destroy() {

        LogUtils.i(LOG_TAG,"destroy");

        if (newPayment != null) {

            newPayment.destroy();
        }

        if (itemsLoadingManager != null) {

            itemsLoadingManager.destroy();
        }
    }

    @Override
    public void fraudPay(String productId, String transactionId, GPCPaymentPayload gamePayload) {
        LogUtils.i(LOG_TAG,"fraudPay :" +productId  + ", " +transactionId);
        newPayment.fraudPay(productId,transactionId,gamePayload);
    }

    @Override
    public Activity getActivity() {

        return activity;
    }

    @Override
    public String getGameId() {
        return newPayment.getGameId();
    }

    @Override
    public GPCSDKConstant.PaymentType getPaymentType() {
        return newPayment.getPaymentType();
    }

    /**
     * Before any loading manager exists, this reports the "none" limitation value instead of
     * asking a manager.
     */
    public int getPurchaseLimit() {

        if (itemsLoadingManager == null) {

            return GPCPaymentPurchaseLimitation.GPCPaymentPurchaseLimitationNone.getValue();
        }

        return itemsLoadingManager.getPurchaseLimit();
    }

    @Override
    public String getUserID() {
        return newPayment.getUserId();
    }

    @Override
    public void initialize(final GPCPurchaseListener listener) {
        LogUtils.i(LOG_TAG, "initialize");

        newPayment.setPurchaseStateListener(new IGPCPurchaseStateListener() {

            @Override
            public void OnGPCPurchaseFailedDueToThePendingPurchaseOfTheSameItem(GPCException e, String productID) {

                LogUtils.i(LOG_TAG, "PurchaseFailedDueToThePendingPurchaseOfTheSameItem");

                // A failure in game code is logged here and does not reach the payment flow that
                // raised the event.
                try {

                    listener.OnGPCPurchaseFailedDueToThePendingPurchaseOfTheSameItem(e, productID);

                } catch (Exception ex) {

                    LogUtils.e(LOG_TAG, "OnGPCPurchaseFailedDueToThePendingPurchaseOfTheSameItem, game side error!", ex);
                }
            }

            @Override
            public void onGPCPurchaseFailed(GPCException e, GPCPurchaseFailureType purchaseFailureType, GPCPaymentClientPurchase paymentClientPurchase) {

                LogUtils.i(LOG_TAG, "PurchaseFailed:" + e.getCode());

                // The failure type and client purchase may be null, so they are checked only for
                // logging and then forwarded unchanged.
                if (purchaseFailureType != null) {
                    LogUtils.i(LOG_TAG, "PurchaseFailureType:" + purchaseFailureType.name());
                } else {
                    LogUtils.i(LOG_TAG, "PurchaseFailureType is null.");
                }

                if (paymentClientPurchase != null) {
                    LogUtils.i(LOG_TAG, "PaymentClientPurchase:" + paymentClientPurchase.toString());
                } else {
                    LogUtils.i(LOG_TAG, "PaymentClientPurchase is null.");
                }

                try {

                    listener.onGPCPurchaseFailed(e, purchaseFailureType, paymentClientPurchase);

                } catch (Exception ex) {

                    LogUtils.e(LOG_TAG, "onGPCPurchaseFailed, game side error!", ex);
                }
            }

            @Override
            public void onGPCPurchaseFinished(GPCException e, GPCPaymentClientPurchase paymentClientPurchase, GPCPaymentGatewayResult paymentGatewayResult) {

                LogUtils.i(LOG_TAG, "PurchaseFinished:" + e.getCode());

                if (paymentClientPurchase != null) {
                    LogUtils.i(LOG_TAG, "PaymentClientPurchase:" + paymentClientPurchase.toString());
                } else {
                    LogUtils.i(LOG_TAG, "PaymentClientPurchase is null.");
                }

                if (paymentGatewayResult != null) {
                    // Only the gateway result's user ID is logged, not the whole object.
                    LogUtils.i(LOG_TAG, "PaymentGatewayResult:" + paymentGatewayResult.getUserId());
                } else {
                    LogUtils.i(LOG_TAG, "PaymentGatewayResult is null.");
                }

                try {

                    listener.onGPCPurchaseFinished(e, paymentClientPurchase, paymentGatewayResult);

                } catch (Exception ex) {

                    LogUtils.e(LOG_TAG, "onGPCPurchaseFinished, game side error!", ex);
                }
            }

            @Override
            public void onGPCPurchasePreparingFinished(GPCException e) {

                LogUtils.i(LOG_TAG, "PurchasePreparingFinished:" + e.getCode());

                try {

                    listener.onGPCPurchasePreparingFinished(e);

                } catch (Exception ex) {

                    LogUtils.e(LOG_TAG, "onGPCPurchasePreparingFinished, game side error!", ex);
                }
            }

            @Override
            public void onGPCPurchaseStartingFinished(GPCException e, GPCGameItem gpcGameItem, GPCSubscriptionPayload gpcSubscriptionPayload) {

                LogUtils.i(LOG_TAG, "PurchaseStartingFinished:" + e.getCode());

                try {

                    listener.onGPCPurchaseStartingFinished(e, gpcGameItem, gpcSubscriptionPayload);

                } catch (Exception ex) {

                    LogUtils.e(LOG_TAG, "onGPCPurchaseStartingFinished, game side error!", ex);
                }
            }

            @Override
            public void onGPCPurchaseSuccessFromPlatfrom(GPCPaymentClientPurchase clientPurchase) {

                LogUtils.i(LOG_TAG, "PurchaseSuccessFromPlatfrom");

                if (clientPurchase != null) {
                    LogUtils.i(LOG_TAG, "PaymentClientPurchase:" + clientPurchase.toString());
                } else {
                    LogUtils.i(LOG_TAG, "PaymentClientPurchase is null.");
                }
            }

            @Override
            public void onGPCSubscriptionShouldMakeRecurringPaymentsInstead(GPCGameItem currGameItem, GPCGameItem newGameItem, GPCSubscriptionPayload gpcSubscriptionPayload) {

                LogUtils.i(LOG_TAG, "SubscriptionShouldMakeRecurringPaymentsInstead");

                // Calls getId() on currGameItem without a null check, so the flow must supply a
                // non-null current item.
                if (currGameItem.getId() != null) {
                    LogUtils.i(LOG_TAG, "gameItem:" + currGameItem.getId() + "," + currGameItem.getTitle());
                } else {
                    LogUtils.i(LOG_TAG, "gameItem is null.");
                }

                try {

                    listener.onGPCSubscriptionShouldMakeRecurringPaymentsInstead(currGameItem, newGameItem, gpcSubscriptionPayload);

                } catch (Exception ex) {

                    LogUtils.e(LOG_TAG, "onGPCSubscriptionShouldMakeRecurringPaymentsInstead, game side error!", ex);
                }
            }
        });
    }

    @Override
    public boolean isAvailable() {
        return newPayment.isAvailable();
    }

    /**
     * Passes an empty product ID list, while the channel-only overload passes null; the two are
     * not interchangeable for a new loading manager.
     */
    public boolean loadItems(final GPCPaymentItemsListener listener) {
        return loadItems(new ArrayList<String>(), listener);
    }

    @Override
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        LogUtils.i(LOG_TAG,"onActivityResult :" +requestCode  + ", " +resultCode);
        return newPayment.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void pay(String productID, GPCPaymentPayload gamePayload) {

        // gamePayload.toString() runs before delegating, so a null payload throws here and the
        // flow is never called; subscribeTo and subscribeToDeprecated behave the same.
        LogUtils.i(LOG_TAG,"pay :" +productID  + ", " +gamePayload.toString());

        newPayment.pay(productID,gamePayload);
    }

    @Override
    public void setGameId(String gameID){
        newPayment.setGameId(gameID);
    }

    public void setGameItemDefaultPriceTagText(String buyText){
        LogUtils.i(LOG_TAG,"setGameItemDefaultPriceTagText:"+buyText);
        PaymentConfiguration.getInstance().setBuyText(buyText);
    }

    public void setGameSupportMultipleRoles(boolean supportMultipleRoles){
        newPayment.setGameSupportMultipleRoles(supportMultipleRoles);
    }



    /**
     * Has no effect on an existing loading manager; the value is used when loadItems next builds
     * one for a different user.
     */
    public void setGetThirdPlatormPrice(boolean getThirdPlatormPrice) {

        this.fetchThirdPlatformPrice = getThirdPlatormPrice;
    }

    public void setRedeliveryListener(GPCPurchaseRedeliveryListener redeliveryListener){
        LogUtils.i(LOG_TAG,"setRedeliveryListener:"+redeliveryListener);
        newPayment.setRedeliveryListener(redeliveryListener);
    }

    @Override
    public void setUserID(String userID) {
        // A new user ID here makes the next loadItems call discard the current loading manager and
        // build another.
        newPayment.setUserId(userID);
    }

    @Override
    public void subscribeTo(String productId, GPCPaymentPayload paymentPayload) {
        LogUtils.i(LOG_TAG,"subscribeTo :" +productId  + ", " +paymentPayload.toString());
        newPayment.subscribeTo(productId,paymentPayload);
    }

    @Override
    public void subscribeToDeprecated(String productID, GPCPaymentPayload gamePayload) {

        LogUtils.i(LOG_TAG,"subscribeToDeprecated :" +productID  + ", " +gamePayload.toString());
        newPayment.subscribeToDeprecated(productID,gamePayload);
    }
    /**
     * Chooses the channel string from this instance's paymentType field: SAMSUNG maps to "samsung"
     * and every other type maps to "android".
     */
    public boolean loadItems(List<String> usableProductIds, final GPCPaymentItemsListener listener) {
        LogUtils.i(LOG_TAG, "loadItems:" + paymentType.getName());

        if(paymentType== GPCSDKConstant.PaymentType.SAMSUNG){
            return loadItems("samsung",usableProductIds, listener);
        }else{
            return loadItems("android",usableProductIds, listener);
        }
    }
    /**
     * Passes null product IDs. They are used only if a new loading manager gets built.
     */
    public boolean loadItems(String useChannelReliveryAndPageSize, final GPCPaymentItemsListener listener) {
        return loadItems(useChannelReliveryAndPageSize, null, listener);
    }

    public boolean loadItems(String useChannelReliveryAndPageSize, List<String> usableProductIds, final GPCPaymentItemsListener listener) {

        LogUtils.i(LOG_TAG, "loadItems channelName:" + useChannelReliveryAndPageSize);

        // Read from the flow on each call, so it reflects the latest setUserID value.
        final String IGXId = getUserID();

        // With no user ID, the listener receives an error and null items, no manager is built or
        // replaced, and false is returned. A null listener throws here.
        if (TextUtils.isEmpty(IGXId)) {

            listener.onPaymentItemsLoadFinished(GPCExceptionUtils.instantiatedException("120105", "10"), null);
            LogUtils.e(LOG_TAG, "IGXID is null, login yet?");
            return false;
        }

        LogUtils.d(LOG_TAG, "prevIGXId:" + prevUserId);
        LogUtils.d(LOG_TAG, "IGXID:" + IGXId);

        // a new user gets a fresh loading manager
        if (!(prevUserId.equals(IGXId))) {
            prevUserId = IGXId;
            if (itemsLoadingManager != null) {
                itemsLoadingManager.destroy();
            }

            // The page size comes from global configuration each time a manager is rebuilt, not
            // from any argument.
            int pageSize = GPCConfigurationManager.sharedInstance().configuration().getIapItemsPageSize();

            LogUtils.d(LOG_TAG, "IapItemsPageSize:" + pageSize);

            itemsLoadingManager = createItemsLoadingManager(pageSize, IGXId, useChannelReliveryAndPageSize, usableProductIds);
        }

        // The boolean result comes straight from the manager; this method adds only the early
        // false for a missing user ID.
        return itemsLoadingManager.loadItems(listener);
    }


    /**
     * An empty sub-interface, so the game implements a type declared on this facade while the
     * loading manager sees IGPCLoadItemsListener.
     */
    public interface GPCPaymentItemsListener extends IGPCLoadItemsListener {}

    /**
     * Passed unchanged from the flow to onGPCPurchaseFailed; the wrapper logs its name and allows
     * null.
     */
    public enum GPCPurchaseFailureType {
        IAB_SETUP,
        IAB_PURCHASE,
        GPC_GATEWAY,
        IAB_CANCELED
    }

    /**
     * Game-side receiver installed through initialize. Each method is called from a wrapper that
     * catches and logs any exception thrown by the implementation.
     */
    public interface GPCPurchaseListener {

        void OnGPCPurchaseFailedDueToThePendingPurchaseOfTheSameItem(GPCException exception, String productId);

        void onGPCPurchaseFailed(GPCException exception, GPCPurchaseFailureType purchaseFailureType, GPCPaymentClientPurchase paymentClientPurchase);

        void onGPCPurchaseFinished(GPCException exception, GPCPaymentClientPurchase paymentClientPurchase, GPCPaymentGatewayResult paymentGatewayResult);

        void onGPCPurchasePreparingFinished(GPCException exception);

        void onGPCPurchaseStartingFinished(GPCException exception, GPCGameItem gameItem, GPCSubscriptionPayload gpcSubscriptionPayload);

        void onGPCSubscriptionShouldMakeRecurringPaymentsInstead(GPCGameItem currentItem, GPCGameItem shouldStartNewItem, GPCSubscriptionPayload gpcSubscriptionPayload);

    }

}
