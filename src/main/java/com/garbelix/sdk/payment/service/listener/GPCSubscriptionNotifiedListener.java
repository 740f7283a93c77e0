/*
 * Callback for a subscription notification, passing an error, a SubscriptionNotifyResult and a
 * ProgressState.
 */
package com.garbelix.sdk.payment.service.listener;

import app.payment.model.ProgressState;
import app.payment.model.SubscriptionNotifyResult;

import com.garbelix.sdk.error.GPCException;

public interface GPCSubscriptionNotifiedListener {
    void onResult(GPCException err, SubscriptionNotifyResult result, ProgressState info);
}
