/*
 * Loads payment items and the user's purchase limit through a PaymentService taken from
 * PaymentFactory, and turns the service's callbacks into a Result or a wrapped error for a
 * GPCPaymentCardsLoadedListener. Subclasses implement loadItems and pass the adapter from
 * createServiceResultListener to the service. The service calls GPCServiceResultListener, which
 * sorts a failed load by status code into a network, response-data or unknown error. Each of those
 * reaches the caller through onPaymentCardsLoaded, with a new error code and a null Result.
 */
package com.garbelix.sdk.payment.flow.composing;

import app.payment.model.ItemPage;

import com.garbelix.sdk.error.GPCException;
import com.garbelix.sdk.payment.bean.GPCGameItem;
import com.garbelix.sdk.payment.listener.PaymentItemsAndUserLimitListener;
import com.garbelix.sdk.payment.service.PaymentService;
import com.garbelix.sdk.utils.factory.PaymentFactory;
import com.garbelix.tsh.pay.bean.GPCPaymentPurchaseLimitation;
import com.garbelix.util.LogUtils;

import java.util.ArrayList;

public abstract class BasePaymentCardsLoader {

    public static final String TAG = "BasePaymentCardsLoader";

    public String appId;
    public String userId;
    public PaymentService paymentService;

    public BasePaymentCardsLoader(String appId, String userId) {
        this.paymentService = PaymentFactory.getPaymentService();
        this.appId = appId;
        this.userId = userId;
    }

    public abstract void loadItems(GPCPaymentCardsLoadedListener listener);

    public GPCServiceResultListener createServiceResultListener(final GPCPaymentCardsLoadedListener listener) {
        GPCServiceResultListener serviceResultListener = new GPCServiceResultListener() {
            @Override
            public void onFinish(ItemPage page) {
                // Page items go into the Result's first field, gameSubItems, and bonus items go
                // into gameItems. Both are copied into new lists, and the page count becomes
                // purchaseLimit.
                listener.onPaymentCardsLoaded(GPCException.noneException(), new Result(new ArrayList<>(page.getItems()), new ArrayList<>(page.getBonusItems()), page.getCount()));
            }

            @Override
            public void onFinishWithCache(GPCException e, ItemPage page) {
                Result result = null;
                if (page != null) {
                    result = new Result(new ArrayList<>(page.getItems()), new ArrayList<>(page.getBonusItems()), page.getCount());
                } else {
                    LogUtils.e(TAG, "GameItemAndUserLimit is null " + e);

                    // With no page the caller still gets a Result, holding empty lists and the
                    // no-limitation value, so this callback never delivers a null Result. The
                    // error e is passed on unchanged.
                    result = new Result(new ArrayList<GPCGameItem>(), new ArrayList<GPCGameItem>(), GPCPaymentPurchaseLimitation.GPCPaymentPurchaseLimitationNone.getValue());
                }
                listener.onPaymentCardsLoadedWithCache(e, result);
            }

            @Override
            public void onUnknownError(GPCException e) {
                // Every error callback passes a null Result and keeps the service's exception as
                // the underlying cause of the new one.
                listener.onPaymentCardsLoaded(GPCException.exception("120101", "20").underlyingException(e), null);
            }

            @Override
            public void onResponseDataError(GPCException e) {
                listener.onPaymentCardsLoaded(GPCException.exception("120103", "20").underlyingException(e), null);
            }

            @Override
            public void onNetError(GPCException e) {
                listener.onPaymentCardsLoaded(GPCException.exception("120102", "32").underlyingException(e), null);
            }
        };

        return serviceResultListener;
    }

    public interface GPCPaymentCardsLoadedListener {
        void onPaymentCardsLoaded(GPCException e, Result paymentCards);

        void onPaymentCardsLoadedWithCache(GPCException e, Result paymentCards);
    }

    public static class Result {
        public ArrayList<GPCGameItem> gameSubItems;
        public ArrayList<GPCGameItem> gameItems;
        public int purchaseLimit;

        public Result(ArrayList<GPCGameItem> gameSubItems, ArrayList<GPCGameItem> gameItems, int purchaseLimit) {
            this.gameSubItems = gameSubItems;
            this.gameItems = gameItems;
            this.purchaseLimit = purchaseLimit;
        }

        public ArrayList<GPCGameItem> getGameItems() {
            return gameItems;
        }

        public ArrayList<GPCGameItem> getGameSubItems() {
            return gameSubItems;
        }

        public int getPurchaseLimit() {
            return purchaseLimit;
        }
    }

    public abstract static class GPCServiceResultListener implements PaymentItemsAndUserLimitListener {

        public abstract void onUnknownError(GPCException e);

        public abstract void onResponseDataError(GPCException e);

        public abstract void onNetError(GPCException e);

        public final void dispatchError(GPCException e) {
            // Stays 0 if the code can't be read as an integer, which sends the error to
            // onUnknownError.
            int statusCode = 0;
            try {
                statusCode = e.getCodeInteger();
            } catch (Exception ex) {
                LogUtils.e(TAG, "", ex);
            }
            // A code of 4000 or 6000 counts as a network error, 5000 or 5001 as bad response data,
            // and any other code as unknown.
            if ((statusCode == 4000) || (statusCode == 6000)) {
                onNetError(e);
            } else if ((statusCode == 5000) || (statusCode == 5001)) {
                onResponseDataError(e);
            } else {
                onUnknownError(e);
            }
        }

        @Override
        public void onPaymentItemsLoadFinished(GPCException e, ItemPage itemPage) {
            // e must not be null. An error that has not occurred means success, and the page goes
            // to onFinish.
            if (e.isOccurred()) {
                dispatchError(e);
            } else {
                onFinish(itemPage);
            }
        }

        @Override
        public void onPaymentItemsLoadFinishedWithCache(GPCException e, ItemPage itemPage) {
            // Cached results are not sorted by status code: the error and the page go straight to
            // onFinishWithCache.
            onFinishWithCache(e, itemPage);
        }

        /**
         * 成功
         */
        public abstract void onFinish(ItemPage itemPage);

        public abstract void onFinishWithCache(GPCException e, ItemPage itemPage);
    }
}
