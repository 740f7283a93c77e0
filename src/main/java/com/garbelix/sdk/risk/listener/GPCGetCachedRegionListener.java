/*
 * Receives the cached region as a string, with its error.
 */
package com.garbelix.sdk.risk.listener;

import com.garbelix.sdk.error.GPCException;

public interface GPCGetCachedRegionListener {
    void onComplete(GPCException exception, String region);
}
