/*
 * Fetches SKU details for two product id lists from a PaymentClientProxy in fixed-size batches,
 * and saves and restores them in a cache for each payment type. composeCards splits both lists
 * with splitIntoBatches, then queries one batch pair at a time. Each next query starts from inside
 * the previous response, so requests never overlap. When the last response arrives, the collected
 * details go to the cache strategy and then to the listener, on the supplied executor.
 * composeFromCache reads the JSON shape that writeCache produces: an object whose "array" holds
 * one JSON string per item.
 */
package com.garbelix.sdk.payment.flow.composing;

import subscription.BillingPaymentClient;

import android.app.Activity;
import android.text.TextUtils;

import com.garbelix.sdk.GPCSDKConstant;
import com.garbelix.sdk.error.GPCException;
import com.garbelix.sdk.payment.bean.GPCPaymentClientSkuDetails;
import com.garbelix.sdk.payment.flow.client.PaymentClientProxy;
import com.garbelix.sdk.payment.flow.client.listener.PaymentClientInitializeListener;
import com.garbelix.sdk.payment.flow.client.listener.PaymentClientQuerySkuDetailsResponseListener;
import com.garbelix.sdk.payment.flow.composing.cache.ISkuDetailsListCacheStrategy;
import com.garbelix.sdk.payment.flow.composing.cache.SkuDetailsListCacheStrategyByNormal;
import com.garbelix.sdk.utils.modules.ModulesManager;
import com.garbelix.sdk.utils.modules.cache.ICache;
import com.garbelix.util.LogUtils;
import com.garbelix.util.MD5;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.Executor;

import org.json.JSONArray;
import org.json.JSONObject;

public class GPCPaymentItemsComposer implements PaymentClientInitializeListener {
    public static final String TAG = "GPCPaymentItemsComposer";
    public PaymentClientProxy paymentClient;
    public GPCSDKConstant.PaymentType paymentType;
    public int loadItemLimit;
    public ICache cache;
    public ISkuDetailsListCacheStrategy skuDetailsCacheStrategy;
    public Executor executor;

    public GPCPaymentItemsComposer(final Activity activity, GPCSDKConstant.PaymentType paymentType, int loadItemLimit, Executor executor) {
        this.paymentType = paymentType;
        this.paymentClient = new PaymentClientProxy(activity, paymentType);
        this.loadItemLimit = loadItemLimit;
        LogUtils.d(TAG, "loadItemLimit:" + loadItemLimit);
        // Only a BillingPaymentClient is initialised here, with this as the listener, and
        // onInitialized ignores the result.
        if (paymentClient.getClient() instanceof BillingPaymentClient) {
            paymentClient.init(this);
        }

        // cache stays null when there is no cache module; writeCache then skips writing and
        // composeFromCache returns null. It is set before the strategy, which receives it.
        if (ModulesManager.cacheModule() != null) {
            cache = ModulesManager.cacheModule().createItemsInStorePriceCache();
        }

        skuDetailsCacheStrategy = new SkuDetailsListCacheStrategyByNormal(cache, cacheKey());

        this.executor = executor;
    }

    @Override
    public void onInitialized(GPCException exception) {

    }

    public interface GPCPaymentCardsComposedListener {
        void onPaymentCardsComposed(GPCException e, List<GPCPaymentClientSkuDetails> result);
    }

    public void writeCache(List<GPCPaymentClientSkuDetails> skuDetailsList ) {
        LogUtils.i(TAG,"writeCache");

        if (skuDetailsList == null || skuDetailsList.size() == 0) {
            LogUtils.d(TAG,"skuDetailsList is null.");
            return;
        }

        LogUtils.d(TAG, "skuDetailsList:"+skuDetailsList.size());
        Iterator<GPCPaymentClientSkuDetails> iterator = skuDetailsList.iterator();
        JSONObject jSONObject = new JSONObject();
        JSONArray jSONArray = new JSONArray();
        while (iterator.hasNext()) {
            GPCPaymentClientSkuDetails next = iterator.next();
            try {
                String json = next.toJson();
                // Items that serialise to an empty string, or that throw, are left out rather than
                // stopping the whole write.
                if (!TextUtils.isEmpty(json)) {
                    jSONArray.put(json);
                }
            } catch (Exception e) {
                LogUtils.e(TAG, "", e);
            }
        }

        try {
            jSONObject.put("array",jSONArray);
        }catch (Exception e) {
            LogUtils.e(TAG,"",e);
        }

        if (cache != null) {
            // Stored under cacheKey(), the same key composeFromCache reads.
            cache.write(cacheKey(), jSONObject.toString());
        }
    }

    public final void composeCards(List<String> consumableProducts, List<String> others, final GPCPaymentCardsComposedListener listener) {
        final List<List<String>> subItemsList = splitIntoBatches(consumableProducts);
        final List<List<String>> itemsList = splitIntoBatches(others);
        final List<GPCPaymentClientSkuDetails> resultList = new ArrayList<>();
        final List<GPCException> exceptions = new ArrayList<>();
        // Both lists are walked in step, so the longer one sets the number of queries. For
        // example, with loadItemLimit 20, 45 consumables and 10 others give 3 and 1 batches, so 3
        // queries are sent, the last two with an empty list of others.
        final int listCount = Math.max(subItemsList.size(), itemsList.size());

        // A one-element array lets the anonymous listener advance the counter. With both lists
        // empty, listCount is 0, but one query with two empty lists is still sent before
        // finishing.
        final int index[] = {0};
        // The batch of others is passed first and the consumable batch second.
        paymentClient.querySkuDetails(getBatch(itemsList, index[0]), getBatch(subItemsList, index[0]), new PaymentClientQuerySkuDetailsResponseListener() {
            @Override
            public void onSkuDetailsResponse(GPCException e, List<GPCPaymentClientSkuDetails> skuDetailsList) {
                LogUtils.i(TAG, "onSkuDetailsResponse index[0]:"+index[0]);
                // Details from every batch are kept, including those from a batch that also
                // reported an error.
                if (skuDetailsList != null) {
                    LogUtils.i(TAG, "onSkuDetailsResponse skuDetailsList:"+skuDetailsList.size());
                    resultList.addAll(skuDetailsList);
                }

                // e must not be null. Errors are collected, but only the first one is reported at
                // the end.
                if (e.isOccurred()) {
                    e.printReadableUniqueCode();
                    exceptions.add(e);
                }

                // query the next batch until every batch has been requested
                if (++index[0] < listCount) {
                    // Passing this reuses the same listener, so index, resultList and exceptions
                    // carry over between batches.
                    paymentClient.querySkuDetails(getBatch(itemsList, index[0]), getBatch(subItemsList, index[0]), this);
                } else {
                    // The executor task works on a copy of resultList.
                    final List<GPCPaymentClientSkuDetails> list = new ArrayList<>(resultList);
                    executor.execute(new Runnable() {
                        @Override
                        public void run() {
                            if (skuDetailsCacheStrategy != null) {
                                LogUtils.i(TAG, "skuDetailsListCacheStrategy.writeCacheIfNeed");

                                // The cache is updated before the listener is called, both on the
                                // executor's thread.
                                skuDetailsCacheStrategy.writeCacheIfNeed(list);
                            }
                            if (null != listener) {
                                // With no errors the listener gets noneException; otherwise it
                                // gets the first error alongside whatever details were loaded.
                                final GPCException exception = exceptions.size() > 0 ? exceptions.get(0) : GPCException.noneException();
                                listener.onPaymentCardsComposed(exception, list);
                            }
                        }
                    });
                }

            }
        });
    }

    public void compose(List<String> subItemsList, List<String> itemsList, GPCPaymentCardsComposedListener listener) {
        // subItemsList is passed as the consumable list and itemsList as the others.
        composeCards(subItemsList, itemsList, listener);
    }

    /**
     * 从cache获取
     */
    public List<GPCPaymentClientSkuDetails> composeFromCache(){
        LogUtils.i(TAG, "composeFromCache");

        // Returns null when there is no cache or nothing is stored, but an empty list when the
        // stored text can't be parsed as an object with an "array".
        if (cache == null) {
            LogUtils.e(TAG, "cacheM is null");
            return null;
        }
        String data = cache.read(cacheKey());
        if (TextUtils.isEmpty(data)) {
            LogUtils.d(TAG, "cache data is null");
            return null;
        }

        List<GPCPaymentClientSkuDetails> skuDetailsList = new ArrayList<>();
        try {
            JSONObject jSONObject = new JSONObject(data);
            JSONArray jSONArray = jSONObject.getJSONArray("array");
            for (int i = 0; i < jSONArray.length(); i++) {
                // A bad entry is logged and skipped so the remaining entries still load.
                try {
                    String str = jSONArray.getString(i);
                    GPCPaymentClientSkuDetails details = GPCPaymentClientSkuDetails.createfromJson(str);
                    if (details != null) {
                        skuDetailsList.add(details);
                    } else {
                        LogUtils.e(TAG,"create details error:"+str);
                    }
                }catch (Exception e) {
                    LogUtils.e(TAG, "", e);
                }
            }

        } catch (Exception e) {
            LogUtils.e(TAG, "", e);
        }

        return skuDetailsList;
    }

    public void destroy() {
        if (paymentClient != null) {
            LogUtils.i(TAG,"PaymentItemsComposer destroy:"+paymentClient);
            paymentClient.destroy();
        }
    }

    public final List<String> getBatch(List<List<String>> subItemsList, int index) {
        List<String> subList = new ArrayList<>();
        // An index past the end gives an empty batch, which is what the shorter list supplies once
        // it runs out.
        if (index < subItemsList.size()) {
            subList.addAll(subItemsList.get(index));
        }
        return subList;
    }

    public String cacheKey() {
        // The MD5 of the payment type's name plus a fixed suffix, so each payment type has its own
        // cache entry.
        return new MD5().getMD5ofStr(paymentType.getName())+"_V2";
    }

    public final List<List<String>> splitIntoBatches(List<String> items) {
        final List<List<String>> resultList = new ArrayList<>();
        // Null or empty input gives no batches.
        if (items != null && items.size() > 0) {
            LogUtils.d(TAG, "Total size:" + items.size() + ",loadItemLimit:" + loadItemLimit);
            int listCount;

            // Rounds up: 45 items with a limit of 20 give 45 / 20 + 1 = 3 batches of 20, 20 and 5,
            // while 40 items give exactly 2.
            if (items.size() % loadItemLimit == 0) {
                listCount = items.size() / loadItemLimit;
            } else {
                listCount = items.size() / loadItemLimit + 1;
            }
            LogUtils.d(TAG, "listCount:" + listCount);

            for (int index = 0; index < listCount; index++) {
                List<String> list = new ArrayList<>();
                for (int i = 0; i < loadItemLimit; i++) {
                    if (loadItemLimit * index + i < items.size()) {
                        LogUtils.d(TAG, "items index:" + (loadItemLimit * index + i));
                        LogUtils.d(TAG, "items id:" + items.get(loadItemLimit * index + i));
                        list.add(items.get(loadItemLimit * index + i));
                    }
                }
                resultList.add(list);
            }
        }
        return resultList;
    }
}
