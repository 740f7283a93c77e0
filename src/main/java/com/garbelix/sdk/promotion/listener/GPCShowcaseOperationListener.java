/*
 * Ends a showcase operation; the error is its only result.
 */
package com.garbelix.sdk.promotion.listener;

import com.garbelix.sdk.error.GPCException;

public interface GPCShowcaseOperationListener {

    void onFinished(GPCException exception);
}
