/*
 * Callback for a subscription check, passing an error and a SubscriptionInfo.
 */
package com.garbelix.sdk.payment.service.listener;

import app.payment.model.SubscriptionInfo;

import com.garbelix.sdk.error.GPCException;

public interface GPCCheckSubscriptionListener {
    void onResult(GPCException err, SubscriptionInfo result);
}
