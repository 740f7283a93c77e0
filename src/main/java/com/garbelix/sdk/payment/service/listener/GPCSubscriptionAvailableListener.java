/*
 * Callback for the availability query, passing an error, a flag and a ProgressState.
 */
package com.garbelix.sdk.payment.service.listener;

import app.payment.model.ProgressState;

import com.garbelix.sdk.error.GPCException;

public interface GPCSubscriptionAvailableListener {
    void onResult(GPCException err, boolean isAvailable, ProgressState info);
}
