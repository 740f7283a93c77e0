package com.garbelix.sdk.payment.flow.cache;

import com.garbelix.sdk.payment.GPCGameItemPriceSource;
import com.garbelix.sdk.payment.bean.GPCGameItem;
import com.garbelix.sdk.payment.bean.GPCPaymentClientSkuDetails;
import com.garbelix.util.LogUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * The payment items of one payment type, shared by the purchase flow and the loading managers:
 * the in-app items and the subscription items, where they came from, and their store prices.
 */
public class PaymentItemsCache {

    public static final String TAG = "PaymentItemsCache";

    /**
     * The source and the lists are guarded by this object's lock. Read them through the
     * synchronized methods, not through the public fields.
     */
    public ITEMS_SOURCE source = ITEMS_SOURCE.NONE;
    public List<GPCGameItem> gameItems = new ArrayList<>();
    public List<GPCGameItem> gameSubItems = new ArrayList<>();

    public synchronized void setSource(ITEMS_SOURCE source) {
        this.source = source;
    }

    public synchronized ITEMS_SOURCE getItemsSource() {
        return source;
    }

    public ITEMS_SOURCE getCacheStatus() {
        return getItemsSource();
    }

    public synchronized void setGameItems(List<GPCGameItem> items, List<GPCGameItem> subItems) {
        // Copies the lists, so later changes by the caller don't reach the cache. A null list
        // becomes empty.
        gameItems = items == null ? new ArrayList<GPCGameItem>() : new ArrayList<>(items);
        gameSubItems = subItems == null ? new ArrayList<GPCGameItem>() : new ArrayList<>(subItems);
    }

    /** The store product ids of the in-app items. */
    public synchronized List<String> getItems() {
        return ids(gameItems);
    }

    /** The store product ids of the subscription items. */
    public synchronized List<String> getSubItems() {
        return ids(gameSubItems);
    }

    /** All items, in-app first, then subscriptions. */
    public synchronized List<GPCGameItem> getItemList() {
        // A new list on each call; changing it leaves the cache as it is.
        List<GPCGameItem> all = new ArrayList<>(gameItems);
        all.addAll(gameSubItems);
        return all;
    }

    public List<GPCGameItem> getCachedItems() {
        return getItemList();
    }

    public synchronized GPCGameItem findItem(String productId) {
        // The first match wins, so an id in both lists resolves to the in-app item. A null
        // productId matches nothing.
        for (GPCGameItem item : getItemList()) {
            if (item.getProductId().equals(productId)) {
                return item;
            }
        }
        return null;
    }

    /**
     * True if either list has an item. The source is not checked, so items from the cache count
     * too.
     */
    public synchronized boolean canComposeItems() {
        return !gameItems.isEmpty() || !gameSubItems.isEmpty();
    }

    /**
     * Gives each item the store details whose SKU is its id; realTime tells fresh store prices from
     * cached ones.
     */
    public synchronized void updateSkuDetails(List<GPCPaymentClientSkuDetails> skuDetailsList, boolean realTime) {
        // A null list changes nothing. Details without a matching item are only logged.
        if (skuDetailsList == null) {
            return;
        }
        GPCGameItemPriceSource source = realTime ? GPCGameItemPriceSource.GPCGameItemPriceSourceRealTime
                : GPCGameItemPriceSource.GPCGameItemPriceSourceCache;
        for (GPCPaymentClientSkuDetails details : skuDetailsList) {
            GPCGameItem item = findItem(details.getSku());
            if (item != null) {
                // Every entry of one call gets the same source.
                item.updateSkuDetails(details, source);
            } else {
                LogUtils.d(TAG, "no item for sku " + details.getSku());
            }
        }
    }

    private static List<String> ids(List<GPCGameItem> items) {
        List<String> ids = new ArrayList<>();
        for (GPCGameItem item : items) {
            ids.add(item.getProductId());
        }
        return ids;
    }
}
