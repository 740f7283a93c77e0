/*
 * Receives item and subscription item lists through two callbacks of the same shape, onComplete
 * and onCompleteCacheData.
 */
package com.garbelix.sdk.payment.listener;

import com.garbelix.sdk.error.GPCException;
import com.garbelix.sdk.payment.bean.GPCGameItem;

import java.util.List;

public interface PaymentItemsListener {
    void onComplete(GPCException error, List<GPCGameItem> itemList, List<GPCGameItem> subItemList);

    void onCompleteCacheData(GPCException error, List<GPCGameItem> itemList, List<GPCGameItem> subItemList);
}
