/*
 * Answer to a termination request, carrying only a GPCException.
 */
package com.garbelix.sdk.norlaro.listener;

import com.garbelix.sdk.error.GPCException;

public interface GPCTerminateRequestListener {
    void onResponse(GPCException exception);
}
